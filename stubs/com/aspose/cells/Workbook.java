// Stand-in for the spreadsheet library, which no registry serves here.
// Reads .xls/.xlsx with POI or an XHTML table with the JDK's XML parser;
// writes .xls/.xlsx with POI, HTML as plain tables and PDF with PDFBox.
package com.aspose.cells;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Workbook {
	private static final PDFont FONT = PDType1Font.HELVETICA;
	private final org.apache.poi.ss.usermodel.Workbook wb;

	public Workbook(String file) throws Exception {
		wb = read(file);
	}

	public Workbook(InputStream in) throws Exception {
		wb = WorkbookFactory.create(in);
	}

	public WorksheetCollection getWorksheets() {
		return new WorksheetCollection(wb);
	}

	// Appends the other workbook's sheets, copying cell values.
	public void combine(Workbook other) {
		// Only values are copied, so the other workbook's styles, formulas and merged cells are
		// lost. Aspose Cells keeps them when combining.
		for (Sheet s : other.wb) {
			String name = s.getSheetName();
			String base = name.length() > 25 ? name.substring(0, 25) : name;
			for (int i = 2; wb.getSheet(name) != null; i++) {
				name = base + " (" + i + ")";
			}
			copy(s, wb.createSheet(name));
		}
	}

	public void save(String file) throws Exception {
		save(file, 0);
	}

	// format 0: from the file's extension (.xls or .xlsx); 12: HTML.
	public void save(String file, int format) throws Exception {
		String e = ext(file);
		// Here only format 12, or 0 with an xls or xlsx extension, is accepted, and anything else
		// throws. Aspose Cells also writes formats such as PDF, including by extension.
		if (format == 12) {
			saveHtml(file);
		} else if (format == 0 && (e.equals("xls") || e.equals("xlsx"))) {
			saveExcel(file, e.equals("xls"));
		} else {
			throw new IllegalArgumentException("unsupported format " + format + " for " + file);
		}
	}

	// Each sheet starts a new page; each row is a line of text.
	public void save(String file, PdfSaveOptions options) throws IOException {
		// Rows are written as plain text lines joined by spaces, not as the laid-out table Aspose
		// Cells renders.
		PDRectangle box = PDRectangle.A4;
		float margin = 36;
		float width = box.getWidth() - 2 * margin;
		try (PDDocument doc = new PDDocument()) {
			for (Sheet s : wb) {
				List<String> lines = new ArrayList<>();
				float widest = 0;	// at font size 1
				for (String[] row : new Worksheet(s).text()) {
					String line = safe(String.join("    ", row));
					lines.add(line);
					widest = Math.max(widest, FONT.getStringWidth(line) / 1000);
				}
				float size = options.allColumns && widest * 10 > width ? width / widest : 10;
				float y = 0;
				PDPageContentStream cs = null;
				for (String line : lines) {
					if (cs == null || y < margin) {
						if (cs != null) {
							cs.close();
						}
						PDPage page = new PDPage(box);
						doc.addPage(page);
						cs = new PDPageContentStream(doc, page);
						y = box.getHeight() - margin - size;
					}
					if (!line.isEmpty()) {
						cs.beginText();
						cs.setFont(FONT, size);
						cs.newLineAtOffset(margin, y);
						cs.showText(line);
						cs.endText();
					}
					y -= size * 1.2f;
				}
				if (cs != null) {
					cs.close();
				}
			}
			if (doc.getNumberOfPages() == 0) {
				doc.addPage(new PDPage(box));
			}
			doc.save(file);
		}
	}

	private static org.apache.poi.ss.usermodel.Workbook read(String file) throws Exception {
		String e = ext(file);
		if (!e.equals("html") && !e.equals("htm") && !e.equals("xhtml")) {
			try (InputStream in = new FileInputStream(file)) {
				return WorkbookFactory.create(in);
			}
		}
		// XHTML: each tr becomes a row, each td or th a cell with its text.
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		NodeList trs = f.newDocumentBuilder().parse(new File(file)).getElementsByTagName("tr");
		org.apache.poi.ss.usermodel.Workbook book = new HSSFWorkbook();
		Sheet sheet = book.createSheet("Sheet1");
		for (int i = 0; i < trs.getLength(); i++) {
			Row row = sheet.createRow(i);
			int j = 0;
			for (Node n = trs.item(i).getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeName().equals("td") || n.getNodeName().equals("th")) {
					row.createCell(j++).setCellValue(n.getTextContent().trim());
				}
			}
		}
		return book;
	}

	// Copies text, numbers and booleans; a formula as its cached value.
	private static void copy(Sheet from, Sheet to) {
		for (Row r : from) {
			Row row = to.createRow(r.getRowNum());
			for (Cell c : r) {
				Cell n = row.createCell(c.getColumnIndex());
				CellType t = c.getCellTypeEnum() == CellType.FORMULA ? c.getCachedFormulaResultTypeEnum() : c.getCellTypeEnum();
				if (t == CellType.STRING) {
					n.setCellValue(c.getStringCellValue());
				} else if (t == CellType.NUMERIC) {
					n.setCellValue(c.getNumericCellValue());
				} else if (t == CellType.BOOLEAN) {
					n.setCellValue(c.getBooleanCellValue());
				}
			}
		}
	}

	private void saveExcel(String file, boolean xls) throws IOException {
		org.apache.poi.ss.usermodel.Workbook out = wb;
		if ((wb instanceof HSSFWorkbook) != xls) {
			// Other file type: copy the values into a new workbook of that type.
			out = xls ? new HSSFWorkbook() : new XSSFWorkbook();
			for (Sheet s : wb) {
				copy(s, out.createSheet(s.getSheetName()));
			}
		}
		try (OutputStream o = new FileOutputStream(file)) {
			out.write(o);
		}
	}

	private void saveHtml(String file) throws IOException {
		StringBuilder b = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"></head><body>\n");
		for (Sheet s : wb) {
			b.append("<table border=\"1\">\n");
			for (String[] row : new Worksheet(s).text()) {
				b.append("<tr>");
				for (String c : row) {
					b.append("<td>").append(c.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")).append("</td>");
				}
				b.append("</tr>\n");
			}
			b.append("</table>\n");
		}
		b.append("</body></html>\n");
		Files.write(Paths.get(file), b.toString().getBytes(StandardCharsets.UTF_8));
	}

	// Control characters become spaces, others the font cannot encode '?'.
	private static String safe(String s) throws IOException {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i = s.offsetByCodePoints(i, 1)) {
			int cp = s.codePointAt(i);
			String c = Character.isISOControl(cp) ? " " : new String(Character.toChars(cp));
			try {
				FONT.encode(c);
				b.append(c);
			} catch (IllegalArgumentException e) {
				b.append('?');
			}
		}
		return b.toString();
	}

	private static String ext(String file) {
		return file.substring(file.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
	}
}
