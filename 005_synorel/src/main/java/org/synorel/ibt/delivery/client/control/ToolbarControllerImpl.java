/*
 * Routes toolbar button presses to their handlers. A fixed-size array indexed by element id holds
 * one listener per button; the constructor fills it with test-tool handlers when the properties
 * enable them, and associate fills it with instruction runners. actionPerformed starts a
 * transition, runs performAction on a SwingWorker background thread and then, in done(), ends the
 * transition and notifies BUTTON_ACTION_COMPLETED_MONITOR. performAction first lets each added
 * ToolbarController veto the action, then calls the local listener and offers the action to each
 * added controller. A list of block reasons keeps the exit, next and set-response buttons disabled
 * until every reason has been removed.
 */
package org.synorel.ibt.delivery.client.control;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import org.synorel.ibt.delivery.client.command.ClientCommandFactory;
import org.synorel.ibt.delivery.client.command.DisplayHelpCommand;
import org.synorel.ibt.delivery.client.state.TestStateNavigator;
import org.synorel.ibt.delivery.client.view.TestModeResponseDialog;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayItem;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.MoveToNextItem;
import org.synorel.ibt.delivery.common.state.HelpGroup;
import org.synorel.ibt.delivery.common.state.ResponseClass;
import org.synorel.ibt.delivery.common.state.ResponseType;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.plugin.client.ControllerException;
import org.synorel.ibt.plugin.client.ToolbarController;
import org.synorel.ibt.plugin.client.ToolbarElement;
import org.synorel.ibt.plugin.client.ToolbarException;
import org.synorel.ibt.plugin.client.ViewException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ToolbarControllerImpl implements ToolbarController {
   private static final Logger logger = LoggerFactory.getLogger(ToolbarControllerImpl.class);
   /**
    * Indexed directly by ToolbarElement id, so every id used must be below the array length of
    * 550. A null slot means no local handler.
    */
   private ActionListener[] actionListeners;
   /**
    * Replaced with a new array on each add or remove and never changed in place, so a reader
    * holding the old array iterates a stable list.
    */
   private ToolbarController[] toolbarControllers;
   /**
    * Lock that other code can wait on to learn that a button action has finished, including its
    * done() step.
    */
   public static final Object BUTTON_ACTION_COMPLETED_MONITOR = "monitor";
   /**
    * Holds one entry per block call and keeps duplicates, so a reason added twice must be removed
    * twice.
    */
   private Vector<String> blockReasons;

   /**
    * The silk-mode group binds set-response and invoke-AO, and the test-mode group binds info,
    * exit and next. Buttons in a disabled group keep a null slot unless associate fills it later.
    */
   public ToolbarControllerImpl() {
      this.actionListeners = new ActionListener[550];
      this.toolbarControllers = new ToolbarController[0];
      this.blockReasons = new Vector<>();
      if (AppCentral.getProperties().showSilkModeGroup()) {
         this.actionListeners[ToolbarButton.TEST_TOOL_SET_RESPONSE.getId()] = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               ToolbarControllerImpl.this.showResponseDialog();
            }
         };
         this.actionListeners[ToolbarButton.TEST_TOOL_INVOKE_AO.getId()] = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               ToolbarControllerImpl.this.invokeAO();
            }
         };
      }

      if (AppCentral.getProperties().showTestModeGroup()) {
         this.actionListeners[ToolbarButton.TEST_SHOW_INFO.getId()] = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               ToolbarControllerImpl.this.showItemInfo();
            }
         };
         this.actionListeners[ToolbarButton.TEST_TOOL_EXIT.getId()] = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               ToolbarControllerImpl.this.handleExit();
            }
         };
         this.actionListeners[ToolbarButton.TEST_TOOL_NEXT.getId()] = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               ToolbarControllerImpl.this.moveToNext();
            }
         };
      }
   }

   private void invokeAO() {
      logger.warn("{} to invoke AO.", "Warning! Using test tool group");

      try {
         AppCentral.getItemView().getContainer().displayAO();
      } catch (ViewException e) {
         logger.error("View Exception when invoking test mode AO: {}", e.getMessage());
      }
   }

   /**
    * Opens the test-mode response dialog only when the current instruction is a DisplayItem and
    * the item is not a free-response essay. A multiple-selection item gets a 300 by 300 dialog
    * instead of 300 by 200. Any other instruction shows an error-type message box (type 0), and a
    * null instruction is only logged.
    */
   private void showResponseDialog() {
      logger.warn("{} to get the response.", "Warning! Using test tool group");
      Dimension dim = new Dimension(300, 200);
      int currInstIDX = AppCentral.getTestState().getCurrentInstructionIndex();
      ClientInstruction cIns = AppCentral.getTestState().getCurrentItem().getInstruction(currInstIDX);
      if (cIns != null) {
         int rClass = AppCentral.getTestState().getCurrentItem().getResponseClass().getIsetConstantValue();
         int rType = AppCentral.getTestState().getCurrentItem().getResponseType().getIsetConstantValue();
         if (cIns instanceof DisplayItem && (rClass != ResponseClass.FREE_RESPONSE.getIsetConstantValue() || rType != ResponseType.ESSAY.getIsetConstantValue())) {
            logger.debug("Displaying Test mode response screen. Class = {}, Type = {}", new Object[]{AppCentral.getTestState().getCurrentItem().getResponseClass().getName(), AppCentral.getTestState().getCurrentItem().getResponseType().getName()});
            if (AppCentral.getTestState().getCurrentItem().getResponseClass().getIsetConstantValue() == ResponseClass.MULTIPLE_SELECTION.getIsetConstantValue()) {
               dim = new Dimension(300, 300);
            }

            TestModeResponseDialog dialog = new TestModeResponseDialog(null);
            dialog.setSize(dim);
            // Because the dialog is modal, setVisible does not return until the dialog closes, so
            // the background action stays running until then.
            dialog.setModal(true);
            dialog.setVisible(true);
         } else {
            logger.debug("{}: Clicked on a non response item. {}", new Object[]{"Warning! Using test tool group", cIns.toString()});
            JOptionPane.showMessageDialog(null, "This item can not have a reponse", "Response Screen: ", 0);
         }
      } else {
         logger.debug("{}: Current Instance is null", "Warning! Using test tool group");
      }

   }

   /**
    * The default item view is restored before the MoveToNextItem command runs; an exception from
    * either step is fatal.
    */
   private void moveToNext() {
      try {
         logger.warn("{} to perform move to next.", "Warning! Using test tool group");
         AppCentral.getItemView().getContainer().restoreDefaultItemDisplayView();
         ClientCommandFactory.buildCommand(new MoveToNextItem()).execute();
      } catch (Exception e) {
         ErrorHandler.fatalError("Exception running test mode next", e);
      }

   }

   private void handleExit() {
      logger.warn("{} to perform section exit.", "Warning! Using test tool group");
      this.exitSection();
   }

   private void showItemInfo() {
      logger.warn("{} to display info.", "Warning! Using test tool group");
      showItemInformation();
   }

   /**
    * Removes one occurrence of the reason, and the three buttons come back only when no reason
    * remains. After block(A), block(B), unblock(A) they stay disabled until unblock(B). A reason
    * that is not in the list changes nothing, but the buttons are still re-enabled if the list is
    * empty.
    */
   public void unblockTestModeMove(String reason) throws ToolbarException {
      this.blockReasons.remove(reason);
      if (this.blockReasons.size() == 0) {
         AppCentral.getItemView().getToolbar().setEnabled(ToolbarButton.TEST_TOOL_EXIT, true);
         AppCentral.getItemView().getToolbar().setEnabled(ToolbarButton.TEST_TOOL_NEXT, true);
         AppCentral.getItemView().getToolbar().setEnabled(ToolbarButton.TEST_TOOL_SET_RESPONSE, true);
      }

      logger.error("Unblocking test mode move.  Reason: {}. Block list size = {}", reason, this.blockReasons.size());
   }

   /**
    * Disables the buttons on every call, even when they are already disabled, and records the
    * reason for the matching unblock.
    */
   public void blockTestModeMove(String reason) throws ToolbarException {
      this.blockReasons.add(reason);
      logger.error("Blocking test mode move.  Reason:{}. Block list size = {}", reason, this.blockReasons.size());
      AppCentral.getItemView().getToolbar().setEnabled(ToolbarButton.TEST_TOOL_EXIT, false);
      AppCentral.getItemView().getToolbar().setEnabled(ToolbarButton.TEST_TOOL_NEXT, false);
      AppCentral.getItemView().getToolbar().setEnabled(ToolbarButton.TEST_TOOL_SET_RESPONSE, false);
   }

   /**
    * Replaces any listener already in the element's slot, including a test-tool listener set by
    * the constructor.
    */
   public void associate(ToolbarElement element, ClientInstruction[] instructions) {
      this.actionListeners[element.getId()] = new ToolbarControllerImpl.ToolbarActionListener(instructions);
   }

   public void disassociate(ToolbarElement element) {
      this.actionListeners[element.getId()] = null;
   }

   boolean isAssociated(ToolbarElement element) {
      return this.actionListeners[element.getId()] != null;
   }

   /**
    * Show-info and set-response skip the transition entirely, both here and in done(). For other
    * buttons, a press that arrives while a transition is already running is dropped, but true is
    * still returned. The action itself runs later on a worker thread, so true only means the press
    * was accepted; completion is signalled through the monitor.
    */
   public boolean actionPerformed(final ToolbarElement element) throws ControllerException {
      String done = "done";
      logger.debug("actionPerformed(), setting transition state");
      if (element.getId() != ToolbarButton.TEST_SHOW_INFO.getId() && element.getId() != ToolbarButton.TEST_TOOL_SET_RESPONSE.getId()) {
         try {
            if (!AppCentral.getTransitionController().startTransitionIfNotInTransition()) {
               logger.debug("actionPerformed() already in transition, do not process the action.");
               return true;
            }
         } catch (ViewException e) {
            ErrorHandler.fatalError("Failed to start transition in button action listener", e);
            return false;
         }
      }

      // The timers are resumed in done(), when the action has finished, so the pause covers the
      // whole break action.
      if (element.getId() == ToolbarButton.ADA_BREAK.getId()) {
         AppCentral.getGlobalTimer().pauseAllRunning();
      }

      (new SwingWorker() {
         protected Object doInBackground() throws Exception {
            ToolbarControllerImpl.logger.debug("implActionPerformed called");

            try {
               ToolbarControllerImpl.this.performAction(element);
            } catch (ControllerException e) {
               ErrorHandler.fatalError("Failed executing action for " + element.getId(), e);
            }

            ToolbarControllerImpl.logger.debug("implActionPerformed returned");
            return "done";
         }

         // Runs on the event dispatch thread after doInBackground finishes. The transition is
         // ended only when an item view exists, and if ending it fails the method returns without
         // notifying the monitor.
         protected void done() {
            ToolbarControllerImpl.logger.debug("actionPerformed(): setting default state");
            if (element.getId() == ToolbarButton.ADA_BREAK.getId()) {
               AppCentral.getGlobalTimer().resumeAllRunning();
            }
            if (element.getId() != ToolbarButton.TEST_SHOW_INFO.getId() && element.getId() != ToolbarButton.TEST_TOOL_SET_RESPONSE.getId() && AppCentral.getItemView() != null) {
               try {
                  AppCentral.getTransitionController().endTransition();
               } catch (ViewException e) {
                  ErrorHandler.fatalError("Failed to end transition in button action listener", e);
                  return;
               }
            }

            synchronized(ToolbarControllerImpl.BUTTON_ACTION_COMPLETED_MONITOR) {
               ToolbarControllerImpl.BUTTON_ACTION_COMPLETED_MONITOR.notifyAll();
            }
         }
      }).execute();

      return true;
   }

   /**
    * This controller never vetoes an action; only controllers added through addToolbarController
    * can refuse one.
    */
   public boolean actionAllowed(ToolbarElement element) {
      return true;
   }

   /**
    * With the allowed check on, the first controller that refuses stops the action quietly, with
    * no handler run and no exception. Otherwise the local listener runs, and then each controller
    * is offered the action whatever the earlier results were. The exception is thrown only when
    * neither the listener nor any controller handled the action.
    */
   private void performAction(ToolbarElement toolbarElement) throws ControllerException {
      boolean actionPerformed = false;
      if (AppCentral.getProperties().isPerformActionAllowedCheck()) {
         ToolbarController[] controllers = this.toolbarControllers;
         int count = controllers.length;

         for(int i = 0; i < count; ++i) {
            ToolbarController tController = controllers[i];
            logger.debug("Checking if action is allowed on toolbar controller {}", tController);
            if (!tController.actionAllowed(toolbarElement)) {
               logger.warn("Action for {} is blocked because a toolbar controller: {} reported that actions are not allowed.", toolbarElement.getId(), tController);
               return;
            }
         }
      } else {
         logger.debug("Action allowed checks are disabled via property.");
      }

      // The event carries the element id as its id and the element's toString as its command
      // string.
      ActionListener listener = this.actionListeners[toolbarElement.getId()];
      if (listener != null) {
         listener.actionPerformed(new ActionEvent(this, toolbarElement.getId(), toolbarElement.toString()));
         actionPerformed = true;
      }

      ToolbarController[] toolbarControllers = this.toolbarControllers;
      int count = toolbarControllers.length;

      for(int i = 0; i < count; ++i) {
         ToolbarController tController = toolbarControllers[i];
         if (tController.actionPerformed(toolbarElement)) {
            actionPerformed = true;
         }
      }

      if (!actionPerformed) {
         throw new ControllerException("No action registered for " + toolbarElement.getId());
      }
   }

   private void exitSection() {
      TestStateNavigator.exitSection();
   }

   /**
    * Reads the component id of the first help screen whose button is the how-to-answer direction
    * button; any throwable while doing so leaves UNKNOWN in the message. The dialog also shows the
    * displayed item id, the current item's component id and its index in the test state list, as
    * an information message (type 1).
    */
   private static void showItemInformation() {
      logger.info("Current Item: {}", AppCentral.getTestState().getCurrentItem().toString());
      String responseDirectionOverrideCompId = "UNKNOWN";

      try {
         HelpGroup.HelpScreen[] helpScreens = AppCentral.getTestState().getCurrentItem().getHelpGroup().getHelpScreens();
         if (helpScreens != null && helpScreens.length > 0) {
            for(int i = 0; i < helpScreens.length; ++i) {
               if (helpScreens[i].getButton().getToolbarButtonID().getId() == ToolbarButton.DIRECTION_HOW_TO_ANSWER.getId()) {
                  responseDirectionOverrideCompId = DisplayHelpCommand.getHelpScreenComponentId(AppCentral.getTestState().getCurrentItem().getHelpGroup(), i);
                  break;
               }
            }
         }
      } catch (Throwable e) {
         logger.debug("unable to get help response comp id: {}", e.getMessage());
      }

      JOptionPane.showMessageDialog(null, "Component Id of displayed screen: " + AppCentral.getItemView().getItemDisplay().getItemId() + "\n" + "Test State Current Item Component Id: " + AppCentral.getTestState().getCurrentItem().getComponentId() + "\n" + "Index in Test State List: " + AppCentral.getTestState().getCurrentItem().getIndexInTestStateList() + "\n" + "Help Response Direction Override: " + responseDirectionOverrideCompId, "Item Information: ", 1);
   }

   /**
    * Appends by copying under the instance lock; a controller added twice is offered each action
    * twice.
    */
   public synchronized void addToolbarController(ToolbarController controller) {
      ToolbarController[] newControllers = new ToolbarController[this.toolbarControllers.length + 1];
      System.arraycopy(this.toolbarControllers, 0, newControllers, 0, this.toolbarControllers.length);
      newControllers[newControllers.length - 1] = controller;
      this.toolbarControllers = newControllers;
   }

   public synchronized void removeToolbarController(ToolbarController controller) {
      // Every entry equal to the controller is left out; a controller not in the list leaves it
      // as it was.
      if (this.toolbarControllers.length > 0) {
         ToolbarController[] newControllers = new ToolbarController[this.toolbarControllers.length];
         int pos = 0;

         for(int i = 0; i < this.toolbarControllers.length; ++i) {
            if (!this.toolbarControllers[i].equals(controller)) {
               newControllers[pos++] = this.toolbarControllers[i];
            }
         }

         this.toolbarControllers = Arrays.copyOf(newControllers, pos);
      }

   }

   /**
    * Returns the live array, not a copy, so writes by a caller change dispatch directly.
    */
   ActionListener[] getActionListeners() {
      return this.actionListeners;
   }

   /**
    * Runs its instructions through TestStateNavigator without the final move. A null array makes
    * the press do nothing, and an exception is fatal.
    */
   static class ToolbarActionListener implements ActionListener {
      private ClientInstruction[] instructions;

      public ToolbarActionListener(ClientInstruction[] instructions) {
         this.instructions = instructions;
      }

      public ClientInstruction[] getInstructions() {
         return this.instructions;
      }

      public void actionPerformed(ActionEvent e) {
         if (this.instructions != null) {
            try {
               TestStateNavigator.executeInstructionsNoFinalMove(this.instructions);
            } catch (Exception ex) {
               ErrorHandler.fatalError("ToolbarControllerImpl: Failed to execute instructions", ex);
            }

         }
      }
   }
}
