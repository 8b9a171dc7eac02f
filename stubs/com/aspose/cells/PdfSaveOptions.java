// Stand-in for the spreadsheet library, which no registry serves here.
// Options for Workbook.save as PDF (written with PDFBox).
package com.aspose.cells;

public class PdfSaveOptions {
	boolean allColumns;

	// If true the font shrinks so the widest row of a sheet fits the page.
	public void setAllColumnsInOnePagePerSheet(boolean value) {
		allColumns = value;
	}
}
