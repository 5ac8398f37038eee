package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * <code> AxisF</code> interface is used by classes that are axises.
 * @see         org.synorel.iset.isetbuilder.xmlbuilder.ChoiceF, org.synorel.iset.isetbuilder.xmlbuilder.TextF, org.synorel.iset.isetbuilder.xmlbuilder.ChoiceF
 */
public interface AxisF extends LineF {

	/**
	 * If the method returns true, the axis has a start arrow
	 */
	public boolean hasStartArrow();

	/**
	 * If the method returns true, the axis has a end arrow
	 */
	public boolean hasEndArrow();

	/**
	 * Returns the number of units in the axis
	 */
	public int getNumberofUnits();

	/**
	 * Gets the space between units in the axis
	 */
	public int getUnitSpacing();

	/**
	 * Gets the label orientation
	 */
	public int getLabelOrientation();
	
}
