/*
 * Base for the sentence-pair models: keeps threshold and filterThreshold and supplies
 * getSuspiciousPair, the candidate step both subclasses score.
 */
package web.services.plagiarism.text_alignment.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;

import web.services.plagiarism.text_alignment.document.Document;
import web.services.plagiarism.text_alignment.utils.IntegerPair;

public abstract class OrderModel {
	/**
	 * Minimum score a pair needs; the default applies when a constructor leaves it unset.
	 */
	float threshold = 0.5F;
	float filterThreshold = 0.8F;
	public OrderModel() {}
	
	public OrderModel(float threshold)
	{
		this.threshold = threshold;
	}
	
	public OrderModel(float threshold, float filterThreshold)
	{
		this.threshold = threshold;
		this.filterThreshold = filterThreshold;
	}

	public abstract JSONArray getMostSusPairs(Document srcDoc, Document susDoc);
	public abstract JSONArray getMostSusPairsFilteredSentences(Document srcDoc, Document susDoc,
			JSONArray preConvertedPairs);
	
	/**
	 * Pairs every source position with every suspicious position listed under a key both indexes
	 * share, skipping any pair contains already finds in the list.
	 */
	ArrayList<IntegerPair> getSuspiciousPair(HashMap<String, ArrayList<Integer>> invertedIndexSrc, 
			HashMap<String, ArrayList<Integer>> invertedIndexSus)
	{
		Set<String> srcKeys = invertedIndexSrc.keySet();
		Set<String> susKeys = invertedIndexSus.keySet();
		Set<String> intersectKeys = new HashSet<String>();
		intersectKeys.addAll(srcKeys);
		intersectKeys.retainAll(susKeys);

		ArrayList<IntegerPair> susPairs = new ArrayList<>();
		for(String key: intersectKeys)
		{
			for(Integer srcIndex: invertedIndexSrc.get(key) )
				for(Integer susIndex: invertedIndexSus.get(key) )
				{
					if(!susPairs.contains(new IntegerPair(srcIndex, susIndex)))
					{
						susPairs.add(new IntegerPair(srcIndex, susIndex));
					}
				}
		}

		return susPairs;
	}
	
	

}
