// Stand-in for the spreadsheet library, which no registry serves here.
// Draws a sheet as a grid of cells with Java2D and writes it with ImageIO.
package com.aspose.cells;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class SheetRender {
	/**
	 * Pages break after a fixed 60 rows here, whereas Aspose Cells paginates by the sheet's page
	 * setup. Only cell text and grid lines are drawn, without the cell formatting Aspose renders.
	 */
	private static final int ROWS = 60;	// rows per page
	private static final int PAD = 4;	// space around text
	private final Worksheet sheet;
	private final ImageOrPrintOptions options;

	public SheetRender(Worksheet sheet, ImageOrPrintOptions options) {
		this.sheet = sheet;
		this.options = options;
	}

	// Page n holds rows n*ROWS up to (n+1)*ROWS-1.
	public void toImage(int pageIndex, String file) throws IOException {
		String[][] all = sheet.text();
		int from = pageIndex * ROWS;
		int n = Math.min(ROWS, all.length - from);
		int cols = 0;
		if (pageIndex < 0 || n <= 0) {
			throw new IllegalArgumentException("no page " + pageIndex);
		}
		Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
		FontMetrics fm = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics().getFontMetrics(font);
		for (int i = from; i < from + n; i++) {
			cols = Math.max(cols, all[i].length);
		}
		int[] x = new int[cols + 1];	// left edge of each column
		for (int j = 0; j < cols; j++) {
			int w = 40;
			for (int i = from; i < from + n; i++) {
				if (j < all[i].length) {
					w = Math.max(w, fm.stringWidth(all[i][j]) + 2 * PAD);
				}
			}
			x[j + 1] = x[j] + w;
		}
		int h = fm.getHeight() + 2 * PAD;
		BufferedImage img = new BufferedImage(x[cols] + 1, n * h + 1, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.setFont(font);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		for (int i = 0; i < n; i++) {
			String[] row = all[from + i];
			for (int j = 0; j < cols; j++) {
				g.setColor(Color.LIGHT_GRAY);
				g.drawRect(x[j], i * h, x[j + 1] - x[j], h);
				if (j < row.length) {
					g.setColor(Color.BLACK);
					g.drawString(row[j], x[j] + PAD, i * h + PAD + fm.getAscent());
				}
			}
		}
		g.dispose();
		if (!ImageIO.write(img, options.format.name, new File(file))) {
			throw new IOException("no image writer for " + options.format.name);
		}
	}
}
