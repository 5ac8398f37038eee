/*
 * A modal dialog with fifteen check boxes that mirror flags in a HelpToolBean. A caller loads a
 * bean with setData and shows the dialog, which blocks until it closes. The caller then copies the
 * boxes back with getData or compares them with isModified. OK, Cancel, the window cross and
 * Escape all just dispose the dialog, so it keeps no record of how it was closed.
 */
package org.synorel.isetviewer.tcs;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class HelpToolSelector extends JDialog 
{
    private JPanel contentPane;
    private JButton buttonOK;
    private JButton buttonCancel;
    private JCheckBox review;
    private JCheckBox confirm;
    private JCheckBox calculator;
    private JCheckBox erase;
    private JCheckBox next;
    private JCheckBox previous;
    private JCheckBox help;
    private JCheckBox play;
    private JCheckBox volume;
    private JCheckBox reference;
    private JCheckBox quitWithSave;
    private JCheckBox exit;
    private JCheckBox timer;
    private JCheckBox mark;
    private JCheckBox quitTest;

    public HelpToolSelector() 
    {
    	// Must run first: it creates contentPane and both buttons, and every line below
    	// dereferences them.
    	initComponents();
    	
        setContentPane(contentPane);
        
        // Being modal, setVisible(true) blocks the caller until dispose, so the check box state
        // can be read afterwards.
        setModal(true);
        
        // Pressing Enter anywhere in the dialog fires OK.
        getRootPane().setDefaultButton(buttonOK);

        buttonOK.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent event)
            {
                onOK();
            }
        });

        buttonCancel.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent event)
            {
                onCancel();
            }
        });

// call onCancel() when cross is clicked
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        
        addWindowListener(new WindowAdapter() 
        {
            public void windowClosing(WindowEvent event)
            {
                onCancel();
            }
        });

// call onCancel() on ESCAPE
        contentPane.registerKeyboardAction(new ActionListener() 
        {
            // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes Escape work while focus is on any check box
            // or button inside the content pane.
            public void actionPerformed(ActionEvent event)
            {
                onCancel();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    private void onOK() 
    {
        // Only closes the window. Nothing is copied into a bean here, and getData reads the boxes
        // the same way whether OK or Cancel was used.
        dispose();
    }

    private void onCancel() 
    {
        dispose();
    }
    
    /**
     * The bean must not be null. Only the fifteen flags that have a check box are shown, and
     * myAnswer and correctAnswer are ignored.
     */
    public void setData(HelpToolBean data)
    {
        quitTest.setSelected( data.isQuitTest() );
        mark.setSelected( data.isMark());
        timer.setSelected( data.isTimer() );
        exit.setSelected( data.isExit());
        quitWithSave.setSelected( data.isQuitWithSave() );
        review.setSelected( data.isReview() );
        reference.setSelected( data.isReference() );
        volume.setSelected( data.isVolume() );
        play.setSelected( data.isPlay() );
        help.setSelected( data.isHelp() );
        previous.setSelected( data.isPrevious() );
        erase.setSelected( data.isErase() );
        calculator.setSelected( data.isCalculator() );
        confirm.setSelected( data.isConfirm() );
        next.setSelected( data.isNext() );
    }
    
    /**
     * Writes into the caller's bean instead of returning a new one, and leaves myAnswer and
     * correctAnswer as they were.
     */
    public void getData(HelpToolBean data)
    {
        data.setQuitTest( quitTest.isSelected());
        data.setMark( mark.isSelected());
        data.setTimer( timer.isSelected());
        data.setExit( exit.isSelected());
        data.setQuitWithSave( quitWithSave.isSelected());
        data.setReview( review.isSelected());
        data.setReference( reference.isSelected());
        data.setVolume( volume.isSelected());
        data.setPlay( play.isSelected());
        data.setHelp( help.isSelected());
        data.setPrevious( previous.isSelected());
        data.setErase( erase.isSelected());
        data.setCalculator( calculator.isSelected());
        data.setConfirm( confirm.isSelected());
        data.setNext( next.isSelected() );
    }
    
    /**
     * Stops at the first differing flag, so it returns false only when all fifteen match. For
     * example, after setData(bean) the user unticks Timer, and the timer check returns true. After
     * getData(bean), the same call returns false.
     */
    public boolean isModified(HelpToolBean data)
    {
        if( quitTest.isSelected() != data.isQuitTest() ) return true;
        if( mark.isSelected() != data.isMark() ) return true;
        if( timer.isSelected() != data.isTimer() ) return true;
        if( exit.isSelected() != data.isExit() ) return true;
        if( quitWithSave.isSelected() != data.isQuitWithSave() ) return true;
        if( review.isSelected() != data.isReview() ) return true;
        if( reference.isSelected() != data.isReference() ) return true;
        if( volume.isSelected() != data.isVolume() ) return true;
        if( play.isSelected() != data.isPlay() ) return true;
        if( help.isSelected() != data.isHelp() ) return true;
        if( previous.isSelected() != data.isPrevious() ) return true;
        if( erase.isSelected() != data.isErase() ) return true;
        if( calculator.isSelected() != data.isCalculator() ) return true;
        if( confirm.isSelected() != data.isConfirm() ) return true;
        if( next.isSelected() != data.isNext() ) return true;
        
        return false;
    }

    /**
     * Builds the layout with the check box grid at the north of the content pane and a button bar
     * at the south, OK on its west and Cancel on its east.
     */
    private void initComponents() 
    {
        contentPane = new JPanel();
        contentPane.setLayout(new BorderLayout());
        JPanel centerPanel;
        centerPanel = new JPanel();
        contentPane.add(centerPanel, BorderLayout.NORTH);
        centerPanel.setLayout(new GridBagLayout());
        JPanel bottomPanel;
        bottomPanel = new JPanel();
        contentPane.add(bottomPanel, BorderLayout.SOUTH);
        bottomPanel.setLayout(new BorderLayout());
        buttonCancel = new JButton();
        buttonCancel.setText("Cancel");
        bottomPanel.add(buttonCancel, BorderLayout.EAST);
        buttonOK = new JButton();
        buttonOK.setText("OK");
        bottomPanel.add(buttonOK, BorderLayout.WEST);
        quitTest = new JCheckBox();
        quitTest.setText("Quit Test");
        // One constraints object is shared and adjusted between the check boxes.
        GridBagConstraints constraints = new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
        // GridBagLayout keeps its own copy of the constraints on each add, so later edits to this
        // object never move boxes already placed.
        centerPanel.add(quitTest, constraints);
        // With gridx 0 and a relative gridy, each box goes below the previous one in column 0:
        // Quit Test in row 0 through Volume in row 7.
        constraints.gridy = GridBagConstraints.RELATIVE;
        mark = new JCheckBox();
        mark.setText("Mark");
        centerPanel.add(mark, constraints);
        timer = new JCheckBox();
        timer.setText("Timer");
        centerPanel.add(timer, constraints);
        exit = new JCheckBox();
        exit.setText("Exit");
        centerPanel.add(exit, constraints);
        quitWithSave = new JCheckBox();
        quitWithSave.setText("Quit With Save");
        centerPanel.add(quitWithSave, constraints);
        review = new JCheckBox();
        review.setText("Review");
        centerPanel.add(review, constraints);
        reference = new JCheckBox();
        reference.setText("Reference");
        centerPanel.add(reference, constraints);
        volume = new JCheckBox();
        volume.setText("Volume");
        centerPanel.add(volume, constraints);
        // A relative gridx with gridy 0 puts Play in row 0 right after Quit Test, which is column
        // 1.
        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.gridy = 0;
        play = new JCheckBox();
        play.setText("Play");
        centerPanel.add(play, constraints);
        // Fixing column 1 with a relative gridy stacks the rest under Play: Help in row 1 through
        // Next in row 6. Weights of 1.0 spread extra space evenly over the cells.
        constraints.gridx = 1;
        constraints.gridy = GridBagConstraints.RELATIVE;
        help = new JCheckBox();
        help.setText("Help");
        centerPanel.add(help, constraints);
        previous = new JCheckBox();
        previous.setText("Previous");
        centerPanel.add(previous, constraints);
        erase = new JCheckBox();
        erase.setText("Erase");
        centerPanel.add(erase, constraints);
        calculator = new JCheckBox();
        calculator.setText("Calculator");
        centerPanel.add(calculator, constraints);
        confirm = new JCheckBox();
        confirm.setText("Confirm");
        centerPanel.add(confirm, constraints);
        next = new JCheckBox();
        next.setText("Next");
        centerPanel.add(next, constraints);
    }    
}
