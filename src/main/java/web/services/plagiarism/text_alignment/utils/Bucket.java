/*
 * Groups SimilarPair entries into buckets and tests whether two buckets are close, so close
 * buckets can be joined through addBucket. Closeness looks only at source indices.
 */
package web.services.plagiarism.text_alignment.utils;

import java.util.ArrayList;

/**
 * Class chứa 1 vài phần tử được coi là những phần tử gần nhau, hay đủ gần nhau
 */
public class Bucket {
    public ArrayList<SimilarPair> pairs = new ArrayList<SimilarPair>();
    /**
     * Static, so it is shared by every bucket. Because isClose compares with <=, source indices
     * differing by 0 or 1 count as close.
     */
    static int maxBucketDist = 1;

    public Bucket() {
    }

    public Bucket(SimilarPair pair) {
        pairs.add(pair);
    }

    public Bucket(ArrayList<SimilarPair> pairs) {
        this.pairs.addAll(pairs);
    }

    public void addBucket(Bucket bucket) {
        this.pairs.addAll(bucket.pairs);
    }

    public void clear() {
        pairs.clear();
    }

    public int size() {
        return pairs.size();
    }

    private int calDistancePair(SimilarPair pair1, SimilarPair pair2) {
        return Math.abs(pair1.srcIndex - pair2.srcIndex);
    }

    /**
     * Returns true at the first cross pair within maxBucketDist, for example srcIndex 4 against 5
     * (distance 1). 4 against 6 does not match. If either bucket is empty, the result is false.
     */
    public boolean isClose(Bucket bucket) {
        for (SimilarPair pair1 : pairs) {
            for (SimilarPair pair2 : bucket.pairs) {
                if (calDistancePair(pair1, pair2) <= maxBucketDist) {
                    return true;
                }
            }
        }
        return false;
    }
}
