package org.synorel.iset.isetdisplayer;

import java.awt.Graphics;

import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.PauseData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Draws a pause object.
 */
public class PauseDraw extends ItemDraw implements
		IsetTimer.TimerUpdateListner {
	  
	  /** Number of seconds to pause. */
	  private  int duration;
	  private IsetTimer timer;
	  private String sequenceId;
	  private static final Logger LOGGER = LoggerFactory
				.getLogger(PauseDraw.class); 	  
	  /**
	   * Reads the pause duration from the instruction.
	   *
	   * @param instruction a {@link InstructionBase} object.
	   */
	  @Override
	  public void executeInstruction(InstructionBase instruction)
	  {
		  setInstruction(instruction);
		  // The duration is cut to whole seconds.
		  duration = (int)((PauseData)instruction).getTimeDuration();
		  // Start inactive; the pause is activated through setActive
		  setMemberActive(false);
	  }
	/**
	* {@inheritDoc}
	*
	* <p>
	* Sets the active state of this item draw. When this is active, the pause
	* timer is started and response capture is locked or unlocked.
	* </p>
	*/
	@Override
	public synchronized void setActive(boolean active) {
		if (active) {
			PauseData pauseInstr  = (PauseData)getInstruction(); 	
			// A pause already completed under this sequence id is not repeated, for example when
			// the display is revisited.
			Boolean isPauseEventDone = (Boolean)getRootDrawArea().getStateOfEvent(sequenceId);
			LOGGER.debug("Pause for " + duration + " seconds");
			// Under audio suppression, and for an already completed pause, the pause finishes at
			// once: no timer starts and the response lock is left unchanged.
			if(getRootDrawArea().isAudioSuppressed())
			{
				LOGGER.debug("Pause for " + duration + "seconds is suppressed");
				drawFinished();
				return;
			}		
			else if(isPauseEventDone != null && isPauseEventDone.equals(Boolean.TRUE))
			{
				LOGGER.debug("Pause for " + duration + " done before");				
				drawFinished();
				return;
			}
			super.setMemberActive(true);
			LOGGER.info(" Kicking off the pause instruction in if (b) of setactive");
			// Start of the pause is signalled before the timer is created, and
			// endOfInstruction(15) in timerCompleted pairs with it.
			getRootDrawArea().startOfInstruction(InstructionListener.PAUSE,null);
			timer = new IsetTimer(duration, this);
			boolean responseCaptureAllowed = false;
			
			
			if ((getRootDrawArea() != null) && (getRootDrawArea().getResponseHandler() != null))
			{
				
				Boolean itemLevelAllowed = getRootDrawArea().getResponseHandler().isResponseCaptureAllowedItemLevelForItem();
				Boolean bLocalAllowed = ((PauseData) getInstruction()).isResponseCaptureAllowed();
				// Without a response handler, only the pause's own setting counts, and an unset
				// value means capture is locked.
				responseCaptureAllowed = resolveResponseCapture(bLocalAllowed, itemLevelAllowed);
			}
			else
			{
				Boolean b = ((PauseData)getInstruction()).isResponseCaptureAllowed();
				responseCaptureAllowed = (b != null) ? b.booleanValue() : false;
			}
			
		      LOGGER.info("         responseCaptureAllowed - " + responseCaptureAllowed);
			
			if (!responseCaptureAllowed)
			{
				LOGGER.info(getClass().getName() + "\tMRB1198 - Response capture not allowed in this pause."); 
					getRootDrawArea().lockResponse();
			}
			else 
			{
				LOGGER.info(getClass().getName() + "\tResponse capture allowed in this pause.");
			
					getRootDrawArea().unlockResponse();
			}
			
			timer.startTimer();
		} else if (isActive()) {

			// Deactivating a running pause stops the timer; timerCompleted is what restores
			// response capture.
			timer.endTimer();
		}

		super.setMemberActive(active);
	}

	  /**
	   * An item-level true overrides the local setting. Otherwise the local value applies, and
	   * when both are unset capture is not allowed.
	   */
	  private boolean resolveResponseCapture(Boolean bLocalAllowed, Boolean bItemLevelAllowed)
	  {
	    boolean bAllowed;  
	    LOGGER.info(" bItemLevelAllowed" + bItemLevelAllowed + " bLocalAllowed "+ bLocalAllowed);
	    if(bItemLevelAllowed != null && bItemLevelAllowed.booleanValue())
	    {
	    	// an item level allowance overrides the local setting
	      bAllowed = bItemLevelAllowed.booleanValue();
	    }
	    else if(bLocalAllowed != null)
	    {
	      bAllowed = bLocalAllowed.booleanValue();
	    }
	    else
	    {
	      bAllowed = false;
	    }
	    
	    LOGGER.info("         bAllowed based on new logic- " + bAllowed);
	    return bAllowed;
	  }	

	/**
	* {@inheritDoc}
	*
	* A PauseDraw does not have a voice text
	*
	* @throws java.lang.RuntimeException if invoked
	*/
	@Override
	public String getVoiceText() {
		throw new RuntimeException("Not supported in pause");	
	}


	/**{@inheritDoc}
	 *
	 * Stops and discards the pause timer.
	 */	
	@Override
	public void resetDrawArea() {
		if (timer != null) {
			timer.endTimer();
			timer = null;
		}
	}
	
	/**{@inheritDoc}
	 *
	 * No alignment
	 *
	 */	
	@Override
	public int getDrawAreaAlignment() {
		return 0;
	}

	/**{@inheritDoc}
	 *
	 * This object does not draw. Only kickoff timer
	 * 
	 */	
	@Override
	public void draw(Graphics g) {
		return;
	}
	
	/**{@inheritDoc}
	 *
	 * Nothing to update on each tick.
	 * 
	 */	
	@Override
	public void timeUpdate(int sec) {
	}
	
	/**{@inheritDoc}
	 *
	 * Restores response capture and marks the pause as done.
	 * 
	 */	
	@Override
	public void timerCompleted() {

		// The inverse of the lock applied when the pause started is applied, based only on the
		// local setting; when that is unset, responses are unlocked.
		PauseData pauseInstruction = (PauseData) getInstruction();

	    if (pauseInstruction.isResponseCaptureAllowed() != null)
		{
			if (!pauseInstruction.isResponseCaptureAllowed().booleanValue())
				getRootDrawArea().unlockResponse();
			else
				getRootDrawArea().lockResponse();
		} 
		else 
		{
			getRootDrawArea().unlockResponse();
		}
		
	    getRootDrawArea().endOfInstruction(InstructionListener.PAUSE,null);
	    LOGGER.info(" send the end off the pause instruction in timercompleted");
		setMemberActive(false);		
		// The pause is recorded as done under its sequence id, so setActive skips it on later
		// activations.
		getRootDrawArea().setStateOfEvent(sequenceId,Boolean.TRUE);
		drawFinished();
		LOGGER.debug("Pause for " + duration + " seconds completed");		
	}
	  @Override
	  public void setSequnceId(String id)
	  {
		  sequenceId = id;
	  }
	  @Override
	  public String getSequenceId()
	  {
		  return sequenceId;
	  }

}
