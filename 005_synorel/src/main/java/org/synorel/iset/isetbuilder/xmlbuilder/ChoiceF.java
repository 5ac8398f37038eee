/*
 * Declares the selection-state and numeric-identifier queries for a choice.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

public interface ChoiceF
{
	public boolean isPreselected();
	public boolean isSelectable();
	public int getNumericIdentifier();
}
