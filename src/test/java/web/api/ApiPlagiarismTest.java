/*
 * Drives the plagiarism API end to end through MockMvc on the real dispatcher configuration. A
 * local HTTP server, started once before all tests, records the callbacks each check sends to
 * returnUrl and serves files for the by-URL endpoint. Answers are then checked against the files
 * written under Init.LOG_DIR. Tests that change static settings in Init, the LOG_DIR property or
 * the translation service restore them in finally, because every test shares them.
 */
package web.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.poi.poifs.crypt.EncryptionInfo;
import org.apache.poi.poifs.crypt.EncryptionMode;
import org.apache.poi.poifs.crypt.Encryptor;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.context.junit.jupiter.web.SpringJUnitWebConfig;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockMultipartHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

import com.sun.net.httpserver.HttpServer;

import stubs.StandIns;
import stubs.TranslationStandIn;
import web.initializer.Init;

@SpringJUnitWebConfig(locations = "file:src/main/webapp/WEB-INF/dispatcher-servlet.xml")
class ApiPlagiarismTest {
	static HttpServer server;
	static String base;
	/**
	 * Holds callback query strings in arrival order; it is copy-on-write because the server's
	 * handler threads append while the tests read.
	 */
	static List<String> callbacks = new CopyOnWriteArrayList<>();
	/**
	 * Temporary directory for the generated PDFs, which are also served under /files/.
	 */
	@TempDir
	static Path files;
	@Autowired
	WebApplicationContext context;

	@BeforeAll
	static void startServices() throws IOException {
		StandIns.start();
		// Port 0 lets the system pick a free port, and base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/callback", exchange -> {
			callbacks.add(exchange.getRequestURI().getQuery());
			// A length of -1 sends the 200 status with no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.createContext("/files/", exchange -> {
			// substring(7) removes "/files/", so /files/linked.pdf reads linked.pdf from the
			// temporary directory.
			byte[] body = Files.readAllBytes(files.resolve(exchange.getRequestURI().getPath().substring(7)));
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		base = "http://localhost:" + server.getAddress().getPort();
	}

	JSONObject check(String fileName, byte[] content, String... params) throws Exception {
		MockMultipartHttpServletRequestBuilder request = multipart("/api/plagiarism/v2")
				.file(new MockMultipartFile("file", fileName, null, content));
		// The file name travels in the callback's id parameter so that lastCallback can find this
		// check's call.
		request.param("returnUrl", base + "/callback?id=" + fileName);
		// params come as name and value pairs, e.g. "vi2en", "true".
		for (int i = 0; i < params.length; i += 2)
			request.param(params[i], params[i + 1]);
		MockMvc mvc = MockMvcBuilders.webAppContextSetup(context).build();
		return new JSONObject(mvc.perform(request).andReturn().getResponse().getContentAsString());
	}

	byte[] pdf(String text) throws IOException {
		// Every call overwrites upload.pdf and returns its bytes, so each check gets its own copy
		// in memory.
		return Files.readAllBytes(SamplePdf.write(text, files.resolve("upload.pdf").toFile()).toPath());
	}

	/**
	 * A password-protected DOCX, which LibreOffice cannot convert.
	 */
	static byte[] encryptedDocx() throws Exception {
		try (POIFSFileSystem fs = new POIFSFileSystem(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			Encryptor encryptor = new EncryptionInfo(EncryptionMode.agile).getEncryptor();
			encryptor.confirmPassword("secret");
			try (OutputStream data = encryptor.getDataStream(fs); XWPFDocument document = new XWPFDocument()) {
				document.createParagraph().createRun().setText("A thesis that nobody may read.");
				document.write(data);
			}
			fs.writeFilesystem(out);
			return out.toByteArray();
		}
	}

	static JSONObject readResult(String url) throws IOException {
		return new JSONObject(new String(Files.readAllBytes(localPath(url)), StandardCharsets.UTF_8));
	}

	static Path localPath(String url) {
		// Reverses filePath2URL: drops REPORT_API and the slash after it, then puts LOG_DIR in
		// front.
		return Paths.get(Init.LOG_DIR + url.substring(Init.REPORT_API.length() + 1));
	}

	static String lastCallback(String id) {
		// Searches from the newest call; the "&" after the id keeps an id from matching a longer
		// id that starts the same way. "" is returned when nothing matches, so contains fails
		// instead of throwing.
		for (int i = callbacks.size() - 1; i >= 0; i--)
			if (callbacks.get(i).startsWith("id=" + id + "&"))
				return callbacks.get(i);
		return "";
	}

	void assertFound(JSONObject answer, String fileName, String source) throws IOException {
		assertEquals(200, answer.getInt("status"), answer.toString());
		// Every path in the answer must point to an existing file under LOG_DIR.
		for (String key : new String[] {"highlightFile", "reportFilePath", "jsonResultPath", "uploadedFilePath"})
			assertTrue(Files.isRegularFile(localPath(answer.getString(key))), key);
		JSONObject result = readResult(answer.getString("jsonResultPath"));
		// The top candidate must be the expected source file, and the percentage in the answer
		// must equal the one in result.json.
		assertTrue(result.getJSONArray("candidates").getJSONObject(0).getString("link_file").endsWith(source));
		assertEquals(answer.getFloat("result"), result.getFloat("percentage"));
		assertTrue(lastCallback(fileName).contains("&status=200"));
	}

	@Test
	void englishUploadFindsItsSource() throws Exception {
		JSONObject answer = check("thesis.pdf", pdf(SamplePdf.sample("en.txt")));
		assertFound(answer, "thesis.pdf", "en-plagiarism-detection.txt");
		// the two copied sentences of the eleven that have more than 7 words
		assertEquals(200f / 11, answer.getFloat("result"), 0.01);
		JSONObject result = readResult(answer.getString("jsonResultPath"));
		assertEquals(2, result.getJSONObject("sentences").length());
		// boxes, the output of Search.getRes, must contain a page0 entry with the key 7.
		assertTrue(result.getJSONObject("boxes").getJSONObject("page0").has("7"));
	}

	@Test
	void vietnameseUploadFindsVietnameseSource() throws Exception {
		JSONObject answer = check("luanvan.pdf", pdf(SamplePdf.sample("vi.txt")), "threshold", "50");
		assertFound(answer, "luanvan.pdf", "vi-hoc-may-xu-ly-ngon-ngu.txt");
		assertEquals("vi", readResult(answer.getString("jsonResultPath")).getString("language"));
		assertTrue(answer.getFloat("result") > 0);
	}

	@Test
	void vietnameseAgainstEnglishSources() throws Exception {
		// vi2en makes a Vietnamese upload match English sources.
		JSONObject answer = check("vi2en.pdf", pdf(SamplePdf.sample("vi2en.txt")), "vi2en", "true");
		assertFound(answer, "vi2en.pdf", "en-smart-agriculture.txt");
		assertTrue(answer.getFloat("result") > 0);
	}

	@Test
	void byUrlDownloadsTheFile() throws Exception {
		// The file is saved in the temporary directory, and the API downloads it from base plus
		// /files/.
		SamplePdf.write(SamplePdf.sample("en.txt"), files.resolve("linked.pdf").toFile());
		MockMvc mvc = MockMvcBuilders.webAppContextSetup(context).build();
		JSONObject answer = new JSONObject(mvc.perform(post("/api/plagiarism/by_url").contentType(MediaType.APPLICATION_JSON)
				.content(new JSONObject().put("linkFile", base + "/files/linked.pdf").put("returnUrl", base + "/callback?id=linked.pdf").toString()))
				.andReturn().getResponse().getContentAsString());
		assertFound(answer, "linked.pdf", "en-plagiarism-detection.txt");
		String params = new String(Files.readAllBytes(localPath(answer.getString("jsonResultPath")).resolveSibling("request_params.log")));
		// The original file name is taken from the link, so the log records linked.pdf.
		assertTrue(params.contains("originalFileName=linked.pdf\n"));

		answer = new JSONObject(mvc.perform(post("/api/plagiarism/by_url").contentType(MediaType.APPLICATION_JSON)
				.content(new JSONObject().put("linkFile", base + "/files/missing.pdf").put("returnUrl", base + "/callback?id=missing.pdf").toString()))
				.andReturn().getResponse().getContentAsString());
		// A file the handler cannot read gives error code 2, both in the answer and in the
		// callback.
		assertEquals(2, answer.getInt("errorCode"));
		assertTrue(lastCallback("missing.pdf").contains("errorCode=2&"));
	}

	@Test
	void errorAnswers() throws Exception {
		JSONObject answer = check("german.pdf", pdf("Die Studierenden schreiben ihre Abschlussarbeit im letzten Semester des Studiums. "
				+ "Die Betreuer lesen jede Arbeit sorgfältig und geben den Studierenden viele hilfreiche Hinweise."));
		// Text in a language other than English or Vietnamese gives error code 0.
		assertEquals(0, answer.getInt("errorCode"));
		assertTrue(lastCallback("german.pdf").contains("errorCode=0&"));

		// LibreOffice cannot convert the locked document, which gives error code 4.
		answer = check("locked.docx", encryptedDocx());
		assertEquals(4, answer.getInt("errorCode"));
		assertTrue(lastCallback("locked.docx").contains("errorCode=4&"));

		int timeout = Init.CHECK_TIMEOUT;
		// A zero timeout makes the check time out with code 1; the old value is restored in
		// finally so later tests are not affected.
		Init.CHECK_TIMEOUT = 0;
		try {
			answer = check("slow.pdf", pdf(SamplePdf.sample("en.txt")));
		} finally {
			Init.CHECK_TIMEOUT = timeout;
		}
		assertEquals(1, answer.getInt("errorCode"));
		assertTrue(lastCallback("slow.pdf").contains("errorCode=1&"));
	}

	@Test
	void unreachableServicesFailTheCheck() throws Exception {
		String search = Init.CANDIDATE_SEARCH_API;
		// /down has no handler on the test server, so every candidate search request fails and the
		// check ends with code 2.
		Init.CANDIDATE_SEARCH_API = "http://localhost:" + server.getAddress().getPort() + "/down";
		JSONObject answer;
		try {
			answer = check("nosearch.pdf", pdf(SamplePdf.sample("en.txt")));
		} finally {
			Init.CANDIDATE_SEARCH_API = search;
		}
		assertEquals(2, answer.getInt("errorCode"));
		assertTrue(lastCallback("nosearch.pdf").contains("errorCode=2&"));

		int port = StandIns.translation.getAddress().getPort();
		// Translation is stopped, then restarted in finally on the same port with the same data
		// file, so later vi2en tests still reach it.
		StandIns.translation.stop(0);
		try {
			answer = check("notrans.pdf", pdf(SamplePdf.sample("vi2en.txt")), "vi2en", "true",
					"givenKeywords", "soil moisture sensors", "extractDocumentKeywords", "false");
		} finally {
			StandIns.translation = TranslationStandIn.start(port, new File("stubs/vi-en.txt"));
		}
		assertEquals(2, answer.getInt("errorCode"));
	}

	@Test
	void uploadsGoToLogDirWithoutTheSystemProperty() throws Exception {
		// clearProperty returns the previous value, which finally puts back.
		String logDir = System.clearProperty("LOG_DIR");
		try {
			assertFound(check("noprop.pdf", pdf(SamplePdf.sample("en.txt"))), "noprop.pdf", "en-plagiarism-detection.txt");
		} finally {
			System.setProperty("LOG_DIR", logDir);
		}
	}

	@Test
	void startUpResumesUnfinishedUpload() throws Exception {
		// Prepares a log directory as a check left half done, with its parameters and upload
		// present but no result.json.
		Path dir = Files.createDirectories(Paths.get(Init.LOG_DIR + "9999.resume"));
		Files.write(dir.resolve("request_params.log"), ("originalFileName=thesis.pdf\nthreshold=60.0\nnCandidates=20\n"
				+ "returnUrl=" + base + "/callback?id=resumed\nvi2en=false\ncheckReferences=true\nuniversity_id=0\n"
				+ "studentName=An\ngivenKeywords=\nextractDocumentKeywords=true\n").getBytes());
		SamplePdf.write(SamplePdf.sample("en.txt"), dir.resolve("uploadFile.pdf").toFile());
		// an older log without the givenKeywords line fails with an unknown error
		Path old = Files.createDirectories(Paths.get(Init.LOG_DIR + "9998.resume"));
		Files.write(old.resolve("request_params.log"), ("originalFileName=old.pdf\nthreshold=60.0\nnCandidates=20\n"
				+ "university_id=0\n").getBytes());
		Files.copy(dir.resolve("uploadFile.pdf"), old.resolve("uploadFile.pdf"), StandardCopyOption.REPLACE_EXISTING);
		// Result files from earlier runs are removed so the assertions below see only what
		// start-up writes.
		Files.deleteIfExists(dir.resolve("result.json"));
		Files.deleteIfExists(old.resolve("result.json"));
		// Publishing the refresh event starts the handling of unfinished uploads; the test reads
		// result.json right after, relying on that handling having finished when publishEvent
		// returns.
		context.publishEvent(new ContextRefreshedEvent(context));
		assertEquals(200, new JSONObject(new String(Files.readAllBytes(dir.resolve("result.json")))).getInt("status"));
		assertTrue(lastCallback("resumed").contains("&status=200"));
		// The older directory's result.json must carry error code 3.
		assertEquals(3, new JSONObject(new String(Files.readAllBytes(old.resolve("result.json")))).getInt("errorCode"));
	}
}
