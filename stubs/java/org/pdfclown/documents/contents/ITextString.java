// Stands in for PDF Clown's extracted text string.
package org.pdfclown.documents.contents;

import java.util.List;

public interface ITextString {
	/**
	 * Only getTextChars is here; PDF Clown's ITextString also has getBox and getText.
	 */
	List<TextChar> getTextChars();
}
