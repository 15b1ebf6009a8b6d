// Stands in for PDF Clown's file, over PDFBox.
package org.pdfclown.files;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.pdfclown.documents.Document;

public class File {
	final Document document;

	public File() {
		document = new Document(this, new PDDocument());
	}

	public File(String path) throws IOException {
		document = new Document(this, PDDocument.load(new java.io.File(path)));
	}

	public Document getDocument() {
		return document;
	}

	public void save(String path, SerializationModeEnum mode) throws IOException {
		// mode is ignored here, unlike PDF Clown, which writes the file according to it.
		document.doc.save(path);
	}

	public void close() throws IOException {
		document.doc.close();
	}
}
