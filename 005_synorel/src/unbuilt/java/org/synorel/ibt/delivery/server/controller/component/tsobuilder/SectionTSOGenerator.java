/*
 * Walks a section's cached component tree once per test state wrapper, recording on each wrapper
 * the component ids, attributes and item tables reached along its branch. The constructor fetches
 * the tree from the candidate manager's cache. processGenerateTSO seeds each wrapper found for the
 * section's path and then recurses through processComponent. Component types 104 and 106 fan out:
 * the handling wrapper is cloned once for each child after the first, and the clones go into the
 * shared cloneWrappers map. Types 107 and 112 end a branch by attaching an item table.
 */
package org.synorel.ibt.delivery.server.controller.component.tsobuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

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
	private static final Logger			logger	= LoggerFactory.getLogger(SectionTSOGenerator.class);

	private static final long	serialVersionUID = 760707159890867859L;
	private SectionCache tree;
	private SectionBuilder comp;
	private SectionData sectionData;
	private CandidateManagerProcessIF candidateManager;

	public SectionTSOGenerator(CandidateManagerProcessIF candidateManager, SectionBuilder comp)
	{
		super();
		this.comp = comp;
		sectionData = (SectionData)comp.getCompData();
		this.candidateManager = candidateManager;

		// The tree key joins the test component id and the section id with a colon, so ids T and S
		// give "T:S".
		tree = candidateManager.getCacheAccess().getSectionCache(sectionData.getPkgId(), sectionData.getTestSetCompId(), sectionData.getTestCompId()+":"+sectionData.getCompId());
	}

	public void processGenerateTSO(HashMap<Integer,TestStateWrapper> cloneWrappers)
	{
		SectionTreeData root = new SectionTreeData();
		root.setCompData(sectionData);

		TestStateWrapper[] wrapperList = comp.getTestStateWrapper(cloneWrappers, comp.getCompIdPath(false));

		for (TestStateWrapper wrapper : wrapperList)
		{
			// The section's own id and attribute are recorded before recursion, so each wrapper's
			// record begins with the section.
			wrapper.addCompId(sectionData.getCompId());
			wrapper.addAttribute(sectionData.getCompId(), sectionData.getAttribute());
			processComponent(cloneWrappers, root, wrapper);
		}

	}

	private void processComponent(HashMap<Integer,TestStateWrapper> cloneWrappers, SectionTreeData root, TestStateWrapper handlingWrapper)
	{
		logger.debug("SectionTSOGenerator.processComponentSelection(): {}", root.getCompData().getCompId());

		CompDataBase data;
		switch(ServerUtility.getCompType(root.getCompData().getCompId()))
		{
			case 103:
			case 105:
			case 109:
				{
					SectionTreeData[] children = tree.getChildren(root, handlingWrapper.getInxclusion());
	
					// This list grows as the loop runs: clones registered for one child are
					// appended afterwards, so later siblings are recorded in and processed for
					// those clones too. If child A has clones 7 and 8 in the map, sibling B is
					// processed for three wrappers.
					ArrayList<TestStateWrapper> wrapperList = new ArrayList();
					wrapperList.add(handlingWrapper);
					for (SectionTreeData child : children)
					{
						data = child.getCompData();
						logger.debug("Child component = {}", data.getCompId());
						for (TestStateWrapper listWrapper : wrapperList)
						{
							listWrapper.addCompId(data.getCompId());
							listWrapper.addAttribute(data.getCompId(), data.getAttribute());
						}
						
						for(TestStateWrapper testStateWrapper:wrapperList)
						{
							processComponent(cloneWrappers, child, testStateWrapper);
						}
						// Clone ids with no entry in cloneWrappers are skipped.
						int[] cloneComponent = handlingWrapper.getCloneList(data.getCompId());
						if(cloneComponent!=null)
						{
							for(int cloneId:cloneComponent)
							{
								TestStateWrapper wrapper = cloneWrappers.get(cloneId);
								if(wrapper!=null)
								{
									wrapperList.add(wrapper);								
								}
							}
						}
					}
				}

				break;
			case 104:
			case 106:
				{
					SectionTreeData[] children = tree.getChildren(root, handlingWrapper.getInxclusion());

					// each child gets its own wrapper (the first reuses the handling one)
					cloneWrappersForChildren(root, cloneWrappers, children, handlingWrapper);
					for (SectionTreeData child : children)
					{
						logger.debug("Child component = {}", child.getCompData().getCompId());
						// Wrappers for each child are looked up again by the child's full path
						// rather than taken from the clones made above.
						TestStateWrapper[] childWrappers = comp.getTestStateWrapper(cloneWrappers, getCompIdPath(child));
						for (TestStateWrapper testStateWrapper : childWrappers)
						{
							processComponent(cloneWrappers, child, testStateWrapper);
						}
					}
				}
				break;
			case 107:
			case 112:
				// Only these two types are cast to ItemTableData, and this branch recurses no
				// further.
				ItemTableData child = (ItemTableData)root.getCompData();

				handlingWrapper.addCompId(child.getCompId());
				handlingWrapper.addAttribute(child.getCompId(), child.getAttribute());

				handlingWrapper.setCompositeWeight(child.getWeight());

				handlingWrapper.addItemTable(sectionData.getCompId(), child);

				// update inclusion/exclusion
				if (handlingWrapper.getInxclusion() != null)
				{
					// The section id and the table's attribute are removed as an inclusion and
					// then added as a rule; both steps are skipped when no inclusion object is
					// set.
					handlingWrapper.getInxclusion().removeInclusion(sectionData.getCompId(), child.getAttribute());
					handlingWrapper.getInxclusion().addRule(sectionData.getCompId(), child.getAttribute());
				}
				break;
			default:
				break;
		}
	}
	
	private void cloneWrappersForChildren(SectionTreeData root, HashMap<Integer,TestStateWrapper> cloneWrappers, SectionTreeData[] children, TestStateWrapper handlingWrapper)
	{
		// One wrapper is needed for each child. Three children give two clones, each with a fresh
		// id from the process data. With no children nothing is cloned, but addCloneList still
		// runs with an empty id list.
		TestStateWrapper[] wrappers = new TestStateWrapper[children.length];
		if (wrappers.length > 0)
		{
			wrappers[0] = handlingWrapper;
		}
		ArrayList<Integer> cloneIds=new ArrayList<Integer>();
		for (int i = 1; i < wrappers.length; i++)
		{
			try {
				wrappers[i] = handlingWrapper.clone(candidateManager.getProcessData().getNextTestStateWrapperId());
			} catch (CloneNotSupportedException e) {
				logger.error("TestStateWrapper clone error");
				// The method declares no throws clause, so this exception must be unchecked and
				// aborts the whole generation.
				throw new CandidateProcessException("SectionTSOGenerator.createTSO(): " + e);
			}

			cloneWrappers.put(wrappers[i].getObjectId(), wrappers[i]);
			cloneIds.add(wrappers[i].getObjectId());
		}
		handlingWrapper.addCloneList(cloneWrappers, getCompIdPath(root), cloneIds);
		for (int i = 0; i < wrappers.length; i++)
		{
			// update traversal
			wrappers[i].setInxclusion(candidateManager.getInxclusion());
			CompDataBase child = children[i].getCompData();
			wrappers[i].addAttribute(child.getCompId(), child.getAttribute());
			wrappers[i].addCompId(child.getCompId());
		}
	}

	/**
	 * For child C under B under A, the result is comp's path followed by C, B, A.
	 */
	private ArrayList<String> getCompIdPath(SectionTreeData child)
	{
		// leaf to root
		ArrayList<String> tePath = comp.getCompIdPath(true);
		SectionTreeData treeParent;
		tePath.add(child.getCompData().getCompId());

		// The loop stops when getParent returns null, which happens above the tree's root.
		for (treeParent = tree.getParent(child); treeParent != null; treeParent = tree.getParent(treeParent))
		{
			tePath.add(treeParent.getCompData().getCompId());
		}
		return tePath;
	}	
}
