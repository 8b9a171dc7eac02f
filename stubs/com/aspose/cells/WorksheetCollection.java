// Stand-in for the spreadsheet library, which no registry serves here.
// The sheets of a POI workbook.
package com.aspose.cells;

public class WorksheetCollection {
	private final org.apache.poi.ss.usermodel.Workbook wb;

	WorksheetCollection(org.apache.poi.ss.usermodel.Workbook wb) {
		this.wb = wb;
	}

	public Worksheet get(int index) {
		return new Worksheet(wb.getSheetAt(index));
	}

	public int getCount() {
		return wb.getNumberOfSheets();
	}

	public void removeAt(int index) {
		wb.removeSheetAt(index);
	}
}
