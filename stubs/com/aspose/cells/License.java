// Stand-in for the spreadsheet library, which no registry serves here.
// There is no licensed mode in this stand-in.
package com.aspose.cells;

public class License {
	// Grants no licence: does nothing.
	public static void freeTrial() {
	}
}
