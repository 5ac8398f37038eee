/*
 * Base handling for delivery components that contain children, navigating the test tree by index.
 * Each node's NodeCompDataBase keeps an index-to-child map. setInstCompMap fills this map and
 * repeats the registration in every ancestor. A TestStateGoto looks up its index in this map. A
 * nested node is loaded and gets the same instruction, a loadable leaf is loaded and gets a
 * SetCompCurrent, and a missing entry records the termination code. Section nodes act as the
 * current section until they complete.
 */
package org.synorel.ibt.delivery.server.controller.component.testdelivery;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.NodeCompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.PackageData;
import org.synorel.ibt.delivery.server.common.componentdata.ResultIF;
import org.synorel.ibt.delivery.server.common.componentdata.SectionData;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.common.instruction.EventActionIF;
import org.synorel.ibt.delivery.server.common.instruction.SetCompCurrent;
import org.synorel.ibt.delivery.server.common.instruction.TestStateGoto;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;
import org.synorel.ibt.delivery.server.controller.component.tsobuilder.NodeCompBuilderIF;
import org.synorel.ibt.delivery.server.model.common.ResultDataBase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class NodeCompDeliveryBase extends CompDeliveryBase implements NodeCompDeliveryIF {

	private static final long serialVersionUID = 7636876698031114664L;

	private static final Logger log = LoggerFactory.getLogger(NodeCompDeliveryBase.class);
	
	@Override
	public void compInitialization(CompIF node, CandidateManagerProcessIF manager, CompDataBase compData) {
		super.compInitialization(node, manager, compData);
		
		// Only SectionData nodes set the current section, and compCompleted clears it again.
		if (getCompData() instanceof SectionData) {
			getProcessData().setCurrSectionData((SectionData)getCompData());
		}
	}
	
	@Override
	public void setInstCompMap(int index, CompDataBase compData) {
		if (getCompData() instanceof NodeCompDataBase) {
			((NodeCompDataBase)getCompData()).getInstCompMap().put(new Integer(index), compData);
			// Propagation stops at the root, whose parent is null.
			if (super.getParentComp() != null) {
				((NodeCompBuilderIF)getParentComp()).setInstCompMap(index, getCompData());
			}
		}
	}

	@Override	
	public void processEvent(DataBundleIF dataBundle) {
		ServerInstruction inst = dataBundle.getProcessInstruction();
		int index;
		NodeCompDataBase parentData;
		CompDataBase compData;
		switch (inst.getType()) {
			case 5003:
				TestStateGoto tsg = (TestStateGoto)inst;
				index = tsg.getIndex();
				log.debug("Test state: compIndex = {}", index);
				
				parentData = (NodeCompDataBase)getCompData();
				compData = (CompDataBase)parentData.getInstCompMap().get(new Integer(index));
				// Index 0 takes this path even when the map holds an entry for it.
				if ((index == 0) || (compData == null)) {
					log.debug("{}", parentData.getInstMapPrint());
					// Reached only for index 0, because compData is not null here. A PackageData
					// found at index 0 aborts with CandidateProcessException.
					if ((compData != null) && (compData instanceof PackageData)) {
						log.info("{}: can't find component with index = {}", 
							getCandidateManager().getProcessData().getCandidateId(), index);
						throw new CandidateProcessException(getCompName()+".processEvent(): can't find component with index = " + index);
					}
					if (parentData instanceof ResultIF) {
						ResultDataBase data = ((ResultIF)parentData).getResultData();
						if ((data != null) && (tsg.getTermCode() != null)) {
							data.setTerminationCode(tsg.getTermCode());					
						}
					}
					
					// A positive index that is missing from the map completes this node. Index 0
					// only records the termination code.
					if (index > 0) {
						compCompleted(dataBundle);	
					}
					break;
				}
				
				log.debug("The component is found - {}", compData.getClass().getName());
				if (compData instanceof NodeCompDataBase) {
					// A nested node is loaded as the child and receives the unchanged
					// TestStateGoto, so it repeats this lookup in its own map. An event log entry
					// "1" is written first when XML result writing is on.
					loadChildComponent(compData);
					if (getCandidateManager().isWriteResultToXML()) {
						getCandidateManager().getEventLog().addEventLog(compData, tsg.getTimestamp(), "1", null);
					}
					((CompDeliveryIF)getChildComp()).processEvent(dataBundle);
				}
				else {
					if (compData.isLoadable()) {
						loadChildComponent(compData);
						// The SetCompCurrent replaces the TestStateGoto in the shared bundle
						// before the leaf child sees it.
						dataBundle.setProcessInstruction(new SetCompCurrent());
						((CompDeliveryIF)getChildComp()).processEvent(dataBundle);
					}
					else {
						// A non-loadable leaf is not loaded, and this node becomes the current
						// delivery component instead.
						getCandidateManager().setCurrentDeliveryComponent(this);	
					}
				}
				break;

			case 5013:
				// do nothing
				break;

			default:
				super.processEvent(dataBundle);
				break;
		}
	}

	@Override
	public void compCompleted(DataBundleIF dataBundle){
		if (getCompData() instanceof SectionData) {
			getProcessData().setCurrSectionData(null);
		}
		
		// Package data is never logged here. The "2" entry uses "Time Expired" for type 5001, the
		// instruction's event action when it implements EventActionIF, and null otherwise. This
		// runs before super.compCompleted.
		if (getCandidateManager().isWriteResultToXML()) {
			ServerInstruction inst = (ServerInstruction) dataBundle.getProcessInstruction();
			if (!(getCompData() instanceof PackageData)) {
				if(inst.getType() == 5001) {
					getCandidateManager().getEventLog().addEventLog(getCompData(), inst.getTimestamp(), "2", "Time Expired");
				}
				else if (inst instanceof EventActionIF) {
					getCandidateManager().getEventLog().addEventLog(getCompData(), inst.getTimestamp(), "2", ((EventActionIF)inst).getEventAction());
				}
				else {
					getCandidateManager().getEventLog().addEventLog(getCompData(), inst.getTimestamp(), "2", null);
				}
			}
		}
		
		super.compCompleted(dataBundle);
	}

}
