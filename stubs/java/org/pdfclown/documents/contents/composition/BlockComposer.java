// Stands in for PDF Clown's block composer, over PDFBox: lays text out in lines inside a frame (top-left origin).
package org.pdfclown.documents.contents.composition;

import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.pdfclown.documents.contents.fonts.Font;

public class BlockComposer {
	static final Pattern TOKEN = Pattern.compile("\\S+|\\s+");
	static final double ASCENT = 0.9, LEADING = 1.2;

	static class Run {
		Font font;
		float size;
		PDColor color;
		StringBuilder text = new StringBuilder();
		double width;
	}

	final PrimitiveComposer composer;
	final List<Run> line = new ArrayList<>();
	Rectangle2D frame;
	XAlignmentEnum xAlign;
	double y, indent, width;

	public BlockComposer(PrimitiveComposer composer) {
		this.composer = composer;
	}

	/** Starts a block in frame, closing the open one if any. */
	public void begin(Rectangle2D frame, XAlignmentEnum xAlign, YAlignmentEnum yAlign) {
		end();
		this.frame = frame;
		this.xAlign = xAlign;
		y = indent = 0;
	}

	/** Adds text to the current line, wrapping at word gaps; throws before writing anything if the font lacks a character. */
	public void showText(String text) {
		// Lines run on past the frame's bottom and nothing is returned, unlike PDF Clown, whose
		// showText stops when the frame is full and returns how far the text got.
		List<String> tokens = new ArrayList<>();
		for (Matcher m = TOKEN.matcher(Normalizer.normalize(text, Normalizer.Form.NFC)); m.find();)
			tokens.add(m.group().isBlank() ? " " : m.group());
		double[] widths = new double[tokens.size()];
		for (int i = 0; i < widths.length; i++)
			widths[i] = width(tokens.get(i));
		for (int i = 0; i < widths.length; i++)
			place(tokens.get(i), widths[i]);
	}

	double width(String text) {
		try {
			return composer.font.font.getStringWidth(text) / 1000 * composer.size;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	void place(String text, double w) {
		double room = frame.getWidth() - indent;
		if (text.equals(" ") && line.isEmpty())
			return;
		if (w > room && text.codePointCount(0, text.length()) > 1) {
			text.codePoints().forEach(c -> place(Character.toString(c), width(Character.toString(c))));
			return;
		}
		if (!line.isEmpty() && width + w > room && !text.equals(" ")) {
			showBreak();
			room = frame.getWidth();
		}
		Run run = line.isEmpty() ? null : line.get(line.size() - 1);
		if (run == null || run.font != composer.font || run.size != composer.size || run.color != composer.color) {
			line.add(run = new Run());
			run.font = composer.font;
			run.size = composer.size;
			run.color = composer.color;
		}
		run.text.append(text);
		run.width += w;
		width += w;
	}

	public void showBreak() {
		showBreak(new org.pdfclown.util.math.geom.Dimension(0, 0));
	}

	/** Ends the line; the next one starts gap.height lower and is indented by gap.width. */
	public void showBreak(Dimension2D gap) {
		double size = line.isEmpty() ? composer.size : line.stream().mapToDouble(r -> r.size).max().getAsDouble();
		double room = frame.getWidth() - indent;
		double x = frame.getX() + indent + (xAlign == XAlignmentEnum.Center ? (room - width) / 2 : xAlign == XAlignmentEnum.Right ? room - width : 0);
		for (Run run : line) {
			composer.show(run.font, run.size, run.color, run.text.toString(), x, frame.getY() + y + size * ASCENT);
			x += run.width;
		}
		y += size * LEADING + gap.getHeight();
		indent = gap.getWidth();
		width = 0;
		line.clear();
	}

	/** Writes the pending line and closes the block. */
	public void end() {
		if (!line.isEmpty())
			showBreak();
	}
}
