/*
 * Loads the first sheet of an .xls workbook and inserts one database row per non-blank sheet row
 * into a named table. Each non-blank cell is published under its column letter both into
 * input.engine and into a string map. An optional ImportCheck class, named by the "checkClass"
 * request parameter, can veto a row. The "fields" spec then builds the Insert by passing
 * expressions to input.eval. The main method is a separate routine that spreads each row's amount
 * of a source sheet over twelve monthly rows of a new workbook.
 */
package jvc.util.report;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jvc.util.CheckUtils;
import jvc.util.DateUtils;
import jvc.util.LogUtils;
import jvc.util.StringUtils;
import jvc.util.db.Insert;
import jvc.web.action.ActionContent;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;

public class ImportPoi {
	/**
	 * Opens the named file and delegates to the stream import; a missing file is reported by stack
	 * trace and counts as zero imported rows.
	 */
	public static int importFromFile(String fileName, String tableName, String fields, int startRow, ActionContent input) {
		try {
			return importFromStream(new FileInputStream(fileName), tableName, fields, startRow, input);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Uses a fresh ActionContent, so the import has no request parameters or context values from a
	 * caller.
	 */
	public static int importFromStream(InputStream inputStream, String tableName, String fields, int startRow) {
		return importFromStream(inputStream, tableName, fields, startRow, new ActionContent());
	}

	/**
	 * A row counts as blank when each position from the first to one past the last cell number is
	 * either absent or of blank type.
	 */
	private static boolean isBlankRow(HSSFRow hsrow) {
		for (int col = hsrow.getFirstCellNum(); col < hsrow.getLastCellNum() + 1; col++) {
			HSSFCell cell = hsrow.getCell(col);

			if (cell != null && cell.getCellType() != Cell.CELL_TYPE_BLANK) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns the number of rows whose Insert.execute returned true; rows that are null, blank,
	 * rejected by the check or that fail to insert add nothing.
	 */
	public static int importFromStream(InputStream inputStream, String tableName, String fields, int startRow, ActionContent input) {
		int count = 0;

		try {
			LogUtils.info("start Import");
			HSSFWorkbook workbook = new HSSFWorkbook(inputStream);
			HSSFSheet sheet = workbook.getSheetAt(0);

			String[] field = fields.split(";");

			// This logged figure counts every row from startRow on, including null and blank ones,
			// so it can exceed the returned count.
			LogUtils.info("Import Records:" + (sheet.getLastRowNum() + 1 - startRow));

			// getLastRowNum is the last row index, so the +1 makes the range inclusive; startRow
			// lets header rows be skipped.
			for (int row = startRow; row < sheet.getLastRowNum() + 1; row++) {
				HSSFRow hsrow = sheet.getRow(row);

				if (hsrow == null) {
					continue;
				}

				Map<String, String> map = new HashMap<String, String>();

				if (!isBlankRow(hsrow)) {

					for (int col = hsrow.getFirstCellNum(); col < hsrow.getLastCellNum() + 1; col++) {
						HSSFCell cell = hsrow.getCell(col);

						if (cell != null && cell.getCellType() != Cell.CELL_TYPE_BLANK) {
							// Column index becomes a letter counted from 'A' (65), so column 0 is
							// "A" and column 2 is "C".
							String label = Character.toString((char)(65 + col));

							if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
								// Date-formatted numeric cells go to the engine as a Date and to
								// the map as text from DateUtils.toString; other numeric cells go
								// in as a Double.
								if (HSSFDateUtil.isCellDateFormatted(cell)) {
									input.engine.put(label, cell.getDateCellValue());
									map.put(label, DateUtils.toString(cell.getDateCellValue()));
								} else {
									try {
										input.engine.put(label, cell.getNumericCellValue());
										map.put(label, String.valueOf(cell.getNumericCellValue()));
									} catch (Exception e) {
										LogUtils.error("label=" + label + " cell=" + cell);
										e.printStackTrace();
									}
								}
							} else {
								// Every non-numeric, non-blank cell type is read with
								// getStringCellValue.
								map.put(label, cell.getStringCellValue());
								input.engine.put(label, cell.getStringCellValue());
								LogUtils.info(label + " " + cell.getStringCellValue());
							}
						}
					}

					//import Check
					String checkClass = input.getParam("checkClass");
					ImportCheck check;

					// An empty checkClass imports every row; otherwise the class is loaded through
					// this class's loader, instantiated per row and its check result decides the
					// insert.
					if (checkClass.equals("") || (check = Class.forName(checkClass, false, ImportPoi.class.getClassLoader()).asSubclass(ImportCheck.class).newInstance()).check(input, map)) {
						Insert insert = new Insert(tableName);

						for (short col = 0; col < field.length; col++) {

							// Each spec entry has the form "column=expression"; entries without
							// "=" or with an empty side that leaves fewer than two parts are
							// ignored.
							if (input != null && field[col].contains("=")) {
								String fieldName = field[col];
								String requestName = fieldName;
								String[] arr = fieldName.split("=");

								if (arr.length >= 2) {
									fieldName = arr[0];
									requestName = arr[1];

									Object value = input.eval(requestName);

									// The evaluated value picks the Insert type: Date, Double
									// through StringUtils.toInt, strings that CheckUtils accepts
									// as timestamp or date, and plain text for anything else.
									if (value instanceof Date) {
										insert.setValue(arr[0], (Date)value);
									} else if (value instanceof Double) {
										insert.setValue(arr[0], StringUtils.toInt(value));
									} else if (CheckUtils.isTimestamp(String.valueOf(value))) {
										insert.setValue(arr[0], StringUtils.toTimestamp(value));
									} else if (CheckUtils.isDate(String.valueOf(value))) {
										insert.setValue(arr[0], StringUtils.toDate(value));
									} else {
										insert.setValue(arr[0], value.toString());
									}
								}
							}
						}

						if (insert.execute()) {
							count += 1;
						} else {
							LogUtils.error("insert error");
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception ends the whole import at that row; rows already inserted stay counted.
			e.printStackTrace();
		}

		LogUtils.info("End Import sussesful=" + count);
		return count;
	}

	/**
	 * Tries the cell as a date first, then as text, then as a number, returning "" for a null cell
	 * or when all three reads throw.
	 */
	public static String getDateCellValue(HSSFCell cell) {
		if (cell == null) {
			return "";
		}

		try {
			return DateUtils.toString(cell.getDateCellValue());
		} catch (Exception e) {
			try {
				return cell.getStringCellValue();
			} catch (Exception e1) {
				try {
					return cell.getNumericCellValue() + "";
				} catch (Exception e2) {
					return "";
				}
			}
		}
	}

	/**
	 * Reads text first and falls back to the number concatenated to a string, or "" when the cell
	 * is null or both reads fail.
	 */
	public static String getCellValue(HSSFCell cell) {
		if (cell == null) {
			return "";
		}

		try {
			return cell.getStringCellValue();
		} catch (Exception e) {
			try {
				return cell.getNumericCellValue() + "";
			} catch (Exception e1) {
				return "";
			}
		}
	}

	/**
	 * Reads a fixed source workbook and writes one output row per month for each data row, with
	 * thirteen titled columns starting at column 1.
	 */
	public static void main(String []args) throws Exception, IOException {
		new ActionContent();

		LogUtils.info("start Import");
		HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(
				new File("/Users/demo/Downloads/手动续费2015年到期日.xls")));
		HSSFSheet sheet = workbook.getSheetAt(0);
		ExcelPoi el = new ExcelPoi();
		el.setOutputStream(new FileOutputStream(new File("/Users/demo/Downloads/手动续费2015年到期日_财务.xls")));
		el.createSheet("财务收入－手动续费");
		String title = "财务收入－手动续费";
		el.setHeader(title);

		int col = 1;
		el.setTitle(col++, "会计区间");
		el.setTitle(col++, "中心");
		el.setTitle(col++, "所属地区");
		el.setTitle(col++, "门店ID");
		el.setTitle(col++, "门店名称");
		el.setTitle(col++, "系统类型");
		el.setTitle(col++, "合同终端数");
		el.setTitle(col++, "当前状态");
		el.setTitle(col++, "续费到期日");
		el.setTitle(col++, "续费金额", true);
		el.setTitle(col++, "本期应确认收入", true);
		el.setTitle(col++, "本期已确认收入（含本期）", false);
		el.setTitle(col++, "未确认收入", false);
		int iRow = 1;
		int startRow = 1;

		for (int row = startRow; row < sheet.getLastRowNum() + 1; row++) {
			HSSFRow hsrow = sheet.getRow(row);

			if (hsrow == null) {
				continue;
			}
			if (isBlankRow(hsrow)) {
				continue;
			}
			int period = 12;
			// Column 6 is turned into whole cents, e.g. 1200.50 becomes 120050.
			int tranAmount = (int)Math.round((StringUtils.toDouble(getCellValue(hsrow.getCell(6)))*100));
			// Integer division drops the remainder: 120050 / 12 gives 10004 per month.
			int amount = tranAmount / period;
			int totalAmount = 0;
			String expireDate = getDateCellValue(hsrow.getCell(7));

			// Rows with no readable expiry date in column 7 produce no output.
			if (StringUtils.isBlank(expireDate)) {
				continue;
			}

			for (int i=0; i<period; i++) {
				// The twelve periods are the months from twelve months before the expiry date up
				// to one month before it.
				String curExpireDate = DateUtils.addMonth(expireDate, -1*(period-i));
				int year = DateUtils.year(curExpireDate);
				int month = DateUtils.month(curExpireDate);
				// The period label is the year followed by the month run through
				// StringUtils.formatLen with width 2 and "0".
				col=1; el.setText(iRow, col++, year + StringUtils.formatLen(month+"", 2, "0"), "String");
				el.setText(iRow, col++, getCellValue(hsrow.getCell(8)), "String");
				el.setText(iRow, col++, getCellValue(hsrow.getCell(9)), "String");
				el.setText(iRow, col++, getCellValue(hsrow.getCell(0)), "String");
				el.setText(iRow, col++, hsrow.getCell(1).getStringCellValue(), "String"); //名称
				el.setText(iRow, col++, hsrow.getCell(2).getStringCellValue(), "String"); //系统类型
				el.setText(iRow, col++, getCellValue(hsrow.getCell(3)), "String"); //合同终端
				el.setText(iRow, col++, hsrow.getCell(4).getStringCellValue(), "String");
				el.setText(iRow, col++, expireDate, "String");

				// The full renewal amount appears only on the first month's row.
				if (i==0) {
					el.setText(iRow, col++, (tranAmount)+"", "money2"); //续费金额
				} else {
					el.setText(iRow, col++, "0", "money2"); //续费金额
				}

				// The last month takes the remainder so the twelve amounts add up exactly: 120050
				// - 11 * 10004 = 10006, cumulative reaches the total and the unrecognised amount
				// is 0.
				if (i==period-1) {
					el.setText(iRow, col++, (tranAmount-totalAmount)+"", "money2"); //本期应确认收入
					el.setText(iRow, col++, (tranAmount)+"", "money2"); //已确认收入
					el.setText(iRow, col++, 0+"", "money2"); //未确认收入
				} else {
					el.setText(iRow, col++, amount+"", "money2"); //本期应确认收入
					el.setText(iRow, col++, amount*(1+i)+"", "money2"); //已确认收入
					el.setText(iRow, col++, (tranAmount-amount*(1+i))+"", "money2"); //未确认收入
				}

				totalAmount += amount; //本期应确认收入
				iRow ++;
			}
		}

		// Totals are set only after all rows are written, then the workbook goes to the output
		// stream.
		el.setTotal();
		el.write();
	}
}
