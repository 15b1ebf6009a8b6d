/*
 * Turns English sentences into lemma strings and noun index entries for text alignment, using the
 * Stanford CoreNLP simple Sentence API. The inherited listOfSentences and filteredSentences are
 * read as JSON arrays of [int id, String text] pairs. getInvertedIndex and indexFilteredSentences
 * walk those pairs and tag each sentence. They pass every noun lemma, with the sentence's loop
 * position, to updateInvertedIndex and append an [id, lemma text] pair to the matching processed
 * list. getInvertedIndex drops EN_STOPWORDS from its output text, while indexFilteredSentences
 * keeps every lemma and runs only while filteredInvertedIndex is empty.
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
import web.services.plagiarism.text_alignment.utils.Embedding;

public class EnDocument extends Document {
    /**
     * The same set object as Init.EN_STOPWORDS; lemmas are looked up exactly as the lemmatizer
     * returns them.
     */
    static final HashSet<String> EN_STOPWORDS =  Init.EN_STOPWORDS;

    public EnDocument(String text) throws IOException, InterruptedException {
    	super(text);
    }
    
    public EnDocument(String text, boolean isThesis, boolean checkReferences) throws IOException, InterruptedException {
    	super(text, isThesis, checkReferences);
    }

    private JSONArray convertEmbeddedResults(JSONObject jsonRespond, JSONArray listOfSentences) {
        JSONArray embeddedSentences = new JSONArray();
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
    public void getInvertedIndex() {
        for (int i = 0; i < listOfSentences.length(); i++) {
            // Each element is an [id, text] pair, with the text at index 1 and the id at index 0.
            String sentenceText = listOfSentences.getJSONArray(i).getString(1);

            // for processed sentences
            ArrayList<String> sentences = new ArrayList<String>();
            try {
                Properties props = new Properties();
                // noneDelete makes the CoreNLP tokenizer drop characters it cannot tokenize
                // without logging them, so they never reach the tagger.
                props.setProperty("tokenize.options", "untokenizable=noneDelete");
                Sentence sentence = new Sentence(sentenceText, props);

                // Get the list of lemmas
                List<String> lemmasList = sentence.lemmas();
                List<String> posTagList = sentence.posTags();
                // Lemmas and tags line up one per token, e.g. "The cats sat" gives lemmas
                // the/cat/sit and tags DT/NNS/VBD, so only "cat" is indexed, and the output text
                // is "cat sit" if "the" is a stopword.
                for (int wordIndex = 0; wordIndex < posTagList.size(); wordIndex++) {
                    String word = lemmasList.get(wordIndex);
                    String typeOfWord = posTagList.get(wordIndex);
                    // only nouns (POS tags starting with "N") are indexed
                    if ( typeOfWord.startsWith("N") ) {
                        // The loop position i is indexed, not the id stored at index 0 of the
                        // pair.
                        updateInvertedIndex(word, i);
                    }
                    if (!EN_STOPWORDS.contains(word)) {
                        sentences.add(word);
                    }
                }
            } catch (Exception err) {
                // A failure is only printed; the words gathered before it are still written below,
                // so every input sentence still gets exactly one processed entry.
                err.printStackTrace();
            }

            JSONArray elem = new JSONArray();
            elem.put(listOfSentences.getJSONArray(i).getInt(0));
            elem.put(String.join(" ", sentences));
            listOfProcessedSentences.put(elem);
        }

    }

    @Override
    public void indexFilteredSentences() {
        // Repeat calls are skipped once filteredInvertedIndex has entries, so
        // filteredProcessedSentences is not filled twice.
        if (filteredInvertedIndex.isEmpty()) {
            for (int i = 0; i < filteredSentences.length(); i++) {
                Sentence sentence = new Sentence(filteredSentences.getJSONArray(i).getString(1));
                // get all lemmas and put them inside processedSentences.
                List<String> lemmasList = sentence.lemmas();

                JSONArray elem = new JSONArray();
                elem.put(filteredSentences.getJSONArray(i).getInt(0));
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
    }

    /**
     * Builds a Sentence from sample text with default tokenizer options and prints it.
     */
    public static void main(String[] args) {
    	String sentenceText = "Nguyen Van An Supervisor’s signature "
    			+ "Institution: School of Information and Communication "
    			+ "Technology April 21, 2022";
    	Sentence sentence = new Sentence(sentenceText);
    	System.out.println(sentence);
    }
}
