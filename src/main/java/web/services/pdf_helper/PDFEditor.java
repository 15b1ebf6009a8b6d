/*
 * Opens an existing PDF, finds the given phrases on every page and marks each occurrence with a
 * highlight markup and a small blue number drawn beside its first line, then writes the result to
 * a new file. highLight turns each phrase into a literal, whitespace-tolerant regex and passes the
 * list to highLightPage once per page. highLightPage extracts the page text, runs each pattern
 * over it and lets the text extractor map the match intervals back to character boxes. highLight
 * closes the file at its end, so one instance serves one call.
 */
package web.services.pdf_helper;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.pdfclown.documents.Document;
import org.pdfclown.documents.Page;
import org.pdfclown.documents.contents.ITextString;
import org.pdfclown.documents.contents.TextChar;
import org.pdfclown.documents.contents.colorSpaces.DeviceRGBColor;
import org.pdfclown.documents.contents.composition.BlockComposer;
import org.pdfclown.documents.contents.composition.PrimitiveComposer;
import org.pdfclown.documents.contents.composition.XAlignmentEnum;
import org.pdfclown.documents.contents.composition.YAlignmentEnum;
import org.pdfclown.documents.contents.fonts.StandardType1Font;
import org.pdfclown.documents.interaction.annotations.TextMarkup;
import org.pdfclown.files.File;
import org.pdfclown.files.SerializationModeEnum;
import org.pdfclown.tools.TextExtractor;
import org.pdfclown.util.math.Interval;
import org.pdfclown.util.math.geom.Quad;

public class PDFEditor {

	File file;
	Document document;
	TextExtractor textExtractor;

	public PDFEditor(String filePath) throws IOException {
		file = new File(filePath);
		document = file.getDocument();
		textExtractor = new TextExtractor(true, true); // Creating a text extractor.
	}

	/**
	 * texts and marks are parallel lists: the phrase at position i is labelled with marks.get(i).
	 * If marks is shorter than texts, the page fails with an index error, which highLight catches
	 * and prints.
	 */
	private void highLightPage(final Page page, ArrayList<String> texts, ArrayList<Integer> marks) {

		final Map<Rectangle2D, List<ITextString>> textStrings = textExtractor.extract(page); // Extracting words.
		final String content = TextExtractor.toString(textStrings); // Extracting plain page text.

		for (int i = 0; i < texts.size(); i++) {

			// Search for a text!!!
			String text = texts.get(i);
			int mark = marks.get(i);

			final Pattern pattern = Pattern.compile(text, Pattern.CASE_INSENSITIVE);
			// The matcher runs over the same plain text that the extractor built from textStrings.
			// That is what lets the filter below map the match offsets back to positions on the
			// page.
			final Matcher matcher = pattern.matcher(content);

			// Instantiating a text-extraction filter on the text-extraction
			// result for matches of the given pattern...
			textExtractor.filter(textStrings, new TextExtractor.IIntervalFilter() {
				@Override
				public void process(Interval<Integer> interval, ITextString match) {

					List<Quad> highlightQuads = new ArrayList<>();
					// Characters are grouped into one box per text line. The box grows while each
					// char stays within it, and a char whose Y exceeds the box's max Y closes that
					// box and starts a new one. A match that wraps over two lines therefore yields
					// two quads.
					Rectangle2D textBox = null;
					// Process the match line-wise!
					for (TextChar textChar : match.getTextChars()) {
						Rectangle2D textCharBox = textChar.getBox();

						if (textBox == null) { // No box defined.
							textBox = (Rectangle2D) textCharBox.clone();
						} else {
							if (textCharBox.getY() > textBox.getMaxY()) // Next line.
							{
								highlightQuads.add(Quad.get(textBox));
								textBox = (Rectangle2D) textCharBox.clone(); // Restart box.
							} else
								// Current line (no wrapping).
								textBox.add(textCharBox); // Expand current box.
						}
					}
					highlightQuads.add(Quad.get(textBox));

					TextMarkup highlight = new TextMarkup(page, null,
							TextMarkup.MarkupTypeEnum.Highlight, highlightQuads);

					// Render the mark next to the first highlighted line!
					Quad quad = highlightQuads.get(0);
					final double quadX = quad.getBounds2D().getX();
					final double quadY = quad.getBounds2D().getY();

					final PrimitiveComposer composer = new PrimitiveComposer(page);
					BlockComposer blockComposer = new BlockComposer(composer);
					composer.beginLocalState();

					// The label frame starts at the first line's left edge and 8 units above its
					// top, so the number sits just over the start of the match.
					Rectangle2D frame = new Rectangle2D.Double(quadX, quadY - 8, 100, 100);

					blockComposer.begin(frame, XAlignmentEnum.Left, YAlignmentEnum.Top);

					// Configure the text style to be used!
					composer.setFont(new StandardType1Font(document, StandardType1Font.FamilyEnum.Courier, true, false),
							10);

					// Set font color!
					composer.setFillColor(new DeviceRGBColor(0, 0, 1));

					// Begin writing!
					blockComposer.begin(frame, XAlignmentEnum.Left, YAlignmentEnum.Top);
					blockComposer.showText("" + mark);
					blockComposer.end();
					// Write down!
					composer.fillStroke();
					// Flushing writes the composed label into the page's content stream; without
					// it the number would not appear.
					composer.flush();
				}

				@Override
				public boolean hasNext() {
					// Each call advances the matcher to its next match, so next() returns the
					// offsets of the match found by the latest hasNext().
					return matcher.find();
				}

				@Override
				public Interval<Integer> next() {
					return new Interval<Integer>(matcher.start(), matcher.end());
				}

				@Override
				public void remove() {
					throw new UnsupportedOperationException();
				}
			});

		}
	}

	public void highLight(ArrayList<String> texts, ArrayList<Integer> marks, String outputFilePath) throws IOException {

		Document document = file.getDocument();

		ArrayList<String> escapedTexts = new ArrayList<String>();

		for (String text : texts) {
			// Each regex metacharacter in the class gets a backslash in front ($0 is the matched
			// char), then each space becomes \s*. The phrase then still matches where the
			// extracted text has lost or gained spacing. Example: "a.b c" becomes a\.b\s*c.
			// Escaping runs first so that the backslash of \s* is not escaped again.
			String escapedText = text.replaceAll("[\\<\\(\\[\\{\\\\\\^\\-\\=\\$\\!\\|\\]\\}\\)\\?\\*\\+\\.\\>]", "\\\\$0")
					.replaceAll(" ", "\\\\s*");
			escapedTexts.add(escapedText);
		}
		for (Page page : file.getDocument().getPages()) {
			// A failure on one page is printed and skipped, so the remaining pages are still
			// processed and the file is still saved.
			try {
				highLightPage(page, escapedTexts, marks);
			} catch (Exception err) {
				System.out.println("Error: highlight in page " + page.getIndex());
			}
		}

		// The file is closed even when saving throws.
		try {
			document.getFile().save(outputFilePath, SerializationModeEnum.Standard); // Saving the file to disk.
		} finally {
			file.close();
		}
	}

	public static void main(String[] args) throws Exception {

		// Demonstration: one phrase, labelled 1.
		String sentence = "Độ dễ đọc hiểu (Reading Comprehence): một người được giao việc đọc văn bản kết quả, sau đó trả lời các câu hỏi, hệ thống sẽ phải cho điểm và từ đó đưa ra phần trăm những câu trả lời đúng";

		ArrayList<String> texts = new ArrayList<>();
		texts.add(sentence);

		ArrayList<Integer> marks = new ArrayList<>();
		marks.add(1);

		PDFEditor pdfEditor = new PDFEditor("/media/sampleuser/DATA/Projects/Plagiarism/LVTN/21.pdf");
		pdfEditor.highLight(texts, marks, "21-1.pdf");
	}
}
