package org.synorel.ibt.delivery.client.control;

import java.util.EmptyStackException;
import java.util.Stack;

import org.synorel.ibt.delivery.common.state.AdminOverrideGroup;
import org.synorel.ibt.plugin.client.Service;
import org.synorel.util.classutil.ConstantObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AOController controls which AdminOverrideOptions are available for use. The
 * controller provides two services as described below:
 * 
 * 1. Track and provide access to the currently available AdminOverrideOptions
 * for the current item. 2. Allow & prevent the exercising of the AdminOverride
 * AdministrativeOverrideOptions when subcomponent of the client are active or
 * it is not appropriate to allow clients to take any / or some overrides.
 */

public class AOController implements Service {
    
    private static final Logger logger = LoggerFactory.getLogger(AOController.class);
    
	public static final BlockAOReason NO_AO_DURING_STARTUP =
			new BlockAOReason("NO_AO_DURING_STARTUP");

	public static final BlockAOReason NO_AO_DURING_SHUTDOWN =
			new BlockAOReason("NO_AO_DURING_SHUTDOWN");

	public static final BlockAOReason NO_AO_DURING_AUDIO_PLAYBACK =
			new BlockAOReason("NO_AO_DURING_AUDIO_PLAYBACK");

	public static final BlockAOReason NO_AO_DURING_AUDIO_CAPTURE =
			new BlockAOReason("NO_AO_DURING_AUDIO_CAPTURE");

	public static final BlockAOReason NO_AO_DURING_AUDIO_CAPTURE_SAVE =
			new BlockAOReason("NO_AO_DURING_AUDIO_CAPTURE_SAVE");
			
	public static final BlockAOReason NO_AO_DURING_UNINTERRUPTABLE_SECTION =
			new BlockAOReason("NO_AO_DURING_UNINTERRUPTABLE_SECTION");

	public static final BlockAOReason NO_AO_DURING_POPUP_ITEM =
			new BlockAOReason("NO_AO_DURING_POPUP_ITEM");
	
	public static final BlockAOReason NO_AO_OPTIONS_FOR_ITEM =
			new BlockAOReason("NO_AO_OPTIONS_FOR_ITEM");

	public static final BlockAOReason NO_AO_WHILE_CAND_INFO_DIPLAYED =
			new BlockAOReason("NO_AO_WHILE_CAND_INFO_DIPLAYED");

	// note this stack only holds the dynamic reasons for blocking AO
	// static reasons are determined in isAOAllowed and not pushed on the stack
	private Stack<BlockAOReason> blockReasons = new Stack<BlockAOReason>();
	
	
	AOController() {
	}
	
	public synchronized void shutdown() {
		blockReasons.clear();
		// After this the controller counts as shut down: isAOAllowed returns false, while blockAO,
		// allowAO, containsBlockAOReason and findBlockReason would throw NullPointerException.
		blockReasons = null;
	}

	/**
	 * Blocks the AdminOverrideOptions available for the current Item
	 * 
	 * @param reason
	 *            the reason why admin override is disabled.
	 */
	public synchronized void blockAO(BlockAOReason reason) {
		// The same reason may be pushed more than once; each push must be matched by its own
		// allowAO call.
		blockReasons.push(reason);
	}

	/**
	 * Allows the AdminOverrideOptions available for the current Item
	 * 
	 * @param reason
	 *            the reason why admin override is disabled.
	 */
	public synchronized void allowAO(BlockAOReason reason) {
		// Stack.remove drops only the first matching entry, so a reason blocked twice needs two
		// allowAO calls before it stops blocking.
		blockReasons.remove(reason);
	}

	/**
	 * Returns true if there are no reasons for blocking AO, neither dynamic
	 * reasons on the stack nor static reasons.
	 * 
	 * @return true if AO (AdminOverrides) are allowed to be accessed.
	 */
	public synchronized boolean isAOAllowed() {
		
		// if we are shutdown then AO is not allowed
		if (blockReasons == null) {
			logger.info("AO is not allowed, AO controller is shutdown.");
			return false;
		}
		
		// An empty stack is signalled by EmptyStackException from peek, which sends control to the
		// static check; any dynamic reason blocks AO before the static reasons are looked at.
		try {
			// see if there is a DynamicBlock on the stack first.
			BlockAOReason reason = blockReasons.peek();
			logger.info("AO is not allowed: {}",reason);
			return false;
		} catch (EmptyStackException e) {
			// find the static block reason
			BlockAOReason reason = findStaticBlockReason();
			if(reason != null) {
				logger.error("AO is not allowed: {}",reason);
				return false;
			} 
			
			// allow AO if no static reason is found
			return true;
		}
	}

	/**
	 * Returns the top AO Block Reason if one is found to be true.
	 * @return the reason that AO is being blocked or null if AO is allowed.
	 */
	synchronized BlockAOReason findBlockReason() {
		// isAOAllowed also covers the shut-down case; when the stack is null it returns false, so
		// the size check below would then throw.
		if (isAOAllowed()) {
			return null;
		}

		// then if there is a block dynamic reason return it.
		if (blockReasons.size() > 0) {
			// The most recently pushed dynamic reason wins over older ones and over any static
			// reason.
			return blockReasons.peek();
		}

		// otherwise get the block static reason
		return findStaticBlockReason();
	}
	
	public synchronized boolean containsBlockAOReason(BlockAOReason reason) {
		return blockReasons.contains(reason);
	}

	/**
	 * Determines if there is a static reason that AO is not allowed to be
	 * given. Currently the reasons are due to of the popup or if the current
	 * item does not contain AdminOverrides.
	 * 
	 * @return the static reason that blocks AO, or null if there is none.
	 */
	private synchronized BlockAOReason findStaticBlockReason() {
		
		// determine if the popup is visible which blocks AO
		if (AppCentral.getPopupView().getContainer().isVisible()) {
			// The popup check comes first, so an item with no options while a popup shows reports
			// NO_AO_DURING_POPUP_ITEM.
			return NO_AO_DURING_POPUP_ITEM;
		}
		
		AdminOverrideGroup.AOOption[] options = AppCentral.getTestState().getCurrentItem()
				.getAdminOverrideGroup().getOptions();
		// A null options array and an empty one are both treated as having no overrides.
		if (options == null || options.length == 0) {
			return NO_AO_OPTIONS_FOR_ITEM;
		}
		
		return null;
	}
	
	/**
	 * Returns an array of AdminOverrideOptions that are available for the
	 * current item. Note that this method will check if there are dynamic or
	 * static reasons that AO should be disabled and return null if that is
	 * the case.  
	 * 
	 * @return the current AdminOverrideOptions available to the user. Returns
	 *         null if there are reasons that AO should not be given.
	 */
	public AdminOverrideGroup.AOOption[] getAOOptionsForCurrentItem() {
		// This method is not synchronized, so the options are read after the lock from isAOAllowed
		// has been released.
		if (isAOAllowed()) {
			return AppCentral.getTestState().getCurrentItem()
					.getAdminOverrideGroup().getOptions();
		}
		return null;
	}
	
	public static final class BlockAOReason extends ConstantObject {
		/**
		 * The private constructor keeps the set of reasons to the constants declared in
		 * AOController.
		 */
		private BlockAOReason(String objectName) {
			super(objectName);
		}
	}

}
