// Stands in for PDF Clown's document, over PDFBox.
package org.pdfclown.documents;

import java.util.AbstractList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.pdfclown.documents.contents.fonts.Font;
import org.pdfclown.files.File;

public class Document {
	public final PDDocument doc;
	public final Map<String, Font> fonts = new HashMap<>();
	final File file;

	public Document(File file, PDDocument doc) {
		this.file = file;
		this.doc = doc;
	}

	public File getFile() {
		return file;
	}

	/** The pages in order; add appends a page to the document. */
	public List<Page> getPages() {
		return new AbstractList<Page>() {
			public Page get(int i) {
				return new Page(Document.this, doc.getPage(i));
			}

			public int size() {
				return doc.getNumberOfPages();
			}

			// add ignores i and always appends, unlike PDF Clown's page list, which inserts the
			// page at i.
			public void add(int i, Page page) {
				doc.addPage(page.page);
			}
		};
	}
}
