/*
 * Aligns a suspicious text against one candidate held in a JSON array and checks the results that
 * TextAlignment writes back into that candidate object. loadStopwords fills Init's shared static
 * stopword sets once, turning spaces in multi-word entries into underscores. run builds the
 * candidate with its text under "t" and runs the alignment with threshold 0.6. It then returns the
 * mutated candidate, optionally checking the main-content sentence indices. check looks for the
 * expected sentence pairs.
 */
package web.services.plagiarism.text_alignment;

import static org.junit.jupiter.api.Assertions.*;

import org.json.JSONArray;
import org.json.JSONObject;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import web.initializer.Init;

/**
 * Runs with the stopword lists loaded, as Init loads them at start-up.
 */
class TextAlignmentTest {
	@BeforeAll
	static void loadStopwords() throws IOException {
		for (String w : Files.readAllLines(Paths.get("resources/StopwordsList/stopwords_en.txt")))
			Init.EN_STOPWORDS.add(w.trim().replace(" ", "_"));
		for (String w : Files.readAllLines(Paths.get("resources/StopwordsList/stopwords_vi.txt")))
			Init.VI_STOPWORDS.add(w.trim().replace(" ", "_"));
	}

	static JSONObject run(String up, String lang, String src, boolean refs, int[] main) throws Exception {
		JSONArray c = new JSONArray().put(new JSONObject().put("t", src).put("o", "link"));
		TextAlignment ta = new TextAlignment(up, lang, c, 0.6f, true, false, refs);
		ta.run();
		// Sentence 0 of each suspicious text is its heading and is not main content, so the tests
		// expect indices 1 to 4.
		if (main != null)
			assertArrayEquals(main, ta.getIdxMainContents());
		return c.getJSONObject(0);
	}

	static void check(JSONObject res, double reworded) {
		// Triples of suspicious sentence index, candidate sentence index and similarity: two
		// sentences copied exactly and one reworded, whose similarity each test passes in.
		Object[] exp = {1, 0, 1.0, 4, 2, 1.0, 2, 3, reworded};
		assertEquals(3, res.getJSONArray("s").length());
		for (int k = 0; k < exp.length; k += 3) {
			boolean found = false;
			for (Object o : res.getJSONArray("s")) {
				JSONArray p = (JSONArray) o;
				if (p.getInt(0) == (int) exp[k]) {
					found = true;
					assertEquals(exp[k + 1], p.getInt(1));
					assertEquals((double) exp[k + 2], p.getDouble(2), 1e-6);
					// Element 9 of a pair must equal the text of the candidate sentence it points
					// to; for exact copies, element 8 must equal it as well.
					assertEquals(res.getJSONArray("sentences").getJSONArray(p.getInt(1)).getString(1), p.getString(9));
					if (p.getDouble(2) == 1)
						assertEquals(p.getString(9), p.getString(8));
				}
			}
			assertTrue(found);
		}
		assertEquals(60f, res.getFloat("r"));
		// "m" holds an int[] rather than a JSONArray, hence the cast.
		assertArrayEquals(new int[] {0, 1, 2, 3}, (int[]) res.get("m"));
	}

	@Test
	void english() throws Exception {
		JSONObject res = run("INTRODUCTION\nDeep neural networks have changed the field of\ncomputer vision in the last decade.\n\n"
				+ "Machine learning models need large amounts of labeled data for training. Our cat sleeps on the warm sofa every afternoon!\n"
				+ "Transfer learning reuses knowledge from a related task to reduce   the cost of annotation.", "en",
				"Deep neural networks have changed the field of computer vision in the last decade. The weather was cold and rainy all week. "
				+ "Transfer learning reuses knowledge from a related task to reduce the cost of annotation. "
				+ "Machine learning models require large amounts of labeled data for training. Results are shown below.", true, new int[] {1, 2, 3, 4});
		// 10 tokens each (lemmas less stopwords, and "."), 9 shared with one gap: weight 8/9, common length 8
		check(res, 16 / 20.0);
	}

	static final String VI_SRC = "Mạng nơ-ron sâu đã thay đổi lĩnh vực thị giác máy tính trong thập kỷ qua. Thời tiết lạnh và mưa suốt cả tuần. "
			+ "Học chuyển giao dùng lại tri thức từ một tác vụ liên quan để giảm chi phí gán nhãn. Các mô hình học máy đòi hỏi nhiều dữ liệu có nhãn để huấn luyện. Kết quả ở dưới.\n\nTÀI LIỆU THAM KHẢO\n[1] Nam. Mạng sâu. 2015.";

	@Test
	void vietnamese() throws Exception {
		JSONObject res = run("GIỚI THIỆU\nMạng nơ-ron sâu đã thay đổi lĩnh vực\nthị giác máy tính trong thập kỷ qua.\n\n"
				+ "Các mô hình học máy cần nhiều dữ liệu có nhãn để huấn luyện. Con mèo ngủ trên ghế sofa mỗi buổi chiều!\n"
				+ "Học chuyển giao dùng lại tri thức từ một tác vụ liên quan để giảm   chi phí gán nhãn.", "vi", VI_SRC, true,
				new int[] {1, 2, 3, 4});
		// 11 and 10 words less stopwords, 9 shared: spans 11 and 10, weight 8/10, common length 7
		check(res, 14 / 21.0);
		// With references checked, the candidate splits into the five body sentences plus four
		// from the reference section.
		assertEquals(9, res.getJSONArray("sentences").length());
	}

	@Test
	void referencesLeftOutWithoutCheckReferences() throws Exception {
		JSONArray s = run("Kết quả ở dưới.", "vi", VI_SRC, false, null).getJSONArray("sentences");
		// Without that flag only the five body sentences remain, the last at index 4.
		assertEquals(5, s.length());
		assertEquals("Kết quả ở dưới.", s.getJSONArray(4).getString(1));
	}
}
