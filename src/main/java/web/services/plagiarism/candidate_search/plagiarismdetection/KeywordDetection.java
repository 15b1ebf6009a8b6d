/*
 * Holds the IDF file in one static field, which starts as null.
 */
package web.services.plagiarism.candidate_search.plagiarismdetection;

import java.io.File;

/**
 * Holds the location of the serialized IDF table (HashMap<String, Double>).
 */
public class KeywordDetection {
	public static File IDFdataSource;
}
