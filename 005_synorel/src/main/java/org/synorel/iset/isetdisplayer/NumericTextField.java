package org.synorel.iset.isetdisplayer;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <code>NumericTextField</code> - This class is specially to create the TextField for accepting
 * the user's input for Numeric entry.
 */
public class NumericTextField extends JTextField {
    private int           nNoOfDigits;
    private boolean       isSignAllowed;
    private boolean       isInsertCommas;
    private boolean       isDecimalAllowed;
    private boolean       isFractionAllowed;
    private boolean       isLeadingZerosAllowed;
    /**
     * Holds the raw response: digits, at most one '/' and '.', never commas or the sign, which
     * lives in hasSign.
     */
    private StringBuffer  curStringBuffer;
    private boolean       hasSign;
    private boolean       isNumericEntryDraw;

    // The saved caret position when the user presses the backspace key
    private int           holdCaretPos;

    // Set when a backspace has been processed
    private static boolean backspacePressed;

    /**
     * The minus sign to be displayed
     */
    public static final char MINUS_SIGN     = '\u2212';

    /**
     * The hyphen used for the sign in the raw response
     */
    public static final char HYPHEN         = '-';

    /**
     * The comma character to be used
     */
    public static final char COMMA          = ',';

    /**
     * The fraction character to be used
     */
    public static final char FRACTION       = '/';

    /**
     * The decimal character to be used
     */
    public static final char DECIMAL        = '.';

    // A listener to be notified when the text in the field has changed.
    private DataChangeListener dataChangeListener;

    private static final Logger logger = LoggerFactory.getLogger(NumericTextField.class);

    // Constructor
    NumericTextField(int nNoOfDigits, boolean isSignAllowed, boolean isDecimalAllowed,
        boolean isFractionAllowed, boolean isLeadingZerosAllowed, boolean isInsertCommas) {
        this.nNoOfDigits          = nNoOfDigits;
        this.isSignAllowed        = isSignAllowed;
        this.isDecimalAllowed     = isDecimalAllowed;
        this.isFractionAllowed    = isFractionAllowed;
        this.isLeadingZerosAllowed = isLeadingZerosAllowed;
        this.isInsertCommas       = isInsertCommas;
        // The buffer is sized from the flags as they are now; later setter calls do not resize it
        // or the columns.
        curStringBuffer           = new StringBuffer(getMaxNoOfChars());
        setBorder(new LineBorder(Color.black, 1));
        // Example: 6 digits with sign and commas gives 6 + 1 + 2 = 9 characters, so 9 / 2 + 1 = 5
        // columns.
        setColumns(getMaxNoOfChars() / 2 + 1);
        setHorizontalAlignment(SwingConstants.RIGHT);
    }

    /**
     * Sets the <code>DataChangeListener</code> for this text field.
     *
     * @param dataChangeListener the <code>DataChangeListener</code>
     */
    public void setDataChangeListener(DataChangeListener dataChangeListener) {
        this.dataChangeListener = dataChangeListener;
    }

    @Override
    public void processKeyEvent(KeyEvent ke) {
        // Registered key listeners are called by hand, in place of the default processing, so
        // typed characters never reach the document directly; the text is rebuilt from
        // curStringBuffer instead.
        KeyListener[] listeners = getListeners(KeyListener.class);

        if (listeners != null) {
            for (int i = 0; i < listeners.length; i++) {
                switch (ke.getID()) {
                    case KeyEvent.KEY_TYPED :
                        listeners[i].keyTyped(ke);

                        break;

                    case KeyEvent.KEY_PRESSED :
                        listeners[i].keyPressed(ke);

                        break;

                    case KeyEvent.KEY_RELEASED :
                        listeners[i].keyReleased(ke);

                        break;

                    default :
                        break;
                } // end switch
            }
        }

        // Arrow keys move the caret, any other key edits the buffer
        if (ke.getID() == KeyEvent.KEY_PRESSED) {
            if (ke.getKeyCode() == KeyEvent.VK_LEFT) {
                moveCaretLeft();
            } else if (ke.getKeyCode() == KeyEvent.VK_RIGHT) {
                moveCaretRight();
            } else {
                // processChar returns the newly formatted text and does not call setText, so a
                // difference from getText() means the value changed.
                String originalText = processChar(ke.getKeyChar());
                if (!getText().equals(originalText) && (dataChangeListener != null)) {
                    dataChangeListener.dataModified(stripFormatting(originalText));
                }
            }
        }
    }
    /**
     * Strips the formatting characters from the the original string and
     * returns a raw string.
     *
     * @param originalText the string that possibly contains formatting characters
     *
     * @return the string without the format characters
     */
    private String stripFormatting(String originalText) {
        // Commas are dropped and MINUS_SIGN becomes HYPHEN; every other character is kept.
        StringBuffer rawText = new StringBuffer();

        for (int i = 0; i < originalText.length(); i++) {
            char ch = originalText.charAt(i);

            if (ch != COMMA) {
                if (ch == MINUS_SIGN) {
                    rawText.append(HYPHEN);
                } else {
                    rawText.append(ch);
                }
            }
        }

        return rawText.toString();
    }

    // Validates the response if something goes wrong during validation process.
    // it will throw an exception
    private void validateResponse(String response) throws DisplayException {
        char ch;
        boolean signPresent          = false;
        boolean decimalPresent       = false;
        boolean fractionPresent      = false;
        int     numberOfDigitsPresent = 0;

        if ((response != null) && (response.length() > 0)) {
            for (int i = 0; i < response.length(); i++) {
                ch = response.charAt(i);

                switch (ch) {
                case ' ' :

                    // space char, do nothing
                    break;

                case HYPHEN :

                    // A hyphen is accepted only as the first character and only when signs are
                    // allowed.
                    if (isSignAllowed && (i == 0) && !signPresent) {
                        signPresent = true;
                    } else {
                        throw new DisplayException("Sign is not allowed");
                    }

                    break;

                case FRACTION :

                    if ((isFractionAllowed) && (!fractionPresent)) {
                        fractionPresent      = true;
                        // Clearing decimalPresent lets each side of the fraction hold its own
                        // decimal point, as in "1.5/2.5".
                        decimalPresent       = false;
                    } else {
                        throw new DisplayException("Fraction is not allowed");
                    }

                    break;

                case DECIMAL :

                    if ((isDecimalAllowed) && (!decimalPresent)) {
                        decimalPresent = true;
                    } else {
                        throw new DisplayException("Decimal is not allowed");
                    }

                    break;

                case COMMA :

                    if (!isCommasInserted()) {
                        throw new DisplayException("Comma is not allowed");
                    }

                    break;

                default :

                    if (!Character.isDigit(ch)) {
                        throw new DisplayException("Invalid character '" + ch + "' in the response");
                    }

                    numberOfDigitsPresent++;

                    // Only digits are counted against the limit, so '.', '/' and '-' do not use up
                    // digit places.
                    if (numberOfDigitsPresent > getNoOfDigits()) {
                        throw new DisplayException("No of digits cannot exceed "
                            + getNoOfDigits());
                    }

                    break;
                } // end switch
            }
        }
    }

    /**
     * To set the raw response to NumericTextField
     *
     * @param response The raw response
     *
     * @throws DisplayException for invalid response or from called functions
     */
    public void setResponse(String response) throws DisplayException {

        // validate the response , if not valid it will throw an exception
        validateResponse(response);

        // The field is cleared before the new value is copied in, so nothing from the old value
        // remains.
        resetField();

        if ((response != null) && (response.length() > 0)) {
            int         startIndex = 0;

            // The leading hyphen becomes hasSign and is not stored in the buffer, which keeps the
            // buffer raw.
            if (response.charAt(0) == HYPHEN) {
                hasSign     = true;
                startIndex  = 1;
            }

            char[] chArray = response.toCharArray();

            // copy the raw response without hyphen and commas
            for (int i = startIndex; i < chArray.length; i++) {
                final char ch = chArray[i];

                if (ch != COMMA) {
                    curStringBuffer.append(ch);
                }
            }

            processLeadingZeros();
            // Zeros are normalized first, so commas are placed by the final digit count.
            setText(addCommasAndSign().toString());
        }
    }

    @Override
    public void processMouseEvent(MouseEvent me) {
        super.processMouseEvent(me);

        switch (me.getID()) {
        case MouseEvent.MOUSE_CLICKED:
        case MouseEvent.MOUSE_PRESSED:
        case MouseEvent.MOUSE_RELEASED:
          // Every click puts the caret at the end, so editing by mouse always happens at the end
          // of the text.
          setCaretPosition(getDocument().getLength());
          break;
        default:
          break;
        } //switch (me.getID ())
    }

    /**
     * Gets the current String Buffer
     *
     * @return returns the current StringBuffer object
     */
    public StringBuffer getCurStringBuffer() {
        return curStringBuffer;
    }

    /**
     * Left empty so that drags cannot select text or move the caret.
     */
    @Override
    public void processMouseMotionEvent(MouseEvent mme) {
    }

    /**
     * @return Returns true if decimals are allowed.
     */
    public boolean isDecimalsAllowed() {
        return isDecimalAllowed;
    }

    /**
     * @return Returns true if fractions are allowed.
     */
    public boolean isFractionsAllowed() {
        return isFractionAllowed;
    }

    /**
     * @return Returns true if a sign is allowed in this response area.
     */
    public boolean isSignAllowed() {
        return isSignAllowed;
    }

    /**
     * @return Returns true if commas are allowed in this response area.
     */
    public boolean isCommasInserted() {
        return isInsertCommas;
    }

    /**
     * @return true if leading zeros are allowed
     */
    public boolean isLeadingZerosAllowed() {
        return isLeadingZerosAllowed;
    }

    /**
     * @return Returns the number of digits allowed in this response area.
     */
    public int getNoOfDigits() {
        return nNoOfDigits;
    }

    /**
     * Returns the maximum number of characters (digits, sign, and decimal)
     * allowed by this text field.
     *
     * @return the number of characters
     */
    public int getMaxNoOfChars() {
        // Example: 4 digits with sign, decimal, leading zeros and commas gives 4+1+1+1+1 = 8.
        int charCount = 0;
        int noOfDigits = getNoOfDigits();

        if (isSignAllowed()) {
            charCount = noOfDigits + 1;
        } else {
            charCount = noOfDigits;
        }

        if (isDecimalsAllowed()) {
            charCount++;
        }

        if (isLeadingZerosAllowed()) {
            charCount++;
        }

        if (isCommasInserted()) {
            charCount += (getNoOfDigits() / 3);
        }

        return charCount;
    }

    /**
     * Processes keystrokes such as special characters and backspace characters
     * that alter wellformedness of text in this field.
     * The text string is also formatted with <code>MINUS_SIGN</code> and <code>COMMA</code> characters.
     *
     * @param ch the character to match
     *
     * @return the raw text formatted
     */
    public String processChar(char ch) {
        try {
            String rawText = curStringBuffer.toString();
            int    firstFractionSlashPos = 0;
            int    firstDecimalPos = 0;
            // The first slash limits which decimal point counts: once a slash exists, only a '.'
            // after it blocks another one.
            firstFractionSlashPos = rawText.indexOf(FRACTION);
            firstDecimalPos = rawText.indexOf(DECIMAL);

            if (firstFractionSlashPos != -1) {
                firstDecimalPos = rawText.indexOf(DECIMAL, firstFractionSlashPos);
            }

            switch (ch) {
                case HYPHEN :
                    toggleSign();

                    break;

                case FRACTION :

                    appendFractionSlash(firstFractionSlashPos);

                    break;

                case DECIMAL :
                    appendDecimalPoint(firstDecimalPos);

                    break;

                // VK_BACK_SPACE equals '\b', so the backspace key is matched here through its key
                // char.
                case KeyEvent.VK_BACK_SPACE :
                    backspacePressed = true;
                    deleteChar();

                    break;

                case '0' :

                case '1' :

                case '2' :

                case '3' :

                case '4' :

                case '5' :

                case '6' :

                case '7' :

                case '8' :

                case '9' :

                    // The limit counts digits only, so separators can still be typed once the
                    // digits are full.
                    if (getCurNumOfDigits() < getNoOfDigits()) {
                        curStringBuffer.append(ch);
                    }

                    break;

                default :
                    break;
            } // end switch
        } catch (ClassCastException cce) {
            logger.error("Class cast exception occurred in NumRespHandler.java");
            return null;
        }

        // Runs after every key, so leading zeros are removed as they are typed.
        processLeadingZeros();

        return addCommasAndSign().toString();
    }

    private void moveCaretLeft() {
        if (isNumericEntryDraw && (getCaretPosition() > 0)) {
            setCaretPosition(getCaretPosition() - 1);
        }
    }

    private void moveCaretRight() {
        if (isNumericEntryDraw) {
            try {
                setCaretPosition(getCaretPosition() + 1);
            } catch (Exception e) {
                e.getMessage();
            } // end try-catch block
        }
    }

    private void deleteChar() {
        // In numeric entry draw mode, backspace deletes the raw character left of the caret, with
        // the display offset removed.
        if (isNumericEntryDraw && (curStringBuffer.length() > 0)) {
            int i = getCaretPosition();
            try {
                holdCaretPos = getCaretPosition() - 1;
                curStringBuffer.deleteCharAt(i - getCommaAndSignOffset() - 1);
            } catch (Exception e) {
                e.getMessage();
            } // end try-catch block
        } else if (curStringBuffer.length() > 0) {
            holdCaretPos = getCaretPosition() - 1;
            curStringBuffer.deleteCharAt(curStringBuffer.length() - 1);
        } else if (hasSign) {
            hasSign = false;
        }
    }

    private int getCommaAndSignOffset() {
        String cs = getText().substring(0, getCaretPosition());
        // Counts the commas to the left of the caret in the displayed text.
        int commaCount = cs.replaceAll("[^,]", "").length();
        int offset = 0;

        if(isCommasInserted()) {
            offset += commaCount;
        }

        if(hasSign) {
            offset++;
        }

        return offset;
    }

    private void appendFractionSlash(int firstFractionPos) {
        if (!isFractionsAllowed()) {
            return;
        }

        if (firstFractionPos >= 0) {
            return;
        }

        curStringBuffer.append(FRACTION);
    }

    private void toggleSign() {
        if (!isSignAllowed()) {
            return;
        }

        hasSign = !hasSign;
    }

    private void appendDecimalPoint(int firstDecimalPos) {
        if (!isDecimalsAllowed()) {
            return;
        }

        if (firstDecimalPos >= 0) {
            return;
        }

        curStringBuffer.append(DECIMAL);
    }

    /**
     * Gets the number of digits currently present in the response area.
     *
     * @return Returns the number of digits present in the text field.
     */
    public int getCurNumOfDigits() {
        int charCount   = curStringBuffer.length();
        int num  = 0;

        for (int i = 0; i < charCount; i++) {
            if ((curStringBuffer.charAt(i) >= '0') && (curStringBuffer.charAt(i) <= '9')) {
                ++num;
            }
        }

        return num;
    }

    /**
     * Strip the leading 0's in the string
     *
     * @param rawText input string from which 0's needs to be removed
     *
     * @return  String with 0's removed
     */
    String stripLeadingZeros(String rawText) {
        // empty string, nothing to strip
        if (rawText.length() == 0) {
            return rawText;
        }

        int start = -1;

        // Remove zero on the left side
        for (int i = 0; i < rawText.length(); i++) {
            if (rawText.charAt(i) != '0') {
                start = i;

                break;
            }
        }

        // A string of only zeros becomes a single zero,
        // a string without leading zeros is returned as it is
        if (start > 0) {
            return rawText.substring(start);
        } else if (start == -1) {
            return "0";
        } else { // start == 0
            return rawText;
        }
    }

    /*
     * Strip the leading 0's in the StringBuffer
     */
    void stripLeadingZeros() {
        String rawText = curStringBuffer.toString();
        int firstSlash = rawText.indexOf(FRACTION);
        String newRawText;

        // Each side of the fraction is stripped on its own, for example "007/010" becomes "7/10".
        if (firstSlash != -1) {
           String prevRawText = "";
           String postRawText = "";

           // Strip the leading 0's from the left part
           if (firstSlash > 0) {
              prevRawText = stripLeadingZeros(rawText.substring(0, firstSlash));
           }

           // Strip the leading 0's from the right part
           if ((firstSlash + 1) < rawText.length()) {
              postRawText = stripLeadingZeros(rawText.substring(firstSlash + 1));
           }

           // Format the raw string
           newRawText = (prevRawText + FRACTION + postRawText);
        } else {
           newRawText = stripLeadingZeros(rawText);
        }

        // This builds a new buffer object, so any reference taken earlier through
        // getCurStringBuffer is no longer the field's buffer.
        curStringBuffer = new StringBuffer(newRawText);
    }

    void processLeadingZeros() {
        if (curStringBuffer.length() == 0) {
            return;
        }

        stripLeadingZeros();

        String rawText  = curStringBuffer.toString();

        // Zeros are always stripped; when leading zeros are allowed, a single zero is put back
        // before a leading '.', for example ".5" becomes "0.5".
        if (!isLeadingZerosAllowed) {
            return;
        }

        if (curStringBuffer.charAt(0) == DECIMAL) {
            // append 0
            curStringBuffer.insert(0, '0');
        }

        // rawText might be changed, so get it again
        rawText = curStringBuffer.toString();

        int firstFractionPos = rawText.indexOf(FRACTION);

        // the char after '/' is '.', insert '0'
        if ((firstFractionPos != -1) && (firstFractionPos + 1 < rawText.length())
                && (curStringBuffer.charAt(firstFractionPos + 1) == DECIMAL)) {
            curStringBuffer.insert(firstFractionPos + 1, '0');
        }
    }

    /**
     * Sets the current StringBuffer
     *
     * @param curStringBuffer The StringBuffer to be set to
     */
    public void setCurStringBuffer(StringBuffer curStringBuffer) {
        this.curStringBuffer = curStringBuffer;
    }

    /**
     * Sets the current sign
     *
     * @param hasSign true when a sign is in the response
     */
    public void setHasSign(boolean hasSign) {
        this.hasSign = hasSign;
    }

    /**
     * Sets the decimalAllowed flag.
     *
     * @param isDecimalAllowed <code>true</code> if decimal is allowed otherwise <code>false</code>
     */
    public void setDecimalAllowed(boolean isDecimalAllowed) {
        this.isDecimalAllowed = isDecimalAllowed;
    }

    /**
     * Sets the fractionAllowed flag.
     *
     * @param isFractionAllowed <code>true</code> if fraction is allowed otherwise <code>false</code>.
     */
    public void setFractionAllowed(boolean isFractionAllowed) {
        this.isFractionAllowed = isFractionAllowed;
    }

    /**
     * Sets the insertCommas flag.
     *
     * @param isInsertCommas <code>true</code> if comma insertion is needed otherwise <code>false</code>.
     */
    public void setInsertCommas(boolean isInsertCommas) {
        this.isInsertCommas = isInsertCommas;
    }

    /**
     * Sets the leadingZerosAllowed flag
     *
     * @param isLeadingZerosAllowed <code>true</code> if leadingZeros are allowed otherwise <code>false</code>
     */
    public void setLeadingZerosAllowed(boolean isLeadingZerosAllowed) {
        this.isLeadingZerosAllowed =  isLeadingZerosAllowed;
    }

    /**
     * Sets the signAllowed flag
     *
     * @param isSignAllowed <code>true</code> if a sign is allowed otherwise <code>false</code>
     */
    public void setSignAllowed(boolean isSignAllowed) {
        this.isSignAllowed = isSignAllowed;
    }

    /**
     * Sets the string stored in the text field as empty. Also unsets the sign
     */
    public void resetField() {
        curStringBuffer.setLength(0);
        setText(curStringBuffer.toString());

        hasSign = false;
    }

    /**
     * Sets the flag for number of digits
     *
     * @param nNoOfDigits the number of digits
     */
    public void setnNoOfDigits(int nNoOfDigits) {
        this.nNoOfDigits = nNoOfDigits;
    }

    /**
     * Inserts the thousands commas (when enabled and the text has no fraction)
     * and the minus sign into a copy of the current buffer.
     *
     * @return a StringBuffer containing the formatted text
     */
    public StringBuffer addCommasAndSign() {
        StringBuffer sb_text       = new StringBuffer(curStringBuffer.toString());
        int          firstSlash    = sb_text.length();
        int          firstDecimal  = sb_text.length();
        int          endingPos     = curStringBuffer.length();

        if ((sb_text.length() != 0) && isCommasInserted()) {
            String rawText = sb_text.toString();
            firstSlash   = rawText.indexOf(FRACTION);
            firstDecimal = rawText.indexOf(DECIMAL);

            // Commas are placed only when there is no fraction, and only in the integer part
            // before any decimal.
            if (firstSlash == -1) {
                if (firstDecimal == -1)    // Without FRACTION and DECIMAL
                 {
                    endingPos   = curStringBuffer.length();
                } else // Without FRACTION and with DECIMAL
                 {
                    endingPos   = firstDecimal;
                }

                // Inserting from the right leaves the earlier positions unchanged. Example:
                // "1234567" gets commas at 4 and then 1, giving "1,234,567".
                for (int i = endingPos - 3; i > 0; i -= 3) {
                    sb_text.insert(i, COMMA);
                }
            }
        }

        if (hasSign) {
            sb_text.insert(0, MINUS_SIGN);
        }

        return sb_text;
    }

    /**
     * Sets the isNumericEntryDraw flag
     *
     * @param isNumericEntryDraw <code>true</code> if the response area is also the draw area otherwise <code>false</code>
     */
    public void setNumericEntryDraw(boolean isNumericEntryDraw) {
        this.isNumericEntryDraw = isNumericEntryDraw;
    }

  /**
   * <code>DataChangeListener</code> - the data change notification interface for the <code>NumericTextField</code>.
   */
  public interface DataChangeListener {
      /**
       * Called when the text in the field has changed.  The string passed to this
       * method is the field's text without commas and with a hyphen for the minus sign.
       * @param text the new text of the field
       */
      void dataModified(String text);
  }

}
