/*
 * Builds one HSSF sheet in memory and then writes it out. getCell creates rows and cells on demand
 * and maps the 1-based column to POI's 0-based index. Row 0 holds the header, row 1 the column
 * titles, and data row n goes to sheet row n+1. createSheet must come first, setTotal after all
 * data, and setOutputStream before write(), which also closes the stream.
 */
package jvc.util.report;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Set;
import java.util.TreeSet;

import jvc.util.StringUtils;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;

/**
 * 生成 .xls 报表: 第一行为标题, 第二行为列名, 以下为数据行, 列从 1 开始
 */
public class ExcelPoi {
	private HSSFWorkbook workbook = new HSSFWorkbook();

	private HSSFCellStyle moneyStyle = workbook.createCellStyle();

	private HSSFSheet sheet = null;

	private OutputStream out = null;

	/**
	 * The TreeSet keeps totalled columns in ascending order and stores each column only once.
	 */
	private Set<Integer> totalColumns = new TreeSet<Integer>();

	public ExcelPoi() {
		moneyStyle.setDataFormat(workbook.createDataFormat().getFormat("#,##0.00"));
	}

	public void setOutputStream(OutputStream out) {
		this.out = out;
	}

	public void createSheet(String name) {
		sheet = workbook.createSheet(name);
	}

	public void setHeader(String title) {
		getCell(0, 1).setCellValue(title);
	}

	public void setTitle(int col, String text) {
		setTitle(col, text, false);
	}

	/**
	 * total 为 true 的列由 setTotal() 合计
	 */
	public void setTitle(int col, String text, boolean total) {
		getCell(1, col).setCellValue(text);
		if (total) {
			totalColumns.add(col);
		}
	}

	/**
	 * 数据行从 1 开始; type 为 "money2" 时 value 是以分计的金额, 显示两位小数
	 */
	public void setText(int row, int col, String value, String type) {
		HSSFCell cell = getCell(row + 1, col);
		if (type.equals("money2")) {
			// An input of "12345" becomes 123.45, and the money format shows it as 123.45.
			cell.setCellValue(StringUtils.toDouble(value) / 100);
			cell.setCellStyle(moneyStyle);
		} else {
			cell.setCellValue(value);
		}
	}

	/**
	 * 数据下一行为合计行
	 */
	public void setTotal() {
		// Sums from sheet row 2, the first data row, through the last row that existed before the
		// total row is added.
		int last = sheet.getLastRowNum();
		getCell(last + 1, 1).setCellValue("合计");
		for (int col : totalColumns) {
			double sum = 0;
			for (int row = 2; row <= last; row++) {
				HSSFCell cell = sheet.getRow(row).getCell(col - 1);
				if (cell != null && cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
					sum += cell.getNumericCellValue();
				}
			}
			HSSFCell cell = getCell(last + 1, col);
			// Rounds the total to cents, so a float sum of 0.30000000000000004 becomes 0.3.
			cell.setCellValue(Math.round(sum * 100) / 100.0);
			cell.setCellStyle(moneyStyle);
		}
	}

	public void write() throws IOException {
		workbook.write(out);
		out.close();
	}

	private HSSFCell getCell(int row, int col) {
		HSSFRow hsrow = sheet.getRow(row);
		if (hsrow == null) {
			hsrow = sheet.createRow(row);
		}
		HSSFCell cell = hsrow.getCell(col - 1);
		return cell == null ? hsrow.createCell(col - 1) : cell;
	}
}
