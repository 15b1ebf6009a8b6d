/*
 * Token-level helpers for text alignment. getCommonSubStringMatrix builds a run-length matrix,
 * findMaxEntry picks the longest run, and setZeroEntry removes that run's tokens so that the next
 * findMaxEntry call finds the next run that does not overlap; calling these two in turn extracts
 * matches greedily, longest first. filterSuspiciousPairs then keeps clustered or strong pairs, and
 * smoothFunct weights matches that are spread out.
 */
package web.services.plagiarism.text_alignment;

import java.util.ArrayList;
import java.util.Iterator;

import web.services.plagiarism.text_alignment.utils.Bucket;
import web.services.plagiarism.text_alignment.utils.Coordinate;
import web.services.plagiarism.text_alignment.utils.SimilarPair;

public class Utils {
	/**
	 * Entry [i][j] is the length of the common token run ending at src[i] and sus[j].
	 */
	public static int[][] getCommonSubStringMatrix(String[] src, String[] sus) {
		// Example: src "a b c" and sus "x b c" give [1][1] = 1 and [2][2] = 2; cells for unequal
		// tokens stay 0.
		int[][] matrix = new int[src.length][sus.length];
		for (int i = 0; i < src.length; i++)
			for (int j = 0; j < sus.length; j++)
				if (src[i].equals(sus[j]))
					matrix[i][j] = (i > 0 && j > 0 ? matrix[i-1][j-1] : 0) + 1;
		return matrix;
	}

	/**
	 * The first largest entry in row order; length 0 when no entry is positive.
	 */
	public static Coordinate findMaxEntry(int[][] matrix) {
		// The strict > keeps the first of several equal maxima, and an all-zero matrix returns (0,
		// 0, 0).
		Coordinate max = new Coordinate(0, 0, 0);
		for (int i = 0; i < matrix.length; i++)
			for (int j = 0; j < matrix[i].length; j++)
				if (matrix[i][j] > max.commonLength)
					max = new Coordinate(i, j, matrix[i][j]);
		return max;
	}

	/**
	 * Zeroes the rows and columns of the matched tokens, then recounts the runs that went
	 * through them, so no later run uses those tokens again.
	 */
	public static int[][] setZeroEntry(int[][] matrix, Coordinate coord) {
		for (int i = 0; i < matrix.length; i++)
			for (int j = 0; j < matrix[i].length; j++) {
				// In row-major order a cell's diagonal predecessor is already recounted when the
				// cell reads it, so a run that loses its first tokens restarts at 1.
				if (i >= coord.startSrcIndex && i <= coord.endSrcIndex || j >= coord.startSusIndex && j <= coord.endSusIndex)
					matrix[i][j] = 0;
				else if (matrix[i][j] > 0)
					matrix[i][j] = (i > 0 && j > 0 ? matrix[i-1][j-1] : 0) + 1;
			}
		return matrix;
	}

	/**
	 * Weight of a group of matched words: 1 when they are adjacent (mean gap up to 1), else
	 * 1/meanSpace.
	 */
	public static float smoothFunct(float meanSpace) {
		// Example: a mean gap of 4 gives a weight of 0.25.
		return meanSpace <= 1 ? 1 : 1 / meanSpace;
	}

	/**
	 * Groups close pairs (by srcIndex) into buckets; keeps every pair of a bucket of several
	 * pairs, and a lone pair only when its similarity reaches threshold.
	 */
	public static ArrayList<SimilarPair> filterSuspiciousPairs(ArrayList<SimilarPair> pairs, float threshold) {
		ArrayList<Bucket> buckets = new ArrayList<Bucket>();
		// The new pair's bucket absorbs every existing bucket close to it, so a single pair can
		// join two earlier clusters into one.
		for (SimilarPair pair : pairs) {
			Bucket bucket = new Bucket(pair);
			for (Iterator<Bucket> it = buckets.iterator(); it.hasNext();) {
				Bucket other = it.next();
				if (bucket.isClose(other)) {
					bucket.addBucket(other);
					it.remove();
				}
			}
			buckets.add(bucket);
		}
		ArrayList<SimilarPair> result = new ArrayList<SimilarPair>();
		for (Bucket bucket : buckets)
			if (bucket.size() > 1 || bucket.pairs.get(0).similarity.getDouble(0) >= threshold)
				result.addAll(bucket.pairs);
		return result;
	}
}
