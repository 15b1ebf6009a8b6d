// Stands in for PDF Clown's standard Type 1 fonts, over PDFBox.
package org.pdfclown.documents.contents.fonts;

import static org.apache.pdfbox.pdmodel.font.PDType1Font.*;

import org.pdfclown.documents.Document;

public class StandardType1Font extends Font {
	/**
	 * PDF Clown also has Helvetica, Symbol and ZapfDingbats, which are not here.
	 */
	public enum FamilyEnum { Courier, Times }

	public StandardType1Font(Document document, FamilyEnum family, boolean bold, boolean italic) {
		super(family == FamilyEnum.Courier
				? new org.apache.pdfbox.pdmodel.font.PDType1Font[] { COURIER, COURIER_OBLIQUE, COURIER_BOLD, COURIER_BOLD_OBLIQUE }[(bold ? 2 : 0) + (italic ? 1 : 0)]
				: new org.apache.pdfbox.pdmodel.font.PDType1Font[] { TIMES_ROMAN, TIMES_ITALIC, TIMES_BOLD, TIMES_BOLD_ITALIC }[(bold ? 2 : 0) + (italic ? 1 : 0)]);
	}
}
