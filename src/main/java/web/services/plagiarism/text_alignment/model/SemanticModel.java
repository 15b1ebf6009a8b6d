/*
 * Picks candidate pairs through shared inverted-index keys, scores each with the cosine of the two
 * stored sentence embeddings, and keeps those at or above threshold. The filtered variant runs
 * survivors through Utils.filterSuspiciousPairs with filterThreshold and appends its rows to the
 * caller's array. No token spans exist for this score, so those columns hold -1.
 */
package web.services.plagiarism.text_alignment.model;

import java.util.ArrayList;

import org.json.JSONArray;

import web.services.plagiarism.text_alignment.Utils;
import web.services.plagiarism.text_alignment.document.Document;
import web.services.plagiarism.text_alignment.document.EnDocument;
import web.services.plagiarism.text_alignment.document.Vi2EnDocument;
import web.services.plagiarism.text_alignment.utils.Embedding;
import web.services.plagiarism.text_alignment.utils.IntegerPair;
import web.services.plagiarism.text_alignment.utils.SimilarPair;

/**
 * Scores pairs with the cosine similarity of embeddings instead of token matching. Rows keep the
 * same ten-column shape as MatchingModel.
 */
public class SemanticModel  extends OrderModel{
	public SemanticModel(float threshold) {
		super(threshold);
	}
	
	public SemanticModel(float threshold, float filterThreshold)
	{
		super(threshold, filterThreshold);
	}

	@Override
	public JSONArray getMostSusPairs(Document srcDoc_, Document susDoc_) {
		// Source must be an EnDocument and suspicious a Vi2EnDocument, or these casts throw
		// ClassCastException.
		EnDocument srcDoc = (EnDocument) srcDoc_; 
		Vi2EnDocument susDoc = (Vi2EnDocument) susDoc_;
		ArrayList<IntegerPair> susPairs = getSuspiciousPair(srcDoc.invertedIndex, susDoc.invertedIndex);
		
		ArrayList<SimilarPair> mostSusPairs = new ArrayList<>();
		for(IntegerPair pair: susPairs)
		{
			JSONArray similarity = getSentenceSimilarityByEmbedding(srcDoc.listOfEmbeddings.getJSONArray(pair.srcIndex),
					susDoc.listOfEmbeddings.getJSONArray(pair.susIndex));
			if(similarity.getDouble(0) >= this.threshold)
				mostSusPairs.add(new SimilarPair(pair.srcIndex, pair.susIndex, similarity));
		}
		
		JSONArray convertedPairs = new JSONArray();
		for(SimilarPair pair: mostSusPairs)
		{
			JSONArray elm = new JSONArray();
			// Columns 3 to 7 carry the -1 values from getSentenceSimilarityByEmbedding where
			// MatchingModel puts commonLength and spans.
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
	public JSONArray getMostSusPairsFilteredSentences(Document srcDoc_, Document susDoc_,
			JSONArray preConvertedPairs) {
		// Here the casts go the other way: srcDoc_ must be a Vi2EnDocument and susDoc_ an
		// EnDocument.
		Vi2EnDocument srcDoc = (Vi2EnDocument) srcDoc_; 
		EnDocument susDoc = (EnDocument) susDoc_;
		ArrayList<IntegerPair> susPairs = getSuspiciousPair(srcDoc.filteredInvertedIndex, susDoc.filteredInvertedIndex);
		
		ArrayList<SimilarPair> mostSusPairs = new ArrayList<>();
		for(IntegerPair pair: susPairs)
		{
			JSONArray similarity = getSentenceSimilarityByEmbedding(srcDoc.filteredEmbeddings.getJSONArray(pair.srcIndex),
					susDoc.filteredEmbeddings.getJSONArray(pair.susIndex));

			if(similarity.getDouble(0) >= this.threshold)
				mostSusPairs.add(new SimilarPair(pair.srcIndex, pair.susIndex, similarity));
		}

		// The same threshold survivors are then filtered again with filterThreshold before
		// conversion.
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
			// Rows are appended to the caller's array, which is returned, so earlier rows stay
			// first.
			preConvertedPairs.put(elm);
		}

		return preConvertedPairs;
	}
	
	/**
	 * Element 1 of each embedding entry must hold an Embedding object, or the cast throws. Only
	 * slot 0, the cosine narrowed to float, is a score; the five -1 slots keep the row width that
	 * getInt reads in both convert loops.
	 */
	public  JSONArray getSentenceSimilarityByEmbedding(JSONArray srcEmbedding, JSONArray susEmbedding) {

		Embedding srcVector = (Embedding) srcEmbedding.get(1);
		Embedding susVector = (Embedding) susEmbedding.get(1);

		float similarity = (float) srcVector.cosine(susVector);

		JSONArray jsonResult = new JSONArray();
		jsonResult.put(similarity);
		jsonResult.put(-1);
		jsonResult.put(-1);
		jsonResult.put(-1);
		jsonResult.put(-1);
		jsonResult.put(-1);
		return jsonResult;
	}	
}
