/*
 * Hosts the certification-area step: a centred title above a scroll pane whose holder panel shows
 * exactly one child, first the select panel and later the summary panel. The constructor builds a
 * controller with this panel as its owner and shares it with both child panels. The select panel
 * receives that controller as its selection listener. Callers switch views through the two public
 * show methods, and each one pushes state into the child panels before showPanel replaces the
 * holder's content.
 */
package org.synorel.ibt.delivery.client.view.aidi.major.praxis.certificationArea;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

import org.synorel.ibt.delivery.client.view.aidi.AIDIConstants;
import org.synorel.ibt.delivery.client.view.toefl.ItemViewContainer;
import org.synorel.ibt.plugin.client.LogLevel;
import org.synorel.ibt.plugin.client.MajorFieldList;
import org.synorel.ibt.plugin.client.MajorTypeConstant;
import org.synorel.ibt.plugin.client.UtilityServices;
import org.synorel.ibt.plugin.client.ViewContainerController;

public class PraxisCertificationAreaMasterPanel extends JPanel {

    /* Holder panel inside the scroll pane; it shows either the select panel or the summary panel. */
    private JPanel jPanelHolderPanel;
    /**
     * Source list that the select panel searches; this class only passes it on and never reads it.
     */
    private MajorFieldList majorFieldList;

    private ItemViewContainer viewContainer;
    private UtilityServices utilityServices;
    private ViewContainerController viewController;
    /**
     * Created once per master panel and handed to both child panels, so the select and summary
     * views work through the same controller.
     */
    private PraxisCertificationAreaControllerImpl certificationAreaController;

    /**
     * Both child panels are built lazily by their getters and then kept, so switching views reuses
     * the same instances and whatever they hold.
     */
    private PraxisCertificationAreaSelectPanel praxisCertificationAreaSelectPanel;
    private PraxisCertificationAreaSummaryPanel praxisCertificationAreaSummaryPanel;


    public PraxisCertificationAreaMasterPanel(MajorFieldList majorFieldList,
            ItemViewContainer viewContainer, UtilityServices utilityServices,
            ViewContainerController viewController) {
        super();
        this.majorFieldList = majorFieldList;
        this.viewContainer = viewContainer;
        this.utilityServices = utilityServices;
        this.viewController = viewController;
        this.viewContainer = viewContainer;
        // Built before initComponents because the select panel, created during layout setup, takes
        // this controller as its listener.
        certificationAreaController = new PraxisCertificationAreaControllerImpl(this,
                viewContainer, utilityServices, viewController);
        initComponents();
    }

    private void initComponents() {
        setBackground(Color.WHITE);
        JLabel jLabelTitleLabel = new JLabel();
        jLabelTitleLabel = new JLabel(" CERTIFICATION AREA ", SwingConstants.CENTER);
        jLabelTitleLabel.setFont(AIDIConstants.LARGE_BOLD_FONT);
        jLabelTitleLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        jLabelTitleLabel.setFont(AIDIConstants.LARGE_BOLD_FONT);
        jLabelTitleLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        jLabelTitleLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED,
                Color.white, Color.black));
        // The panel's default flow layout places the title and then the scroll pane in the order
        // they are added.
        this.add(jLabelTitleLabel);

        JScrollPane jScrollPanel = new JScrollPane(getHolderPanel());
        // Only vertical scrolling is allowed, and the viewport's preferred size is fixed to
        // AIDI_PANEL_SIZE_PRAXIS, so taller content scrolls instead of growing the panel.
        jScrollPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
        jScrollPanel
                .setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPanel.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        jScrollPanel.getViewport().setPreferredSize(AIDIConstants.AIDI_PANEL_SIZE_PRAXIS);
        this.add(jScrollPanel);
    }


    /**
     * The first call creates the holder with the select panel as its initial content. showPanel
     * relies on this having run, because it uses the field directly.
     */
    private JPanel getHolderPanel() {
        if (jPanelHolderPanel == null) {
            jPanelHolderPanel = new JPanel();
            jPanelHolderPanel.setBackground(Color.white);
            jPanelHolderPanel.setAlignmentX(Component.CENTER_ALIGNMENT);
            jPanelHolderPanel.add(getSelectPanel());
        }
        return jPanelHolderPanel;
    }


    private PraxisCertificationAreaSelectPanel getSelectPanel() {
        if (praxisCertificationAreaSelectPanel == null) {
            // The false flag turns off the select panel's own certification-area list table, so
            // calls to its changeCertificationAreaList do nothing.
            praxisCertificationAreaSelectPanel = new PraxisCertificationAreaSelectPanel(
                    certificationAreaController, majorFieldList,
                    viewContainer, utilityServices,
                    false, viewController, MajorTypeConstant.PRAXIS_CERTIFICATION_AREA);
        }
        return praxisCertificationAreaSelectPanel;
    }

    /**
     * The first call builds the summary panel, whose constructor logs the controller's current
     * certification-area response description, so that response must be non-null by then.
     */
    public PraxisCertificationAreaSummaryPanel getPraxisCertificationAreaSummaryPanel() {
        if(praxisCertificationAreaSummaryPanel == null) {
            praxisCertificationAreaSummaryPanel =  new PraxisCertificationAreaSummaryPanel(
                    certificationAreaController, utilityServices);
        }
        return praxisCertificationAreaSummaryPanel;
    }

    public void showCertificationAreaSummaryPanel() {
        utilityServices.log(LogLevel.DEBUG,
                "showCertificationAreaSummaryPanel ->>>>> certificationAreaController.getMajorFArrayList().size =>>>>>"
                        + certificationAreaController.getMajorFArrayList().size());
        // Refreshes the select panel and clears its search field before leaving it, so a later
        // return to the select view starts with an empty name box.
        getSelectPanel().changeCertificationAreaList(certificationAreaController.getMajorFArrayList());
        getSelectPanel().resetGUI();
        // The summary list gets the same controller list that was just logged, before the summary
        // panel is swapped in.
        getPraxisCertificationAreaSummaryPanel().changeRecipientList(certificationAreaController.getMajorFArrayList());
        showPanel(getPraxisCertificationAreaSummaryPanel());
    }

    public void showCertificationAreaSelectPanel(boolean enableNewCertificationAreaButton) {
        // Sets the summary panel's add button state ahead of time; this may be the call that first
        // creates the summary panel.
        getPraxisCertificationAreaSummaryPanel().allowAddCertificationArea(enableNewCertificationAreaButton);
        showPanel(getSelectPanel());
    }

    private void showPanel(JPanel panelToShow) {
        // removeAll before add keeps exactly one child in the holder. Revalidating this panel then
        // lays out the new child inside the scroll pane.
        jPanelHolderPanel.removeAll();
        jPanelHolderPanel.add(panelToShow);
        jPanelHolderPanel.repaint();
        this.revalidate();
        this.repaint();
    }

}
