/*
 * Holds a source index and a suspicious index, compared by value on both fields.
 */
package web.services.plagiarism.text_alignment.utils;

public class IntegerPair {
    public int srcIndex;
    public int susIndex;

    public IntegerPair(int srcIndex, int susIndex) {
        this.susIndex = susIndex;
        this.srcIndex = srcIndex;
    }

    @Override
    public boolean equals(Object obj){
        // The argument is assumed to be an IntegerPair. Any other type throws ClassCastException.
        IntegerPair s = (IntegerPair) obj;
        return this.srcIndex == s.srcIndex && this.susIndex == s.susIndex;
    }
}
