/*
 * Extracts keyphrases from a document. The constructor reduces the text to an abstract via
 * AbstractDetection, and documentKeyPhraseDetectFromChunks runs YAKE over that abstract. When
 * vi2en is set, the abstract's non-empty lines are first sent to the translation service and YAKE
 * runs with English instead of the stored language. Results are phrase and score pairs in the
 * order the extractor returns them.
 */
package web.services.plagiarism.candidate_search.plagiarismdetection;

import home.tut.yake.Yake;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import web.initializer.Init;
import web.services.plagiarism.text_alignment.utils.API;

public class YakeKeywordDetection {
	private String language = "";
	private int chunkSize;
	private String abs;
	static final String TRANS_URL = Init.VI2EN_API + "/trans";
	public String getAbs() {
		return abs;
	}

	public YakeKeywordDetection(String text, String language, int chunkSize, int documentKeyWordNumber,
			int chunkKeyWordNumber, int topChunkRequirement)
			throws FileNotFoundException, IOException, ClassNotFoundException, InvalidFormatException {
		super();
		this.language = language;
		this.chunkSize = chunkSize;
		AbstractDetection ad = new AbstractDetection();

		// Computed once here and reused by every later extraction; getAbs exposes it for logging.
		abs = ad.getAbstract(text, 0, language);
	}

	public static void main(String args[]) {
	}

	public int getChunkSize() {
		return chunkSize;
	}

	/**
	 * Works on the abs argument rather than the field. Translation errors from API.getResults
	 * propagate.
	 */
	public List<PhraseInfo> getYakeKeywords(String abs, boolean vi2en) throws IOException, JSONException {
		List<PhraseInfo> result = new ArrayList<>();
		
		String translatedAbs = "";
		String abs_language = this.language;
		if (vi2en) {
			// Empty lines are dropped before translating, and each translated line is re-joined
			// with a trailing newline.
			String[] lines = abs.split("\n");
			ArrayList<String> nonEmptyLines = new ArrayList<>();
			for (String line : lines) {
				if (line.length() > 0)
					nonEmptyLines.add(line);
			}

			lines = new String[nonEmptyLines.size()];
			for (int i = 0; i < nonEmptyLines.size(); i++) {
				lines[i] = nonEmptyLines.get(i);
			}

			JSONObject translateRespond = API.getResults(lines, TRANS_URL);
			JSONArray translatedResults = (JSONArray) translateRespond.get("translated");
			for (int i = 0; i < translatedResults.length(); i++) {
				translatedAbs += translatedResults.getString(i) + "\n";
			}
			abs_language = "en";
		} else {
			translatedAbs = abs;
		}
		// YAKE settings: phrases of up to three words, Jaro deduplication at similarity 0.9, a
		// window of 1, and a request for 20 keywords.
		int max_ngram_size = 3;
		double deduplication_threshold = 0.9;
		Yake.DedupAlg deduplication_algo = Yake.DedupAlg.jaro;
		int windowSize = 1;
		int numOfKeywords = 20;

		Yake.KeywordExtractor kw_extractor = new Yake.KeywordExtractor(abs_language, max_ngram_size,
				deduplication_threshold, deduplication_algo, windowSize, numOfKeywords, null);
		List<Yake.KeywordExtractorOutput> keywords = kw_extractor.extract_keywords(translatedAbs);
		for (Yake.KeywordExtractorOutput kw : keywords) {
			result.add(new PhraseInfo(kw.key(), kw.value()));
			
		}

		return result;
	}

	public List<PhraseInfo> documentKeyPhraseDetectFromChunks(boolean vi2en) throws IOException {
		// Runs YAKE once over the whole abstract stored by the constructor.
		return getYakeKeywords(abs, vi2en);
	}

	/**
	 * Inner (non-static) class, so instances belong to an enclosing detector; the score is stored
	 * but only the phrase has a getter.
	 */
	public class PhraseInfo {
		String phrase;
		double score;

		public PhraseInfo(String phrase, double score) {
			super();
			this.phrase = phrase;
			this.score = score;
		}

		public String getPhrase() {
			return this.phrase;
		}
	}
}
