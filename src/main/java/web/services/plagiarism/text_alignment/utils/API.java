/*
 * Sends sentence texts to a JSON service: both getResults overloads gather the texts into an
 * array, and post wraps it as {"q": [...]}, writes it as UTF-8 and parses the reply.
 */
package web.services.plagiarism.text_alignment.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * POSTs {"q": [texts]} as JSON to a service and returns its JSON answer.
 */
public class API {
    public static JSONObject getResults(String[] texts, String url) throws IOException {
        return post(new JSONArray(texts), url);
    }

    /**
     * Sends the texts (element 1) of [id, text] sentences, in order.
     */
    public static JSONObject getResults(JSONArray sentences, String url) throws IOException {
        JSONArray texts = new JSONArray();
        for (int i = 0; i < sentences.length(); i++)
            texts.put(sentences.getJSONArray(i).getString(1));
        return post(texts, url);
    }

    private static JSONObject post(JSONArray texts, String url) throws IOException {
        // The body must be fully written and closed before the reply is read, and an error status
        // makes getInputStream throw an IOException that reaches the caller.
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setRequestMethod("POST");
        con.setRequestProperty("Content-Type", "application/json");
        con.setDoOutput(true);
        try (OutputStream out = con.getOutputStream()) {
            out.write(new JSONObject().put("q", texts).toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = con.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
