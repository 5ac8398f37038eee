/*
 * Holds a placeholder type code for a text model and reports a fixed placeholder length of 8.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * Placeholder model
 *
 */

public class PlaceholderModel extends TextModel {
	
	private int placeholderType;
	
	public PlaceholderModel(int placeholderType)
	{
		this.placeholderType = placeholderType;
	}

	
	public int getPlaceholderLength(){
		return 8; 
	}
	
	/**
	 * Returns the placeholder type; unknown types fall back to 15010
	 */
	public int getPlaceholderType()
	{
		// The switch also rewrites the stored field, so after one call an unrecognised code such
		// as 17001 is replaced by 15010 for good.
		switch(this.placeholderType){
		
		case 15008:
			placeholderType = 15008;
			break;
		case 15009:
			placeholderType = 15009;
			break;
		case 15011:
		    placeholderType = 15011;
		    break;
		case 15012:
		    placeholderType = 15012;
		    break;
		case 15013:
			placeholderType = 15013;
			break;	
		default:
			placeholderType = 15010;
			break;
		
		}
		
		return placeholderType;
		
	}
}
