/*
 * Loads runtime settings once the Spring context has refreshed, then resumes interrupted
 * plagiarism checks. The listener reads settings.cfg from the working directory into the public
 * static fields below, and defaults stay for absent keys. It then loads the English and Vietnamese
 * stopword sets and sizes the check semaphore from NUM_CORES. Last, it walks the subdirectories of
 * LOG_DIR and passes each job without a result.json back to CheckPlagiarism.checkPlagiarism.
 */
package web.initializer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.concurrent.Semaphore;

import org.apache.commons.io.FilenameUtils;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

import web.helpers.CheckPlagiarism;

@Component
public class Init {
	//Parameters
	public static Semaphore semaphoreVNCoreNLP = new Semaphore(1); //only ONE thread is allowed to create VNCoreNLP object
	/**
	 * Default worker count; it sets the permits of semaphoreCheckPlagiarism and, times ten, the
	 * run of finished job directories after which processUndoneTasks stops scanning.
	 */
	public static int NUM_CORES = 20;
	public static String LOG_DIR = "log-check/";
	public static String VI2EN_API = "http://localhost:5000";
	public static String CANDIDATE_SEARCH_API = "http://localhost:9001";
	public static String LOG_SERVICE_API = "http://203.0.113.10:8000";
	public static String REPORT_API = "http://localhost:8000";
	public static Semaphore semaphoreCheckPlagiarism;
	public static int CHECK_TIMEOUT = 1*3600; //max time of checking plagiarism of a file, in seconds
	public static HashSet<String> EN_STOPWORDS = new HashSet<>(); //list of stopwords for English
	public static HashSet<String> VI_STOPWORDS = new HashSet<>(); //list of stopwords for Vietnamese

	@EventListener(ContextRefreshedEvent.class)
	void contextRefreshedEvent() {
		//Read configuration parameters
		Properties prop = new Properties();
        String fileName = "settings.cfg";
        InputStream is = null;
		try {
			is = new FileInputStream(fileName);
            // Any failure here or in a later parse jumps to the catch below, so every setting not
            // yet applied keeps its default; a non-numeric CHECK_TIMEOUT throws
            // NumberFormatException and NUM_CORES and VI2EN_API are then never read.
            prop.load(is);
            is.close();

            // Every key is also copied into system properties.
            for (String key: prop.stringPropertyNames()) {
              	String value = prop.getProperty(key);
              	System.setProperty(key, value);
			}

            if (prop.getProperty("LOG_DIR") != null)
            	LOG_DIR = prop.getProperty("LOG_DIR");

            if (prop.getProperty("CANDIDATE_SEARCH_API") != null)
            	CANDIDATE_SEARCH_API = prop.getProperty("CANDIDATE_SEARCH_API");

            if (prop.getProperty("REPORT_API") != null)
            	REPORT_API = prop.getProperty("REPORT_API");

			if (prop.getProperty("LOG_SERVICE_API") != null)
				LOG_SERVICE_API = prop.getProperty("LOG_SERVICE_API");

            if (prop.getProperty("CHECK_TIMEOUT") != null)
            	CHECK_TIMEOUT = Integer.parseInt(prop.getProperty("CHECK_TIMEOUT"));
            
            if (prop.getProperty("NUM_CORES") != null)
            	NUM_CORES = Integer.parseInt(prop.getProperty("NUM_CORES"));

			if (prop.getProperty("VI2EN_API") != null)
				VI2EN_API = prop.getProperty("VI2EN_API");

		}catch(Exception err) {
			err.printStackTrace();
		}

		//Read all predefined stop words for English and Vietnamese
		EN_STOPWORDS = readStopWordsFromFile(System.getProperty("user.dir") + "/resources/StopwordsList/stopwords_en.txt");
		VI_STOPWORDS = readStopWordsFromFile(System.getProperty("user.dir") + "/resources/StopwordsList/stopwords_vi.txt");

		System.out.println("Settings (change settings by editting settings.cfg):");
		System.out.println("LOG_DIR: " + LOG_DIR);
		System.out.println("CANDIDATE_SEARCH_API: " + CANDIDATE_SEARCH_API);
		System.out.println("REPORT_API: " + REPORT_API);
		System.out.println("LOG_SERVICE_API: " + LOG_SERVICE_API);
		System.out.println("CHECK_TIMEOUT: " + CHECK_TIMEOUT);
		System.out.println("NUM_CORES: " + NUM_CORES);
		System.out.println("VI2EN_API: " + VI2EN_API);
		
		//Create semaphore for a limited number of checking threads
		semaphoreCheckPlagiarism = new Semaphore(NUM_CORES);
		
		//Process uploaded but undone tasks
		processUndoneTasks();
	}

	/**
	 * Reads one stopword per line into a new set and returns it; the file does not have to exist.
	 */
	private HashSet<String> readStopWordsFromFile(String fileName) {
		HashSet<String> stopWords = new HashSet<>();
		
		File f = new File(fileName);
		if (f.exists()) {
			try {
				BufferedReader in = new BufferedReader(new FileReader(f));
				String line = in.readLine();
				line = line.trim();
				stopWords.add(line);
				while (line != null) {
					// Each entry is trimmed and inner spaces become underscores, so a line "a b"
					// is stored as "a_b".
					line = line.trim().replace(" ", "_");
					stopWords.add(line);
					line = in.readLine();
				}
				in.close();
			} catch(Exception e) {
				System.out.println("Error when reading stopword file: " + fileName);
				e.printStackTrace();
			}
		}
		else {
			System.out.println("File not found: " + fileName);
		}
		
		return stopWords;
	}

	private void processUndoneTasks() {
		File file = new File(LOG_DIR);
		String[] directories = file.list(new FilenameFilter() {
			@Override
			public boolean accept(File current, String name) {
				return new File(current, name).isDirectory();
			}
		});

		// File.list returns null when LOG_DIR is not a readable directory and an empty array when
		// it has no subdirectories; either way there is nothing to resume.
		if (directories == null || directories.length == 0)
			return;

		// Sorted ascending and walked from the end, so names are visited in descending
		// lexicographic order.
		Arrays.sort(directories);

		int counter_checked = 0;
		for (int i = directories.length-1; i >= 0; i--) {
			String directory = LOG_DIR + directories[i];
			File f = new File(directory + "/result.json"); 
			if (!f.exists() || f.isDirectory()) { //need to re-process file uploaded
				System.out.println("Reprocess file uploaded in " + directory);
				
				Properties prop = new Properties();
		        // The job's request parameters are read back as Java properties from
		        // request_params.log in its directory.
		        String fileName = directory + "/request_params.log";
		        InputStream is = null;
				try {
					is = new FileInputStream(fileName);
		            prop.load(is);
		            is.close();
		            
		            String originalFileName = prop.getProperty("originalFileName");
		            // The extension locates the stored upload: an originalFileName of
		            // "thesis.docx" makes the path uploadFile.docx in this directory.
		            String extension = FilenameUtils.getExtension(originalFileName);
		            
		            // A missing threshold, nCandidates or university_id makes these parses throw,
		            // and the catch below skips just this directory and moves on.
		            float threshold = Float.parseFloat(prop.getProperty("threshold"));
		            int nCandidates = Integer.parseInt(prop.getProperty("nCandidates"));
		            String studentName = prop.getProperty("studentName");
		            String accountName = "";
					try {
						accountName = prop.getProperty("accountName");
					}catch(Exception err) {
						System.out.println("File accountName is not exists on log file.");
					}
		            String studentNumber = prop.getProperty("studentNumber");
		            String program = prop.getProperty("program");
		            String title =prop.getProperty("title");
		            String userEmail = prop.getProperty("userEmail");
		            Boolean checkReferences = Boolean.parseBoolean(prop.getProperty("checkReferences"));
		            int universityId = Integer.parseInt(prop.getProperty("university_id"));
		            String returnUrl = prop.getProperty("returnUrl");
		            String givenKeywords = prop.getProperty("givenKeywords");
		            Boolean extractDocumentKeywords = Boolean.parseBoolean(prop.getProperty("extractDocumentKeywords"));
		            boolean vi2en = Boolean.parseBoolean(prop.getProperty("vi2en"));
		            
		            // An absent or empty accountName falls back to the student name; studentName
		            // itself is not passed on.
		            if (accountName == null || accountName.isEmpty())
		            	accountName = studentName;
		            
		            CheckPlagiarism.checkPlagiarism(directory + "/uploadFile." + extension, 
		            		originalFileName, threshold, nCandidates, vi2en, directory,
		    				returnUrl, checkReferences, universityId, accountName, studentNumber, program, title, 
		    				userEmail, givenKeywords, extractDocumentKeywords);
		            
				} catch(Exception err) {
					err.printStackTrace();
				}

				// Reprocessing a job, whether or not it succeeded, resets the run of consecutive
				// finished jobs.
				counter_checked = 0;
			} else { //it is done
				counter_checked++;
			}

			// Scanning stops after more than NUM_CORES * 10 finished jobs in a row; with the
			// default 20 that is the 201st consecutive one.
			if (counter_checked > NUM_CORES * 10) //checked ENOUGH
				break;
		}
	}
}
