/*
 * Runs the web layer against the dispatcher-servlet XML context, with a MockMvc rebuilt from the
 * injected context before each test. The tests check four things: the static settings and stopword
 * sets of Init hold the expected values once the context is up; the three GET pages forward to
 * views whose JSP files exist; a multipart upload to the old check endpoint gets a fixed
 * deprecation JSON; and the test check endpoint replies with the stored result file unchanged.
 */
package web.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.context.junit.jupiter.web.SpringJUnitWebConfig;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

import web.initializer.Init;

/**
 * The context path is relative to the working directory, so these tests must run from the project
 * root.
 */
@SpringJUnitWebConfig(locations = "file:src/main/webapp/WEB-INF/dispatcher-servlet.xml")
class PlagiarismControllerTest {
	@Autowired
	WebApplicationContext context;
	MockMvc mvc;

	@BeforeEach
	void setUp() {
		mvc = MockMvcBuilders.webAppContextSetup(context).build();
	}

	@Test
	void startUpReadsSettingsAndStopwords() {
		assertEquals("log-check/", Init.LOG_DIR);
		assertEquals("http://localhost:9001", Init.CANDIDATE_SEARCH_API);
		assertEquals(2, Init.NUM_CORES);
		assertTrue(Init.EN_STOPWORDS.contains("the"));
		assertTrue(Init.VI_STOPWORDS.contains("của"));
	}

	@Test
	void pagesOpenTheirViews() throws Exception {
		mvc.perform(get("/plagiarism")).andExpect(forwardedUrl("/WEB-INF/views/plagiarism/index.jsp"));
		mvc.perform(get("/plagiarism/show")).andExpect(forwardedUrl("/WEB-INF/views/plagiarism/show.jsp"));
		mvc.perform(get("/api/plagiarism")).andExpect(forwardedUrl("/WEB-INF/views/api/plagiarism/test.jsp"));
		// forwardedUrl only compares the view path, so each JSP is also checked on disk.
		for (String view : new String[] {"plagiarism/index", "plagiarism/show", "api/plagiarism/test"})
			assertTrue(Files.exists(Paths.get("src/main/webapp/WEB-INF/views/" + view + ".jsp")));
	}

	@Test
	void oldCheckIsDeprecated() throws Exception {
		mvc.perform(multipart("/plagiarism").file(new MockMultipartFile("suspicious", "a.pdf", null, new byte[1]))
				.param("threshold", "60").param("nCandidates", "5"))
				.andExpect(content().string("{\"error\": \"Deprecated\"}"));
	}

	@Test
	void testCheckAnswersStoredResult() throws Exception {
		// The reply must equal the file read as UTF-8, whitespace included.
		String stored = new String(Files.readAllBytes(Paths.get("src/main/webapp/temp/result.json")), "UTF-8");
		mvc.perform(post("/plagiarism/check_plagiarism_test")).andExpect(content().string(stored));
	}
}
