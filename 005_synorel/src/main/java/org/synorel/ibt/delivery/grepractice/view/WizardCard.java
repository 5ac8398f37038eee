/*
 * Abstract base for the wizard's cards: a transparent BorderLayout panel whose centre holds a
 * left-aligned transparent container, plus previous and next buttons created here but not added to
 * any container in this class. Subclasses supply validateInput, processNext and processPrev, and
 * reach the window and launcher through the View given at construction.
 */
package org.synorel.ibt.delivery.grepractice.view;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.synorel.ibt.delivery.grepractice.Launcher;

/**
 * Wizard Card
 *
 */
public abstract class WizardCard extends TransparentPanel {

	private JPanel centerPanel;
	private JButton prev;
	private JButton next;

	private View view;

	public WizardCard(View view){
		this.view = view;
		this.setLayout(new BorderLayout(5,5));
		centerPanel = new TransparentPanel(new FlowLayout(FlowLayout.LEFT, 2,2));
		this.add(centerPanel,BorderLayout.CENTER);
		prev = new JButton("<< Previous");
		next = new JButton("Next >>");
	}

	/**
	 * Each row is a new transparent, left-aligned FlowLayout panel; the no-argument form uses
	 * 2-pixel gaps.
	 */
	public JPanel createRow(int hgap,int vgap) {
		return new TransparentPanel(new FlowLayout(FlowLayout.LEFT, hgap,vgap));
	}
	
	public JPanel createRow() {
		return createRow(2,2);
	}

	protected abstract boolean validateInput();
	protected abstract void processNext();
	protected abstract void processPrev();

	public JPanel getCenterPanel() {
		return centerPanel;
	}

	public JButton getPrev() {
		return prev;
	}

	public JButton getNext() {
		return next;
	}

	public View getView() {
		return view;
	}
	
	public Launcher getLauncher(){
		return view.getLauncher();
	}

}
