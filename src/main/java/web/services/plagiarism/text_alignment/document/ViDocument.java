/*
 * Vietnamese indexing for Document: one index method serves both the full and the filtered
 * sentence sets, writing processed sentences and an inverted index for whichever set it is given.
 */
package web.services.plagiarism.text_alignment.document;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

import web.initializer.Init;

/**
 * Vietnamese documents: every lowercased word that is not a stopword goes into the processed text
 * and the inverted index (no POS tagging).
 */
public class ViDocument extends Document {

    public ViDocument(String text) throws IOException, InterruptedException {
        super(text);
    }

    public ViDocument(String text, boolean isThesis, boolean checkReferences) throws IOException, InterruptedException {
        super(text, isThesis, checkReferences);
    }

    /**
     * Words are split on whitespace, with punctuation stripped from both ends.
     */
    private void index(JSONArray sentences, JSONArray processed, HashMap<String, ArrayList<Integer>> index) {
        for (int i = 0; i < sentences.length(); i++) {
            ArrayList<String> words = new ArrayList<String>();
            for (String word : sentences.getJSONArray(i).getString(1).toLowerCase().split("\\s+")) {
                // Strips leading and trailing punctuation, e.g. "(học," becomes "học"; a token
                // made only of punctuation becomes empty and is dropped.
                word = word.replaceAll("^\\p{P}+|\\p{P}+$", "");
                if (word.isEmpty() || Init.VI_STOPWORDS.contains(word))
                    continue;
                words.add(word);
                // The index stores i, the position in the given array, while processed keeps the
                // sentence id; the two differ for filtered sentences whose ids do not run 0, 1, 2.
                updateIndex(index, word, i);
            }
            // A sentence left with no words still gets an entry with empty text, so processed
            // stays aligned with sentences.
            processed.put(new JSONArray().put(sentences.getJSONArray(i).getInt(0)).put(String.join(" ", words)));
        }
    }

    @Override
    public void getInvertedIndex() {
        index(listOfSentences, listOfProcessedSentences, invertedIndex);
    }

    @Override
    public void indexFilteredSentences() {
        index(filteredSentences, filteredProcessedSentences, filteredInvertedIndex);
    }
}
