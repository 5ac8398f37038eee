/*
 * Builds an MST section's item list from the next delivery block of the test set's delivery
 * template, not from section tree rules. Each assembler unit in that block is resolved to its
 * cached ITB. It is marked operational when its role is a configured operational role and recorded
 * in the section result data. SectionLinear.buildCompList then turns the ITBs into items.
 */
package org.synorel.ibt.delivery.server.controller.algorithm;

import java.util.ArrayList;
import java.util.Set;

import org.synorel.ibt.delivery.server.common.componentdata.ItemTableData;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.common.paramdata.MSTDeliveryData;
import org.synorel.ibt.delivery.server.controller.candidate.DeliveryTemplateProcess;
import org.synorel.ibt.delivery.server.model.common.SectionResultData;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.mst.componentdata.AssemblerUnitData;

public class SectionMST extends SectionLinear {
	
	private static final long serialVersionUID = -6191898322574795779L;

	protected void buildCompList() {
		String testSetId = getSectionData().getTestSetCompId();
		DeliveryTemplateProcess dtProcess = getCandidateManager().getDeliveryTemplateProcess(testSetId);
    	
		// When the template has no further delivery block, nothing is built.
		if (dtProcess.moveToNextDeliveryBlock()) {	    		
    		try {
				MSTDeliveryData mstDeliveryData = dtProcess.getNextAssemblerUnit(getSectionData().getTestSetCompId());
    			ArrayList<ItemTableData> itbList = new ArrayList<ItemTableData>();
    			
    			SectionResultData sectionResultData = (SectionResultData) getSectionData().getResultData();
    			// Result data is created only when none is set; an existing record is reused, so
    			// earlier entries in it are kept.
    			if (sectionResultData == null) {
    				sectionResultData = new SectionResultData(getProcessData().getCandidateId(), 
    						getSectionData().getSessionCompId(), getSectionData().getTestCompId(), getSectionData().getCompId());
    				getSectionData().setResultData(sectionResultData);
    			}
    			
    			// Assembler units get delivery sequence numbers 1, 2, 3 and so on in list order.
    			int deliverySeq = 1;
    			for (AssemblerUnitData au : mstDeliveryData.getAUList()) { 
    				au.setDeliverySeq(deliverySeq ++);
    				ItemTableData itbData = ServerUtility.getCacheAccess().getItemTableData(getSectionData().getPkgId(), au.getAUId());
    				if (itbData == null)
    					
    					 throw new CandidateProcessException("buildCompList(): can't find ITB for AU = " + au.getAUId());
    				
    				Set<String> roleSet = ServerProperties.getMSTOperationalRole();
    				// A role outside the set leaves the ITB's operational flag unchanged rather
    				// than clearing it.
    				if (au.getRole() != null && roleSet.contains(au.getRole())) itbData.setOperational(true); 
					itbList.add(itbData);
					sectionResultData.addAssemblerUnitDeliveried(au.getDeliveryStep(), au);
    			}
    			
    			ItemTableData[] dataList = new ItemTableData[itbList.size()];
    			itbList.toArray(dataList);

    			buildCompList(dataList);
    		}
    		catch (Exception e) {
				throw new CandidateProcessException("buildCompList()", e);
			}    		
    	}    	
	}

}
