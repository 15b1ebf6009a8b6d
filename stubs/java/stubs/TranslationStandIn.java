// Stands in for the Vietnamese-to-English translation service behind VI2EN_API (POST /trans), using a word list.
package stubs;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers {"q": [texts]} with 201 {"translated": [...]}: the longest phrase of the word list ("vietnamese\tenglish"
 * lines) is replaced first; unknown words and punctuation stay as they are.
 */
public class TranslationStandIn {
	static final Pattern WORD = Pattern.compile("[\\p{L}\\p{N}]+");
	final Map<String, String> dict = new HashMap<>();
	int longest = 1;

	TranslationStandIn(File wordList) throws IOException {
		for (String line : Files.readAllLines(wordList.toPath())) {
			String[] p = line.split("\t", 2);
			if (p[0].isBlank())
				continue;
			String key = key(p[0]);
			dict.put(key, p.length > 1 ? p[1].trim() : "");
			longest = Math.max(longest, key.split(" ").length);
		}
	}

	static String key(String s) {
		return Normalizer.normalize(s, Normalizer.Form.NFC).toLowerCase(Locale.ROOT).trim().replaceAll("\\s+", " ");
	}

	String translate(String text) {
		text = Normalizer.normalize(text, Normalizer.Form.NFC);
		List<int[]> w = new ArrayList<>();
		for (Matcher m = WORD.matcher(text); m.find();)
			w.add(new int[] { m.start(), m.end() });
		StringBuilder out = new StringBuilder();
		int pos = 0;
		for (int i = 0; i < w.size();) {
			int start = w.get(i)[0], n = Math.min(longest, w.size() - i);
			String en = null;
			for (; n > 0 && en == null; n--)
				en = dict.get(key(text.substring(start, w.get(i + n - 1)[1])));
			n = en == null ? 1 : n + 1;
			int end = w.get(i + n - 1)[1];
			out.append(text, pos, start);
			if (en == null)
				out.append(text, start, end);
			else if (Character.isUpperCase(text.charAt(start)) && !en.isEmpty())
				out.append(Character.toUpperCase(en.charAt(0))).append(en.substring(1));
			else
				out.append(en);
			pos = end;
			i += n;
		}
		return out.append(text.substring(pos)).toString().replaceAll(" {2,}", " ").replaceAll(" ([.,;:!?])", "$1");
	}

	public static HttpServer start(int port, File wordList) throws IOException {
		TranslationStandIn t = new TranslationStandIn(wordList);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/trans", ex -> {
			JSONArray q = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
					.getJSONArray("q");
			JSONArray translated = new JSONArray();
			for (int i = 0; i < q.length(); i++)
				translated.put(t.translate(q.getString(i)));
			StandIns.reply(ex, 201, new JSONObject().put("translated", translated));
		});
		server.start();
		return server;
	}
}
