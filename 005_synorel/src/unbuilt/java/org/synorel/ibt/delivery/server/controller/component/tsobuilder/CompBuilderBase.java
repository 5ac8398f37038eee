package org.synorel.ibt.delivery.server.controller.component.tsobuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.componentdata.DependencyData;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.CancelTimer;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayClepPolicyScreens;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.MoveToNextItemWait;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ServerCallback;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.StartTimer;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.AcceptCLEPPolicy;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstructionBase;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetAOGroupInCurrentItem;
import org.synorel.ibt.delivery.common.state.ClientTimerData;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.GisData;
import org.synorel.ibt.delivery.server.common.componentdata.LeafCompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.NodeCompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.SectionData;
import org.synorel.ibt.delivery.server.common.componentdata.SessionData;
import org.synorel.ibt.delivery.server.common.componentdata.TestData;
import org.synorel.ibt.delivery.server.common.componentdata.TestSetData;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.common.paramdata.ProgramSpecificScreenData;
import org.synorel.ibt.delivery.server.common.paramdata.TestStateExtension;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.TestStateWrapper;
import org.synorel.ibt.delivery.server.controller.component.CompBase;
import org.synorel.ibt.delivery.server.controller.component.CompIF;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.clep.ClepExtraRegData;
import org.synorel.ibt.utilities.common.paramdata.CacheCompData;
import org.synorel.ibt.utilities.common.paramdata.ItemParameters;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class CompBuilderBase.
 */
public abstract class CompBuilderBase extends CompBase implements CompBuilderIF
{
	
	/** Serial version id *.  */
	private static final long	serialVersionUID	= -4886296369696218106L;
	
	/** Logger for this class. */
	private static final Logger			logger				= LoggerFactory
																	.getLogger(CompBuilderBase.class);
	
	
	/** The current child comp builder. */
	private CompBuilderIF				currentChildComp;

	private boolean isProgramSpecificScreen;

	@Override
	public void compInitialization(CompIF parentComp, CandidateManagerProcessIF candidateManager, CompDataBase compData)
	{
		super.compInitialization(parentComp, candidateManager, compData);
		currentChildComp = null;
	}

	@Override
	public boolean buildTestState(TestStateExtension extension, HashMap<String, ArrayList<CacheCompData>> cacheMap, HashMap<String, ItemParameters> memoryMap)
	{
		CompDataBase currentComp = null;
		ServerInstructionBase instruction;
		if ((this instanceof ComponentTestStateIF) && !getCompData().isTestStateBuilt())
			((ComponentTestStateIF) this).buildCompTestState(extension, cacheMap);
		if (getCompData() instanceof NodeCompDataBase)
		{
			NodeCompDataBase nodeCompData = (NodeCompDataBase) getCompData();
			instruction = createAlgorithmInstruction(nodeCompData);
			boolean notSelected = true;
			currentComp = nodeCompData.getAlgorithm().getCurrentComp();
			String deliveryTemplateID = getCandidateManager().getTestAppointmentData().getDeliveryTemplateId();

			// The selection step runs only when no child is current yet or the current child is a
			// section; otherwise the loop below resumes the child that is already selected, and
			// notSelected stays true so that child's builder is reused instead of reloaded.
			if ((currentComp == null) || (currentComp instanceof SectionData))
			{
				//Deliver TSO with Base-Form template ID (if not null and if selection is not already made) 
				if ((nodeCompData instanceof TestSetData) && (null != deliveryTemplateID) &&
					//It is an ADA candidate or this is the PreBuilt request
					(getCandidateManager().getADAProcess().isADACandidate() || 
						getCandidateManager().getProcessData().getPackageAdminData().getPreBuiltObjectMode().equals("INFO")))
				{
					// For a test set with a delivery template ID, the algorithm's list is narrowed
					// to the single test whose base form template matches, so getNextComp can
					// return only that test.
					CompDataBase[] children = ((TestSetData) nodeCompData).getCompList();
					for (CompDataBase child : children)
					{
						if ((child instanceof TestData) && (((TestData)child).getBaseFormTemplate().equals(deliveryTemplateID)))
						{
							CompDataBase[] lastLevelComps = { child };
							nodeCompData.getAlgorithm().setCompList(lastLevelComps);
							currentComp = nodeCompData.getAlgorithm().getNextComp(instruction);
							logger.info("TSS Component: successfully selected TST with base form template = {}", deliveryTemplateID);
							break;
						}
					}
					
					// When no test matches, the template ID is cleared on the appointment, so the
					// loop below stops cutting the walk short after one test and later builds
					// select normally.
					if (currentComp == null) //No test with the base form template ID was found, proceed with the regular algorithm
					{
						currentComp = nodeCompData.getAlgorithm().getNextComp(instruction);
						getCandidateManager().getTestAppointmentData().setDeliveryTemplateId(null);
						logger.info("TSS Component: unable to find TST with base form template = {}", deliveryTemplateID);
					}
				}
				else
					currentComp = nodeCompData.getAlgorithm().getNextComp(instruction);
				notSelected = false;
			}

			// Children already marked as subcomponent-built are skipped, so calling this again
			// after an earlier call returned false resumes where it stopped instead of rebuilding
			// finished children.
			while ((currentComp != null) && !currentComp.isTestStateSubcompBuilt())
			{
				// The policy screens are queued at most once per builder, before the first GIS
				// child of a session, except when that GIS carries the ADAGIS attribute and the
				// candidate is an ADA candidate.
				if (!isProgramSpecificScreen && (nodeCompData instanceof SessionData) && currentComp instanceof GisData)
				{
					if ( !(((GisData)currentComp).isContainAttribute("ADAGIS") && getCandidateManager().getADAProcess().isADACandidate()))
					{
						showClepPolicyScreens(extension);
						isProgramSpecificScreen = true;
					}
				}

				// notSelected is true only on the first pass for a child selected before this
				// call; that child keeps the existing currentChildComp, and each later child gets
				// a newly loaded builder.
				if (!notSelected)
				{
					if (currentComp instanceof LeafCompDataBase)
					{
						// Leaf children take the next global component index and are recorded here
						// and in the parent's map, so the index resolves to this node at each
						// level.
						int index = getProcessData().getNextCompIndex();
						currentComp.setCompIndex(index);
						nodeCompData.getInstCompMap().put(index, currentComp);
						if (getParentComp() != null)
							((NodeCompBuilderIF) getParentComp()).setInstCompMap(index, nodeCompData);
					}

					currentChildComp = (CompBuilderBase) ServerUtility.loadClass(ServerUtility.getCompClassName(currentComp, "BUILDER"));
					currentChildComp.compInitialization(this, getCandidateManager(), currentComp);
				}
				else
					notSelected = false;

				// A child that cannot finish yet returns false; this node then returns false
				// without marking the child built, so the same child is retried on the next call.
				if (!currentChildComp.buildTestState(extension, cacheMap, memoryMap))
                    return false;

				currentComp.setTestStateSubcompBuilt(true);

				//Do not proceed to the next component. Consider only the selected base template
				if ((nodeCompData instanceof TestSetData) && (null != getCandidateManager().getTestAppointmentData().getDeliveryTemplateId()) &&
					(getCandidateManager().getADAProcess().isADACandidate() || 
						getCandidateManager().getProcessData().getPackageAdminData().getPreBuiltObjectMode().equals("INFO")))
					currentComp = null;
				else
					currentComp = nodeCompData.getAlgorithm().getNextComp(instruction);
			}
		}
		// Reached only when every child is built, or at once for a leaf, so completion is reported
		// exactly once per successful build.
		compCompleted();
		currentChildComp = null;
		return true;
	}

	/**
	 * Queues the policy display and then a server callback that accepts the policy, only for
	 * programs listed in the screen program property set; other programs get nothing.
	 */
	private void showClepPolicyScreens(TestStateExtension extension)
	{
		Set<String> programs = ServerProperties.getScreenProgramCode();
		String program = getProcessData().getPackageAdminData().getProgramSystemCode();

		if (programs.contains(program))
		{
			ProgramSpecificScreenData data = (ProgramSpecificScreenData)getCandidateManager().getCacheAccess().getScreenData(program);
			// The policy display takes its own component index from the shared counter, ahead of
			// the child that follows it.
			int id = getProcessData().getNextCompIndex();
			ClepExtraRegData extraData = (ClepExtraRegData)getCandidateManager().getRegistrationProcess().getExtraRegistrationData();
			DisplayClepPolicyScreens instruction = new DisplayClepPolicyScreens(data.getScreens(),
					getCandidateManager().getADAProcess().isADACandidate(), extraData.getMilitaryInfo() != null,  id);
			extension.addInstruction(instruction, false);
			extension.addInstruction(new ServerCallback(new AcceptCLEPPolicy()), false);
		}
	}

	/**
	 * Adds the component to cache.
	 *
	 * @param dependencyMap to add the dependency data
	 * @param compId            the component id
	 * @param compBaseId the base comp id
	 * @param itemIndex the item index
	 * @param instIndex the inst index
	 * @param sectionNum the section num
	 */
	public void addComponentToCache(HashMap<String, ArrayList<CacheCompData>> dependencyMap, String compId, String compBaseId, int itemIndex, int instIndex, int sectionNum)
	{
		if (compId == null)
		    return;

		// A null ID is silently ignored, but a blank ID is treated as a data error and stops
		// processing with the container's ID in the message.
		if (compId.trim().length() == 0)
		{
			String cmnId = "null";
			if (getCompData() != null)
				cmnId = getCompData().getCompId();

			logger.info("addComponentToCache(): Component Id = null; container Id = {}", cmnId);
			throw new CandidateProcessException("addComponentToCache(): Component Id = null; container Id = " + cmnId);
		}

		DependencyData depData;
		try
		{
			// Any lookup failure is wrapped in CandidateProcessException, so callers see a single
			// exception type.
			depData = getCandidateManager().getCacheAccess().getDependencyData(getCompData().getPkgId(), compId);
		}
		catch (Exception e)
		{
			logger.error("addComponentToCache()", e);
			throw new CandidateProcessException("addComponentToCache()", e);
		}

		if (compBaseId != null)
			depData.removeDisplayData(compBaseId);
		depData.setItemIndex(itemIndex);
		depData.setInstIndex(instIndex);
		depData.setSectionNum(sectionNum);
		// Entries are grouped per component ID and then per section: the first use in a section
		// stores a new entry, and later uses in the same section only add the item and inst index
		// to it.
		if (dependencyMap.get(compId) == null)
		{
			ArrayList<CacheCompData> compList = new ArrayList<CacheCompData>();
			compList.add(new CacheCompData(depData));
			dependencyMap.put(compId, compList);
		}
		else
		{
			ArrayList<CacheCompData> compList =  dependencyMap.get(compId);
			int i = 0;
			for (; i < compList.size(); i++)
			{
				CacheCompData data = compList.get(i);
				if (data.getSectionNum() == sectionNum)
				{
					data.addCacheIndex(itemIndex, instIndex);
					break;
				}
			}

			if (i >= compList.size())
			{
				compList.add(new CacheCompData(depData));
			}

		}
	}

	/**
	 * Adds the component to cache.
	 *
	 * @param dependencyMap to add the dependency data
	 * @param compId            the component id
	 * @param itemIndex the item index
	 * @param instIndex the inst index
	 * @param sectionNum the section num
	 */
	public void addComponentToCache(HashMap<String, ArrayList<CacheCompData>> dependencyMap, String compId, int itemIndex, int instIndex, int sectionNum)
	{
		addComponentToCache(dependencyMap, compId, null, itemIndex, instIndex, sectionNum);
	}

	/**
	 * Adds the component to cache.
	 *
	 * @param dependencyMap to add the dependency data
	 * @param buttonData  button attributes object to be added in cache map.     
	 * @param itemIndex the item index
	 * @param instIndex the inst index     
     * @param sectionNum section number       
	 */
	public void addComponentToCache(HashMap<String, ArrayList<CacheCompData>> dependencyMap, ButtonAttributes buttonData, int itemIndex, int instIndex, int sectionNum)
	{
		// Each of the four icon states is cached as a separate component; null icon IDs are
		// skipped by the string overload.
		addComponentToCache(dependencyMap, buttonData.getIconID(), itemIndex, instIndex, sectionNum);
		addComponentToCache(dependencyMap, buttonData.getIconIDGray(), itemIndex, instIndex, sectionNum);
		addComponentToCache(dependencyMap, buttonData.getIconIDOver(), itemIndex, instIndex, sectionNum);
		addComponentToCache(dependencyMap, buttonData.getIconIDPressed(), itemIndex, instIndex, sectionNum);	
	}

	/**
	 * Adds the component to cache.
	 *
	 * @param dependencyMap to add the dependency data
	 * @param displayIds  the display ids
	 * @param itemIndex the item index
	 * @param instIndex the inst index
	 * @param sectionNum the section num
	 */
	public void addComponentToCache(HashMap<String, ArrayList<CacheCompData>> dependencyMap, Object[] displayIds, int itemIndex, int instIndex, int sectionNum)
	{
		if (displayIds != null)
		{
			for (Object displayId : displayIds)
			{
				// Entries that are not ButtonAttributes are cast to String, so any other type
				// throws ClassCastException.
				if(displayId instanceof ButtonAttributes)
					addComponentToCache(dependencyMap, (ButtonAttributes) displayId, itemIndex, instIndex, sectionNum);				
				else
					addComponentToCache(dependencyMap, (String) displayId, itemIndex, instIndex, sectionNum);
			}
		}
	}

	/**
	 * Adds the component to cache.
	 *
	 * @param dependencyMap to add the dependency data
	 * @param displayIds  the list of the display ids
	 * @param itemIndex the item index
	 * @param instIndex the inst index
	 * @param sectionNum the section number
	 */
	public void addComponentToCache(HashMap<String, ArrayList<CacheCompData>> dependencyMap, List<Object> displayIds, int itemIndex, int instIndex, int sectionNum)
	{
		if (displayIds != null && displayIds.size() > 0)
		{
			Object[] displayIdArray = new Object[displayIds.size()];
			displayIds.toArray(displayIdArray);
			addComponentToCache(dependencyMap, displayIdArray, itemIndex, instIndex, sectionNum);
		}
	}

	/**
	 * Gets the test state wrapper.
	 *
	 * @param testStateWrapperMap the test state wrapper map
	 * @param testStateNames the test state names
	 * @return the test state wrapper
	 */
	protected TestStateWrapper[] getTestStateWrapper(HashMap<Integer, TestStateWrapper> testStateWrapperMap, ArrayList<String> testStateNames)
	{
		ArrayList<TestStateWrapper> wrappers = new ArrayList<TestStateWrapper>();
		for (TestStateWrapper wrapper : testStateWrapperMap.values())
		{
			if (wrapper.isTestState(testStateNames)) 
            {
				wrappers.add(wrapper);
            }
		}
		// Returns null rather than an empty array when no wrapper matches, so callers must check
		// for null.
		TestStateWrapper[] stateWrapper = null;
		if (wrappers.size() > 0)
		{
			stateWrapper = new TestStateWrapper[wrappers.size()];
			wrappers.toArray(stateWrapper);
		}
		return stateWrapper;
	}


	/**
	 * Gets the component ids path to the root.
	 *
	 * @param includeFlag true is need to include component id
	 * @return full path from the component to the root
	 */
	public ArrayList<String> getCompIdPath(boolean includeFlag)
	{
		// The path runs from this component up to the root, e.g. [item, section, test] when
		// includeFlag is true.
		ArrayList<String> compIdPath = new ArrayList<String>();
		if (includeFlag)
			compIdPath.add(getCompData().getCompId());

		CompIF parentComp = getParentComp();
		while (parentComp != null)
		{
			compIdPath.add(parentComp.getCompData().getCompId());
			parentComp = parentComp.getParentComp();
		}
		return compIdPath;
	}
	
	/**
	 * Method to build different Timer Instructions.
	 * 
	 * @param timer_time the timer time
	 * @param timerId the timer id
	 * @param timerType the timer type
	 * @return list of timer ClientInstructions
	 */
	protected ArrayList<ClientInstruction> buildTimerInstruction(int timer_time, String timerId, int timerType)
	{
		ArrayList<ClientInstruction> instruction = new ArrayList<ClientInstruction>();
		// Builds a start sequence that clears the admin override group and starts the timer. On
		// expiry the timer restores the package override group, cancels itself and moves to the
		// next item.
		instruction.add(new SetAOGroupInCurrentItem(getProcessData().getEmptyAdminOverrideIndex()));
		if(getCandidateManager().getADAProcess() != null && getCandidateManager().getADAProcess().isAdaBreak())
			instruction.add(getCandidateManager().getADAProcess().makeADATool(false));

		ArrayList<ClientInstruction> timerAnsList = new ArrayList<ClientInstruction>();
		timerAnsList.add(new SetAOGroupInCurrentItem(getProcessData().getPackageAdminOverrideIndex()));
		if(getCandidateManager().getADAProcess() != null && getCandidateManager().getADAProcess().isAdaBreak())
			timerAnsList.add(getCandidateManager().getADAProcess().makeADATool(true));
		timerAnsList.add(new CancelTimer(timerId));
		timerAnsList.add(new MoveToNextItemWait());

		ClientInstruction[] timerAnsCommands = new ClientInstruction[timerAnsList.size()];
		timerAnsList.toArray(timerAnsCommands);
		ClientTimerData timerData = new ClientTimerData(timerId, timerType, timer_time, timerAnsCommands);
		timerData.setTimeInitialyDisplayable(false);
		timerData.setTimerDisplayed(false);
		// -1 is passed for the save recovery interval, and the timer is created hidden and not
		// shown at first.
		timerData.setSaveRecoveryInterval(-1);
		instruction.add(new StartTimer(timerData));

		return instruction;
	}
	
	/**
	 * Method to build different Cancel timer instruction.
	 * 
	 * @param timerId the timer id
	 * @return list of timer ClientInstructions
	 */
	protected ArrayList<ClientInstruction> buildCancelTimerInstruction(String timerId)
	{
		// Mirrors the expiry sequence of buildTimerInstruction without moving on, for use when the
		// candidate dismisses early.
		ArrayList<ClientInstruction> instruction = new ArrayList<ClientInstruction>();
		instruction.add(new SetAOGroupInCurrentItem(getProcessData().getPackageAdminOverrideIndex()));
		if(getCandidateManager().getADAProcess() != null && getCandidateManager().getADAProcess().isAdaBreak())
			instruction.add(getCandidateManager().getADAProcess().makeADATool(true));
		instruction.add(new CancelTimer(timerId));
		return instruction;
	}
}
