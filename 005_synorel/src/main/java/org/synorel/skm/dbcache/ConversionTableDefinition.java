/*
 * Declares only getters for a conversion table tied to a component id. These cover its mode and
 * input/output formats, indexed input and output values in both text and numeric form with their
 * entry counts, and separate text and number values for the low, high and exact-match-not-found
 * cases. The two constant groups reuse the numbers 1 and 2, so a mode value and a format value
 * cannot be told apart by number alone.
 */
package org.synorel.skm.dbcache;

//
// Any consumer which needs to access conversion table information should use this interface.
//
public interface ConversionTableDefinition {
	// conversion types
	public static final int CONVERSION_COL_TYPE_LINEAR = 1;	
	public static final int CONVERSION_COL_TYPE_LIST   = 2;	
	/**
	 * Both groups use -1 for undefined.
	 */
	public static final int CONVERSION_COL_TYPE_UNDEFINED = -1;
	
	// conversion i/o formats
	public static final int CONVERSION_FORMAT_TEXT   = 1;
	public static final int CONVERSION_FORMAT_NUMBER = 2;	
	public static final int CONVERSION_FORMAT_UNDEFINED = -1;

	public boolean isComponentIdEqual(String componentID);
	
	public String getComponentId23();
	
	public Integer getConversionMode();
	
	public Integer getConversionOutputFormat();
	
	public Integer getConversionInputFormat();
	
	public Boolean getInputSortA();
	
	public Integer getInputEntryCount();
	
	public String getStringInputValues(int index);
	
	public double getDoubleInputValues(int index);
	
	public Integer getOutputEntryCount();
	
	public String getStringOutputValues(int index);
	
	public double getDoubleOutputValues(int index);
	
	public String getOutputLowText();
	
	public String getOutputHighText();
	
	public String getExactMatchNotFoundText();
	
	public Double getOutputLowNumber();
	
	public Double getOutputHighNumber();
	
	public Double getExactMatchNotFoundNumber();
	
	public Double getOutputMinValue();
	
	public Double getOutputMaxValue();
	
	public Integer getOutputEntryWidth();

}
