// Stands in for PDF Clown's text extractor, over PDFBox's PDFTextStripper.
package org.pdfclown.tools;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.pdfclown.documents.Page;
import org.pdfclown.documents.contents.ITextString;
import org.pdfclown.documents.contents.TextChar;
import org.pdfclown.util.math.Interval;

public class TextExtractor {
	public interface IIntervalFilter extends Iterator<Interval<Integer>> {
		void process(Interval<Integer> interval, ITextString match);
	}

	final boolean sort;

	/** sort orders the text by its position on the page; the second flag changes nothing here. */
	public TextExtractor(boolean sort, boolean dehyphenate) {
		this.sort = sort;
	}

	/**
	 * The page's text as one area (the page box) with one string per line. Boxes are measured from the
	 * page's top-left corner, y down; a word gap drawn without a glyph is a space with no box.
	 */
	public Map<Rectangle2D, List<ITextString>> extract(Page page) {
		List<ITextString> lines = new ArrayList<>();
		List<TextChar> line = new ArrayList<>();
		try {
			PDFTextStripper stripper = new PDFTextStripper() {
				protected void writeString(String text, List<TextPosition> positions) {
					for (TextPosition p : positions)
						line.add(new TextChar(Normalizer.normalize(p.getUnicode(), Normalizer.Form.NFKC),
								new Rectangle2D.Double(p.getXDirAdj(), p.getYDirAdj() - p.getHeightDir(), p.getWidthDirAdj(), p.getHeightDir())));
				}

				protected void writeWordSeparator() {
					line.add(new TextChar(" ", null));
				}

				protected void writeLineSeparator() {
					List<TextChar> chars = new ArrayList<>(line);
					if (!chars.isEmpty())
						lines.add(() -> chars);
					line.clear();
				}

				protected void writePageEnd() {
					writeLineSeparator();
				}
			};
			stripper.setSortByPosition(sort);
			stripper.setStartPage(page.getIndex() + 1);
			stripper.setEndPage(page.getIndex() + 1);
			stripper.writeText(page.document.doc, Writer.nullWriter());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return Collections.singletonMap(page.getBox(), lines);
	}

	/** The plain text: each line's characters, lines joined by "\n". */
	public static String toString(Map<Rectangle2D, List<ITextString>> textStrings) {
		return text(textStrings, new ArrayList<>());
	}

	/** Builds the plain text and, for each of its chars, the character it comes from (null for gaps and line breaks). */
	static String text(Map<Rectangle2D, List<ITextString>> textStrings, List<TextChar> owners) {
		StringBuilder text = new StringBuilder();
		for (List<ITextString> strings : textStrings.values())
			for (ITextString string : strings) {
				if (text.length() > 0) {
					text.append('\n');
					owners.add(null);
				}
				for (TextChar c : string.getTextChars()) {
					text.append(c.getValue());
					for (int i = 0; i < c.getValue().length(); i++)
						owners.add(c.getBox() == null ? null : c);
				}
			}
		return text.toString();
	}

	/** For each interval (offsets into toString's text) the filter yields, passes it the characters inside. */
	public void filter(Map<Rectangle2D, List<ITextString>> textStrings, IIntervalFilter filter) {
		List<TextChar> owners = new ArrayList<>();
		text(textStrings, owners);
		while (filter.hasNext()) {
			Interval<Integer> interval = filter.next();
			List<TextChar> chars = new ArrayList<>();
			for (TextChar c : owners.subList(interval.getLow(), interval.getHigh()))
				if (c != null && (chars.isEmpty() || chars.get(chars.size() - 1) != c))
					chars.add(c);
			filter.process(interval, () -> chars);
		}
	}
}
