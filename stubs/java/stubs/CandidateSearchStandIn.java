// Stands in for the candidate search service (an index of theses, papers and web documents) behind CANDIDATE_SEARCH_API.
package stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves GET /search?numberFile=N&keyword=k1,k2&language=L over the files listed in corpusDir/index.properties
 * ("file = language|type|university_id|private|category|url"). A keyword adds the fraction of its words found in a
 * document when more than half of them are found; documents of language L with a score above 0 are returned, best
 * first, at most N.
 */
public class CandidateSearchStandIn {
	record Doc(File file, String[] meta, Set<String> words) {
	}

	public static HttpServer start(int port, File corpusDir) throws IOException {
		Properties index = new Properties();
		try (Reader r = new InputStreamReader(new FileInputStream(new File(corpusDir, "index.properties")),
				StandardCharsets.UTF_8)) {
			index.load(r);
		}
		List<Doc> docs = new ArrayList<>();
		for (String name : index.stringPropertyNames()) {
			File f = new File(corpusDir, name).getAbsoluteFile();
			docs.add(new Doc(f, index.getProperty(name).split("\\|", -1), new HashSet<>(words(Files.readString(f.toPath())))));
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/search", ex -> {
			Map<String, String> q = new HashMap<>();
			for (String pair : ex.getRequestURI().getRawQuery().split("&")) {
				String[] kv = pair.split("=", 2);
				q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
			Map<Doc, Double> scores = new HashMap<>();
			for (Doc d : docs) {
				if (!d.meta[0].equals(q.get("language")))
					continue;
				double score = 0;
				for (String keyword : q.get("keyword").split(",")) {
					List<String> kw = words(keyword);
					double found = kw.stream().filter(d.words::contains).count() / (double) Math.max(kw.size(), 1);
					if (found > 0.5)
						score += found;
				}
				if (score > 0)
					scores.put(d, score);
			}
			JSONArray hits = new JSONArray();
			scores.keySet().stream()
					.sorted(Comparator.comparingDouble((Doc d) -> -scores.get(d)).thenComparing(d -> d.file.getName()))
					.limit(Integer.parseInt(q.get("numberFile"))).forEach(d -> hits.put(new JSONObject()
							.put("file_path", d.file.getPath()).put("language", d.meta[0])
							.put("type", Integer.parseInt(d.meta[1])).put("university_id", Integer.parseInt(d.meta[2]))
							.put("private", Boolean.parseBoolean(d.meta[3])).put("category", d.meta[4])
							.put("url", d.meta[5]).put("score", scores.get(d))));
			StandIns.reply(ex, 200, new JSONObject().put("status", 200).put("hits", hits));
		});
		server.start();
		return server;
	}

	static List<String> words(String text) {
		String s = Normalizer.normalize(text, Normalizer.Form.NFC).toLowerCase(Locale.ROOT);
		return Arrays.stream(s.split("[^\\p{L}\\p{N}]+")).filter(w -> !w.isEmpty()).toList();
	}
}
