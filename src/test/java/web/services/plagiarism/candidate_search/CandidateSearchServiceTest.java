package web.services.plagiarism.candidate_search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.StandIns;

class CandidateSearchServiceTest {
	@TempDir
	Path dir;

	@BeforeAll
	static void startServices() throws Exception {
		StandIns.start();
	}

	private JSONArray search(String sample, String language, boolean vi2en) throws Exception {
		String text = Files.readString(Path.of("src/test/resources/samples", sample));
		CandidateSearch search = new CandidateSearch(text, language, 5, dir.toString(), vi2en, new String[0], true);
		search.run();
		return search.getCandidateDocs();
	}

	private static String onlyFile(JSONArray docs) {
		assertEquals(1, docs.length(), docs.toString());
		return Path.of(docs.getJSONObject(0).getString("link_file")).getFileName().toString();
	}

	private String log(String name) throws Exception {
		return Files.readString(dir.resolve(name));
	}

	@Test
	void abstractKeywordsFindTheDocumentOnThatTopicInTheSameLanguage() throws Exception {
		assertEquals("en-plagiarism-detection.txt", onlyFile(search("en.txt", "en", false)));
		assertTrue(log("keyword-search-area").startsWith("This thesis presents a plagiarism detection service"));
		assertTrue(log("candidate_search").contains("&language=en\n\nResponse: {"), log("candidate_search"));

		// The folder is shared within the test, so the startsWith check below also shows that the
		// second run rewrote the log rather than appending to it.
		assertEquals("vi-hoc-may-xu-ly-ngon-ngu.txt", onlyFile(search("vi.txt", "vi", false)));
		assertTrue(log("candidate_search").startsWith("Language: vi"));
	}

	@Test
	void vi2enSearchesEnglishDocumentsWithTheTranslatedAbstract() throws Exception {
		JSONArray docs = search("vi2en.txt", "vi", true);
		assertEquals("en-smart-agriculture.txt", onlyFile(docs));
		assertEquals("en", docs.getJSONObject(0).getString("language"));
		assertTrue(log("keyword-search-area").startsWith("Luận văn này nghiên cứu nông nghiệp thông minh"));
		String log = log("candidate_search");
		// The log opens with the text's language, while the query asks for English documents.
		assertTrue(log.startsWith("Language: vi") && log.contains("&language=en"), log);
	}

	@Test
	void givenKeywordsAloneAreTrimmedJoinedAndHitsMapped() throws Exception {
		CandidateSearch search = new CandidateSearch("", "en", 5, dir.toString(), false,
				new String[] { " database_index ", " ", "hash_indexes" }, false);
		search.run();
		// Given keywords are trimmed, blank ones dropped and underscores turned into spaces, then
		// joined with commas and URL-encoded into the query.
		assertTrue(log("candidate_search").contains("keyword=database+index%2Chash+indexes&language=en"));
		// In this run no keyword-search-area log is written.
		assertTrue(Files.notExists(dir.resolve("keyword-search-area")));
		JSONArray docs = search.getCandidateDocs();
		assertEquals("en-database-indexing.txt", onlyFile(docs));
		JSONObject doc = docs.getJSONObject(0);
		assertEquals("internet", doc.getString("type"));
		assertEquals("Không xác định", doc.getString("university"));
		assertEquals("https://www.example.com/database-indexing", doc.getString("origin_link"));
	}
}
