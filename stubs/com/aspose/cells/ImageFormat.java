// Stand-in for the spreadsheet library, which no registry serves here.
// Names an image format for ImageIO.
package com.aspose.cells;

public class ImageFormat {
	final String name;

	private ImageFormat(String name) {
		this.name = name;
	}

	public static ImageFormat getJpeg() {
		return new ImageFormat("jpeg");
	}
}
