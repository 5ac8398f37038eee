/*
 * Serializable holder that pairs a list of AssemblerUnitData with a DeliveryStep.AdministerParam.
 * Both values are set once in the constructor and read back through getters.
 */
package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;
import java.util.List;

import org.synorel.mst.cache.DeliveryStep;
import org.synorel.mst.componentdata.AssemblerUnitData;

public class MSTDeliveryData implements Serializable {
	private static final long serialVersionUID = -447301974226596038L;
	
	private List<AssemblerUnitData> auList;
	private DeliveryStep.AdministerParam administerParam;
	
	/**
	 * Stores the list reference as passed, so later changes to that list show through getAUList.
	 */
	public MSTDeliveryData(List<AssemblerUnitData> auList, DeliveryStep.AdministerParam administerParam){
		this.auList = auList;
		this.administerParam = administerParam;
	}
	
	public List<AssemblerUnitData> getAUList(){
		return this.auList;
	}
	
	public DeliveryStep.AdministerParam getAdministerParam(){
		return this.administerParam;
	}
}
