/*
 * Scores how much of a source sentence reappears in a suspicious sentence by matching tokens, and
 * turns the pairs that pass into report rows. Candidate pairs come from the shared inverted-index
 * lookup in OrderModel. getSentenceSimilarityByMatching scores each pair by running
 * getCommonSubString twice: first on words, then on the phrases the first pass joined. Pairs
 * scoring at or above threshold become ten-value rows. The filtered variant also passes the
 * survivors through Utils.filterSuspiciousPairs and appends its rows to the caller's array.
 */
package web.services.plagiarism.text_alignment.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.json.JSONArray;

import web.services.plagiarism.text_alignment.Utils;
import web.services.plagiarism.text_alignment.document.Document;
import web.services.plagiarism.text_alignment.utils.ArrayListPair;
import web.services.plagiarism.text_alignment.utils.CommonSubString;
import web.services.plagiarism.text_alignment.utils.Coordinate;
import web.services.plagiarism.text_alignment.utils.IntegerPair;
import web.services.plagiarism.text_alignment.utils.SimilarPair;

public class MatchingModel  extends OrderModel{

	/**
	 * Lower-cased words that containsStopWord counts; empty unless the two-argument constructor
	 * replaces it with the caller's set.
	 */
	HashSet<String> stopWords = new HashSet<String>();
	public MatchingModel(float threshold)
	{
		super(threshold);
	}
	
	public MatchingModel(float threshold, HashSet<String> stopWords)
	{
		super(threshold);
		this.stopWords = stopWords;
	}
	
	public MatchingModel(float threshold, float filterThreshold)
	{
		super(threshold, filterThreshold);
	}
	
	@Override
	public JSONArray getMostSusPairs(Document srcDoc, Document susDoc) {

		ArrayList<IntegerPair> susPairs = getSuspiciousPair(srcDoc.invertedIndex, susDoc.invertedIndex);
		
		ArrayList<SimilarPair> mostSusPairs = new ArrayList<>();
		for(IntegerPair pair: susPairs)
		{
			// Element 1 of each processed sentence holds its text; the score comes back as
			// [similarity, commonLength, minSus, maxSus, minSrc, maxSrc].
			JSONArray similarity = getSentenceSimilarityByMatching(srcDoc.listOfProcessedSentences.getJSONArray(pair.srcIndex),
					susDoc.listOfProcessedSentences.getJSONArray(pair.susIndex));
			if(similarity.getDouble(0) >= this.threshold)
				mostSusPairs.add(new SimilarPair(pair.srcIndex, pair.susIndex, similarity));
		}
		
		JSONArray convertedPairs = new JSONArray();
		for(SimilarPair pair: mostSusPairs)
		{
			// Row order is sus element 0, src element 0 (from listOfSentences), the six score
			// values, then sus text and src text, so the suspicious side always comes first.
			JSONArray elm = new JSONArray();
			elm.put(susDoc.listOfSentences.getJSONArray(pair.susIndex).getInt(0));
			elm.put(srcDoc.listOfSentences.getJSONArray(pair.srcIndex).getInt(0));
			elm.put(pair.similarity.getDouble(0));
			elm.put(pair.similarity.getInt(1));
			elm.put(pair.similarity.getInt(2));
			elm.put(pair.similarity.getInt(3));
			elm.put(pair.similarity.getInt(4));
			elm.put(pair.similarity.getInt(5));
			elm.put(susDoc.listOfSentences.getJSONArray(pair.susIndex).getString(1));
			elm.put(srcDoc.listOfSentences.getJSONArray(pair.srcIndex).getString(1));
			convertedPairs.put(elm);
		}
		
		
		return convertedPairs;
	}
	
	@Override
	public JSONArray getMostSusPairsFilteredSentences(Document srcDoc, Document susDoc, JSONArray preConvertedPairs) {
		
		// Indexes here point into the filtered index and filtered sentence arrays, not the
		// unfiltered lists used by getMostSusPairs.
		ArrayList<IntegerPair> susPairs = getSuspiciousPair(srcDoc.filteredInvertedIndex, susDoc.filteredInvertedIndex);
		ArrayList<SimilarPair> mostSusPairs = new ArrayList<>();
		for(IntegerPair pair: susPairs)
		{
			JSONArray similarity = getSentenceSimilarityByMatching(srcDoc.filteredProcessedSentences.getJSONArray(pair.srcIndex),
					susDoc.filteredProcessedSentences.getJSONArray(pair.susIndex));
			if(similarity.getDouble(0) >= this.threshold)
				mostSusPairs.add(new SimilarPair(pair.srcIndex, pair.susIndex, similarity));
		}

		ArrayList<SimilarPair> pairs = Utils.filterSuspiciousPairs(mostSusPairs, this.filterThreshold);		
		for(SimilarPair pair: pairs)
		{
			JSONArray elm = new JSONArray();
			elm.put(susDoc.filteredSentences.getJSONArray(pair.susIndex).getInt(0));
			elm.put(srcDoc.filteredSentences.getJSONArray(pair.srcIndex).getInt(0));
			elm.put(pair.similarity.getDouble(0));
			elm.put(pair.similarity.getInt(1));
			elm.put(pair.similarity.getInt(2));
			elm.put(pair.similarity.getInt(3));
			elm.put(pair.similarity.getInt(4));
			elm.put(pair.similarity.getInt(5));
			elm.put(susDoc.filteredSentences.getJSONArray(pair.susIndex).getString(1));
			elm.put(srcDoc.filteredSentences.getJSONArray(pair.srcIndex).getString(1));
			// The caller's array is mutated and returned, so any rows it already holds stay in
			// front of these.
			preConvertedPairs.put(elm);
		}
		return preConvertedPairs;
	}



	/**
	 * Splits each squeezed source phrase back into words on the "+" joiner and returns true when
	 * there are no words or more than half are stop words; e.g. "the+cat" and "of" with stop words
	 * {the, of} give 2/3 > 0.5, true, while exactly half gives false.
	 */
	private boolean containsStopWord(CommonSubString result) {
		ArrayList<String> commonWords = new ArrayList<String>();
		int numOfStopWords = 0;
		for(String phrase: result.squeezedTokenizedSrcSen)
		{
			for(String word: phrase.split("\\+"))
			{
				commonWords.add(word);
				if(stopWords.contains(word.toLowerCase()))
					numOfStopWords ++;
			}
		}
		if(commonWords.size() == 0)
			return true;
		
		if((float) numOfStopWords/commonWords.size() > 0.5)
			return true;
		return false;
		
	}

	/**
	 * Similarity is 2*commonLength over both token counts, so 3 weighted matches between 4 and 6
	 * tokens give 6/10 = 0.6; with no common run the spans stay Integer.MAX_VALUE and -1 and the
	 * score is 0.
	 */
	public  JSONArray getSentenceSimilarityByMatching(JSONArray srcSen, JSONArray susSen) {

		String[] tokenizedSrcSen = srcSen.getString(1).toLowerCase().split("\\s+");
		String[] tokenizedSusSen = susSen.getString(1).toLowerCase().split("\\s+");
		// When the arrays are equal the whole sentence counts as matched: [1.0, n, 0, n-1, 0, n-1]
		// for n source tokens.
		if(srcSen.equals(susSen))
		{
			JSONArray jsonResult = new JSONArray();
			jsonResult.put(1.0);
			jsonResult.put(tokenizedSrcSen.length);
			jsonResult.put(0);
			jsonResult.put(tokenizedSrcSen.length-1);
			jsonResult.put(0);
			jsonResult.put(tokenizedSrcSen.length-1);
			return jsonResult;
		}
		// Initialize originSrcToken
		ArrayList<Integer>[] originSrcToken = new ArrayList[tokenizedSrcSen.length];
		for(int i=0;i<tokenizedSrcSen.length;i++)
		{
			originSrcToken[i] = new ArrayList<Integer>();
			originSrcToken[i].add(i);
		}

		// Initialize originSusToken
		ArrayList<Integer>[] originSusToken = new ArrayList[tokenizedSusSen.length];
		for(int i=0;i<tokenizedSusSen.length;i++)
		{
			originSusToken[i] = new ArrayList<Integer>();
			originSusToken[i].add(i);
		}
		// The second pass treats the first pass's "+" phrases as tokens so neighbouring runs can
		// merge further; it receives the same list objects and extends them again.
		CommonSubString result = this.getCommonSubString(tokenizedSrcSen, tokenizedSusSen, originSrcToken, originSusToken);

		CommonSubString result2 = this.getCommonSubString( result.squeezedTokenizedSrcSen,  result.squeezedTokenizedSusSen,  
				result.squeezedSrcIndexs,  result.squeezedSusIndexs);		


		int commonLength = 0;

		int senMinSusIdx = Integer.MAX_VALUE;
		int senMaxSusIdx = -1;
		int senMinSrcIdx = Integer.MAX_VALUE;
		int senMaxSrcIdx = -1;
		for(ArrayListPair pair: result2.zipSqueezedIndexs)
		{
			int subCommonLength = pair.srcArrayList.size();


			// find the distance
			Collections.sort(pair.srcArrayList);
			Collections.sort(pair.susArrayList);		


			int minSusIdx = pair.susArrayList.get(0);
			int minSrcIdx = pair.srcArrayList.get(0);
			int maxSusIdx = pair.susArrayList.get(pair.susArrayList.size()-1);
			int maxSrcIdx = pair.srcArrayList.get(pair.srcArrayList.size()-1);

			if(minSusIdx < senMinSusIdx) senMinSusIdx = minSusIdx;

			if(minSrcIdx < senMinSrcIdx) senMinSrcIdx = minSrcIdx;

			if(maxSusIdx > senMaxSusIdx) senMaxSusIdx = maxSusIdx;

			if(maxSrcIdx > senMaxSrcIdx) senMaxSrcIdx = maxSrcIdx;


			int srcDistance = (maxSrcIdx - minSrcIdx);
			int susDistance = (maxSusIdx - minSusIdx); 

			// Wider span per gap between grouped words: src [2,3,5] and sus [7,8,9] give
			// max(3,2)/2 = 1.5; the 1e-100 makes a one-word group yield 0 instead of dividing by
			// zero.
			float meanSpace = (float) (Math.max(srcDistance,susDistance)/(subCommonLength-1+1e-100));

			// commonLength is an int, so the compound assignment truncates each weighted addition.
			commonLength+=Utils.smoothFunct(meanSpace)*subCommonLength;
		}
		float similarity = commonLength*2F/(tokenizedSrcSen.length + tokenizedSusSen.length);
		JSONArray jsonResult = new JSONArray();
		jsonResult.put(similarity);
		jsonResult.put(commonLength);
		jsonResult.put(senMinSusIdx);
		jsonResult.put(senMaxSusIdx);
		jsonResult.put(senMinSrcIdx);
		jsonResult.put(senMaxSrcIdx);
		return jsonResult;
	}

	/**
	 * Repeatedly takes the best remaining matrix entry until its commonLength is 0, joining the
	 * matched words onto the start slot with "+" and merging their position lists into the start
	 * list. Returns the phrases and lists in the order matches were taken, with same-index src and
	 * sus paired in zipSqueezedIndexs.
	 */
	private static CommonSubString getCommonSubString(String[] tokenizedSrcSen, String[] tokenizedSusSen, 
			ArrayList<Integer>[] originSrcIndexs, ArrayList<Integer>[] originSusIndexs) {

		int[][] editMatrix= Utils.getCommonSubStringMatrix(tokenizedSrcSen, tokenizedSusSen);
		// Save the content of tokenizedSrcSen to apply phrase matching
		String[] srcSenCopy = Arrays.copyOf(tokenizedSrcSen, tokenizedSrcSen.length);
		String[] susSenCopy = Arrays.copyOf(tokenizedSusSen, tokenizedSusSen.length);

		ArrayList<Integer> startSrcIndexs = new ArrayList<Integer>();
		ArrayList<Integer> startSusIndexs = new ArrayList<Integer>();

		while(Utils.findMaxEntry(editMatrix).commonLength > 0)
		{
			Coordinate coord = Utils.findMaxEntry(editMatrix);
			startSrcIndexs.add(coord.startSrcIndex);
			startSusIndexs.add(coord.startSusIndex);

			// Zeroing the taken entry is what lets the while condition eventually fail.
			editMatrix = Utils.setZeroEntry(editMatrix, coord);

			// Concat word in sentence 1 
			for(int i=coord.startSrcIndex+1;i<=coord.endSrcIndex;i++)
			{
				// Words come from the unmodified tokenizedSrcSen, not the growing copy, while
				// originSrcIndexs lists are changed in place and the caller sees that.
				srcSenCopy[coord.startSrcIndex] += "+" + tokenizedSrcSen[i];				
				originSrcIndexs[coord.startSrcIndex].addAll(originSrcIndexs[i]);
			}

			// Concat word in sentence 2 
			for(int i=coord.startSusIndex+1;i<=coord.endSusIndex;i++)
			{
				susSenCopy[coord.startSusIndex] += "+" + tokenizedSusSen[i];
				originSusIndexs[coord.startSusIndex].addAll(originSusIndexs[i]);
			}

		}

		String[] squeezedTokenizedSrcSen = new String[startSrcIndexs.size()];
		String[] squeezedTokenizedSusSen = new String[startSusIndexs.size()];

		for(int i=0;i<startSrcIndexs.size();i++)
			squeezedTokenizedSrcSen[i]=srcSenCopy[startSrcIndexs.get(i)];
		for(int i=0;i<startSusIndexs.size();i++)
			squeezedTokenizedSusSen[i]=susSenCopy[startSusIndexs.get(i)];

		ArrayList<Integer>[] squeezedSrcIndexs = new ArrayList[startSrcIndexs.size()];
		ArrayList<Integer>[] squeezedSusIndexs = new ArrayList[startSusIndexs.size()];
		for(int i=0;i<startSrcIndexs.size();i++)
			squeezedSrcIndexs[i]=originSrcIndexs[startSrcIndexs.get(i)];
		for(int i=0;i<startSusIndexs.size();i++)
			squeezedSusIndexs[i]=originSusIndexs[startSusIndexs.get(i)];

		ArrayListPair[] zipSqueezedIndexs = new ArrayListPair[startSrcIndexs.size()];
		for(int i=0;i<startSrcIndexs.size();i++)
		{
			// The pair holds the same list objects as squeezedSrcIndexs and squeezedSusIndexs, not
			// copies.
			zipSqueezedIndexs[i]= new ArrayListPair(originSrcIndexs[startSrcIndexs.get(i)],originSusIndexs[startSusIndexs.get(i)]); 
		}

		return new CommonSubString(squeezedTokenizedSrcSen, squeezedTokenizedSusSen, 
				squeezedSrcIndexs, squeezedSusIndexs, zipSqueezedIndexs);
	}
}
