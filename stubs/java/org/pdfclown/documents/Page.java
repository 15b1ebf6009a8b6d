// Stands in for PDF Clown's page, over PDFBox; sizes come from the crop box.
package org.pdfclown.documents;

import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.pdfclown.util.math.geom.Dimension;

public class Page {
	public final Document document;
	public final PDPage page;

	public Page(Document document) {
		this(document, new PDPage(PDRectangle.A4));
	}

	Page(Document document, PDPage page) {
		this.document = document;
		this.page = page;
	}

	public Dimension2D getSize() {
		PDRectangle box = page.getCropBox();
		return new Dimension(box.getWidth(), box.getHeight());
	}

	public Rectangle2D getBox() {
		return new Rectangle2D.Double(0, 0, getSize().getWidth(), getSize().getHeight());
	}

	public int getIndex() {
		return document.doc.getPages().indexOf(page);
	}
}
