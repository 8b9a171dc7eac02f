/*
 * Tests ExcelUtils by writing small workbooks into a temporary folder, running merge, saveAs and
 * the HTML, PDF and JPG exports, and comparing the results through dump(). Each source book has
 * two sheets whose first row holds a text containing a Chinese character and a number, 10.5 or 21.
 * That way both text encoding and number formatting show up in the compared strings.
 */
package jvc.util;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExcelUtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// A workbook with sheets tag1 and tag2, each with a text and a number.
	private String book(String name, String tag) throws IOException {
		// The extension picks the format: .xls makes an HSSF workbook, and anything else makes an
		// XSSF one.
		Workbook wb = name.endsWith(".xls") ? new HSSFWorkbook() : new XSSFWorkbook();
		for (int i = 1; i <= 2; i++) {
			Row r = wb.createSheet(tag + i).createRow(0);
			r.createCell(0).setCellValue(tag + "-text" + i + " 中");
			// i * 10.5 gives 10.5 and 21.0, and DataFormatter later shows the second as "21".
			r.createCell(1).setCellValue(i * 10.5);
		}
		try (OutputStream o = new FileOutputStream(tmp.newFile(name))) {
			wb.write(o);
		}
		return path(name);
	}

	private String path(String name) {
		return new File(tmp.getRoot(), name).getPath();
	}

	// File type, then each sheet's name and first row.
	private String dump(String file) throws Exception {
		DataFormatter f = new DataFormatter();
		try (InputStream in = new FileInputStream(file); Workbook wb = WorkbookFactory.create(in)) {
			// WorkbookFactory detects the format from the file's content, so the prefix checks
			// what was actually written rather than the file name.
			StringBuilder b = new StringBuilder(wb instanceof HSSFWorkbook ? "xls " : "xlsx ");
			for (Sheet s : wb) {
				b.append(s.getSheetName()).append(':');
				for (Cell c : s.getRow(0)) {
					b.append(f.formatCellValue(c)).append('|');
				}
				b.append(';');
			}
			return b.toString();
		}
	}

	@Test
	public void mergeKeepsSheetsOfAllSources() throws Exception {
		String a = book("a.xls", "a"), b = book("b.xlsx", "b");
		String ab = "a1:a-text1 中|10.5|;a2:a-text2 中|21|;b1:b-text1 中|10.5|;b2:b-text2 中|21|;";
		ExcelUtils.merge(path("m1.xlsx"), new String[] { a, b, a });
		// Merging a twice shows that a repeated sheet name gets " (2)" appended, and that an .xlsx
		// target makes an xlsx book even from an .xls source.
		assertEquals("xlsx " + ab + "a1 (2):a-text1 中|10.5|;a2 (2):a-text2 中|21|;", dump(path("m1.xlsx")));
		ExcelUtils.merge(path("m2.xls"), new File[] { new File(a), new File(b) });
		assertEquals("xls " + ab, dump(path("m2.xls")));
		ExcelUtils.merge1Sheet(path("m3.xlsx"), new String[] { a, b });
		// Only the first sheet of each source is expected in the result.
		assertEquals("xlsx a1:a-text1 中|10.5|;b1:b-text1 中|10.5|;", dump(path("m3.xlsx")));
	}

	@Test
	public void saveAsConvertsBothWays() throws Exception {
		String a = book("a.xls", "a");
		ExcelUtils.saveAs(a, path("a.xlsx"));
		ExcelUtils.saveAs(path("a.xlsx"), path("back.xls"));
		// The round trip must keep sheet names and cell text; only the type prefix differs.
		assertEquals(dump(a).replace("xls ", "xlsx "), dump(path("a.xlsx")));
		assertEquals(dump(a), dump(path("back.xls")));
	}

	@Test
	public void htmlPdfAndJpgShowTheCells() throws Exception {
		String a = book("a.xlsx", "a");
		ExcelUtils.toHtml(a, path("a.html"));
		String html = new String(Files.readAllBytes(Paths.get(path("a.html"))), StandardCharsets.UTF_8);
		assertTrue(html, html.contains("<td>a-text1 中</td><td>10.5</td>") && html.contains("<td>a-text2 中</td><td>21</td>"));
		// Both values of the flag are run, and each PDF must contain the same cells.
		for (boolean all : new boolean[] { true, false }) {
			ExcelUtils.toPdf(a, path(all + ".pdf"), all);
			try (PDDocument d = PDDocument.load(new File(path(all + ".pdf")))) {
				String t = new PDFTextStripper().getText(d);
				// The extracted PDF text is expected to show "?" where the Chinese character was,
				// while the numbers come through unchanged.
				assertTrue(t, t.contains("a-text1 ?") && t.contains("10.5") && t.contains("a-text2 ?") && t.contains("21"));
			}
		}
		ExcelUtils.toJpg(a, path("a.jpg"));
		BufferedImage img = ImageIO.read(new File(path("a.jpg")));
		// The test only requires a readable image with a non-zero size.
		assertTrue(img.getWidth() > 0 && img.getHeight() > 0);
	}
}
