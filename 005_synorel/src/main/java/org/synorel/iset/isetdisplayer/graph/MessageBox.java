package org.synorel.iset.isetdisplayer.graph;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * This class implements a simple "alert" style message box
 */
public class MessageBox extends Dialog implements ActionListener, KeyListener {

    private static final long serialVersionUID = 7737992029049658845L;

    /**
     * Yes button pushed
     */
    public static final int YES = 1;

    /**
     * No button pushed
     */
    public static final int NO = 2;

    /**
     * An informational message, shown with Yes and No buttons
     */
    public static final int INFO = 0;

    /**
     * A message with Warning in the title bar
     */
    public static final int WARNING = 1;

    /**
     * A message with Error in the title bar
     */
    public static final int ERROR = 2;

    private Button yes;

    private Button no;

    private Button ok;

    private int status;

    private Font labelFont = new Font("SansSerif", Font.BOLD, 12);

    private ButtonCanvas message;

    /**
     * constructor for the message box.
     *
     * @param parent
     * @param msg
     * @param title
     * @param msgType
     * @param bgColor
     * @param fgColor
     */
    public MessageBox(Frame parent, String msg, String title, int msgType,
                      Color bgColor, Color fgColor) {
        super(parent, title, true);

        setResizable(false);

        yes = new Button("Yes");
        no = new Button("No");
        ok = new Button("Ok");
        setBackground(bgColor);
        setForeground(Color.black);

        // compute the size of the text when rendered with our font metrics
        int width = Toolkit.getDefaultToolkit().getFontMetrics(labelFont)
                .stringWidth(msg);

        // The canvas is 30 pixels wider than the measured text and 35 high so the message fits
        // with a margin.
        message = new ButtonCanvas(msg, width + 30, 35, 2);
        message.setBackground(super.getBackground());
        message.setLabelColor(fgColor);

        // Only INFO boxes offer Yes and No; WARNING and ERROR show a single Ok, which
        // actionPerformed records as NO.
        if (msgType == MessageBox.INFO) {
            yes.addActionListener(this);
            yes.addKeyListener(this);
            no.addActionListener(this);
            no.addKeyListener(this);
        } else {
            ok.addActionListener(this);
            ok.addKeyListener(this);
        }

        message.addKeyListener(this);

        Panel panel1 = new Panel();

        panel1.setLayout(new FlowLayout());
        panel1.add(message);

        Panel panel2 = new Panel();
        panel2.setLayout(new FlowLayout());

        if (msgType == MessageBox.INFO) {
            panel2.add(yes);
            panel2.add(no);
        } else {
            panel2.add(ok);
        }

        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints gridbagcon = new GridBagConstraints();

        this.setLayout(gridbag);

        // 0 is GridBagConstraints.REMAINDER: each panel takes its own row
        gridbagcon.gridwidth = 0;

        this.add(panel1, gridbagcon);
        this.add(panel2, gridbagcon);

        addKeyListener(this);

        // Closing the window counts as NO so getStatus always gets a non-zero answer.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                status = MessageBox.NO;

                e.getWindow().setVisible(false);
                e.getWindow().dispose();
            }
        });

        validate();
        pack();

        Dimension screenS = Toolkit.getDefaultToolkit().getScreenSize();

        // Centres the dialog on screen; 27 pixels are taken off the height before halving, moving
        // the box up slightly.
        setLocation((screenS.getSize().width / 2) -
                    (this.getSize().width / 2),
                    ((screenS.getSize().height - 27) / 2) -
                    (this.getSize().height / 2));

        // The dialog is modal, so this call blocks until a button, Escape or the window close
        // hides it.
        setVisible(true);
    }

    /**
     * keypressed event handlers
     *
     * @param e
     */
    public void keyPressed(KeyEvent e) {
        if (KeyEvent.getKeyText(e.getKeyCode()).equals("Escape") ||
                e.getKeyCode() == 27) // 27 is the key code of Escape
        {
            status = MessageBox.NO;

            setVisible(false);
            dispose();
        }
    }

    /**
     * keyReleased empty
     *
     * @param e
     */
    public void keyReleased(KeyEvent e) {
    }

    /**
     * keyTyped empty event handler
     *
     * @param e
     */
    public void keyTyped(KeyEvent e) {
    }

    /**
     * button pressed event handler
     *
     * @param e
     */
    public void actionPerformed(ActionEvent e) {
        // Any source other than the Yes button, including Ok, yields NO.
        if ((Button) e.getSource() == this.yes) {
            status = MessageBox.YES;
        } else {
            status = MessageBox.NO;
        }

        setVisible(false);
        dispose();
    }

    /**
     * returns the title string for the status bar
     *
     * @param msgtype
     * @return
     */
    static public String getTitleString(int msgtype) {
        String title = "Information";

        switch (msgtype) {
            case MessageBox.INFO:
                title = "Information";
                break;
            case MessageBox.WARNING:
                title = "Warning";
                break;
            case MessageBox.ERROR:
                title = "Error";
                break;
        }

        return title;
    }

    public void setBackground(Color arg) {
        super.setBackground(arg);
    }

    public void setForeground(Color arg) {
        super.setForeground(arg);
    }

    public int getStatus() {
        // Status stays 0 until a button, Escape or window close sets it; this loop polls every 100
        // ms and waits forever if none happens.
        while (status == 0) {
            try {
                Thread.sleep(100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return status;
    }
}
