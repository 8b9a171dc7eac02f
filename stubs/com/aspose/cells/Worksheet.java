// Stand-in for the spreadsheet library, which no registry serves here.
// Holds one POI sheet and gives its cells' displayed text.
package com.aspose.cells;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

public class Worksheet {
	final Sheet sheet;

	Worksheet(Sheet sheet) {
		this.sheet = sheet;
	}

	// The displayed text of each cell, row by row (rows may differ in length).
	String[][] text() {
		DataFormatter f = new DataFormatter();
		FormulaEvaluator ev = sheet.getWorkbook().getCreationHelper().createFormulaEvaluator();
		String[][] t = new String[sheet.getLastRowNum() + 1][];
		for (int i = 0; i < t.length; i++) {
			Row r = sheet.getRow(i);
			t[i] = new String[r == null ? 0 : Math.max(r.getLastCellNum(), 0)];
			for (int j = 0; j < t[i].length; j++) {
				Cell c = r.getCell(j);
				try {
					t[i][j] = f.formatCellValue(c, ev);
				} catch (RuntimeException e) {
					// The formula cannot be evaluated: show it as written.
					t[i][j] = f.formatCellValue(c);
				}
			}
		}
		return t;
	}
}
