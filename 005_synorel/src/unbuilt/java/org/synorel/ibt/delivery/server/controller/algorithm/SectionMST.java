/*
 * Builds an MST section's items from the next delivery block of the candidate's delivery template.
 * Each assembler unit in the block is mapped to its cached item table and marked operational when
 * its role is one of the configured MST operational roles. It is also recorded in the section's
 * result data by delivery step. The tables then go through SectionLinear's item-table path.
 * Nothing is built when the template has no further block.
 */
package org.synorel.ibt.delivery.server.controller.algorithm;

import java.util.ArrayList;
import java.util.List;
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
        DeliveryTemplateProcess process =
                getCandidateManager().getDeliveryTemplateProcess();
        if (process.moveToNextDeliveryBlock()) {

            try {
                MSTDeliveryData deliveryData =
                        process.getNextAssemblerUnit();

                ArrayList auList = new ArrayList();
                
                SectionResultData sectionResultData =
                        (SectionResultData) getSectionData().getResultData();
                // Result data is created once and attached to the section, so later blocks add to
                // the same record.
                if (sectionResultData == null) {
                    sectionResultData =
                            new SectionResultData(getProcessData()
                                    .getCandidateId(),
                                    getSectionData().getSessionCompId(), 
                                    getSectionData().getTestCompId(),
                                    getSectionData().getCompId());
                    getSectionData().setResultData(sectionResultData);
                }

                List<AssemblerUnitData> delAuList = deliveryData.getAUList();
                int counter = 1;
                for (AssemblerUnitData assemblerUnitData : delAuList) {
                    // Delivery sequence is 1-based, in block order.
                    assemblerUnitData.setDeliverySeq(counter++);
                    
                    ItemTableData itemTableData =
                            ServerUtility.getCacheAccess().getItemTableData(
                                    getSectionData().getPkgId(),
                                    assemblerUnitData.getAUId());
                    
                    if (itemTableData == null) {
                        throw new CandidateProcessException(
                                "buildCompList(): can't find ITB for AU = " + 
                                assemblerUnitData.getAUId());
                    }
                    //set operational data to distinguish items between pre and ops
                    Set aerRoles = ServerProperties.getMSTOperationalRole();
                    // Only ever sets the flag to true: a null or non-matching role leaves the
                    // table's current flag, and buildCompList then types its items by attributes.
                    if(assemblerUnitData.getRole() != null 
                    		&& aerRoles.contains(assemblerUnitData.getRole())) {
                        itemTableData.setOperational(true);
                    }

                    auList.add(itemTableData);

                    sectionResultData.addAssemblerUnitDeliveried(
                            assemblerUnitData.getDeliveryStep(),
                            assemblerUnitData);
                }

                ItemTableData[] trees = new ItemTableData[auList.size()];
                auList.toArray(trees);

                buildCompList(trees);
            } catch (Exception e) {
                throw new CandidateProcessException("buildCompList()", e);
            }
        }
    }
}
