// Stands in for PDF Clown's quadrilateral (only rectangular ones are made).
package org.pdfclown.util.math.geom;

import java.awt.geom.Rectangle2D;

public class Quad {
	final Rectangle2D box;

	Quad(Rectangle2D box) {
		this.box = box;
	}

	public static Quad get(Rectangle2D box) {
		return new Quad(box.getBounds2D());
	}

	public Rectangle2D getBounds2D() {
		return box.getBounds2D();
	}
}
