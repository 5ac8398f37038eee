package org.synorel.ibt.delivery.common.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;

/**
 * Class to allow button multiple buttons to have the same action/listener.
 */
public class AdvancedAction extends AbstractAction {
  /**
   * Constant indicating the selected state of the action.
   */
  public static final String SELECTED_KEY = "ibt.AdvancedAction.selected";
  private boolean visible;
  private ArrayList<AbstractButton> owners = new ArrayList<AbstractButton>();
  private ActionListener actionListener;

  /**
   * Creates new Advanced Action.
   */
  public AdvancedAction() {
    super();
  }

  /**
   * Creates a new AdvancedAction.
   * @param name display (tooltip) label.
   */
  public AdvancedAction(String name) {
    super(name);
  }
  
  /**
   * Creates a new AdvancedAction.
   * @param name display (tooltip) label.
   * @param icon button icon.
   */
  public AdvancedAction(String name, Icon icon) {
    super(name, icon);
  }

  /**
   * Sets all owners.
   * @param newVisible state
   */
  public void setVisible(boolean newVisible) {
    // Every owner is set on each call, as owners may start in another state than the action;
    // owners added later keep their own visibility until the next call.
    visible = newVisible;

    for (AbstractButton button : owners) {
      button.setVisible(visible);
      button.repaint();
    }
  }

  /**
   * visible or not.
   * @return is visible
   */
  public boolean isVisible() {
    return visible;
  }

  /**
   * adds a listener to this button.
   * @param listener button listener.
   */
  public void setActionListener(final ActionListener listener) {
    actionListener = listener;
  }

  /**
   * adds this owner.
   * @param owner button.
   */
  public void  addOwner(final AbstractButton owner) {
    // Each owner is bound separately, so adding the same button twice registers its listeners
    // twice.
    owners.add(owner);
    ButtonBinding.bind(this, owner);
  }
  
  @Override
  public void actionPerformed(final ActionEvent e) {
    // With no listener set, action events are ignored.
    if (actionListener != null) {
      actionListener.actionPerformed(e);
    }
  }

  /**
   * Class that helps to bind to the owner.
   */
  private static class ButtonBinding implements ItemListener, PropertyChangeListener {
    private Action action;
    private AbstractButton button;
    
  private static void bind(final Action act, final AbstractButton btn) {
      // The binding is not kept in a field; it stays alive only through the listeners it registers
      // on the action and the button.
      new ButtonBinding(act, btn);
  }

  private ButtonBinding(final Action act, final AbstractButton btn) {
      act.addPropertyChangeListener(this);
      btn.addItemListener(this);
      action = act;
      button = btn;
  }

  /**
   * Item state has been changed.
   * @param e event
   */
  public void itemStateChanged(final ItemEvent e) {
      boolean selected = e.getStateChange() == ItemEvent.SELECTED;
      // The value is stored as a Boolean, which matches the cast in propertyChange. Every bound
      // button then receives this selection.
      action.putValue(SELECTED_KEY, selected);
  }

  /**
   * Property has been changed.
   * @param e event
   */
  public void propertyChange(final PropertyChangeEvent e) {
      if (e.getPropertyName().equals(SELECTED_KEY)) {
          // A null new value makes setSelected throw a NullPointerException when it is unboxed.
          Boolean state = (Boolean) e.getNewValue();
          button.setSelected(state);
      }
  }
}
}
