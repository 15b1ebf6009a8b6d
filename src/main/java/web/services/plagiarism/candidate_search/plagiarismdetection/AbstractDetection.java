/*
 * Extracts the abstract of a text. getAbstract scans lines for an abstract heading and gathers the
 * lines after it until isHeading sees the next heading; headingRest decides both whether a line is
 * such a heading and what text follows the name on it. HEADING lists, in English and Vietnamese,
 * the other lines that end an abstract.
 */
package web.services.plagiarism.candidate_search.plagiarismdetection;

import java.text.Normalizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the part of a document that keywords are drawn from: its abstract, or else its start.
 */
public class AbstractDetection {
	static final int START_LENGTH = 3000;
	/**
	 * Matches the text after the name: a colon or dash, or a full stop and a space, then the body,
	 * e.g. "Abstract — x" gives "x".
	 */
	static final Pattern INLINE = Pattern.compile("\\s*(?:[:—–-]|\\.\\s)\\s*(.+)");
	static final Pattern HEADING = Pattern.compile("\\d+(\\.\\d+)*\\.?\\s+\\p{Lu}[^.]{0,60}"
			+ "|(Chương|Chapter)\\s+[\\dIVX]+\\s*([:.–-]\\s*\\p{Lu}[^.]{0,60})?"
			+ "|(?iu:(keywords?|key words|index terms|từ kh(óa|oá))\\s*([:—–.-].*)?)"
			+ "|(?iu:(mục lục|introduction|giới thiệu|mở đầu|lời cảm ơn|acknowledgements?|references|tài liệu tham khảo)\\s*[.:]?)");

	/**
	 * Looks from index from on for a "TÓM TẮT" or "ABSTRACT" heading ("ABSTRACT" first when
	 * language is "en") and returns the text after it up to the next heading. Without one, the
	 * first START_LENGTH characters (cut at a space) are returned.
	 */
	public String getAbstract(String text, int from, String language) {
		// NFC composes Vietnamese letters so that lines can match the composed "TÓM TẮT"; a from
		// beyond the text's end makes substring throw.
		text = Normalizer.normalize(text.substring(from), Normalizer.Form.NFC);
		String[] lines = text.split("\n");
		String[] names = "en".equals(language) ? new String[] { "ABSTRACT", "TÓM TẮT" } : new String[] { "TÓM TẮT", "ABSTRACT" };
		for (String name : names) {
			for (int i = 0; i < lines.length; i++) {
				String body = headingRest(lines[i].trim(), name);
				if (body == null)
					continue;
				for (int j = i + 1; j < lines.length && !isHeading(lines[j].trim()); j++)
					body += "\n" + lines[j];
				// A heading with nothing after it sends the search on to the next occurrence, and
				// then to the other name.
				if (!body.isBlank())
					return body.trim();
			}
		}
		if (text.length() <= START_LENGTH)
			return text;
		// Cuts at the last space at or before index 3000, so no word is split; without such a
		// space the cut falls at 3000.
		int end = text.lastIndexOf(' ', START_LENGTH);
		return text.substring(0, end > 0 ? end : START_LENGTH);
	}

	/**
	 * Returns null when line is not a heading named name, else the abstract text on that line
	 * ("" for a heading alone, "x" for "Abstract: x").
	 */
	private String headingRest(String line, String name) {
		String upper = line.toUpperCase();
		if (!upper.startsWith(name))
			return null;
		String rest = line.substring(name.length());
		// A bare heading is followed only by dots, colons or spaces, or is an all-capitals line
		// under 80 characters, such as "ABSTRACT OF THE THESIS".
		if (rest.matches("[\\s.:]*") || line.equals(upper) && rest.startsWith(" ") && line.length() < 80)
			return "";
		Matcher m = INLINE.matcher(rest);
		return m.matches() ? m.group(1) : null;
	}

	private boolean isHeading(String line) {
		if (headingRest(line, "ABSTRACT") != null || headingRest(line, "TÓM TẮT") != null)
			return true;
		return line.chars().filter(Character::isLetter).count() >= 4 && line.equals(line.toUpperCase())
				|| HEADING.matcher(line).matches();
	}
}
