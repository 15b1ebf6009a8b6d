// Stands in for PDF Clown's primitive composer, over PDFBox: appends to the page's content.
package org.pdfclown.documents.contents.composition;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDPageContentStream.AppendMode;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.pdfclown.documents.Page;
import org.pdfclown.documents.contents.colorSpaces.DeviceRGBColor;
import org.pdfclown.documents.contents.fonts.Font;

public class PrimitiveComposer {
	final Page page;
	PDPageContentStream stream;
	int states;
	Font font;
	float size;
	PDColor color = new DeviceRGBColor(0, 0, 0).color;

	public PrimitiveComposer(Page page) {
		this.page = page;
	}

	interface IO {
		void run() throws IOException;
	}

	void io(IO op) {
		try {
			if (stream == null)
				stream = new PDPageContentStream(page.document.doc, page.page, AppendMode.APPEND, true, true);
			op.run();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void beginLocalState() {
		io(() -> stream.saveGraphicsState());
		states++;
	}

	public void setFont(Font font, double size) {
		this.font = font;
		this.size = (float) size;
	}

	public void setFillColor(DeviceRGBColor color) {
		this.color = color.color;
	}

	/** Paints the current path; text is painted as it is shown and no path operators exist here, so nothing is pending. */
	public void fillStroke() {
	}

	/** Writes text with its baseline at (x, y), measured from the page's top-left corner. */
	void show(Font font, float size, PDColor color, String text, double x, double y) {
		PDRectangle box = page.page.getCropBox();
		io(() -> {
			stream.beginText();
			stream.setFont(font.font, size);
			stream.setNonStrokingColor(color);
			stream.newLineAtOffset((float) (box.getLowerLeftX() + x), (float) (box.getUpperRightY() - y));
			stream.showText(text);
			stream.endText();
		});
	}

	/** Closes the local states and appends what was composed to the page's content. */
	public void flush() {
		io(() -> {
			for (; states > 0; states--)
				stream.restoreGraphicsState();
			stream.close();
		});
		stream = null;
	}
}
