/*
 * Runs one check through run(), which fills the instance's fields as it goes. The extracted text
 * and its language select the candidate documents, their texts feed the sentence alignment, and
 * the sentence-based result drives the score, the highlighted PDF and the report. Every exit,
 * success or error, ends in writeResult, which keeps only the first answer written, so result.json
 * always holds a single outcome. exportReportPublic and the getters read the state that run leaves
 * behind, so they only mean something after run has returned.
 */
package web.services.plagiarism;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import com.google.common.base.Optional;
import com.optimaize.langdetect.LanguageDetector;
import com.optimaize.langdetect.LanguageDetectorBuilder;
import com.optimaize.langdetect.i18n.LdLocale;
import com.optimaize.langdetect.ngram.NgramExtractors;
import com.optimaize.langdetect.profiles.LanguageProfileReader;
import com.optimaize.langdetect.text.CommonTextObjectFactories;

import web.helpers.ErrorHandler;
import web.initializer.Init;
import web.services.pdf_helper.PDFCreator;
import web.services.pdf_helper.PDFEditor;
import web.services.pdf_helper.ReportPublic;
import web.services.pdf_helper.Search;
import web.services.plagiarism.candidate_search.CandidateSearch;
import web.services.plagiarism.text_alignment.TextAlignment;
import web.services.plagiarism.text_extractor.TextExtractor;

/**
 * Checks one uploaded file: converts it to PDF, finds candidate sources, aligns sentences, then
 * writes the highlighted PDF, the report and result.json into uploadDir.
 */
public class Plagiarism {
	/**
	 * Built by the first detectLanguage call and then shared by all checks; detectLanguage is
	 * synchronized, so only one thread builds or uses it at a time.
	 */
	static LanguageDetector languageDetector;

	String filePath;
	float threshold;
	int nCandidates;
	boolean useLog;
	boolean vi2en;
	String uploadDir;
	String originalFileName;
	boolean checkReferences;
	int university_id;
	String accountName;
	String studentNumber;
	String program;
	String title;
	String userEmail;
	String givenKeywords;
	boolean extractDocumentKeywords;

	/**
	 * Taken when the object is built, so the public report can show the submission time next to
	 * the time it is exported.
	 */
	String submitTime = now();
	/**
	 * Set only after every output file and the JSON answer are ready; exportReportPublic does
	 * nothing while it is false.
	 */
	boolean checkSuccess = false;
	boolean resultWritten = false;
	/**
	 * Starts as an unknown-error answer, so getResult never returns null, even before run finishes
	 * or after an unexpected exit.
	 */
	JSONObject result = ErrorHandler.errorResponse(ErrorHandler.UNKNOWN_ERROR);
	/**
	 * Stays 0 when the document has no main sentence, so the division below never runs with a zero
	 * divisor.
	 */
	float percentage = 0;
	String highlightFile;
	String reportFile;
	/**
	 * nMainSentences counts the distinct ids from getIdxMainContents, and nSusMainSentences counts
	 * only the suspicious sentences among those ids.
	 */
	int nMainSentences;
	int nSusMainSentences;
	JSONArray candidateDocs;
	/**
	 * Maps a candidate index (a position in candidateDocs) to the sorted ids of the suspicious
	 * sentences matched to it; the TreeMap keeps the report's sources in candidate order, and the
	 * TreeSet lets getCites join consecutive ids.
	 */
	TreeMap<Integer, TreeSet<Integer>> susSentencesBySource = new TreeMap<>();
	/**
	 * Keys are suspicious sentence ids as strings; each value lists references whose element 1 is
	 * the candidate index and element 2 the sentence text, and the first reference is the one used
	 * for highlights and cites.
	 */
	JSONObject sentenceBasedResult;

	public Plagiarism(String filePath, float threshold, int nCandidates, boolean useLog, boolean vi2en, String uploadDir,
			String originalFileName, boolean checkReferences, int university_id, String accountName, String studentNumber,
			String program, String title, String userEmail, String givenKeywords, boolean extractDocumentKeywords) {
		this.filePath = filePath;
		this.threshold = threshold;
		this.nCandidates = nCandidates;
		this.useLog = useLog;
		this.vi2en = vi2en;
		this.uploadDir = uploadDir;
		this.originalFileName = originalFileName;
		this.checkReferences = checkReferences;
		this.university_id = university_id;
		this.accountName = accountName;
		this.studentNumber = studentNumber;
		this.program = program;
		this.title = title;
		this.userEmail = userEmail;
		this.givenKeywords = givenKeywords;
		this.extractDocumentKeywords = extractDocumentKeywords;
		highlightFile = uploadDir + "/highlight.pdf";
		reportFile = uploadDir + "/report.pdf";
	}

	public void run() {
		try {
			// A null path means LibreOffice could not convert the upload, which is reported as a
			// wrong format.
			String pdfPath = convertToPdf();
			if (pdfPath == null) {
				fail(ErrorHandler.WRONG_FORMAT);
				return;
			}
			TextExtractor textExtractor = new TextExtractor();
			textExtractor.processFile(pdfPath);
			String text = textExtractor.getText();
			// A null text gets an empty language and so fails the check below; only English and
			// Vietnamese go on.
			String language = text == null ? "" : detectLanguage(text);
			if (!language.equals("en") && !language.equals("vi")) {
				fail(ErrorHandler.UNSUPPORTED_LANGUAGE);
				return;
			}

			// split on a null givenKeywords throws, and the catch below turns that into an unknown
			// error; an empty string still yields one empty keyword.
			CandidateSearch candidateSearch = new CandidateSearch(text, language, nCandidates, uploadDir, vi2en,
					givenKeywords.split(","), extractDocumentKeywords);
			candidateSearch.run();
			candidateDocs = candidateSearch.getCandidateDocs();
			for (int i = 0; i < candidateDocs.length(); i++) {
				JSONObject candidate = candidateDocs.getJSONObject(i);
				String candidateText;
				// A candidate that already carries its content is used as is; otherwise its
				// link_file is parsed locally. Either way the text goes into "t" and the file into
				// "o" for TextAlignment, and a null text becomes "".
				if (candidate.has("content")) {
					candidateText = candidate.getString("content");
				} else {
					TextExtractor candidateExtractor = new TextExtractor();
					candidateExtractor.processFile(candidate.getString("link_file"));
					candidateText = candidateExtractor.getText();
				}
				candidate.put("t", candidateText == null ? "" : candidateText);
				candidate.put("o", candidate.getString("link_file"));
			}

			TextAlignment textAlignment = new TextAlignment(text, language, candidateDocs, threshold, useLog, vi2en,
					checkReferences);
			textAlignment.run();
			sentenceBasedResult = textAlignment.convertResultToSentenceBased();

			// The set drops repeated ids, so each main sentence is counted once.
			HashSet<Integer> mainContents = new HashSet<>();
			for (int idx : textAlignment.getIdxMainContents())
				mainContents.add(idx);
			nMainSentences = mainContents.size();
			ArrayList<String> texts = new ArrayList<>();
			ArrayList<Integer> marks = new ArrayList<>();
			// Keys sort as strings, so "10" comes before "2"; texts and marks are filled in the
			// same step, so they stay paired in any order.
			for (String key : new TreeSet<>(sentenceBasedResult.keySet())) {
				int susIdx = Integer.parseInt(key);
				JSONArray refs = sentenceBasedResult.getJSONArray(key);
				if (mainContents.contains(susIdx))
					nSusMainSentences++;
				// Only the first reference of each sentence is highlighted, and its mark is the
				// candidate index plus one, e.g. candidate 0 is labelled 1.
				texts.add(refs.getJSONArray(0).getString(2));
				marks.add(refs.getJSONArray(0).getInt(1) + 1);
				// Every reference counts here, so a sentence matched to three candidates appears
				// under all three sources in the report.
				for (int i = 0; i < refs.length(); i++)
					susSentencesBySource.computeIfAbsent(refs.getJSONArray(i).getInt(1), k -> new TreeSet<>()).add(susIdx);
			}
			// Example: 2 suspicious sentences out of 11 main sentences give 100 × 2 / 11 ≈ 18.18.
			if (nMainSentences > 0)
				percentage = 100f * nSusMainSentences / nMainSentences;

			// Search marks the suspicious sentences in the converted PDF, and its getRes output is
			// written below as "boxes"; PDFEditor then writes the highlighted copy to
			// highlightFile.
			Search search = new Search(pdfPath);
			search.highLight(sentenceBasedResult);
			new PDFEditor(pdfPath).highLight(texts, marks, highlightFile);

			PDFCreator pdfCreator = new PDFCreator();
			pdfCreator.addHeader(originalFileName, nMainSentences, nSusMainSentences, accountName, userEmail, accountName,
					studentNumber, program, title);
			// One cite block per source, in candidate order, each built from runs of consecutive
			// matched sentences.
			for (int source : susSentencesBySource.keySet())
				pdfCreator.addCite(getCites(source), getSourceLink(source));
			pdfCreator.save(reportFile);

			JSONObject res = new JSONObject();
			res.put("status", 200);
			res.put("percentage", percentage);
			res.put("nSentences", textAlignment.getnSusSentences());
			res.put("nMainSentences", nMainSentences);
			res.put("nSuspiciousSentences", nSusMainSentences);
			res.put("language", language);
			// The full texts are removed so that result.json carries only candidate metadata; "o"
			// and link_file stay.
			for (int i = 0; i < candidateDocs.length(); i++) {
				candidateDocs.getJSONObject(i).remove("t");
				candidateDocs.getJSONObject(i).remove("content");
			}
			res.put("candidates", candidateDocs);
			res.put("sentences", sentenceBasedResult);
			res.put("boxes", search.getRes());
			// The answer is stored before writeResult; if another caller has already written an
			// answer, the file keeps that one while result holds this one.
			result = res;
			checkSuccess = true;
			writeResult(res.toString(), true);
		} catch (IOException err) {
			err.printStackTrace();
			fail(ErrorHandler.IO_EXCEPTION);
		} catch (Exception err) {
			err.printStackTrace();
			fail(ErrorHandler.UNKNOWN_ERROR);
		}
	}

	/**
	 * Runs of consecutive suspicious sentences matched to one source, as [first, last, text].
	 */
	private ArrayList<JSONArray> getCites(int source) {
		// Example: ids 3, 4 and 7 give [3, 4, "text3 text4"] and [7, 7, "text7"]; the TreeSet
		// delivers the ids in ascending order, which makes the adjacency test below enough.
		ArrayList<JSONArray> cites = new ArrayList<>();
		JSONArray cite = null;
		for (int susIdx : susSentencesBySource.get(source)) {
			String text = sentenceBasedResult.getJSONArray("" + susIdx).getJSONArray(0).getString(2);
			if (cite != null && cite.getInt(1) == susIdx - 1) {
				cite.put(1, susIdx);
				cite.put(2, cite.getString(2) + " " + text);
			} else {
				cite = new JSONArray(Arrays.asList(susIdx, susIdx, text));
				cites.add(cite);
			}
		}
		return cites;
	}

	/**
	 * optString gives "" for a missing origin_link, and in that case the candidate's link_file is
	 * used instead.
	 */
	private String getSourceLink(int source) {
		JSONObject candidate = candidateDocs.getJSONObject(source);
		String originLink = candidate.optString("origin_link");
		return originLink.isEmpty() ? candidate.getString("link_file") : originLink;
	}

	/**
	 * Returns the path of the PDF to check: the upload itself, or its conversion by LibreOffice, or
	 * null when the conversion fails.
	 */
	private String convertToPdf() {
		// PDF uploads are used directly, judged only by their extension.
		if (FilenameUtils.getExtension(filePath).equalsIgnoreCase("pdf"))
			return filePath;
		// soffice names its output after the input's base name inside --outdir, so this is where
		// the converted file must appear; both a zero exit code and the file's presence are
		// required.
		String pdfPath = uploadDir + "/" + FilenameUtils.getBaseName(filePath) + ".pdf";
		try {
			// inheritIO sends the converter's output to this process's console, and waitFor blocks
			// the check until the conversion ends; an interrupt leads to null.
			Process process = new ProcessBuilder("soffice", "--headless", "--convert-to", "pdf", "--outdir", uploadDir,
					filePath).inheritIO().start();
			if (process.waitFor() == 0 && new File(pdfPath).isFile())
				return pdfPath;
		} catch (IOException | InterruptedException err) {
			err.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds the detector from all built-in profiles on first use, then returns the language code
	 * of the detected locale, or "" when the detector gives none, which run treats as unsupported.
	 */
	private static synchronized String detectLanguage(String text) throws IOException {
		if (languageDetector == null)
			languageDetector = LanguageDetectorBuilder.create(NgramExtractors.standard())
					.withProfiles(new LanguageProfileReader().readAllBuiltIn()).build();
		Optional<LdLocale> locale = languageDetector
				.detect(CommonTextObjectFactories.forDetectingOnLargeText().forText(text));
		return locale.isPresent() ? locale.get().getLanguage() : "";
	}

	/**
	 * Replaces result with the error answer; writeResult ignores it if an answer was already
	 * written.
	 */
	private void fail(int errorCode) {
		result = ErrorHandler.errorResponse(errorCode);
		writeResult(result.toString(), false);
	}

	/**
	 * Rebuilds the cites from the same state as the main report and adds the file name of each
	 * source.
	 */
	public void exportReportPublic() throws IOException {
		if (!checkSuccess)
			return;
		ReportPublic reportPublic = new ReportPublic();
		reportPublic.addHeader(originalFileName, nMainSentences, nSusMainSentences, submitTime, now());
		for (int source : susSentencesBySource.keySet())
			reportPublic.addCite(getCites(source), getSourceLink(source),
					FilenameUtils.getName(candidateDocs.getJSONObject(source).getString("link_file")));
		reportPublic.save(uploadDir + "/report_public.pdf");
	}

	/**
	 * Writes result.json once: the first answer, a result or an error, is the one kept.
	 */
	public synchronized void writeResult(String json, boolean success) {
		// resultWritten is set before the write, so a failed write is not retried and every later
		// call stays a no-op.
		if (resultWritten)
			return;
		resultWritten = true;
		try (PrintWriter printWriter = new PrintWriter(getJsonResultPath(), "UTF-8")) {
			printWriter.write(json);
		} catch (IOException err) {
			err.printStackTrace();
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * Turns a path under LOG_DIR into a report URL by replacing the LOG_DIR prefix with REPORT_API
	 * plus "/"; a path outside LOG_DIR is appended whole.
	 */
	public String filePath2URL(String path) {
		if (path.startsWith(Init.LOG_DIR))
			path = path.substring(Init.LOG_DIR.length());
		return Init.REPORT_API + "/" + path;
	}

	public boolean isCheckSuccess() {
		return checkSuccess;
	}

	public JSONObject getResult() {
		return result;
	}

	public float getPercentage() {
		return percentage;
	}

	public String getJsonResultPath() {
		return uploadDir + "/result.json";
	}

	public String getHighlightFile() {
		return highlightFile;
	}

	public String getReportFile() {
		return reportFile;
	}
}
