/*
 * Dumps the serialized word-to-IDF map in data/IDFdata under the working directory to idf.txt, one
 * tab-separated word and value per line, in the map's unspecified iteration order.
 */
package web.services;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.util.HashMap;

import web.services.plagiarism.candidate_search.plagiarismdetection.KeywordDetection;

public class Test {
	
    public static void main(String[] args) throws Exception {
		String idfFilePath = System.getProperty("user.dir")+"/data/IDFdata";
		// Setting the static KeywordDetection.IDFdataSource here is a side effect seen by any
		// later KeywordDetection use in this JVM.
		KeywordDetection.IDFdataSource = new File(idfFilePath);
        FileInputStream fileIn = new FileInputStream(KeywordDetection.IDFdataSource);
        ObjectInputStream in = new ObjectInputStream(fileIn);
        HashMap<String, Double> wordIDFs = (HashMap<String, Double>) in.readObject();
        fileIn.close();
        in.close();
        
        PrintWriter pw = new PrintWriter("idf.txt");
        for (String key:wordIDFs.keySet()) {
        	double value = wordIDFs.get(key);
        	pw.write(key + "\t" + value + "\n");
        }
        pw.close();
    }
}
