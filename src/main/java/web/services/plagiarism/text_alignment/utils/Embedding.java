/*
 * Wraps a numeric JSON array as a vector and compares two such vectors by cosine similarity.
 */
package web.services.plagiarism.text_alignment.utils;

import org.json.JSONArray;

public class Embedding {
    double[] vector;

    public Embedding(JSONArray values) {
        vector = new double[values.length()];
        for (int i = 0; i < vector.length; i++)
            vector[i] = values.getDouble(i);
    }

    /**
     * Cosine similarity of the two vectors.
     */
    public double cosine(Embedding other) {
        double dot = 0, norm = 0, otherNorm = 0;
        for (int i = 0; i < vector.length; i++) {
            dot += vector[i] * other.vector[i];
            norm += vector[i] * vector[i];
            otherNorm += other.vector[i] * other.vector[i];
        }
        // other must be at least as long as this vector, and a zero vector gives 0/0, which is
        // NaN.
        return dot / Math.sqrt(norm * otherNorm);
    }
}
