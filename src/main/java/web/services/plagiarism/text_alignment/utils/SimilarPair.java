package web.services.plagiarism.text_alignment.utils;

import org.json.JSONArray;

/**
 * Class lưu dữ liệu chung của các cặp giống nhau
 */
public class SimilarPair {
    public int srcIndex;
    public int susIndex;
    /**
     * Stores the given JSONArray reference; it is not copied.
     */
    public JSONArray similarity;

    public SimilarPair(int srcIndex, int susIndex, JSONArray similarity) {
        this.srcIndex = srcIndex;
        this.susIndex = susIndex;
        this.similarity = similarity;
    }
}
