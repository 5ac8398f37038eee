/*
 * Builds the client instructions that display one direction. It registers the direction under a
 * fresh component index with its parent node builder. When float time or a time limit is set, it
 * adds a placeholder override or a timer, each scaled by the ADA direction multiplier. It then
 * attaches a timer cancel to the dismiss button and queues the display instruction, followed by an
 * auto-dismiss callback when no button is shown.
 */
package org.synorel.ibt.delivery.server.controller.component.tsobuilder;

import java.util.ArrayList;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.componentdata.UIData;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayDir;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ServerCallback;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientAction;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.ItemTokenOverride;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.DirectionData;
import org.synorel.ibt.delivery.server.common.componentdata.NodeCompDataBase;
import org.synorel.ibt.delivery.server.common.paramdata.TimeMultiplierData;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.InstructionData;
import org.synorel.ibt.delivery.server.controller.component.CompIF;

public class DirectionBuilder extends LeafCompBuilderBase
{
	/** Serial Version ID. */
	private static final long	serialVersionUID	= -8690134164368829703L;

	/**
	 * Only delegates; this builder keeps no direction-specific state between calls.
	 */
	@Override
	public void compInitialization(CompIF parentComp, CandidateManagerProcessIF dataProcess, CompDataBase compData)
	{
		super.compInitialization(parentComp, dataProcess, compData);
	}

	/**
	 * Creates the instructions that display this direction.
	 */
	public InstructionData createDirectionInstruction(NodeCompDataBase nodeCompData)
	{
		// Passes null UI data, so the DisplayDir carries no UI data.
		return createDirectionInstruction(nodeCompData, null);
	}

	/**
	 * Creates the instructions that display this direction with the given UI data.
	 */
	public InstructionData createDirectionInstruction(NodeCompDataBase nodeCompData, UIData uiData)
	{
		// The component data must be a DirectionData, or this cast throws ClassCastException.
		DirectionData compData = (DirectionData)super.getCompData();
		CandidateManagerProcessIF candidateProcess = super.getCandidateManager();
		InstructionData instructionData = new InstructionData();
		//set next instructions step
		int index = getProcessData().getNextCompIndex();
		// The index comes from the process-wide counter and is also recorded in the parent's
		// instance map. The parent must be a NodeCompBuilderBase, or the cast on the next line
		// fails.
		compData.setCompIndex(index);
		((NodeCompBuilderBase)getParentComp()).setInstCompMap(index, compData);

		// A positive multiplier scales the value and truncates it to an int; for example, 45 with
		// multiplier 1.5 gives 67.5, which becomes 67. A missing multiplier, or one of zero or
		// less, leaves the value unscaled.
		if(compData.getFloatTime() > 0)
		{
			int floatTime = compData.getFloatTime();
			if(candidateProcess.getADAProcess()!=null)
			{
				TimeMultiplierData data = candidateProcess.getADAProcess().getTimeMultiplierData();
				if(data!=null && data.getDirectionMultiplier()> 0)
					floatTime = (int)(floatTime*data.getDirectionMultiplier()); 
			}

			instructionData.addInstruction(new ItemTokenOverride("time_placeholder", String.valueOf(floatTime)));
		}

		// Stays null without a time limit. The cancel wiring below checks the same time limit, so
		// it only runs once this id has been set.
		String timerId = null;
		if (compData.getTimeLimit() > 0)
		{
			timerId = getProcessData().getTimerId()+" - Direction Timer";
			int timer_time = compData.getTimeLimit();
			if(candidateProcess.getADAProcess()!=null)
			{
				TimeMultiplierData data = candidateProcess.getADAProcess().getTimeMultiplierData();
				if(data!=null && data.getDirectionMultiplier()> 0)
					timer_time = (int)(timer_time*data.getDirectionMultiplier()); 
			}
			// The timer's expiry commands restore the package admin override group, cancel this
			// timer and move to the next item wait.
			for(ClientInstruction instr: buildTimerInstruction(timer_time, timerId, 8))
				instructionData.addInstruction(instr);
		}

		DirectionData instDir = (DirectionData)compData;
		org.synorel.ibt.delivery.common.componentdata.DirectionData dirData = instDir.getDirectionData();
		DisplayDir displayDir = new DisplayDir(dirData, instDir.getCompIndex());
		
		displayDir.setUIData(uiData);

		// Without a visible dismiss button, the button attributes are cleared, so the cancel
		// wiring below is skipped.
		if (!instDir.isShowDismissButton())
		{
			dirData.setButtonAttributes(null);
		}
		if (instDir.getTimeLimit() > 0 && dirData.getButtonAttributes() != null )
		{
			ButtonAttributes buttonData = dirData.getButtonAttributes();

			// Attaches the cancel sequence to the dismiss button, so dismissing before expiry
			// stops the direction timer.
			for(ClientInstruction instruction: buildCancelTimerInstruction(timerId))
				buttonData.addInstructionFirst(instruction);
		}

		// Holds the direction id and, when present, its dismiss button id; the path is sent along
		// with the display instruction.
		ArrayList<String> compIdPath = new ArrayList<String>();
		compIdPath.add(instDir.getCompId());
		if (instDir.getDismissButton() != null)
			compIdPath.add(instDir.getDismissButton());

		instructionData.addInstruction(displayDir, compIdPath);
		// Auto-dismiss applies only when no button is shown; the server then receives a client
		// action labelled Auto Dismiss.
		if (instDir.isAutoDismiss() && !instDir.isShowDismissButton())
			instructionData.addInstruction(new ServerCallback(new ClientAction("Auto Dismiss")));
		instructionData.setToBeProcessedOnce(true);

		return instructionData;
	}
}
