/*
 * Streams the resource at a URL to a local path, replacing any existing file; any network or file
 * failure reaches the caller as an IOException.
 */
package web.helpers;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class DownloadHelper {
    public static void downloadFile(String url, String path) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, Paths.get(path), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
