/*
 * Walks the cached component tree under one section and records each reached component's id and
 * attribute on test-state wrappers, which are kept in a shared map keyed by object id.
 * processGenerateTSO starts from the section's own wrappers and recurses through
 * processComponentSelection, choosing by component type code. Codes 103, 105 and 109 apply their
 * children in order to one wrapper and to any clones made for a child. Codes 104 and 106 fork:
 * createTSO gives each child its own wrapper, cloning the current one and adding the clones to the
 * map. Codes 107 and 112 are leaves that attach an item table and adjust the wrapper's inclusion
 * rules.
 */
package org.synorel.ibt.delivery.server.controller.component.tsobuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.ItemTableData;
import org.synorel.ibt.delivery.server.common.componentdata.SectionData;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.common.paramdata.SectionTreeData;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.TestStateWrapper;
import org.synorel.ibt.delivery.server.model.cache.SectionCache;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SectionTSOGenerator implements Serializable
{
	private final static Logger Log = LoggerFactory.getLogger(SectionTSOGenerator.class);
	private static final long serialVersionUID = 760707159890867859L;

	/**
	 * Section tree loaded from the cache using the package id, the test set id and the key
	 * "testCompId:compId".
	 */
	private SectionCache sectionTree;
	private SectionBuilder sectionComp;
	private SectionData sectionData;
	private CandidateManagerProcessIF candidateManager;
	
	public SectionTSOGenerator(CandidateManagerProcessIF candidateManager, SectionBuilder sectionComp)
	{
		this.sectionComp = sectionComp;
		this.sectionData = (SectionData)sectionComp.getCompData();
		this.candidateManager = candidateManager;
		sectionTree = candidateManager.getCacheAccess().getSectionCache(sectionData.getPkgId(), 
				sectionData.getTestSetCompId(), sectionData.getTestCompId() + ":" + sectionData.getCompId());
	}

	public void processGenerateTSO(HashMap<Integer, TestStateWrapper> tsoList)
	{
		SectionTreeData selectedData = new SectionTreeData();
		
		selectedData.setCompData(sectionData);
		// Wrappers are found by the section's path without itself, and the section id is added to
		// each of them before descent.
		TestStateWrapper[] tsoProcessList = sectionComp.getTestStateWrapper(tsoList, sectionComp.getCompIdPath(false));

		for(TestStateWrapper tsoProcess:tsoProcessList)
		{
			tsoProcess.addCompId(sectionData.getCompId());
			tsoProcess.addAttribute(sectionData.getCompId(), sectionData.getAttribute());
			processComponentSelection(tsoList, selectedData, tsoProcess);
		}
	}
	
	
	private void processComponentSelection(HashMap<Integer, TestStateWrapper> tsoList, 
			SectionTreeData selectedData, TestStateWrapper tsoWrapper)
	{
		Log.debug("SectionTSOGenerator.processComponentSelection(): {}", selectedData.getCompData().getCompId());
		switch(ServerUtility.getCompType(selectedData.getCompData().getCompId()))
		{
		case 103:
		case 105:
		case 109:
		{
			// Children are filtered by the wrapper's inclusion data, so different wrappers can see
			// different children.
			SectionTreeData[] childList = sectionTree.getChildren(selectedData, tsoWrapper.getInxclusion());
			
			ArrayList<TestStateWrapper> processTSOWrapperList = new ArrayList<TestStateWrapper>(); 
			// The list starts with the current wrapper and grows with the clones made while
			// descending into a child.
			processTSOWrapperList.add(tsoWrapper);
			for(SectionTreeData childData:childList)
			{
				CompDataBase compData = childData.getCompData();
				Log.debug("Child component = {}", compData.getCompId());
				
				// Each child is added to every wrapper collected so far; for children A and B, if
				// A forks into three wrappers, B is then added to all three.
				for(TestStateWrapper processTSOWrapper:processTSOWrapperList)
				{
					processTSOWrapper.addCompId(compData.getCompId());
					processTSOWrapper.addAttribute(compData.getCompId(), compData.getAttribute());
				}
				
				for(TestStateWrapper processTSOWrapper:processTSOWrapperList)
					processComponentSelection(tsoList, childData, processTSOWrapper);

				// Clones recorded for this child join the list so the following siblings also
				// reach the forked wrappers.
				List<Integer> cloneList = tsoWrapper.getCloneList(compData.getCompId());
				if(cloneList.size() > 0)
				{
					for(int objectId:cloneList)
					{
						TestStateWrapper clonedTSOWrapper = tsoList.get(objectId);
						if(clonedTSOWrapper != null)
							processTSOWrapperList.add(clonedTSOWrapper);
					}
				}
			}
			break;
		}
		case 104:
		case 106:
			SectionTreeData[] childList = sectionTree.getChildren(selectedData, tsoWrapper.getInxclusion());
			// The forking step runs before the recursion so that each child's wrapper already
			// exists and is in the map when its path is looked up.
			createTSO(selectedData, tsoList, childList, tsoWrapper);
			
			for(SectionTreeData childData:childList)
			{
				Log.debug("Child component = {}", childData.getCompData().getCompId());
				// Wrappers are found by the child's full path, which is what createTSO recorded
				// for the clones.
				TestStateWrapper[] tsoWrapperList = sectionComp.getTestStateWrapper(tsoList, getCompIdPath(childData));
				for(TestStateWrapper tso:tsoWrapperList)
					processComponentSelection(tsoList, childData, tso);
			}
			break;
			
		case 107:
		case 112:
			ItemTableData data = (ItemTableData) selectedData.getCompData();
			tsoWrapper.addCompId(data.getCompId());
			tsoWrapper.addAttribute(data.getCompId(), data.getAttribute());
			tsoWrapper.setCompositeWeight(data.getWeight());
			tsoWrapper.addItemTable(sectionData.getCompId(), data);

			// With no inclusion data on the wrapper the item table is attached without any rule
			// change.
			if(tsoWrapper.getInxclusion() != null)
			{
				tsoWrapper.getInxclusion().removeInclusion(sectionData.getCompId(), data.getAttribute());
				tsoWrapper.getInxclusion().addRule(sectionData.getCompId(), data.getAttribute());
			}
			break;
		default:
			break;
		}
	}
	
	private void createTSO(SectionTreeData selectedData, HashMap<Integer, TestStateWrapper> tsoList,
			SectionTreeData[] childList, TestStateWrapper tsoWrapper)
	{
		// With three children the current wrapper serves child 0 and two clones serve children 1
		// and 2; with no children nothing is cloned and an empty clone list is recorded.
		TestStateWrapper[] tsoWrapperList = new TestStateWrapper[childList.length];
		if(tsoWrapperList.length > 0)
			tsoWrapperList[0] = tsoWrapper;
		ArrayList<Integer> cloneList = new ArrayList<Integer>();
		for(int i=1;i<tsoWrapperList.length;i++)
		{
			try
			{
				// Clones are taken before any child attributes are added below, so each clone
				// carries only the child it is later assigned.
				tsoWrapperList[i] = tsoWrapper.clone(candidateManager.getProcessData().getNextTestStateWrapperId());
			} catch (CloneNotSupportedException e)
			{
				Log.error("TestStateWrapper clone error");
				// A failed clone ends generation with a CandidateProcessException instead of
				// leaving the map incomplete.
				throw new CandidateProcessException("SectionTSOGenerator.createTSO(): " + e);
			}

			tsoList.put(tsoWrapperList[i].getObjectId(), tsoWrapperList[i]);
			cloneList.add(tsoWrapperList[i].getObjectId());
		}
		
		// Clone ids are stored against the selected node's path so a parent of code 103, 105 or
		// 109 can collect them later.
		tsoWrapper.addCloneList(tsoList, getCompIdPath(selectedData), cloneList);
		
		for(int i=0;i<tsoWrapperList.length;i++)
		{
			// Every wrapper, including the original, gets the inclusion data from the candidate
			// manager before its child's attribute is added.
			tsoWrapperList[i].setInxclusion(candidateManager.getInxclusion());
			
			CompDataBase data = childList[i].getCompData();
			tsoWrapperList[i].addAttribute(data.getCompId(), data.getAttribute());
			tsoWrapperList[i].addCompId(data.getCompId());
		}
	}

	private ArrayList<String> getCompIdPath(SectionTreeData selectedData)
	{
		// The result begins with the section's own path including itself, then the selected id,
		// then each ancestor up to the root; a node C under P gives the section path followed by C
		// and then P.
		ArrayList<String> compIdList = sectionComp.getCompIdPath(true);
		compIdList.add(selectedData.getCompData().getCompId());
		SectionTreeData parent =sectionTree.getParent(selectedData);
		while(parent != null)
		{
			compIdList.add(parent.getCompData().getCompId());
			parent =sectionTree.getParent(parent);
		}

		return compIdList;
	}
}
