/*
 * Handles Vietnamese sentences by translating them to English through an HTTP service at
 * Init.VI2EN_API, then lemmatizing and POS-tagging the translations with Stanford CoreNLP.
 * getInvertedIndex and indexFilteredSentences both send the inherited [id, text] sentence arrays
 * to TRANS_URL and rebuild the response into [id, translation] pairs with
 * convertTranslatedResults. Then, for each translated sentence, they pass each noun lemma with its
 * loop position to updateInvertedIndex and append an [id, lemma text] pair to the processed list.
 * getInvertedIndex lets translation errors reach its caller, while indexFilteredSentences catches
 * and prints every exception.
 */
package web.services.plagiarism.text_alignment.document;

import edu.stanford.nlp.simple.Sentence;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

import web.initializer.Init;
import web.services.plagiarism.text_alignment.utils.API;
import web.services.plagiarism.text_alignment.utils.Embedding;

public class Vi2EnDocument extends Document {
    /**
     * Both endpoints append a path to the same base address taken from Init.
     */
    static final String TRANS_URL = Init.VI2EN_API + "/trans";
    static final String EMBED_URL = Init.VI2EN_API + "/embed";
    static final HashSet<String> EN_STOPWORDS =  Init.EN_STOPWORDS;

    public Vi2EnDocument(String text, boolean checkReferences) throws IOException, InterruptedException {
        super(text, checkReferences);
    }

    // Reformat all the translated results into a list of sentences with a specific format.
    private JSONArray convertTranslatedResults(JSONObject jsonRespond, JSONArray listOfSentences) {
        JSONArray translatedSentences = new JSONArray();
        // The i-th translation is paired with the id of the i-th input, so the response array must
        // keep input order and hold at least as many entries; a shorter array makes getString
        // throw a JSONException.
        JSONArray translatedResults = (JSONArray) jsonRespond.get("translated");
        for (int i = 0; i < listOfSentences.length(); i++) {
            JSONArray elem = new JSONArray();
            elem.put(listOfSentences.getJSONArray(i).getInt(0));
            elem.put(translatedResults.getString(i));
            translatedSentences.put(elem);
        }
        return translatedSentences;
    }

    private JSONArray convertEmbeddedResults(JSONObject jsonRespond, JSONArray listOfSentences) {
        JSONArray embeddedSentences = new JSONArray();
        // Each input id is paired with an Embedding built from the i-th array under "embeddings",
        // matched by position in the same way.
        JSONArray embeddedResults = (JSONArray) jsonRespond.get("embeddings");
        for (int i = 0; i < listOfSentences.length(); i++) {
            JSONArray elem = new JSONArray();
            elem.put(listOfSentences.getJSONArray(i).getInt(0));
            elem.put(new Embedding(embeddedResults.getJSONArray(i)));
            embeddedSentences.put(elem);
        }
        return embeddedSentences;
    }
    @Override
    public void getInvertedIndex() throws IOException {
        JSONArray translatedSentences = null;
        // Translate to English
        try {
            JSONObject translateRespond = API.getResults(listOfSentences, TRANS_URL);
            translatedSentences = convertTranslatedResults(translateRespond, listOfSentences);

        } finally {
            // This block runs even when translation throws; translatedSentences is then still
            // null, the resulting NullPointerException is caught and printed below, and the
            // original exception then continues to the caller.
            try {
                for (int i = 0; i < translatedSentences.length(); i++) {
                    Properties props = new Properties();
                    // noneDelete drops characters the tokenizer cannot handle without logging
                    // them.
                    props.setProperty("tokenize.options", "untokenizable=noneDelete");
                    Sentence sentence = new Sentence(translatedSentences.getJSONArray(i).getString(1), props);

                    List<String> lemmasList = sentence.lemmas();
                    List<String> posTagList = sentence.posTags();
                    ArrayList<String> sentences = new ArrayList<String>();
                    for (int wordIndex = 0; wordIndex < posTagList.size(); wordIndex++) {
                        String word = lemmasList.get(wordIndex);
                        String typeOfWord = posTagList.get(wordIndex);
                        // only nouns (POS tags starting with "N") are indexed
                        if (typeOfWord.startsWith("N")) {
                            // Position i in translatedSentences matches position i in
                            // listOfSentences, because the translations are built in input order.
                            updateInvertedIndex(word, i);
                        }
                        // Stopwords are removed from the English lemmas, which is why the English
                        // set applies to Vietnamese input.
                        if (!EN_STOPWORDS.contains(word)) {
                            sentences.add(word);
                        }
                    }

                    JSONArray elem = new JSONArray();
                    elem.put(translatedSentences.getJSONArray(i).getInt(0));
                    elem.put(String.join(" ", sentences));
                    listOfProcessedSentences.put(elem);
                }
            } catch (Exception err) {
                // The loop sits inside this try, so one failing sentence stops all later ones, and
                // the earlier processed entries stay in place.
                err.printStackTrace();
            }
        }

    }

    @Override
    public void indexFilteredSentences() {
        try {
            // Translation and indexing run only while filteredInvertedIndex is still empty;
            // otherwise only a message is printed.
            if (filteredInvertedIndex.isEmpty()) {
                JSONObject translateRespond = API.getResults(filteredSentences, TRANS_URL);
                JSONArray translatedFilteredSentences = convertTranslatedResults(translateRespond, filteredSentences);

                for (int i = 0; i < translatedFilteredSentences.length(); i++) {
                    // No Properties are given here, so the default tokenizer options apply to the
                    // translation.
                    Sentence sentence = new Sentence(translatedFilteredSentences.getJSONArray(i).getString(1));
                    // get all lemmas and put them inside processedSentences.
                    List<String> lemmasList = sentence.lemmas();

                    JSONArray elem = new JSONArray();
                    elem.put(translatedFilteredSentences.getJSONArray(i).getInt(0));
                    // Every lemma is kept here, with no stopword removal.
                    elem.put(String.join(" ", lemmasList));
                    filteredProcessedSentences.put(elem);

                    // get all nouns and put them in the inverted index
                    List<String> posTagList = sentence.posTags();
                    for (int wordIndex = 0; wordIndex < posTagList.size(); wordIndex++) {
                        String word = lemmasList.get(wordIndex);
                        String typeOfWord = posTagList.get(wordIndex);
                        // only nouns (POS tags starting with "N") are indexed
                        if ( typeOfWord.startsWith("N") ) {
                            updateInvertedIndex(word, i);
                        }
                    }
                }

            } else {
                System.out.println("Already indexes. Not do that again.");
            }
        } catch (Exception err) {
            // This also catches translation and JSON errors, leaving any entries added before the
            // failure.
            err.printStackTrace();
        }
    }

    /**
     * Prints the lemmas of a short sample sentence, one per line.
     */
    public static void main(String[] args) {
        Sentence sentence = new Sentence("I know you");
        List<String> lemmaList = sentence.lemmas();
        for (String st : lemmaList) {
            System.out.println(st);
        }
    }
}
