/*
 * Edits a .docx held in memory: placeholder text in paragraph runs and table cells is replaced
 * from a map, and a marker run can be swapped for the body of another .docx. open must be called
 * before the instance methods that use document. A marker replacement either repeats a template
 * once per record of a JList with per-record substitution, or copies a file's paragraphs and
 * tables once. Copying rebuilds elements through an XmlCursor placed on the paragraph after the
 * marker, and each template package is reverted after use, so its file is not saved.
 */
package jvc.util.report;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jvc.module.JList;
import jvc.util.LogUtils;

import org.apache.poi.POIXMLDocument;
import org.apache.poi.xwpf.usermodel.BodyElementType;
import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.apache.xmlbeans.XmlCursor;

public class WordPoi {
	/**
	 * Target document loaded by open and read or changed by write, replace and replaceFile.
	 */
	XWPFDocument document = null;

	/**
	 * When true, replace logs intermediate text through LogUtils.error.
	 */
	private boolean debug = false;

	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	/**
	 * Returns false only on IOException; the stream is left for the caller to close.
	 */
	public boolean write(OutputStream out) {
		try {
			document.write(out);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Replaces any previously opened document; returns false if the package cannot be read.
	 */
	public boolean open(String srcPath) {
		try {
			document = new XWPFDocument(POIXMLDocument.openPackage(srcPath));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Finds the first run whose whole text equals strWord ignoring case and removes it. For each
	 * record of rs it inserts a copy of the srcPath template with that record's map substituted.
	 * Returns true at the first match, false when no run matches or on IOException.
	 */
	public boolean replace(String strWord, String srcPath, JList rs) {
		try {
			List<XWPFParagraph> list = document.getParagraphs();

			for (int iList=0; iList<list.size(); iList++) {
				XWPFParagraph paragraph = list.get(iList);
				// For the last paragraph there is no following one, so the content is inserted
				// before the marker paragraph itself.
				XWPFParagraph paragraphNext = (iList<list.size()-1) ? list.get(iList+1) : paragraph; //最后一段
				List<XWPFRun> runs = paragraph.getRuns();

				for (int i = 0; i < runs.size(); i++) {
					String oneparaString = runs.get(i).getText(runs.get(i).getTextPosition());

					if (strWord.equalsIgnoreCase(oneparaString)) {
						paragraph.removeRun(i);
						// Resetting the list lets the same JList be used again after earlier
						// iteration.
						rs.reset();
						int index=0;

						while(rs.next()) {
							// The template is reopened for each record so every copy starts from
							// unsubstituted placeholders.
							XWPFDocument docSub = new XWPFDocument(POIXMLDocument.openPackage(srcPath));
							replace(docSub, rs.getJObject().toMap());
							addDocument(docSub, paragraphNext);
							// Reverting closes the package without saving, so the substitutions
							// never reach the template file.
							docSub.getPackage().revert();
							if (debug) {
							    LogUtils.error("------------------");
							}
						}

						return true;
					}
				}
			}

			return false;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Only paragraph elements are copied; tables and other body elements of docSub are skipped.
	 */
	public void addDocument(XWPFDocument docSub,XWPFParagraph paragraphNext) {
		XmlCursor cursor = paragraphNext.getCTP().newCursor();
		Iterator<IBodyElement> itSubBody = docSub.getBodyElementsIterator();
		while (itSubBody.hasNext()) {
			IBodyElement iBodyElement = itSubBody.next();
			LogUtils.error("iBodyElement.getElementType()=" + iBodyElement.getElementType());
			if (iBodyElement.getElementType() == BodyElementType.PARAGRAPH) {
				XWPFParagraph newParagraph = document
						.insertNewParagraph(cursor);
				copyXWPFParagraph((XWPFParagraph) iBodyElement, newParagraph);
			}
			// A fresh cursor on paragraphNext places the next insertion after the previous one and
			// still before paragraphNext, so source order is kept.
			cursor = paragraphNext.getCTP().newCursor();
		}
	}

	/**
	 * Like replace but copies srcPath once without substitution, including tables, and keeps
	 * scanning so every matching run is replaced; returns true if any was.
	 */
	public boolean replaceFile(String strWord, String srcPath) {
		boolean re = false;

		try {
			Iterator<XWPFParagraph> itPara = new CopiedIterator(document.getParagraphsIterator());
			// This second iterator is advanced one step ahead, so inside the loop it points at the
			// paragraph after the current one; e.g. with P0, P1, P2 the pairs are (P0,P1),
			// (P1,P2), (P2,P2).
			Iterator<XWPFParagraph> itParaNext = new CopiedIterator(document.getParagraphsIterator());
			XWPFParagraph paragraphNext=null;

			if (itParaNext.hasNext()) {
				paragraphNext = itParaNext.next();
			}

			while (itPara.hasNext()) {
				XWPFParagraph paragraph = itPara.next();

				if (itParaNext.hasNext()) {
					paragraphNext = itParaNext.next();
				}

				List<XWPFRun> runs = paragraph.getRuns();

				for (int i = 0; i < runs.size(); i++) {
					String oneparaString = runs.get(i).getText(runs.get(i).getTextPosition());

					if (strWord.equalsIgnoreCase(oneparaString)) {
						XmlCursor cursor = paragraphNext.getCTP().newCursor();
						paragraph.removeRun(i);
						XWPFDocument docSub = new XWPFDocument(POIXMLDocument.openPackage(srcPath));
						Iterator<IBodyElement> itSubBody = docSub.getBodyElementsIterator();
						while (itSubBody.hasNext()) {
							IBodyElement iBodyElement = itSubBody.next();
							if (iBodyElement.getElementType() == BodyElementType.TABLE) {
								XWPFTable table = document.insertNewTbl(cursor);
								copyTable((XWPFTable) iBodyElement, table);
								// Re-creating the cursor after each inserted element keeps later
								// elements after it, in the source order.
								cursor = paragraphNext.getCTP().newCursor();
							}
							if (iBodyElement.getElementType() == BodyElementType.PARAGRAPH) {
								XWPFParagraph newParagraph = document
										.insertNewParagraph(cursor);
								copyXWPFParagraph((XWPFParagraph) iBodyElement, newParagraph);
								cursor = paragraphNext.getCTP().newCursor();
							}
						}
						docSub.getPackage().revert();

						re = true;
					}
				}
			}

			return re;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return re;
	}

	/**
	 * Drops t2's first row and then adds each row object of t1 in turn; the cell loop only logs
	 * text.
	 */
	private void copyTable(XWPFTable t1, XWPFTable t2) {
		LogUtils.error("copyTable");
		t2.removeRow(0);
		int rcount = t1.getNumberOfRows();

		for (int i = 0; i < rcount; i++) {
			XWPFTableRow row = t1.getRow(i);
			t2.addRow(row);
			List<XWPFTableCell> cells = row.getTableCells();

			for (XWPFTableCell cell : cells) {
				String cellTextString = cell.getText();
				LogUtils.log("celltext=" + cellTextString);
			}
		}
	}

	/**
	 * Copies only bold, colour, font family, size, italic, strike and the text of each run into
	 * new runs of p2; other run or paragraph formatting is not carried over.
	 */
	private void copyXWPFParagraph(XWPFParagraph p1, XWPFParagraph p2) {
		List<XWPFRun> runs = p1.getRuns();
		LogUtils.error("runs="+runs);
		LogUtils.error("p1=" + p1.getText());
		if (runs==null) {
			return;
		}
		LogUtils.error("runs.size=" + runs.size());
		for (int i = 0; i < runs.size(); i++) {
			XWPFRun r1 = runs.get(i);
			XWPFRun r2 = p2.createRun();
			r2.setBold(r1.isBold());
			r2.setColor(r1.getColor());
			r2.setFontFamily(r1.getFontFamily());
			r2.setFontSize(r1.getFontSize());
			r2.setItalic(r1.isItalic());
			r2.setStrike(r1.isStrike());
			r2.setText(r1.getText(r1.getTextPosition()));
			LogUtils.error("setText" + r1.getText(r1.getTextPosition()));
		}
	}

	public boolean replace(Map<String, Object> map) {
		return replace(document, map);
	}

	/**
	 * Each run is handled alone, so a placeholder split across runs is not matched. Keys match
	 * literally and case-insensitively, values are inserted literally, and a null value becomes
	 * "null"; e.g. key "{qty}" with value 5 turns "Qty: {QTY}" into "Qty: 5".
	 */
	public boolean replace(XWPFDocument doc, Map<String, Object> map) {
		try {
			Iterator<XWPFParagraph> itPara = doc.getParagraphsIterator();

			while (itPara.hasNext()) {
				XWPFParagraph paragraph = itPara.next();
				List<XWPFRun> runs = paragraph.getRuns();
				String oneparaString = "";

				for (int i = 0; i < runs.size(); i++) {
					// Runs with no text are left untouched.
					if(runs.get(i).getText(runs.get(i).getTextPosition())!= null) {
						oneparaString += runs.get(i).getText(runs.get(i).getTextPosition());
						if (debug) {
						    LogUtils.error("oneparaString=" + oneparaString);
						}

						for (Map.Entry<String, Object> entry : map.entrySet()) {
							oneparaString = oneparaString.replaceAll("(?i)" + Pattern.quote(entry.getKey()), Matcher.quoteReplacement(String.valueOf(entry.getValue())));
						}

						// The substituted text overwrites the run's text at position 0.
						runs.get(i).setText(oneparaString, 0);
						oneparaString = "";
					}
				}
			}

			Iterator<XWPFTable> itTable = doc.getTablesIterator();

			while (itTable.hasNext()) {
				XWPFTable table = itTable.next();
				int rcount = table.getNumberOfRows();

				// Tables whose second row starts with "$" get that row replaced by an empty one
				// and skip cell substitution entirely.
				if (rcount>1 && genTableData(table, map)) {
					continue;
				}

				for (int i = 0; i < rcount; i++) {
					XWPFTableRow row = table.getRow(i);
					List<XWPFTableCell> cells = row.getTableCells();

					for (XWPFTableCell cell : cells) {
						String cellTextString = cell.getText();
						if (debug) {
						    LogUtils.error(cellTextString);
						}

						for (Map.Entry<String, Object> e : map.entrySet()) {
							if (debug) LogUtils.error(e.getKey()+"="+e.getValue());
							if (debug) LogUtils.error("cellTextString="+cellTextString);
							cellTextString = cellTextString.replaceAll("(?i)" + Pattern.quote(e.getKey()), Matcher.quoteReplacement(String.valueOf(e.getValue())));
						}

						// The cell's paragraphs are removed before setText, so the cell keeps only
						// the substituted plain text and loses its earlier formatting.
						while (cell.getParagraphs().size() > 0) {
							cell.removeParagraph(0);
						}
						if (debug) {
						    LogUtils.error(cellTextString);
						}
						cell.setText(cellTextString);
					}
				}
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Checks only the first cell of row 1; requires at least two rows, which the caller ensures.
	 */
	private boolean genTableData(XWPFTable table, Map<String, Object> map) {
		XWPFTableRow row = table.getRow(1);

		if (row.getCell(0).getText().startsWith("$")) {
			table.removeRow(1);
			table.createRow();

			return true;
		}

		return false;
	}

	/**
	 * Swaps run i for two bold runs with fixed sample text.
	 */
	private static void replaceFileToWord(String srcPath, XWPFParagraph paragraph, int i) {
		paragraph.removeRun(i);
		XWPFRun r1 = paragraph.createRun();
		r1.setBold(true);
		r1.setText("The quick brown fox");

		r1 = paragraph.createRun();
		r1.setBold(true);
		r1.setText("The quick brown fox22");
	}

	/**
	 * Prints the table and paragraph elements of a fixed document to standard output.
	 */
	public void test() {
		try {
			XWPFDocument docSub = new XWPFDocument(POIXMLDocument.openPackage("/Users/demo/Desktop/main.docx"));
			Iterator<IBodyElement> itSubBody = docSub.getBodyElementsIterator();

			while(itSubBody.hasNext()) {
			    IBodyElement iBodyElement = itSubBody.next();
			    if (iBodyElement.getElementType() == BodyElementType.TABLE) {
				System.out.println(iBodyElement.toString());
			    }
			    if (iBodyElement.getElementType() == BodyElementType.PARAGRAPH) {
				System.out.println(iBodyElement.toString());
			    }
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void main(String []args) {
	}
}
