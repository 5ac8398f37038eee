/*
 * Shows a full-frame startup splash with a logo, a progress bar and a loading message, and
 * forwards the ProgressDisplayHandler calls to one lazily created JProgressBar. The bar exists
 * before any dialog, so range, value and message can be set while nothing is visible.
 * setProgressDisplayVisible(true) builds a new dialog around the bar, and false disposes the
 * dialog and restores the progress-bar colors it changed in UIManager. Value and message updates
 * go through GUIUtil.runOnDispatchThread, while the getters read the bar directly.
 */
package org.synorel.ibt.delivery.client.view.toefl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import org.synorel.ibt.delivery.client.view.ImageHelper;
import org.synorel.ibt.delivery.common.font.FontLoader;
import org.synorel.ibt.plugin.client.ProgressDisplayHandler;
import org.synorel.ibt.plugin.client.ViewException;
import org.synorel.util.gui.GUIUtil;
import org.synorel.util.gui.GradientPanel;

/**
 * Implementation of {@link org.synorel.ibt.plugin.client.ProgressDisplayHandler
 * ProgressBar}.
 */
public final class StartupProgressDisplayHandlerImpl implements ProgressDisplayHandler {

	/** The parent window. */
	private ItemViewContainer viewContainer;

	/** The progress bar. */
	private JProgressBar progressBar; 

	/** The progress bar dialog. */
	private JDialog dialog;

	private Object savedForeground;

	private Object savedBackground;
	
	StartupProgressDisplayHandlerImpl( ItemViewContainer viewContainer ) {
		this.viewContainer = viewContainer;
		// Sets the default range to 0 through 100 before any dialog exists; callers may change the
		// bounds later.
		setMinimum( 0 );
		setMaximum( 100 );
	}
	
	public void setProgressDisplayVisible( boolean flag ) throws ViewException {
		try {
			if ( ! flag ) {
				// Hiding when no dialog exists does nothing, so repeated or early false calls have
				// no effect; the UIManager keys are restored only here, after a dialog was built.
				if ( dialog != null ) {
					dialog.setVisible( false );
					dialog.dispose();
					dialog = null;
					
					UIManager.put( "ProgressBar.selectionForeground", savedForeground ); 
					UIManager.put( "ProgressBar.selectionBackground", savedBackground ); 
				}
				return;
			}

			final Font font = FontLoader.getFont( FontLoader.ARIAL, Font.BOLD, 18 );

			// Create dialog.
			dialog = new JDialog( getViewContainer().getFrame() );
			dialog.setUndecorated( true );
			dialog.setTitle( "IBT Client" );
			dialog.setName( "Progress_Bar_Window_Name" );
			dialog.setCursor( new Cursor( Cursor.WAIT_CURSOR ) );
			// Sized to the main frame's fixed size; the progress panel width below is derived from
			// it as the dialog width minus 200 pixels.
			dialog.setSize( ItemViewContainer.FRAME_SIZE );  

			// Create panel.
			JPanel panel = new GradientPanel(new BorderLayout());

			// Add instrLogo to content pane.
	        JLabel l = new JLabel( ImageHelper.getIcon( "intrlogo.gif" ) );
	        l.setOpaque(false);
			panel.add( l, BorderLayout.CENTER );
			
			// Create south panel for labels, button, etc.
			JPanel south = new JPanel( new GridLayout( 3,1,10,10 ) );
			south.setOpaque(false);
			
			// Loading message label.
			JLabel label = new JLabel( "Loading...  Please wait.", SwingConstants.CENTER );
			label.setFont( font );
			label.setForeground( Color.WHITE );
			JPanel progressPanel = new JPanel(new BorderLayout());
			progressPanel.setOpaque(false);
			progressPanel.setPreferredSize(new Dimension(dialog.getWidth()-200, 60));
	        BevelBorder raised = new BevelBorder(BevelBorder.RAISED) {
	        	public Color getHighlightOuterColor(){return Color.GRAY.brighter();}
	        	public Color getHighlightInnerColor(){return Color.GRAY.brighter();}
			};
			EmptyBorder spacer = new EmptyBorder( 15, 15, 15, 15 );
			progressPanel.setBorder(new CompoundBorder(raised, spacer));
			getProgressBar().setName( "Progress_Bar_Name" );
			getProgressBar().setBackground(Color.WHITE);
			getProgressBar().setForeground(new Color(0,0,128));
			// UIManager defaults are global, so the previous values are saved before the overrides
			// and put back when the display is hidden.
			savedForeground = UIManager.get("ProgressBar.selectionForeground");
			savedBackground = UIManager.get("ProgressBar.selectionBackground");
			UIManager.put("ProgressBar.selectionForeground", Color.WHITE);
			UIManager.put("ProgressBar.selectionBackground", Color.BLACK);
			getProgressBar().setFont( font );
			getProgressBar().setStringPainted( true );
			progressPanel.add(getProgressBar());			

			// Add progress bar and label to south panel. 
			south.add( progressPanel );
			south.add( label );
			
			// Add empty spacer as the last row of the south panel.
			JPanel spacer2 = new JPanel();
			spacer2.setOpaque(false);
			south.add(spacer2);
			
			// Add south panel to content pane.
			JPanel trim = new JPanel();
			trim.setOpaque(false);
			trim.add( south );
			panel.add( trim, BorderLayout.SOUTH );

			// Add panel to the dialog's content pane.
			dialog.getContentPane().add( panel );

			// The dialog is handed to the dispatch-thread helper for display only after all its
			// components are added.
			GUIUtil.runOnDispatchThread(new Runnable() {
				public void run() {
					dialog.setVisible( true );
					dialog.toFront();
				}
			});
		}
		catch( Exception e ) {
			// Any failure while building or hiding is wrapped, with the requested flag in the
			// message.
			throw new ViewException( "Failed to set progress bar visibility, flag = " + flag, e );
		}
	}

	public void setMinimum( int minimum ) {
		getProgressBar().setMinimum( minimum );
	}

	public int getMinimum() {
		return getProgressBar().getMinimum();
	}

	public void setMaximum( int maximum ) {
		getProgressBar().setMaximum( maximum );
	}

	public int getMaximum() {
		return getProgressBar().getMaximum();
	}

	public void setMessage( final String message ) {
		GUIUtil.runOnDispatchThread(new Runnable() {
			public void run() {
				getProgressBar().setString( message );
			}
		});
	}
	
	public String getMessage() {
		return getProgressBar().getString();						
	}
	
	public void setValue( final int value ) {
		GUIUtil.runOnDispatchThread(new Runnable() {
			public void run() {
				getProgressBar().setValue( value );
			}
		});
	}

	public int getValue() {
		return getProgressBar().getValue();
	}

	/**
	 * Start and end of work change nothing on screen here; visibility is controlled only through
	 * setProgressDisplayVisible.
	 */
	public void started() { }

	public void ended( boolean isError ) { }   

	private ItemViewContainer getViewContainer() {
		return viewContainer;
	}
	
	JProgressBar getProgressBar() {
		// Created on first use and kept for the life of this handler, so every dialog built by
		// setProgressDisplayVisible reuses the same bar and its settings.
		if ( progressBar == null )
			progressBar = new JProgressBar();
		return progressBar;
	}
}
