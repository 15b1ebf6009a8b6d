/*
 * Runs YakeKeywordDetection on short texts that hold an abstract section and checks the phrases it
 * returns. check asserts that the expected best phrase comes first, that no phrase starts or ends
 * with one of the listed stopwords, and that none contains a word found only outside the abstract.
 */
package web.services.plagiarism.candidate_search.plagiarismdetection;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class YakeKeywordDetectionTest {

	static List<String> keywords(String text, String language) throws Exception {
		return new YakeKeywordDetection(text, language, 50, 10, 3, 2).documentKeyPhraseDetectFromChunks(false)
				.stream().map(p -> p.getPhrase()).collect(Collectors.toList());
	}

	static void check(List<String> kws, String best, Set<String> stop, String outside) {
		assertEquals(best, kws.get(0), kws.toString());
		for (String k : kws) {
			String[] w = k.split(" ");
			// Only the ends are checked, so stopwords inside a phrase are allowed.
			assertFalse(stop.contains(w[0]) || stop.contains(w[w.length - 1]), k);
			assertFalse(k.contains(outside), k);
		}
	}

	@Test
	void englishAbstract() throws Exception {
		String text = "Football News Weekly\n\nABSTRACT\nThis paper is about graph neural networks. Graph neural "
				+ "networks learn node embeddings.\nWe train graph neural networks on citation graphs.\nKeywords: "
				+ "graphs\n\n1. Introduction\nFootball is popular.";
		check(keywords(text, "en"), "graph neural networks", Set.of("this", "is", "we", "on"), "football");
	}

	@Test
	void vietnameseAbstract() throws Exception {
		String text = "BÓNG ĐÁ\n\nTÓM TẮT\nBài báo này nghiên cứu mạng nơ ron. Mạng nơ ron học biểu diễn.\n"
				+ "Chúng tôi huấn luyện mạng nơ ron trên đồ thị.\n\nMỤC LỤC\nBóng đá rất vui.";
		check(keywords(text, "vi"), "mạng nơ ron", Set.of("này", "trên", "chúng", "tôi"), "bóng");
	}

	@Test
	void withoutHeadingUsesStartOfText() throws Exception {
		// Two thousand number tokens push "wind turbines" far from the start, so it must be left
		// out when there is no abstract heading.
		String text = "Solar panels are cheap. Solar panels last.\n" + "1 ".repeat(2000) + "wind turbines";
		List<String> kws = keywords(text, "en");
		assertEquals("solar panels", kws.get(0), kws.toString());
		assertFalse(kws.toString().contains("wind"), kws.toString());
	}
}
