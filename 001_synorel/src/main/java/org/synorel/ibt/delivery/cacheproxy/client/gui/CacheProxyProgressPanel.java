/*
 * Swing panel that shows a status text line above a progress bar, both placed in the panel's north
 * region. The widgets are built once during construction by lazy getters. setStatus and
 * setProgress each wrap their change in a Runnable and pass it to GUIUtil.runOnDispatchThread
 * instead of changing the widget directly.
 */
package org.synorel.ibt.delivery.cacheproxy.client.gui;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

import org.synorel.util.gui.GUIUtil;

public class CacheProxyProgressPanel
    extends JPanel
{
    private JPanel northPanel;
    private JLabel statusLabel;
    private JPanel centerPanel;
    private JProgressBar statusProgressBar;

    /**
     * This is the default constructor
     */
    public CacheProxyProgressPanel()
    {
        super();
        initialize();
    }

    /**
     * This method initializes this
     */
    private void initialize()
    {
        this.setLayout(new BorderLayout());
        // setSize only takes effect while no parent layout manages the panel, because a layout
        // would resize it.
        this.setSize(300, 200);
        // Only the north region is filled, so the label and bar keep their preferred heights
        // instead of stretching to the panel's height.
        this.add(getNorthPanel(), BorderLayout.NORTH);
    }

    /**
     * This method initializes northPanel
     *
     * @return javax.swing.JPanel
     */
    private JPanel getNorthPanel()
    {
        if (northPanel == null)
        {
            statusLabel = new JLabel();
            statusLabel.setText("status");
            statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
            northPanel = new JPanel();
            northPanel.setLayout(new BorderLayout());
            northPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            northPanel.add(statusLabel, BorderLayout.NORTH);
            northPanel.add(getCenterPanel(), BorderLayout.CENTER);
        }
        return northPanel;
    }

    private JPanel getCenterPanel()
    {
        if (centerPanel == null)
        {
            centerPanel = new JPanel();
            centerPanel.setLayout(new BorderLayout());
            centerPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
            centerPanel.add(getStatusProgressBar(), BorderLayout.CENTER);
        }
        
        return centerPanel;
    }
    
    private JProgressBar getStatusProgressBar()
    {
        if (statusProgressBar == null)
        {
            statusProgressBar = new JProgressBar();
        }
        return statusProgressBar;
    }
    

    /**
     * status is final so the anonymous Runnable can capture it; statusLabel already exists because
     * the constructor built it.
     */
    public void setStatus(final String status)
    {
        GUIUtil.runOnDispatchThread(new Runnable(){

            @Override
            public void run()
            {
                statusLabel.setText(status);
            }
            
        });
        
    }
    
    public void setProgress(final int progress)
    {
        GUIUtil.runOnDispatchThread(new Runnable(){

            @Override
            public void run()
            {
                // The bar keeps the default range of 0 to 100, and its model clamps values outside
                // it, so 150 shows as 100 and -5 shows as 0.
                getStatusProgressBar().setValue(progress);
            }
            
        });
    }

}
