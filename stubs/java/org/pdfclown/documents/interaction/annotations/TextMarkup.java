// Stands in for PDF Clown's text markup annotation, over PDFBox.
package org.pdfclown.documents.interaction.annotations;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationTextMarkup;
import org.pdfclown.documents.Page;
import org.pdfclown.documents.contents.colorSpaces.DeviceRGBColor;
import org.pdfclown.util.math.geom.Quad;

public class TextMarkup {
	/**
	 * Only Highlight is here; PDF Clown also has Squiggly, StrikeOut and Underline.
	 */
	public enum MarkupTypeEnum { Highlight }

	/** Adds a yellow markup over the quads (boxes from the page's top-left corner) to the page; text is its note. */
	public TextMarkup(Page page, String text, MarkupTypeEnum type, List<Quad> quads) {
		PDRectangle box = page.page.getCropBox();
		PDAnnotationTextMarkup markup = new PDAnnotationTextMarkup(type.name());
		float[] points = new float[quads.size() * 8];
		Rectangle2D all = quads.get(0).getBounds2D();
		for (int i = 0; i < quads.size(); i++) {
			Rectangle2D r = quads.get(i).getBounds2D();
			all.add(r);
			float left = (float) (box.getLowerLeftX() + r.getMinX()), right = (float) (box.getLowerLeftX() + r.getMaxX());
			float top = (float) (box.getUpperRightY() - r.getMinY()), bottom = (float) (box.getUpperRightY() - r.getMaxY());
			System.arraycopy(new float[] { left, top, right, top, left, bottom, right, bottom }, 0, points, i * 8, 8);
		}
		markup.setQuadPoints(points);
		markup.setRectangle(new PDRectangle((float) (box.getLowerLeftX() + all.getMinX()), (float) (box.getUpperRightY() - all.getMaxY()),
				(float) all.getWidth(), (float) all.getHeight()));
		markup.setColor(new DeviceRGBColor(1, 1, 0).color);
		markup.setContents(text);
		markup.setPrinted(true);
		markup.constructAppearances(page.document.doc);
		try {
			List<PDAnnotation> annotations = page.page.getAnnotations();
			annotations.add(markup);
			page.page.setAnnotations(annotations);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
