/*
 * Tests spreadsheet import into a table, Excel report output and Word template filling, all
 * through Apache POI. Before each test rep_import is recreated empty. xls() writes a small sheet
 * with a heading, a blank row, a row to refuse and date cells, and rows() dumps the table sorted
 * by name for comparison. The Word tests build documents in memory, save them to the temporary
 * folder, open them with WordPoi and read the written result back as plain text.
 */
package jvc.util.report;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import jvc.module.JList;
import jvc.module.JObject;
import jvc.util.DBUtils;
import jvc.util.db.TestPool;
import jvc.web.action.ActionContent;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReportTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// Refuses rows whose column A is "bad".
	public static class Check implements ImportCheck {
		/**
		 * The row map is keyed by column letter, matching mappings such as name=A.
		 */
		public boolean check(ActionContent in, Map<String, String> row) {
			return !"bad".equals(row.get("A"));
		}
	}

	@Before
	public void db() throws Exception {
		TestPool.configure();
		TestPool.sql("drop table if exists rep_import",
				"create table rep_import (name varchar(20), qty int, d timestamp, src varchar(20))");
	}

	// Headings, then Ann, a blank row, bad and Bob: text, number, date cells.
	private String xls() throws IOException {
		HSSFWorkbook wb = new HSSFWorkbook();
		Sheet s = wb.createSheet();
		CellStyle ds = wb.createCellStyle();
		ds.setDataFormat(wb.createDataFormat().getFormat("yyyy-mm-dd"));
		s.createRow(0).createCell(0).setCellValue("name");
		// Row 2 holds only a blank cell, so no data row comes from it.
		s.createRow(2).createCell(1, CellType.BLANK);
		Object[][] v = { { 1, "Ann", 12 }, { 3, "bad", 5 }, { 4, "Bob", 7 } };
		for (Object[] o : v) {
			Row r = s.createRow((Integer) o[0]);
			r.createCell(0).setCellValue((String) o[1]);
			r.createCell(1).setCellValue((Integer) o[2]);
			// Dates fall in March 2015, on the day equal to the row index: Ann gets 1 March and
			// Bob gets 4 March.
			r.createCell(2).setCellValue(new GregorianCalendar(2015, 2, (Integer) o[0]).getTime());
			r.getCell(2).setCellStyle(ds);
		}
		File f = tmp.newFile("in.xls");
		try (OutputStream out = new FileOutputStream(f)) {
			wb.write(out);
		}
		return f.getPath();
	}

	private String rows() {
		JList l = DBUtils.getJList("select * from rep_import order by name", null);
		StringBuilder b = new StringBuilder();
		while (l.next()) {
			b.append(l.getJObject().values()).append(';');
		}
		return b.toString();
	}

	@Test
	public void importFile() throws Exception {
		ActionContent in = new ActionContent();
		in.setParam("src", "web");
		in.setParam("checkClass", Check.class.getName());
		// Start row 1 skips the heading, and qty=B*2 doubles Ann's 12 to 24. src=src copies the
		// request parameter. Check refuses the bad row, so 2 rows are counted.
		assertEquals(2, ImportPoi.importFromFile(xls(), "rep_import", "name=A;qty=B*2;d=C;src=src", 1, in));
		assertEquals("[Ann, 24, 2015-03-01 00:00:00, web];[Bob, 14, 2015-03-04 00:00:00, web];", rows());
	}

	@Test
	public void importStream() throws Exception {
		try (InputStream s = new FileInputStream(xls())) {
			// Starting at row 3 reads only bad and Bob. With no check class, bad is kept. The
			// unmapped d and src columns stay empty.
			assertEquals(2, ImportPoi.importFromStream(s, "rep_import", "name=A;qty=B", 3));
		}
		assertEquals("[Bob, 7, , ];[bad, 5, , ];", rows());
	}

	@Test
	public void importFailures() throws Exception {
		ActionContent in = new ActionContent();
		// A missing file and an unknown check class each import 0 rows, and the table stays empty.
		assertEquals(0, ImportPoi.importFromFile(tmp.getRoot() + "/none.xls", "rep_import", "name=A", 1, in));
		in.setParam("checkClass", "jvc.NoSuchCheck");
		assertEquals(0, ImportPoi.importFromFile(xls(), "rep_import", "name=A", 1, in));
		assertEquals("", rows());
	}

	@Test
	public void excel() throws Exception {
		File f = tmp.newFile("out.xls");
		ExcelPoi el = new ExcelPoi();
		el.setOutputStream(new FileOutputStream(f));
		el.createSheet("s");
		el.setHeader("Report");
		el.setTitle(1, "name");
		// Only the amount column is flagged, so only it gets a total.
		el.setTitle(2, "amount", true);
		el.setTitle(3, "fee");
		el.setText(1, 1, "a", "String");
		// money2 is expected to show the value divided by 100 with two decimals: 123456 shows as
		// 1,234.56 and 5 as 0.05. The total 123456 + 100 shows as 1,235.56.
		el.setText(1, 2, "123456", "money2");
		el.setText(1, 3, "5", "money2");
		el.setText(2, 2, "100", "money2");
		el.setTotal();
		el.write();
		DataFormatter df = new DataFormatter();
		StringBuilder b = new StringBuilder();
		try (Workbook wb = new HSSFWorkbook(new FileInputStream(f))) {
			for (Row r : wb.getSheet("s")) {
				for (int c = 0; c < 3; c++) {
					b.append(df.formatCellValue(r.getCell(c))).append('|');
				}
				b.append(';');
			}
		}
		// The rows are the header, the titles, two data rows and the total row labelled 合计.
		assertEquals("Report|||;name|amount|fee|;a|1,234.56|0.05|;|1.00||;合计|1,235.56||;", b.toString());
	}

	private XWPFDocument doc(String... paras) {
		XWPFDocument d = new XWPFDocument();
		for (String p : paras) {
			d.createParagraph().createRun().setText(p);
		}
		return d;
	}

	// Each row "a|b" becomes a table row.
	private void table(XWPFDocument d, String... rows) {
		XWPFTable t = d.createTable(rows.length, 2);
		for (int i = 0; i < rows.length; i++) {
			for (int c = 0; c < 2; c++) {
				// With a limit of -1, split keeps a trailing empty string, so "h #name#|" still
				// yields two cells.
				t.getRow(i).getCell(c).setText(rows[i].split("\\|", -1)[c]);
			}
		}
	}

	private String save(XWPFDocument d) throws IOException {
		File f = tmp.newFile();
		try (OutputStream out = new FileOutputStream(f)) {
			d.write(out);
		}
		return f.getPath();
	}

	private String text(WordPoi w) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(w.write(out));
		XWPFDocument d = new XWPFDocument(new ByteArrayInputStream(out.toByteArray()));
		return new XWPFWordExtractor(d).getText();
	}

	private WordPoi open(XWPFDocument d) throws IOException {
		WordPoi w = new WordPoi();
		assertTrue(w.open(save(d)));
		return w;
	}

	@Test
	public void wordMap() throws Exception {
		// #AGE# is expected to become 30 from the key #age#, so matching ignores case. The $5
		// value, which holds a dollar sign, must appear literally.
		XWPFDocument d = doc("Dear #name#, #AGE# $cost$");
		table(d, "#name# $cost$|x #age#");
		// This cell gets a second paragraph, so replacement must reach every paragraph in a table
		// cell.
		d.getTables().get(0).getRow(0).getCell(1).addParagraph().createRun().setText(" more");
		table(d, "h #name#|", "v #age#|");
		WordPoi w = open(d);
		Map<String, Object> m = new HashMap<>();
		m.put("#name#", "Ann");
		m.put("#age#", 30);
		m.put("$cost$", "$5");
		assertTrue(w.replace(m));
		assertEquals("Dear Ann, 30 $5\nAnn $5\tx 30 more\n\nh Ann\t\nv 30\t\n\n", text(w));
	}

	@Test
	public void wordList() throws Exception {
		String sub = save(doc("Name: #name#", "Age: #age#"));
		JList rs = new JList();
		for (String n : new String[] { "Ann", "Bob" }) {
			JObject o = new JObject();
			o.put("#name#", n);
			o.put("#age#", n.length() + "0");
			rs.addJObject(o);
		}
		WordPoi w = open(doc("Head", "@list", "Tail"));
		// A marker that is not in the document gives false.
		assertFalse(w.replace("@none", sub, rs));
		// Each record fills one copy of the sub document's paragraphs. Both ages are 30 because
		// n.length() is 3 for Ann and Bob, and "0" is appended.
		assertTrue(w.replace("@list", sub, rs));
		// No sample paragraph appended at the end.
		assertEquals("Head\n\nName: Ann\nAge: 30\nName: Bob\nAge: 30\nTail\n", text(w));
	}

	@Test
	public void wordFile() throws Exception {
		XWPFDocument s = doc("Sub");
		table(s, "a|b", "c|d");
		String sub = save(s);
		WordPoi w = open(doc("Head", "@file", "Tail"));
		assertFalse(w.replaceFile("@none", sub));
		// The whole sub document, its table included, is inserted where @file stood.
		assertTrue(w.replaceFile("@file", sub));
		assertEquals("Head\n\nSub\na\tb\nc\td\n\nTail\n", text(w));
	}
}
