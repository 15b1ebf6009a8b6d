/*
 * Turns raw text into numbered sentences and leaves word indexing to the subclasses. The
 * constructor can cut the references section, splitSentences fills listOfSentences, and then the
 * subclass's getInvertedIndex builds the processed sentences and invertedIndex from them. The
 * filtered fields are a second set of sentences that a subclass indexes on demand through
 * indexFilteredSentences. getIdxMainContents picks the sentences long enough to count toward the
 * score.
 */
package web.services.plagiarism.text_alignment.document;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

/**
 * Splits a text into sentences ([id, text], id = position) and lets the subclass index them.
 * Sentence texts keep the words as written; only whitespace is collapsed to single spaces.
 */
public abstract class Document {
    /**
     * Matches a line holding only "References" or "Tài liệu tham khảo", optionally numbered and
     * followed by a colon; MULTILINE makes ^ and $ work per line.
     */
    static final Pattern REFERENCES = Pattern.compile("^\\s*(\\d+\\.?\\s*)?(tài liệu tham khảo|references)\\s*:?\\s*$",
            Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.MULTILINE);
    boolean isThesis;
    public JSONArray listOfSentences = new JSONArray();
    public JSONArray listOfProcessedSentences = new JSONArray();
    /**
     * Maps each word to the positions of the sentences that contain it, each position at most
     * once, in order of first appearance.
     */
    public HashMap<String, ArrayList<Integer>> invertedIndex = new HashMap<>();
    /**
     * Nothing in this class fills filteredSentences; indexFilteredSentences indexes whatever has
     * been put there.
     */
    public JSONArray filteredSentences = new JSONArray();
    public JSONArray filteredProcessedSentences = new JSONArray();
    public HashMap<String, ArrayList<Integer>> filteredInvertedIndex = new HashMap<>();
    public JSONArray listOfEmbeddings = new JSONArray();
    public JSONArray filteredEmbeddings = new JSONArray();

    public Document(String text) throws IOException, InterruptedException {
        this(text, true, true);
    }

    public Document(String text, boolean checkReferences) throws IOException, InterruptedException {
        this(text, true, checkReferences);
    }

    /**
     * Without checkReferences, the text from the last references heading line on is dropped.
     */
    public Document(String text, boolean isThesis, boolean checkReferences) throws IOException, InterruptedException {
        this.isThesis = isThesis;
        if (!checkReferences) {
            Matcher m = REFERENCES.matcher(text);
            int start = -1;
            // The last match wins, so a references line in a table of contents near the start does
            // not cut away the whole thesis.
            while (m.find())
                start = m.start();
            if (start >= 0)
                text = text.substring(0, start);
        }
        // getInvertedIndex runs inside this constructor, before any subclass field initializers,
        // so an override may rely only on inherited fields.
        splitSentences(text);
        getInvertedIndex();
    }

    /**
     * Lines are joined into paragraphs; a blank line or an all-capitals line (a heading) ends one.
     * Each paragraph is split after '.', '!' or '?' followed by whitespace.
     */
    private void splitSentences(String text) {
        ArrayList<String> paragraphs = new ArrayList<>();
        StringBuilder paragraph = new StringBuilder();
        for (String line : text.split("\\R")) {
            // A heading line has at least one cased letter and no lowercase, e.g. "CHAPTER 2"; a
            // line such as "123" has no cased letter and stays ordinary text.
            boolean heading = line.equals(line.toUpperCase()) && !line.equals(line.toLowerCase());
            // Blank lines and headings can add empty paragraphs, and their empty sentences are
            // skipped below.
            if (line.isBlank() || heading) {
                paragraphs.add(paragraph.toString());
                paragraph.setLength(0);
            }
            if (heading)
                paragraphs.add(line);
            else
                paragraph.append(line).append(' ');
        }
        paragraphs.add(paragraph.toString());
        for (String p : paragraphs) {
            // Splits at a space that follows '.', '!' or '?', e.g. "It works. Ok!" gives "It
            // works." and "Ok!".
            for (String sentence : p.replaceAll("\\s+", " ").trim().split("(?<=[.!?]) ")) {
                if (!sentence.isEmpty())
                    listOfSentences.put(new JSONArray().put(listOfSentences.length()).put(sentence));
            }
        }
    }

    public void updateInvertedIndex(String word, int i) {
        updateIndex(invertedIndex, word, i);
    }

    /**
     * Adds sentence position i to the word's list in index, once.
     */
    static void updateIndex(HashMap<String, ArrayList<Integer>> index, String word, int i) {
        ArrayList<Integer> positions = index.computeIfAbsent(word, k -> new ArrayList<>());
        // This check stops a word repeated within one sentence from adding that sentence twice.
        if (!positions.contains(i))
            positions.add(i);
    }

    public int getNumberOfSentences() {
        return listOfSentences.length();
    }

    /**
     * Ids of the sentences of more than 7 words, the ones that count for the score.
     */
    public int[] getIdxMainContents() {
        ArrayList<Integer> idx = new ArrayList<>();
        for (int i = 0; i < listOfSentences.length(); i++) {
            // More than 7 space-separated tokens means 8 or more; shorter sentences can still be
            // suspicious but do not count toward the percentage.
            if (listOfSentences.getJSONArray(i).getString(1).split(" ").length > 7)
                idx.add(listOfSentences.getJSONArray(i).getInt(0));
        }
        return idx.stream().mapToInt(Integer::intValue).toArray();
    }

    public abstract void getInvertedIndex() throws IOException;

    public abstract void indexFilteredSentences();
}
