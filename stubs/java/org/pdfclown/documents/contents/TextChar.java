// Stands in for PDF Clown's extracted character: its text and its box (top-left origin, y down).
package org.pdfclown.documents.contents;

import java.awt.geom.Rectangle2D;

public class TextChar {
	/**
	 * value is a String here, where PDF Clown's TextChar holds a single char.
	 */
	final String value;
	final Rectangle2D box;

	public TextChar(String value, Rectangle2D box) {
		this.value = value;
		this.box = box;
	}

	public String getValue() {
		return value;
	}

	public Rectangle2D getBox() {
		return box;
	}
}
