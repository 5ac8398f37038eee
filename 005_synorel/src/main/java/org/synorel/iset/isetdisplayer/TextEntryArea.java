package org.synorel.iset.isetdisplayer;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.JTextField;
import javax.swing.border.LineBorder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <code>TextEntryArea</code> is an InputText field
 * to implement interfaces and methods of <code> JTextField</code>
 */
public class TextEntryArea extends JTextField
{

	/** DataChangeListener to reflect the data changes */
    private DataChangeListener m_dataChangeListener;

	/** StringBuffer to hold the chars entered */
	private StringBuffer m_curStringBuffer;

	// token representing the maximum number of characters allowed
	/** The maximum number of character allowed in the EntryField */
	private int m_nNoOfChars;

	/**
	 * Set to true during a shift-key keypress. Needed at that key event will
	 * not be passed along with the capital letter
	 */
	private static boolean shiftDown;

	/**
	 * set to true at every char entry
	 */
	private static boolean caretRestore;

	/**
	 * mapping of the input entry field name to their caret positions
	 */
	private static HashMap<String, Integer> caretPositions;

	/** Logging for this class */
	private static final Logger LOG = LoggerFactory.getLogger(TextEntryArea.class);

	/**
	 * new ResponseEntry
	 * 
	 * @param nNoOfChars
	 *            maximum no of chars allowed
	 */
	public TextEntryArea(int nNoOfChars)
	{
		// The buffer, not the Swing document, holds the entered text; setText is only called from
		// setResponse and resetField.
		m_nNoOfChars = nNoOfChars;
		m_curStringBuffer = new StringBuffer(m_nNoOfChars);
		setBorder(new LineBorder(Color.black, 1));
		// Roughly two characters per column, so a limit of 10 chars gives 6 columns.
		setColumns(nNoOfChars / 2 + 1);
		// The map is static, so every new field replaces the map shared by all fields and drops
		// the caret positions saved by earlier ones.
		caretPositions = new HashMap<String, Integer>();

	}

	/**
	 * Adds new dataChangeListener
	 * 
	 * @param a_oPPT
	 *            listener to be notified on data change
	 */
	public void setDataChangeListener(DataChangeListener a_oPPT)
	{
		m_dataChangeListener = a_oPPT;
	}

    @Override
    public void processKeyEvent(java.awt.event.KeyEvent e)
    {
        // Listeners are called by hand and super.processKeyEvent is never called, so the default
        // JTextField editing never runs and the text changes only through processChar.
        KeyListener outgoing[] = (getListeners(KeyListener.class));
        if (outgoing != null)
        {
            for (int i = 0; i < outgoing.length; i++)
            {
                switch (e.getID())
                {
                case java.awt.event.KeyEvent.KEY_TYPED:
                    outgoing[i].keyTyped(e);
                    break;
                case java.awt.event.KeyEvent.KEY_PRESSED:
                    outgoing[i].keyPressed(e);
                    break;
                case java.awt.event.KeyEvent.KEY_RELEASED:
                    outgoing[i].keyReleased(e);
                    break;
                }
            }
        }
        /*only key presses change the entered text*/
        if (e.getID() == java.awt.event.KeyEvent.KEY_PRESSED)
        {
            /*Handle any non-printable keys:*/
            if (e.getKeyCode() == java.awt.event.KeyEvent.VK_LEFT)
            {
                moveCaretLeft();
            }
            else if (e.getKeyCode() == java.awt.event.KeyEvent.VK_RIGHT)
            {
                moveCaretRight();
            }
            else if (e.getKeyCode() == java.awt.event.KeyEvent.VK_HOME)
            { //beginning
                setCaretPosition(0);
            }
            else if (e.getKeyCode() == java.awt.event.KeyEvent.VK_END)
            {
                // Uses the buffer length, which can differ from the displayed text until the
                // response round trip calls setResponse.
                setCaretPosition(m_curStringBuffer.length());
            }
            else if (!(e.getKeyCode() == java.awt.event.KeyEvent.VK_SHIFT
                    || e.getKeyCode() == java.awt.event.KeyEvent.VK_CAPS_LOCK
                    || e.getKeyCode() == java.awt.event.KeyEvent.VK_CONTROL
                    || e.getKeyCode() == java.awt.event.KeyEvent.VK_ALT
                    || e.getKeyCode() == java.awt.event.KeyEvent.VK_TAB
                    || e.getKeyCode() == java.awt.event.KeyEvent.VK_ESCAPE
                    || e.getKeyCode() == java.awt.event.KeyEvent.VK_F1
                    || e.getKeyCode() == java.awt.event.KeyEvent.VK_F2
                    || e.getKeyCode() == java.awt.event.KeyEvent.VK_F3
                    || e.getKeyCode() == java.awt.event.KeyEvent.VK_F4
                    || e.getKeyCode() == java.awt.event.KeyEvent.VK_F5
                    || e.getKeyCode() == java.awt.event.KeyEvent.VK_F6
                    || e.getKeyCode() == java.awt.event.KeyEvent.VK_F7
                    || e.getKeyCode() == java.awt.event.KeyEvent.VK_F8
                    || e.getKeyCode() == java.awt.event.KeyEvent.VK_F9
                    || e.getKeyCode() == java.awt.event.KeyEvent.VK_F10
                    || e.getKeyCode() == java.awt.event.KeyEvent.VK_F11
                    || e.getKeyCode() == java.awt.event.KeyEvent.VK_F12
                    || e.getKeyCode() == java.awt.event.KeyEvent.VK_PRINTSCREEN
                    || e.getKeyCode() == java.awt.event.KeyEvent.VK_SCROLL_LOCK
                    || e.getKeyCode() == java.awt.event.KeyEvent.VK_PAUSE
                    || e.getKeyCode() == java.awt.event.KeyEvent.VK_INSERT
                    || e.getKeyCode() == java.awt.event.KeyEvent.VK_HOME
                    || e.getKeyCode() == java.awt.event.KeyEvent.VK_PAGE_UP
                    || e.getKeyCode() == java.awt.event.KeyEvent.VK_PAGE_DOWN
                    || e.getKeyCode() == java.awt.event.KeyEvent.VK_DELETE
                    || e.getKeyCode() == java.awt.event.KeyEvent.VK_END
                    || e.getKeyCode() == java.awt.event.KeyEvent.VK_PAGE_DOWN
                    || e.getKeyCode() == java.awt.event.KeyEvent.VK_UP
                    || e.getKeyCode() == java.awt.event.KeyEvent.VK_DOWN
                    || e.getKeyCode() == java.awt.event.KeyEvent.VK_CONTROL
                    || e.getKeyCode() == java.awt.event.KeyEvent.VK_CONTEXT_MENU
                    || e.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER
                    || e.getKeyCode() == java.awt.event.KeyEvent.VK_WINDOWS
                    || e.getKeyCode() == java.awt.event.KeyEvent.VK_UNDEFINED)
                    && e.getKeyChar() != java.awt.event.KeyEvent.CHAR_UNDEFINED
                    && (e.getKeyChar() == java.awt.event.KeyEvent.VK_BACK_SPACE
                            || !Character.isISOControl(e.getKeyChar())))
            {

                // The flag is static and shared by all fields; it is set before processChar
                // because processChar reads it to upper-case the char.
                if (e.isShiftDown())
                {
                    TextEntryArea.shiftDown = true;
                }
                else
                {
                    TextEntryArea.shiftDown = false;
                }

                // processChar changes the buffer only; the visible text is updated later when the
                // listener's response comes back through setResponse.
                String curAnswer = processChar(e.getKeyChar());
                /*
                 * Call the entry controller with a copy of the current entry
                 */
                if (!this.getText().equals(curAnswer) && m_dataChangeListener != null)
                {
                    m_dataChangeListener.dataModified(copyText(curAnswer));
                }

            }
            else
            {
            	LOG.info("Handling case for other Keys which creates a block character. Do nothing..");
            }
        }
    }
    
	/**
	 * Copys a string onto a new string
	 * 
	 * @param a_strTobBeCopied
	 *            String object that has to be copied
	 * @return New copy of the string
	 */
	private String copyText(String a_strTobBeCopied)
	{
		StringBuffer tempStringBuffer = new StringBuffer();
		for (int i = 0; i < a_strTobBeCopied.length(); i++)
		{
			tempStringBuffer.append(a_strTobBeCopied.charAt(i));
		}

		return tempStringBuffer.toString();
	}

	/**
	 * Moves the cursor one character to the left
	 */
	private void moveCaretLeft()
	{
		int curCarat = getCaretPosition();
		if (curCarat > 0)
		{
			setCaretPosition(--curCarat);
		}
	}

	/**
	 * Moves the cursor one character to the right
	 */
	private void moveCaretRight()
	{
		int curCarat = getCaretPosition();
		if (curCarat < m_curStringBuffer.length())
		{
			setCaretPosition(++curCarat);
		}
	}

	/**
	 * Removes the character left of the caret
	 */
	private void deleteCharBeforeCaret()
	{
		if (m_curStringBuffer.length() > 0 && getCaretPosition() > 0)
		{
			// Save the caret one place left so setResponse can restore it after the text is
			// rebuilt.
			caretPositions.put(this.getName(), getCaretPosition() - 1);
			m_curStringBuffer.deleteCharAt(getCaretPosition() - 1);
		}

	}

	// Process a single key.
	/**
	 * Processes a single keystroke, inserting it at the caret position of the
	 * current field.
	 * <p>
	 * 
	 * @param c
	 *            keyboard character
	 * @return updated text in the entry area
	 */
	public String processChar(char c)
	{

		switch (c)
		{
		case (char) KeyEvent.VK_BACK_SPACE:
			caretRestore = true;
			deleteCharBeforeCaret();
			break;

		default:

			// Characters past the maximum are silently dropped, but the caller still gets the
			// unchanged text.
			if (getCurNumOfChars() < getNumOfChars())
			{
				// The caret to restore is saved before the insert, one past the current caret.
				caretPositions.put(this.getName(), getCaretPosition() + 1);
				caretRestore = true;

				// Caps Lock or Shift upper-cases the char; Caps Lock with Shift still gives upper
				// case.
				if (Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK)
						|| TextEntryArea.shiftDown)
				{
					c = Character.toUpperCase(c);
				}

				m_curStringBuffer.insert(getCaretPosition(), c);
			}// end of if - check for the char length

			break;

		}

		return m_curStringBuffer.toString();
	}

	/**
	 * Returns the length of the current EntryField
	 * 
	 * @return length of the current EntryField
	 */
	public int getCurNumOfChars()
	{
		return m_curStringBuffer.length();
	}

	/**
	 * Returns the maximum number of characters that are allowed for the
	 * EntryField
	 * 
	 * @return maximum number of characters allowed
	 */
	public int getNumOfChars()
	{
		return m_nNoOfChars;
	}

	/**
	 * Sets the responses(entered by the user) text to the text field
	 * 
	 * @param a_strResponse
	 *            String reponse that has to be set to text field
	 */
	public void setResponse(String a_strResponse) throws DisplayException
	{

		resetField();

		if (a_strResponse != null && a_strResponse.length() > 0)
		{

			char[] responseChars = a_strResponse.toCharArray();
			int i = 0;
			while (i < responseChars.length)
			{
				m_curStringBuffer.append(responseChars[i]);
				i++;
			}
			setText(m_curStringBuffer.toString());
			// The caret saved by this field's own keystroke in processChar is restored once;
			// a response set from outside, or for another field, leaves Swing's default caret.
			Integer caret = caretPositions.remove(this.getName());
			if (caret != null)
				setCaretPosition(Math.min(caret, m_curStringBuffer.length()));
		}
	}

	/**
	 * Resets the field data to how it orginally was
	 */
	public void resetField()
	{
		m_curStringBuffer.setLength(0);
		setText(m_curStringBuffer.toString());
		caretRestore = false;

	}
	
	@Override
	public void processMouseEvent(java.awt.event.MouseEvent event)
	{
		super.processMouseEvent(event);
		switch (event.getID())
		{
			case (MouseEvent.MOUSE_CLICKED):
			case (MouseEvent.MOUSE_PRESSED):
			case (MouseEvent.MOUSE_RELEASED):
				// Any click puts the caret at the end, so the mouse can't move the insertion
				// point.
				this.setCaretPosition(this.getDocument().getLength());
				break;
			default:
				return;
		}
	}

    /**
     * Interface to be implemented by the class that wants to be notified of the
     * change Parsed Input Event
     */
    public interface DataChangeListener
    {
        /**
         * This function will be called in the class whenever the data is
         * changed.
         * 
         * @param a_strInputEvent
         *            new data that is to be used for processing subsequent
         *            events.
         */
        public void dataModified(String a_strInputEvent);
    }

}
