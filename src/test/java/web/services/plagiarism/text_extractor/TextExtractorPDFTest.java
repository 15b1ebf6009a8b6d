/*
 * Writes a report with PDFCreator and no cites, then captures what TextExtractorPDF.parse prints
 * and checks that it holds the header lines and the cited link.
 */
package web.services.plagiarism.text_extractor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import web.services.pdf_helper.PDFCreator;

class TextExtractorPDFTest {
	@TempDir
	File dir;

	@Test
	void parsePrintsEachPageText() throws Exception {
		PDFCreator creator = new PDFCreator();
		creator.addHeader("a.docx", 4, 1, "An", "an", "Bình", "1", "Chính quy", "Đề tài");
		creator.addCite(new ArrayList<>(), "http://example.com/b.pdf");
		String path = new File(dir, "r.pdf").getPath();
		creator.save(path);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Output is encoded as UTF-8 to match the decoding below, and System.out is restored in
		// finally even if parse throws.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			TextExtractorPDF.parse(path);
		} finally {
			System.setOut(stdout);
		}
		String text = out.toString("UTF-8");
		assertTrue(text.matches("(?s)Trường Đại học.*\nTên đề tài: Đề tài\n.*\nKết quả kiểm trùng với tài liệu: http://example.com/b.pdf\\s*"));
	}
}
