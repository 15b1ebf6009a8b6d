/*
 * Bundles the result of squeezing a tokenized source sentence and a suspicious sentence: each
 * side's token array and its array of integer lists.
 */
package web.services.plagiarism.text_alignment.utils;

import java.util.ArrayList;

public class CommonSubString {
    public String[] squeezedTokenizedSrcSen;
    public String[] squeezedTokenizedSusSen;

    public ArrayList<Integer>[] squeezedSrcIndexs;
    public ArrayList<Integer>[] squeezedSusIndexs;

    /**
     * Joins source and suspicious lists in ArrayListPair objects. The constructor stores all
     * arrays by reference, without copying them.
     */
    public ArrayListPair[] zipSqueezedIndexs;

    public CommonSubString(String[] squeezedTokenizedSrcSen, String[] squeezedTokenizedSusSen,
                           ArrayList<Integer>[] squeezedSrcIndexs, ArrayList<Integer>[] squeezedSusIndexs,
                           ArrayListPair[] zipSqueezedIndexs) {
        this.squeezedTokenizedSrcSen = squeezedTokenizedSrcSen;
        this.squeezedTokenizedSusSen = squeezedTokenizedSusSen;

        this.squeezedSrcIndexs = squeezedSrcIndexs;
        this.squeezedSusIndexs = squeezedSusIndexs;

        this.zipSqueezedIndexs = zipSqueezedIndexs;
    }
}
