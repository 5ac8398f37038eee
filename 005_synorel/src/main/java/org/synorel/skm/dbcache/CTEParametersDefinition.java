package org.synorel.skm.dbcache;

//
// Any consumer which needs to access CTE parameter information should use this interface.
//
public interface CTEParametersDefinition {
	
	public boolean isComponentIdEqual(String componentID);
	
	public String getComponentId23();

	/**
	 * The index picks among theta ranges; getThetaHigh takes the same index.
	 */
	public int getThetaLow(int index);

	public int getThetaHigh(int index);
	
	public Boolean getOmitsAllowed();

	public Integer getMaxItemsDelivered();

	public Integer getMaxIteration(int index);

	public Double getTolerance(int index);

	public Integer getAtMax();

	public Double getFmMax();

	public Double getQuadMin();

	public Double getQuadMax();

	public Double getQuadIncrement();
	
	public int getThetaType();
}
