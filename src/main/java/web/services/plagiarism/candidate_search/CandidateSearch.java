/*
 * Builds a keyword query for a remote candidate-search service and collects the hits it returns as
 * candidate documents. run() is the entry point. It merges the caller's keywords with keywords
 * extracted from the document text when extractDocumentKeywords is set, then trims and comma-joins
 * them and logs them. requestGet then sends the URL-encoded query, and processResponse appends
 * each hit whose file path is not already present. The language sent is "en" when vi2en is set,
 * otherwise the stored language. translateToEnglish talks to the translation service on its own
 * and is not called by run, and getCandidateDocs exposes the accumulated array.
 */
package web.services.plagiarism.candidate_search;

import com.drew.lang.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import web.initializer.Init;
import web.services.plagiarism.candidate_search.plagiarismdetection.YakeKeywordDetection;

public class CandidateSearch {
	/**
	 * Translation service endpoint used by translateToEnglish.
	 */
	static final String TRANS_URL = Init.VI2EN_API + "/trans";
	String fileText;
	String language = "";
	int nCandidates;
	String logFile = null;
	/**
	 * Unboxed in run and getKeywords, so it must not be null.
	 */
	Boolean vi2en = false;
	String[] givenKeywords;
	boolean extractDocumentKeywords;

	String url = Init.CANDIDATE_SEARCH_API + "/search";
	/**
	 * Only ever appended to, so repeated run calls on one instance keep earlier candidates;
	 * duplicates are filtered by link_file.
	 */
	JSONArray candidateDocs = new JSONArray();

	/**
	 * Leaves language empty, vi2en false, logFile null and givenKeywords null, which is enough for
	 * getKeywords because its log-write failure is caught and printed.
	 */
	public CandidateSearch(String fileText, int nCandidates) {
		super();
		this.fileText = fileText;
		this.nCandidates = nCandidates;
	}
	



	public CandidateSearch(String fileText, String language, int nCandidates, String logFile,
			Boolean vi2en, String[] givenKeywords, boolean extractDocumentKeywords) {
		super();
		this.fileText = fileText;
		this.language = language;
		this.nCandidates = nCandidates;
		this.logFile = logFile;
		this.vi2en = vi2en;
		this.givenKeywords = givenKeywords;
		this.extractDocumentKeywords = extractDocumentKeywords;
	}




	/**
	 * Reads the whole body line by line and concatenates the lines without separators, so newlines
	 * in the response are dropped. Network errors propagate to run, while a failure writing the
	 * log is only printed.
	 */
	private String requestGet(String rawUrl) throws Exception {
		StringBuilder result = new StringBuilder();
		URL url = new URL(rawUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		String line;
		while ((line = rd.readLine()) != null) {
			result.append(line);
		}
		rd.close();
		String output = result.toString();
		try {
			// Opens in append mode so the language and keyword header that run wrote to the same
			// file is kept above the request and response.
			PrintWriter printWriter = new PrintWriter(new FileOutputStream(new File(logFile + "/candidate_search"), true));
			printWriter.write("\n\nRequest url: " + rawUrl);
			printWriter.write("\n\nResponse: " + output);
			printWriter.close();
		} catch (Exception err) {
			err.printStackTrace();
		}
		return output;
	}

	/**
	 * Posts {"q": [...]} as JSON and treats only status 201 as success, returning the "translated"
	 * array as strings in the same order. Any other status prints a message and returns null. The
	 * body is encoded with the platform default charset.
	 */
	public String[] translateToEnglish(JSONArray querySentences) throws IOException, JSONException {
		JSONObject postParams = new JSONObject();
		postParams.put("q", querySentences);

		URL obj = new URL(TRANS_URL);
		HttpURLConnection postConnection = (HttpURLConnection) obj.openConnection();
		postConnection.setRequestMethod("POST");
		postConnection.setRequestProperty("Content-Type", "application/json");
		postConnection.setDoOutput(true);
		OutputStream os = postConnection.getOutputStream();
		os.write(postParams.toString().getBytes());

		os.flush();
		os.close();

		int responseCode = postConnection.getResponseCode();
		System.out.println("POST Response Code :  " + responseCode);

		if (responseCode == 201) { // success
			BufferedReader in = new BufferedReader(new InputStreamReader(postConnection.getInputStream()));
			String inputLine;
			StringBuffer response = new StringBuffer();

			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}
			in.close();

			String results = response.toString();
			JSONObject json = new JSONObject(results);
			JSONArray translatedResults = (JSONArray) json.get("translated");
			String[] keywords = new String[translatedResults.length()];
			for (int i = 0; i < translatedResults.length(); i++) {
				keywords[i] = translatedResults.getString(i);
			}
			return keywords;

		} else {
			System.out.println("POST NOT WORKED");
		}
		return null;
	}

	/**
	 * Constructing the detector already extracts the abstract from fileText. The phrases come from
	 * that abstract, translated first when vi2en is set, and the abstract is appended to the
	 * keyword-search-area log for inspection.
	 */
	public String[] getKeywords() throws Exception {
		YakeKeywordDetection keywordDetect = new YakeKeywordDetection(fileText, language, 50, 10,
				3, 2);

		List<YakeKeywordDetection.PhraseInfo> phraseList = keywordDetect.documentKeyPhraseDetectFromChunks(vi2en);
		String[] keywords = new String[phraseList.size()];
		for (int i = 0; i < phraseList.size(); i++) {
			keywords[i] = phraseList.get(i).getPhrase();
		}

		try {
			PrintWriter printWriter = new PrintWriter(
					new FileOutputStream(new File(logFile + "/keyword-search-area"), true));
			printWriter.write(keywordDetect.getAbs());
			printWriter.close();
		} catch (Exception err) {
			err.printStackTrace();
		}
		return keywords;
	}

	public void run() throws Exception {
		try {
			String keyword;
			String[] keywords;
			// Given keywords come first, followed by document keywords; givenKeywords must be
			// non-null on both branches.
			if (extractDocumentKeywords) {
				String[] documentKeywords = getKeywords();
				keywords = Stream.concat(Arrays.stream(this.givenKeywords), Arrays.stream(documentKeywords))
						.toArray(String[]::new);
			} else {
				keywords = this.givenKeywords;
			}
			// Example: {" deep_learning ", "  ", "graph"} becomes "deep learning,graph", because
			// blank entries are dropped and underscores become spaces.
			ArrayList<String> filteredKeywords = new ArrayList<>();
			for (int i = 0; i < keywords.length; i++) {
				if (keywords[i].trim().length() > 0)
					filteredKeywords.add(keywords[i].trim().replace("_", " "));
			}
			keyword = StringUtil.join(filteredKeywords, ",");
			try {
				// This writer truncates the log, so each run starts a fresh candidate_search file
				// that requestGet then appends to.
				PrintWriter printWriter = new PrintWriter(logFile + "/candidate_search", "UTF-8");
				printWriter.write("Language: " + this.language + "\n");
				printWriter.write("Keywords: ");
				printWriter.write(keyword);

				// Encoded only after logging, so the log shows readable keywords; commas become
				// %2C and spaces become +.
				keyword = URLEncoder.encode(keyword, "UTF-8");
				// Example with nCandidates 5 and vi2en true:
				// ?numberFile=5&keyword=deep+learning%2Cgraph&language=en.
				String rawUrl = url + "?numberFile=" + nCandidates + "&keyword=" + keyword;
				if (this.vi2en) {
					rawUrl += "&language=en";
				} else {
					rawUrl += "&language=" + this.language;
				}
				// Must close before requestGet so the header is flushed before the append writer
				// opens the same file.
				printWriter.close();
				String response = requestGet(rawUrl);
				processResponse(response);
			} catch (Exception err) {
				throw err;
			}
		} catch (Exception err) {
			throw err;
		}

	}

	/**
	 * Linear scan by link_file, so filtering n hits against m candidates costs O(n·m).
	 */
	private boolean notInList(JSONArray list, String linkFile) {
		for (int i = 0; i < list.length(); i++) {
			if (linkFile.equals(list.getJSONObject(i).getString("link_file")))
				return false;
		}
		return true;
	}

	/**
	 * A status other than 200 in the JSON body returns silently, leaving candidateDocs unchanged.
	 * A missing required field throws part-way, keeping hits already added.
	 */
	private void processResponse(String output) {
		JSONObject fullResponse = new JSONObject(output);
		int status = fullResponse.getInt("status");
		if (status != 200) {
			return;
		}
		JSONArray response = fullResponse.getJSONArray("hits");
		for (int i = 0; i < response.length(); i++) {
			JSONObject source = response.getJSONObject(i);
			String linkFile = source.getString("file_path");

			String originLink = "";
			// Hits without a url get an empty origin_link.
			if (source.has("url"))
				originLink = source.getString("url");
			// skip files that are already among the candidates
			if (!notInList(candidateDocs, linkFile))
				continue;
			JSONObject file = new JSONObject();
			file.put("link_file", linkFile);
			// Required: getBoolean throws if "private" is absent, aborting the remaining hits.
			file.put("private", source.getBoolean("private"));
			file.put("origin_link", originLink);

			try {
				// A missing or non-string category falls back to a fixed label, and language below
				// does the same.
				file.put("category", source.getString("category"));
			} catch (Exception err) {
				file.put("category", "Không xác định");
			}

			try {
				file.put("language", source.getString("language"));
			} catch (Exception err) {
				file.put("language", "Không xác định");
			}
			try {
				// Codes 0 to 3 map to names; any other code is kept as its decimal text, e.g. 5
				// becomes "5", and a missing type gets the fallback label.
				int type = source.getInt("type");
				if (type == 0) {
					file.put("type", "thesis");
				} else if (type == 1) {
					file.put("type", "paper");
				} else if (type == 2) {
					file.put("type", "internet");
				} else if (type == 3) {
					file.put("type", "proposal");
				} else {
					file.put("type", "" + type);
				}
			} catch (Exception err) {
				file.put("type", "Không xác định");
			}

			// Required field; the raw id is kept under "uni-id", id 1 maps to a fixed university
			// name and every other id gets the fallback label.
			int university_id = source.getInt("university_id");
			file.put("uni-id", university_id);
			if (university_id == 1) {
				file.put("university", "Đại học Bách khoa Hà Nội");
			} else {
				file.put("university", "Không xác định");
			}
			if (source.has("content"))
				file.put("content", source.getString("content"));
			candidateDocs.put(file);
		}
	}

	public JSONArray getCandidateDocs() {
		// Returns the live array, so changes by the caller affect later deduplication.
		return candidateDocs;
	}
}
