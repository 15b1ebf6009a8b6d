/*
 * Batch driver that extracts text from regular files in a fixed local folder. It runs document
 * keyword extraction on each and writes the file name with the "+"-joined keywords to keywords.txt
 * and stdout.
 */
package web.services.plagiarism.candidate_search;

import com.drew.lang.StringUtil;

import java.io.File;
import java.io.PrintWriter;

import web.services.plagiarism.text_extractor.TextExtractor;

public class CandidateSearchTest {

	public static void main(String[] args) {
		String filePath = "E:/Projects/PlagiarismWeb/LVTN/";
		File folder = new File(filePath);
		File[] listOfFiles = folder.listFiles();
		try (PrintWriter printWriter = new PrintWriter("keywords.txt", "UTF-8")) {
			// Covers indices 0 to 20, so at most 21 entries, with directories counting toward the
			// cap. A missing folder makes listFiles null, and the resulting exception is caught
			// and printed below.
			for (int i = 0; i < listOfFiles.length && i <= 20; i++) {
				if (listOfFiles[i].isFile()) {
					TextExtractor textExtractor = new TextExtractor();
					textExtractor.processFile(listOfFiles[i].getAbsolutePath());
					// Only getKeywords is used, so the two-argument constructor's defaults
					// suffice.
					CandidateSearch candidateSearch = new CandidateSearch(textExtractor.getText(), 2);
					String[] keywords = candidateSearch.getKeywords();
					String keyword = StringUtil.join(keywords, "+");
					System.out.println(keyword);
					printWriter.write(listOfFiles[i].getName() + ":\t" + keyword + "\n");
				}
			}
		}catch(Exception err) {
			err.printStackTrace();
		}

	}

}
