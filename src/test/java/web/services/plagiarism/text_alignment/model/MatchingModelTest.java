/*
 * Scores pairs of one-sentence JSON arrays with MatchingModel and compares the whole result. Its
 * third and fourth numbers span the second argument's words, and the last two span the first's.
 */
package web.services.plagiarism.text_alignment.model;

import static org.junit.jupiter.api.Assertions.*;

import org.json.JSONArray;
import org.junit.jupiter.api.Test;

class MatchingModelTest {
	static String score(String src, String sus) {
		return new MatchingModel(0.5f).getSentenceSimilarityByMatching(new JSONArray().put(0).put(src),
				new JSONArray().put(0).put(sus)).toString();
	}

	@Test
	void scoresCommonWordsWeightedByTheirSpread() {
		// Matching ignores case.
		assertEquals("[1,3,0,2,0,2]", score("A b c", "a b c"));
		// 4 shared words spread over 5: weight 3/4, 2*3/(4+5)
		assertEquals("[0.6666667,3,0,4,0,3]", score("a b c d", "a b x c d"));
		// one shared word counts fully
		assertEquals("[0.5,1,0,0,0,0]", score("a x", "a y"));
		// the second "a b" of src has nothing left to match
		assertEquals("[0.6666667,2,0,1,0,1]", score("a b a b", "a b"));
		// With nothing shared, both spans run from Integer.MAX_VALUE to -1.
		assertEquals("[0,0,2147483647,-1,2147483647,-1]", score("a b", "c d"));
	}
}
