// Stand-in for the spreadsheet library, which no registry serves here.
// Options for SheetRender: the image format only.
package com.aspose.cells;

public class ImageOrPrintOptions {
	ImageFormat format = ImageFormat.getJpeg();

	public void setImageFormat(ImageFormat format) {
		this.format = format;
	}
}
