/*
 * Checks Utils on tiny inputs: the common-run matrix and greedy longest-run extraction, the gap
 * weight, and the pair filter.
 */
package web.services.plagiarism.text_alignment;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.jupiter.api.Test;

import web.services.plagiarism.text_alignment.utils.Coordinate;
import web.services.plagiarism.text_alignment.utils.SimilarPair;

class UtilsTest {
	@Test
	void greedyRunsUseEachTokenOnceAndEnd() {
		int[][] m = Utils.getCommonSubStringMatrix("x b c".split(" "), "b c y x b".split(" "));
		assertEquals(2, m[2][1]);
		Coordinate c = Utils.findMaxEntry(m);
		// For "x b c" against "b c y x b", "x b" is taken first, as src 0–1 and sus 3–4 with
		// inclusive ends.
		assertArrayEquals(new int[] {0, 1, 3, 4, 2}, new int[] {c.startSrcIndex, c.endSrcIndex, c.startSusIndex, c.endSusIndex, c.commonLength});
		// "b c" went through the used src "b": only "c" is left
		c = Utils.findMaxEntry(Utils.setZeroEntry(m, c));
		assertArrayEquals(new int[] {2, 1, 1}, new int[] {c.endSrcIndex, c.endSusIndex, c.commonLength});
		assertEquals(0, Utils.findMaxEntry(Utils.setZeroEntry(m, c)).commonLength);
	}

	@Test
	void weightFallsWithTheMeanGap() {
		assertEquals(1f, Utils.smoothFunct(0));
		assertEquals(1f, Utils.smoothFunct(1));
		// The weight stays 1 up to a mean gap of one and halves at two.
		assertEquals(0.5f, Utils.smoothFunct(2));
	}

	@Test
	void filterKeepsBucketsOfClosePairsAndStrongLonePairs() {
		ArrayList<SimilarPair> pairs = new ArrayList<>();
		int[] src = {0, 2, 1, 5, 9};
		double[] sim = {0.6, 0.6, 0.6, 0.7, 0.9};
		for (int i = 0; i < src.length; i++)
			pairs.add(new SimilarPair(src[i], i, new JSONArray().put(sim[i])));
		ArrayList<Integer> kept = new ArrayList<>();
		for (SimilarPair p : Utils.filterSuspiciousPairs(pairs, 0.8f))
			kept.add(p.srcIndex);
		kept.sort(null);
		// Source indices 0, 1 and 2 lie close together and survive at 0.6. The lone 9 stays
		// because 0.9 reaches the 0.8 threshold, while the lone 5 at 0.7 is dropped.
		assertEquals("[0, 1, 2, 9]", kept.toString());
	}
}
