/*
 * Shows a modal, undecorated dialog whose content pane holds one gradient-painted base panel with
 * a black line border. Both constructors differ only in owner type and share initialize, and
 * callers then place components on the base through addComponent using BorderLayout constraints.
 */
package org.synorel.ibt.delivery.client.view.toefl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

import org.synorel.ibt.plugin.client.UtilityServices;
import org.synorel.util.gui.GradientPanel;

public class PopupDialog extends JDialog {

	private JPanel base;
	private UtilityServices utilityServices;
	
	/**
	 * 
	 * @param owner
	 * @param firstGradientColor
	 * @param secondGradientColor
	 * @param utilityServices
	 */
	public PopupDialog(Frame owner, Color firstGradientColor,
			Color secondGradientColor,UtilityServices utilityServices) {
		// The true argument makes the dialog modal, blocking input to the owner frame while it is
		// shown.
		super(owner, true);
		initialize(firstGradientColor, secondGradientColor,utilityServices);
	}
	
	/**
	 * 
	 * @param owner
	 * @param firstGradientColor
	 * @param secondGradientColor
	 * @param utilityServices
	 */
	public PopupDialog(Dialog owner, Color firstGradientColor,
			Color secondGradientColor,UtilityServices utilityServices) {
		super(owner, true);
		initialize(firstGradientColor, secondGradientColor,utilityServices);
	}
	
	/**
	 * 
	 * @param firstGradientColor
	 * @param secondGradientColor
	 * @param utilityServices
	 */
	private void initialize(Color firstGradientColor, Color secondGradientColor,
			UtilityServices utilityServices)
    {
		this.utilityServices  = utilityServices;
        // setUndecorated must run before the dialog becomes displayable, otherwise Swing throws
        // IllegalComponentStateException.
        this.setUndecorated( true );
        this.setVisible( false );
        this.setTitle( "IBT Client" );         
        this.getContentPane().setLayout(
                new java.awt.BorderLayout(0, 0));
        this.setName( "PopupViewDialog" );
        this.getContentPane().setName(
                this.getName() + "-ContentPane");
        this.getContentPane().setFocusable(true);
        
        // base panel (contains all other components),
        // painted with a gradient between the two colors
        base = new GradientPanel(
                new BorderLayout(),
                secondGradientColor,
                firstGradientColor,
                false); 
        // The black line border outlines the dialog, since it has no window frame.
        base.setBorder(new LineBorder(Color.BLACK));
        this.getContentPane().add( base );
    }
	
	/**
	 * type is used as a BorderLayout constraint such as BorderLayout.CENTER; base exists because
	 * both constructors call initialize.
	 */
	public void addComponent(Component component,String type) {
		base.add(component,type);
	}

}
