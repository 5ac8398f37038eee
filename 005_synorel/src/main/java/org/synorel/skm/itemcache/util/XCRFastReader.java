/*
 * Pulls a score category count, a list of category weights and a list of dimension codes out of
 * XML-like text using plain substring searches, not an XML parser. Both constructors end in
 * parseScoreCategories, which reads the count, reads the weights only when the count was found,
 * and then always calls parseDimensionCodes. Any value whose markers are missing keeps its
 * default: -1 for the count and null for the lists. Equality, hashing and the string form use only
 * the count and the weights.
 */
package org.synorel.skm.itemcache.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class XCRFastReader
{
	private ArrayList weights = null;
	/**
	 * Stays -1 when SCORE_CATEGORY_COUNT or its value tags are absent.
	 */
	private int weightCount = -1;
	private ArrayList scoreDimensionCodes = null;
	
	public XCRFastReader(byte[] all)
	{
		String allString;
		try
		{
			// If this decoding throws, the trace is printed and nothing is parsed, so every field
			// keeps its default.
			allString = new String(all, 0, all.length, "UTF-8");
			parseScoreCategories(allString);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}
	
	public XCRFastReader(String allString)
	{
		parseScoreCategories(allString);
	}

	private void parseScoreCategories(String allString)
	{
		int keyBeg = allString.indexOf("SCORE_CATEGORY_COUNT");
		if (keyBeg >= 0)
		{
			String valBegTag = "<value>";
			String valEndTag = "</value>";
			int valBeg = allString.indexOf(valBegTag, keyBeg);
			int valEnd = allString.indexOf(valEndTag, valBeg);
			if ((valBeg >= 0) && (valEnd >= 0))
			{
				// Integer.parseInt throws NumberFormatException for text that is not an integer,
				// and nothing here catches it.
				weightCount = Integer.parseInt(allString.substring(valBeg + valBegTag.length(), valEnd));
				
				int weightBeg, weightEnd;
				// The search starts at the beginning of the text, not after the count key.
				keyBeg = allString.indexOf("SCORE_CATEGORY_WEIGHTS");
				if (keyBeg >= 0)
				{
					String defValBegTag = "<defaultValue>";
					String defValEndTag = "</defaultValue>";
					int defValBeg = allString.indexOf(defValBegTag, keyBeg);
					int defValEnd = allString.indexOf(defValEndTag, defValBeg);
					if ((defValBeg >= 0) && (defValEnd >= 0))
					{
						String defValString = allString.substring(defValBeg + defValBegTag.length(), defValEnd);
						weightBeg = defValString.indexOf(valBegTag);
						weightEnd = defValString.indexOf(valEndTag);
						if ((weightBeg >= 0) && (weightEnd >= 0))
						{
							weights = new ArrayList();
							String weightString;
							// Each pass takes the text between one value tag and the next closing
							// tag, then searches again after that closing tag. For example,
							// "<value>0</value><value>1.5</value>" gives [0.0, 1.5]. The Double
							// constructor throws on text that is not a number.
							while ((weightBeg >= 0) && (weightEnd >= 0))
							{
								weightString = defValString.substring(weightBeg + valBegTag.length(), weightEnd);
								weights.add(new Double(weightString));
								
								weightBeg = defValString.indexOf(valBegTag, weightEnd);
								// When weightBeg is -1 this search starts from index 0, but the
								// loop still ends because weightBeg is negative.
								weightEnd = defValString.indexOf(valEndTag, weightBeg);
							}
						}
					}
				}
			}
		}
		
		// Dimension codes are parsed even when no score category count was found.
		parseDimensionCodes(allString);
	}

	private void parseDimensionCodes(String allString)
	{
		int keyBeg, weightBeg, weightEnd;
    	keyBeg = allString.indexOf("DIMENSION_CODES");
    	if (keyBeg >= 0)
    	{
    		String valBegTag = "<value>";
    		String valEndTag = "</value>";
    		String defValBegTag = "<defaultValue>";
			String defValEndTag = "</defaultValue>";
    		int defValBeg = allString.indexOf(defValBegTag, keyBeg);
    		int defValEnd = allString.indexOf(defValEndTag, defValBeg);
    		if ((defValBeg >= 0) && (defValEnd >= 0))
    		{
    			String defValString = allString.substring(defValBeg + defValBegTag.length(), defValEnd);
				weightBeg = defValString.indexOf(valBegTag);
				weightEnd = defValString.indexOf(valEndTag);
				if ((weightBeg >= 0) && (weightEnd >= 0))
				{
					// The list is created only when at least one value pair exists, so a block
					// with no values leaves it null.
					scoreDimensionCodes = new ArrayList();
					
					while ((weightBeg >= 0) && (weightEnd >= 0))
					{
    					String str = defValString.substring(weightBeg + valBegTag.length(), weightEnd);
						scoreDimensionCodes.add(new String(str));
						
						weightBeg = defValString.indexOf(valBegTag, weightEnd);
						weightEnd = defValString.indexOf(valEndTag, weightBeg);
					}
				}
			}
		}
	}

	public int getWeightCount()
	{
		return weightCount;
	}
	
	public ArrayList getWeights()
	{
		return weights;
	}
	
	public ArrayList getScoreDimensionCodes()
	{
		return scoreDimensionCodes;
	}
	
	public boolean equals(Object obj)
	{
		// Other types and null give false, and two null weights lists count as equal. The
		// dimension codes are not compared.
		if (this == obj)
			return true;
		if (!(obj instanceof XCRFastReader))
			return false;
		XCRFastReader cmp = (XCRFastReader) obj;
		// ArrayList.equals compares the weights element by element, in order.
		return ((cmp.weightCount == weightCount) && (weights == null ? cmp.weights == null : weights.equals(cmp.weights)));
	}
	
	public int hashCode()
	{
		// Uses the same fields as equals, so objects that are equal get equal hash codes.
		return 31 * weightCount + (weights == null ? 0 : weights.hashCode());
	}
	
	public String toString()
	{
		return "XCRFastReader-" + weightCount + ":" + weights;
	}
	
	/**
	 * Reads the file named by the first argument, or a built-in path when there is none, parses it
	 * and prints the result through toString.
	 */
	public static void main(String[] args)
	{
		FileInputStream in;
		try
		{
			in = new FileInputStream(args.length > 0 ? args[0] : "C:/skmjava/qti2scoring/test/testdata/TOEICSpeakingClaim12SR.xml");
			byte[] all = new byte[32000];
			in.read(all);
			XCRFastReader reader = new XCRFastReader(all);
			System.out.println(reader);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
