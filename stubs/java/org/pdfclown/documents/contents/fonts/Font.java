// Stands in for PDF Clown's font, over PDFBox.
package org.pdfclown.documents.contents.fonts;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.pdfclown.documents.Document;

public class Font {
	public final PDFont font;

	Font(PDFont font) {
		this.font = font;
	}

	/** Embeds the TrueType font at path (once per document) for any Unicode text it has glyphs for. */
	public static Font get(Document document, String path) {
		return document.fonts.computeIfAbsent(path, p -> {
			try {
				return new Font(PDType0Font.load(document.doc, new java.io.File(p)));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
	}
}
