/*
 * Reads a sample text from the test resources as UTF-8, and lays a text out into a new PDF using a
 * TrueType font loaded from the working directory. Each newline-separated paragraph is filled word
 * by word into lines narrower than 480 points at 11-point size, and a new page opens whenever the
 * next line would fall below 60.
 */
package web.api;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType0Font;

/**
 * Reads the sample texts of src/test/resources/samples and writes a text into a PDF, wrapping its
 * paragraphs.
 */
class SamplePdf {
	static String sample(String name) throws IOException {
		return new String(Files.readAllBytes(Paths.get("src/test/resources/samples/" + name)), StandardCharsets.UTF_8);
	}

	static File write(String text, File pdf) throws IOException {
		try (PDDocument document = new PDDocument()) {
			PDType0Font font = PDType0Font.load(document, new File("font-times-new-roman.ttf"));
			PDPage page = null;
			PDPageContentStream stream = null;
			float y = 0;
			for (String paragraph : text.split("\n")) {
				String line = "";
				for (String word : (paragraph + " \n").split(" ")) {
					// getStringWidth measures in thousandths of the font size, so /1000*11 gives
					// points. The "\n" appended to each paragraph never joins a line, so it
					// flushes the paragraph's last line.
					if (!word.equals("\n") && font.getStringWidth(line + word) / 1000 * 11 < 480) {
						line += word + " ";
						continue;
					}
					// y starts at 0, so the first line always opens the first page; each page then
					// takes lines from 740 down in steps of 16.
					if (y < 60) {
						if (stream != null)
							stream.close();
						page = new PDPage();
						document.addPage(page);
						stream = new PDPageContentStream(document, page);
						stream.setFont(font, 11);
						y = 740;
					}
					stream.beginText();
					stream.newLineAtOffset(60, y);
					stream.showText(line.trim());
					stream.endText();
					y -= 16;
					line = word.equals("\n") ? "" : word + " ";
				}
			}
			stream.close();
			document.save(pdf);
		}
		return pdf;
	}
}
