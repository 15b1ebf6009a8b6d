/*
 * Produces plain text either from a given string or from a local file or URL parsed with Apache
 * Tika. It then deletes every match of the regexTextRemove patterns. The text field persists
 * across calls on one instance. Once text is set, a later processFile call skips reading and only
 * re-runs the removal. Errors are printed rather than thrown, so callers must check getText for
 * null.
 */
package web.services.plagiarism.text_extractor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.commons.io.FilenameUtils;
import org.apache.tika.detect.DefaultDetector;
import org.apache.tika.detect.Detector;
import org.apache.tika.io.TikaInputStream;
import org.apache.tika.metadata.Metadata;
import org.apache.tika.parser.AutoDetectParser;
import org.apache.tika.parser.ParseContext;
import org.apache.tika.parser.Parser;
import org.apache.tika.sax.BodyContentHandler;
import org.xml.sax.ContentHandler;

public class TextExtractor {
    private String text;
    private String fileName;
    private String ext;
    private ParseContext context = new ParseContext();
    private Detector detector = new DefaultDetector();
    private Parser parser = new AutoDetectParser(detector);
    private Metadata metadata;

    /**
     * Each pattern lazily matches from its phrase up to the first following newline and removes
     * that newline too. The [\s\S] class lets the match cross other whitespace.
     */
    final static String[] regexTextRemove = {"Sinh\\s+vi\u00EAn\\s+th\u1EF1c\\s+hi\u1EC7n[\\s\\S]+?\\n"};

    public String filePath;

    public TextExtractor() {
        // Registering the parser in the context lets Tika parse embedded documents with the same
        // auto-detecting parser.
        context.set(Parser.class, parser);
        metadata = new Metadata();
    }

    public void processText(String text) {
        this.text = text;
        run();
    }

    public void processFile(String filePath) {
        this.filePath = filePath;
        fileName = FilenameUtils.getName(filePath);
        ext = FilenameUtils.getExtension(filePath);

        try {
            // Reading happens only while no text is held. A reused instance keeps its earlier
            // text.
            if (text == null) {
                if (ext == null) {
                    byte[] encoded = Files.readAllBytes(Paths.get(filePath));
                    text = new String(encoded, StandardCharsets.UTF_8);
                    return;
                } else {
                    File file = new File(filePath);
                    URL url;
                    // An existing local file becomes a file: URL. Any other string is treated as a
                    // URL, and a malformed one lands in the MalformedURLException handler.
                    if (file.isFile()) {
                        url = file.toURI().toURL();
                    } else {
                        url = new URL(filePath);

                    }
                    InputStream input = TikaInputStream.get(url, metadata);
                    OutputStream outputStream = new ByteArrayOutputStream();
                    // Body text is collected into an in-memory buffer, which is read once parsing
                    // ends.
                    ContentHandler handler = new BodyContentHandler(outputStream);

                    try {
                        parser.parse(input, handler, metadata, context);
                    } finally {
                        // The stream is closed even when parsing throws.
                        input.close();
                    }

                    text = outputStream.toString();
                }
            }
        } catch (MalformedURLException err) {
            System.out.println("Error TextExtractor: File " + filePath + " is not found!");
        } catch (Exception err) {
            err.printStackTrace();
        }
        // This also runs after a caught failure. If text is still null, run returns without doing
        // anything.
        run();
    }

    private void run() {
        if (text == null) {
            return;
        }
        for (String regex : regexTextRemove) {
            // Patterns are applied in array order, each one to the output of the previous one.
            text = text.replaceAll(regex, "");
        }
    }

    public String getText() {
        return text;
    }

    public String getFileName() {
        return fileName;
    }

    public String getExt() {
        return ext;
    }
}
