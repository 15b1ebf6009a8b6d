/*
 * Holds two parallel integer lists as public fields, one for the source text and one for the
 * suspicious text.
 */
package web.services.plagiarism.text_alignment.utils;

import java.util.ArrayList;

public class ArrayListPair {
    public ArrayList<Integer> srcArrayList;
    public ArrayList<Integer> susArrayList;

    public ArrayListPair(ArrayList<Integer> srcArrayList, ArrayList<Integer> susArrayList) {
        this.susArrayList = susArrayList;
        this.srcArrayList = srcArrayList;
    }
}
