// Starts the stand-ins for the candidate search service and the translation service named in settings.cfg.
package stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

public class StandIns {
	static boolean started;
	public static HttpServer translation;

	public static void main(String[] args) throws IOException {
		start();
	}

	public static synchronized void start() throws IOException {
		if (started)
			return;
		Properties p = new Properties();
		if (new File("settings.cfg").exists())
			try (Reader r = new InputStreamReader(new FileInputStream("settings.cfg"), StandardCharsets.UTF_8)) {
				p.load(r);
			}
		int search = URI.create(p.getProperty("CANDIDATE_SEARCH_API", "http://localhost:9001").trim()).getPort();
		int trans = URI.create(p.getProperty("VI2EN_API", "http://localhost:5000").trim()).getPort();
		CandidateSearchStandIn.start(search, new File("stubs/corpus"));
		translation = TranslationStandIn.start(trans, new File("stubs/vi-en.txt"));
		System.out.println("Candidate search stand-in: http://localhost:" + search + "/search");
		System.out.println("Translation stand-in: http://localhost:" + trans + "/trans");
		started = true;
	}

	static void reply(HttpExchange ex, int status, JSONObject body) throws IOException {
		byte[] b = body.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}
}
