/*
 * Blocks user input on the main frame and an optional popup dialog while the application is busy,
 * using a counter so busy periods can nest. setState with TRANSITION_STATE increments the counter
 * and, on the step up from 0, shows the input-eating glass panes and clears the clipboard;
 * DEFAULT_STATE decrements it and hides the panes when it returns to 0. A key dispatcher swallows
 * keys whenever the counter is nonzero unless key events were allowed. Only one instance may exist
 * until reset is called.
 */
package org.synorel.ibt.delivery.client.view.toefl;

import java.awt.Cursor;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.event.MouseInputAdapter;

import org.synorel.ibt.delivery.client.wnative.Native;
import org.synorel.ibt.plugin.client.LogLevel;
import org.synorel.ibt.plugin.client.UtilityServices;
import org.synorel.ibt.plugin.client.ViewException;
import org.synorel.util.gui.GUIUtil;

/**
 * Handles disabling of the view window to enforce a waiting state while
 * the container processes an action event, key event or some other type
 * of event that disables user input.
 *
 * The underlying waitCount should be the controlling variable when allowing
 * or disabling user input.
 *
 * While in the transition state, a transparent glass pane on the frame and
 * on the popup dialog consumes mouse events, and a key event dispatcher
 * consumes key events unless they are explicitly allowed.
 *
 */
public final class StateController {

	public static final int TRANSITION_STATE = 5;  
	
    public static final int DEFAULT_STATE = 55;
    
	private AtomicInteger waitCount = new AtomicInteger();
	
	private JFrame frame;

	private JDialog popupDialog;

	private static StateController instance;
	
	private UtilityServices services;
	
	private AtomicBoolean keyEventsAllowed = new AtomicBoolean(false);

	private StateController( final JFrame frame, UtilityServices services )	{
		this.frame = frame;
		this.services = services;
		TransitionGlassPane glass = new TransitionGlassPane();
		glass.setName("TransitionGlassPane-" + frame.getName());
		frame.setGlassPane( glass );
		// Registered on the application-wide focus manager, so key events for every window pass
		// through KeyDispatcher first.
		KeyboardFocusManager
			.getCurrentKeyboardFocusManager()
			.addKeyEventDispatcher( new KeyDispatcher() );
	}

	/**
	 * Clears the static singleton and the state of the current instance, so create can be called
	 * again.
	 */
	void reset() {
		instance.frame = null;
		instance.popupDialog = null;
		instance.waitCount.set(0);
		instance.services = null;
		instance = null;
	}
	
	public static StateController create( JFrame frame, UtilityServices services ) throws ViewException {
		if ( instance != null ) {
			throw new ViewException( "Only 1 state controller instance is allowed" );
		}
		instance = new StateController( frame, services );
		return instance;
	}

	public static StateController getInstance() {
		return instance;
	}

	public void setPopupDialog( JDialog dialog ) {
		this.popupDialog = dialog;
		dialog.setGlassPane( new TransitionGlassPane() );
		dialog.getGlassPane().setName("TransitionGlassPane-" + dialog.getName());		
	}
	
	public boolean isTransitionState() {
		return waitCount.get() == 0 ? false : true;
	}
	
	synchronized void setState( int state ) {
		// Any value other than the two constants is ignored. The method is synchronized, so the
		// counter change and the decision to switch glass panes are made by one caller at a time.
		if ( state == TRANSITION_STATE ) {
			beginTransition();
		}
		else if ( state == DEFAULT_STATE ) {
			endTransition();
		}
	}

	/** 
	 *
	 * @param override true to let key events through during the transition state
	 */
	public synchronized void setKeyEventsAllowedDuringTransition( boolean override ) {
		keyEventsAllowed.set(override);
	}

	private void beginTransition() {
		// Example: two nested begins take the count from 0 to 2, but only the first, whose old
		// value is 0, shows the glass panes and clears the clipboard.
		if ( waitCount.getAndAdd(1) != 0 ) {
			services.log( LogLevel.DEBUG, 
				"StateController.setTransitionState(): " +
				"skipping glass pane switch since waitCount != 0");
		}
		else {
			try {
				GUIUtil.runOnDispatchThread(new Runnable() {
					public void run() {
						services.log( LogLevel.DEBUG, 
								"StateController.setTransitionState(): " +
								"switching glass panes to block button clicks ");
						frame.getGlassPane().setVisible(true);
						if ( popupDialog != null ) {
							popupDialog.getGlassPane().setVisible(true);
						}
						services.log( LogLevel.DEBUG, 
							"StateController.setTransitionState(): " +
							"switch of glass pane complete");
					}
				});
			} catch(Exception e) {
				services.fatalError( "Cannot set transition state", e );
			}
			// Clear the clipboard.
			Native.clearClipboard();			
		}
		services.log( LogLevel.DEBUG, "StateController.setTransitionState(): current waitCount = " + waitCount );
	}
	
	private void endTransition() {
		// Each call must match an earlier begin: ending the nested example above goes from 2 to 1,
		// where the panes stay, then from 1 to 0, where they are hidden.
		if ( waitCount.decrementAndGet() != 0 ) {
			services.log( LogLevel.DEBUG, 
				"StateController.setDefaultState(): " +
				"skipping glass pane switch since waitCount != 0");
		}
		else {
			try {		
				GUIUtil.runOnDispatchThread(new Runnable() {
					public void run() {
						services.log( LogLevel.DEBUG,
								"StateController.setDefaultState(): " +
								"switching glass panes to normal to allow button clicks");
						frame.getGlassPane().setVisible(false);
						if ( popupDialog != null ) {
							popupDialog.getGlassPane().setVisible(false);
						}
						services.log( LogLevel.DEBUG, 
							"StateController.setDefaultState(): " +
							"switch of glass pane complete");
					}
				});
			} catch(Exception e) {
				services.fatalError( "Cannot set transition state", e );
			}
		}		
		services.log( LogLevel.DEBUG, "StateController.setDefaultState(): Current wait count: " + waitCount );
	}
	
	private void playBeep() {
		if( services.getViewProperty().isVoicingRequired() ) {
			Toolkit.getDefaultToolkit().beep();
		}			
	}

	private class KeyDispatcher implements KeyEventDispatcher {
		public boolean dispatchKeyEvent( KeyEvent event ) {
			// Returning true tells the focus manager the event is handled, so no component
			// receives it; returning false lets normal dispatch continue.
			if ( isTransitionState() && !keyEventsAllowed.get() ) {
				event.consume();
				// Only KEY_PRESSED beeps, so one keystroke, which also produces typed and released
				// events, beeps once.
				if ( event.getID() == KeyEvent.KEY_PRESSED ) {
					playBeep();
				}
				return true;
			}
			return false;
		}
	}
	
	private class TransitionGlassPane extends JComponent {

		public TransitionGlassPane() {
			setOpaque( false );
			MouseInputAdapter adapter = new MouseInputAdapter() {
				// Presses, releases and drags are swallowed silently; a click, which follows a
				// press and release, is the one event that beeps.
				public void mousePressed(MouseEvent e) {
					e.consume();
				}
				public void mouseReleased(MouseEvent e) {
					e.consume();
				}
				public void mouseDragged(MouseEvent e) {
					e.consume();
				}
				public void mouseClicked(MouseEvent e) {
					e.consume();
					playBeep();
				}
			};
			addMouseListener(adapter);
			addMouseMotionListener(adapter);
			// The wait cursor shows only while this glass pane is visible, that is, during a
			// transition.
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
		
	}
}
