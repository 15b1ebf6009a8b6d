// Stands in for PDF Clown's dimension.
package org.pdfclown.util.math.geom;

import java.awt.geom.Dimension2D;

public class Dimension extends Dimension2D {
	double width, height;

	public Dimension(double width, double height) {
		setSize(width, height);
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}

	public void setSize(double width, double height) {
		this.width = width;
		this.height = height;
	}
}
