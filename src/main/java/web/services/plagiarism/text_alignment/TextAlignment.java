/*
 * Checks an uploaded text against each candidate document in a JSON array and writes the match
 * results back into those same JSON objects. run() builds a Document for the upload, then for each
 * candidate builds a Document, asks the model for sentence pairs, and stores pairs, main-content
 * indices, a percentage and the candidate's sentences under "s", "m", "r" and "sentences".
 * convertResultToSentenceBased() reads "s", so it needs run() to have finished first.
 */
package web.services.plagiarism.text_alignment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import web.initializer.Init;
import web.services.plagiarism.text_alignment.document.Document;
import web.services.plagiarism.text_alignment.document.EnDocument;
import web.services.plagiarism.text_alignment.document.Vi2EnDocument;
import web.services.plagiarism.text_alignment.document.ViDocument;
import web.services.plagiarism.text_alignment.model.MatchingModel;
import web.services.plagiarism.text_alignment.model.OrderModel;

public class TextAlignment {
	String uploadedText;
	String language;
	JSONArray candidateDocs;
	float threshold;
	OrderModel model;
	boolean useLog;
	boolean vi2en = false;
	boolean checkReferences;
	int[] idxMainContents;
	int nSusSentences = 0;
	
	public TextAlignment(String uploadedText, String language, JSONArray candidateDocs, float threshold, boolean useLog, boolean vi2en, boolean checkReferences) {
		this.uploadedText = uploadedText;
		this.language = language;
		this.candidateDocs = candidateDocs;
		this.threshold = threshold;
		this.useLog = useLog;
		this.vi2en = vi2en;
		this.checkReferences = checkReferences;

		// With vi2en the matching model gets no stopword list; in every other case, English
		// included, it gets the Vietnamese one.
		if (vi2en) {
			model = new MatchingModel(threshold);
		}else {
			model = new MatchingModel(threshold, Init.VI_STOPWORDS);
		}
	}

	public void run() throws IOException, InterruptedException {
		try {
			Document upDoc;
			if (vi2en) {
				upDoc = new Vi2EnDocument(uploadedText, checkReferences);
			}
			else {
				if (language.equals("vi")) {
					upDoc = new ViDocument(uploadedText);
				}else {
					upDoc = new EnDocument(uploadedText);
				}
			}
			// These two fields are set only here, so their getters return 0 and null until run()
			// reaches this point.
			nSusSentences = upDoc.getNumberOfSentences();
			idxMainContents = upDoc.getIdxMainContents(); 
			for (int i = 0; i < candidateDocs.length(); i++) {
				long startTime = System.nanoTime();

				Document candidateDoc;
				// Candidates become EnDocument when vi2en is set or the language is exactly "en",
				// and ViDocument otherwise. The upload, by contrast, becomes ViDocument only for
				// exactly "vi".
				if (vi2en || language.equals("en")) {
					candidateDoc = new EnDocument(candidateDocs.getJSONObject(i).getString("t"),
							false, checkReferences);
				}
				else {
					candidateDoc = new ViDocument(candidateDocs.getJSONObject(i).getString("t"),
							false, checkReferences);
				}
								
				// The candidate goes first and the upload second; the pairs found are what both
				// the ratio and the "s" entry are built from.
				JSONArray pairs = model.getMostSusPairs(candidateDoc, upDoc);
				float ratio = ratioPlagiarism(pairs, upDoc.getNumberOfSentences());
				candidateDocs.getJSONObject(i).put("s", pairs);
				candidateDocs.getJSONObject(i).put("m", candidateDoc.getIdxMainContents());
				candidateDocs.getJSONObject(i).put("r", ratio);
				candidateDocs.getJSONObject(i).put("sentences", candidateDoc.listOfSentences);

				// Integer division truncates the elapsed time to whole seconds.
				System.out.println("Plagiarism: " + (System.nanoTime() - startTime)/1000000000L);
			}
		} catch (IOException err) {
			throw err;
		} catch (InterruptedException err) {
			throw err;
		}
	}
	
	/**
	 * Returns the share of upload sentences that appear in any pair, as a percentage. It counts
	 * distinct values of element 0, so pairs [[2,…],[2,…],[5,…]] with 10 sentences give {2,5} and
	 * 20.0.
	 */
	private float ratioPlagiarism(JSONArray pairs, int nSentences) {
        Integer[] susSensList = new Integer[pairs.length()];
        
        // avoid division by zero for empty documents
        if(nSentences == 0) {
        	nSentences = 1;
        }
        for(int i = 0; i < pairs.length(); i++) {
        	JSONArray pair = pairs.getJSONArray(i);
            susSensList[i] = pair.getInt(0);
        }
        
        Set<Integer> susSens = new HashSet<>(Arrays.asList(susSensList));
        return 100f*susSens.size()/nSentences;
    }
	
	/**
	 * Groups every pair by its element 0, used as a string key. Each entry is [element 1,
	 * candidate index, element 8, element 9]. Both branches build the same entry; only the else
	 * branch first creates the array for a new key.
	 */
	public JSONObject convertResultToSentenceBased() {
		JSONObject res = new JSONObject();
		for (int i = 0; i < candidateDocs.length(); i++) {
			JSONArray pairs = candidateDocs.getJSONObject(i).getJSONArray("s");
			for (int p = 0; p < pairs.length(); p++) {
				JSONArray pair = pairs.getJSONArray(p);
				if (res.has(""+pair.getInt(0))) {
					JSONArray elms = new JSONArray();
					
					elms.put(pair.getInt(1));
					elms.put(i);
					elms.put(pair.getString(8));
					elms.put(pair.getString(9));
					res.getJSONArray(""+pair.getInt(0)).put(elms);
				}
				
				else {
					JSONArray elms = new JSONArray();
					elms.put(pair.getInt(1));
					elms.put(i);
					elms.put(pair.getString(8));
					elms.put(pair.getString(9));
					res.put(""+pair.getInt(0), new JSONArray());
					res.getJSONArray(""+pair.getInt(0)).put(elms);
				}				
			}
		}
		return res;
	}
	
	public ArrayList<String> getLinkFiles() {
		ArrayList<String> linkFiles = new ArrayList<String>();
		for (int i = 0; i < candidateDocs.length(); i++) {
			// Reads "o" from the input objects, which run() never writes, so it throws if a
			// candidate lacks it.
			linkFiles.add(candidateDocs.getJSONObject(i).getString("o"));
		}

		return linkFiles;
	}
	
	/**
	 * This is the same array that run() filled in, not a copy.
	 */
	public JSONArray getCandidateDocs() {
		return candidateDocs;
	}

	public void setCandidateDocs(JSONArray candidateDocs) {
		this.candidateDocs = candidateDocs;
	}

	public int[] getIdxMainContents() {
		return idxMainContents;
	}

	public int getnSusSentences() {
		return nSusSentences;
	}
}
