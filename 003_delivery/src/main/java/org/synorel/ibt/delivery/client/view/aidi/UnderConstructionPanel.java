package org.synorel.ibt.delivery.client.view.aidi;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.synorel.ibt.delivery.client.view.toefl.ItemViewContainer;
import org.synorel.ibt.plugin.client.UtilityServices;
import org.synorel.ibt.plugin.client.ViewContainerController;
import org.synorel.ibt.plugin.client.ViewEvent;

/**
 * A panel that is displayed to inform the user that the sections that would normally display in the content area
 * of the test player is currently under construction and the user may continue with the test by clicking on the
 * "Skip" button at the bottom of the panel.
 */
public class UnderConstructionPanel extends JPanel {

	public UnderConstructionPanel(final ItemViewContainer itemViewContainer,
			final ViewContainerController viewContainerController, final UtilityServices utilityServices, String pageName,
			final ViewEvent viewEvent) {

		setLayout(new GridLayout(2,1));
		
		StringBuilder builder = new StringBuilder()
			.append(pageName).append(" is currently under construction.  ")
			.append("Click 'Skip' button below to continue with the test.");
		
		JLabel label = new JLabel(builder.toString(), SwingConstants.CENTER);
		label.setFont(label.getFont().deriveFont(Font.BOLD, 16f));
		add(label);
		
		JButton skip = new JButton("Skip");
		skip.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				// Any failure while restoring the view or firing the event is reported as fatal
				// instead of being left to the event thread.
				try {
					
					// The default item view is restored before the event is fired, so any handler
					// of the event sees the default view.
					itemViewContainer.restoreDefaultItemDisplayView();
					
					// A null viewEvent only restores the view, with no event sent to the
					// controller.
					if (viewEvent != null) {
						viewContainerController.fireViewEvent(viewEvent);
					}
					
				} catch (Exception ex) {
					utilityServices.fatalError("Unable to skip under construction panel", ex);
				}
			}
		});
		
		final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(skip);
		add(buttonPanel);
	}
	
	public static void main(String[] args) {
		
		JFrame frame = new JFrame();
		frame.setSize(1024, 768);
		// Null collaborators are passed here, so pressing Skip throws NullPointerException, which
		// is then passed to a null utilityServices.
		frame.add(new UnderConstructionPanel(null, null, null, "Designated institution selection", ViewEvent.DI_SELECT_ENDED));
		frame.setVisible(true);
	}
}
