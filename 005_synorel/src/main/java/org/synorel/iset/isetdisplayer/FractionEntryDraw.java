/*
 * Lays out and drives a fraction input. Two NumericTextField components sit centred one above the
 * other on the parent pane, with a painted bar between them and, for signed items, room for a
 * minus sign at the left. executeInstruction builds the fields and wires them so each edit reaches
 * the root response handler as {0 or 1, text}, and a typed '-' arrives as {-1, ""}.
 * responseChanged takes back the stored "-n/d" string and refills the fields. A composite part ID
 * set before executeInstruction sends edits and listener registration through the part-aware
 * handler calls.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.SwingConstants;

import org.synorel.iset.common.GenericItemResponse;
import org.synorel.iset.common.ItemResponse;
import org.synorel.iset.instructionset.FractionEntryData;
import org.synorel.iset.instructionset.InstructionBase;

/**
 * <p>Description:
 *
 * FractionEntryDraw is a response field draw which provides the user with
 * inut fields for a Numerator and a Denominator that make up a fraction
 * </p>
 *
 */
public class FractionEntryDraw extends ItemDraw implements KeyListener, ResponseChangeListener {

    private NumericTextField numeratorField;
    private NumericTextField denominatorField;
    private FractionEntryData data;

    private NumericTextField.DataChangeListener numeratorListener;
    private NumericTextField.DataChangeListener denominatorListener;

    /**
     * Set only by responseChanged from the stored response, not by the key press, so the minus
     * appears once the handler echoes the change back.
     */
    private boolean negative;
    private String compositePartId;

    public FractionEntryDraw() {
        super();
    }

    public int getDrawAreaWidth(){
        // Example: preferred widths 40 and 30 on a signed item give 40 + 6 + 20 = 66.
        int w = Math.max(this.numeratorField.getPreferredSize().width, this.denominatorField.getPreferredSize().width);
        w += 6; // 3 pixels on each side

        // allow for a sign character
        if(data.getSignedFlag())
            w+=20;
        return w;
    }

    public int getDrawAreaHeight(){
        int h = 0;

        // The 12 extra pixels match draw: the bar starts 5 below the numerator, and the
        // denominator starts 7 below the bar's top.
        h = this.numeratorField.getPreferredSize().height +
            this.denominatorField.getPreferredSize().height;
        h+=12; // 6 pixels for the bar, 3 pixels on each of the input fields
        return h;
    }

    public void keyPressed(KeyEvent e){
        if(data.getSignedFlag()){
            // Only a minus key is acted on, and only for signed items; FractionEntryRespHandler
            // treats index -1 as a sign toggle.
            if(e.getKeyChar()=='-'){
	      if(compositePartId!=null)
		getRootDrawArea().getResponseHandler().userResponseChanged(new Object[] {new Integer(-1),""},compositePartId,0);
		else
		getRootDrawArea().getResponseHandler().userResponseChanged(new Object[] {new Integer(-1),""});
            }
        }
    }

    public void keyReleased(KeyEvent e){}

    public void keyTyped(KeyEvent e){}

    public int getAscent(){
        int ascent=0;

        // Ascent is the numerator height plus 10, so the baseline falls 3 pixels under the bar
        // that draw paints at numerator height plus 5.
        ascent+=numeratorField.getPreferredSize().height;
        ascent+=6;// Line separation and ther bottom margin
        ascent+=3;// another 2*numbers denominatorField with bottom lines

        // add one more unit because of the rounding in the height value.
        ascent+=1;
        return ascent;
    }

    public int getDescent(){
        // Descent is the height that remains: with both fields 20 pixels tall, a height of 52 and
        // an ascent of 30 leave 22.
        return getDrawAreaHeight()-getAscent();
    }

    public void executeInstruction(InstructionBase instr){
        data=(FractionEntryData)instr;

        numeratorField=new NumericTextField(data.getNumberOfDigits(),false,false,false,false,data.getCommasInserted());
        denominatorField=new NumericTextField(data.getNumberOfDigits(),false,false,false,false,data.getCommasInserted());

        numeratorField.setFont(data.getFont());
        numeratorField.setForeground(data.getForeColor());
        numeratorField.setBackground(data.getBackColor());

        denominatorField.setFont(data.getFont());
        denominatorField.setForeground(data.getForeColor());
        denominatorField.setBackground(data.getBackColor());

        numeratorField.setHorizontalAlignment(SwingConstants.CENTER);
        denominatorField.setHorizontalAlignment(SwingConstants.CENTER);
        // The fields are real Swing children of the parent pane; draw only positions them and
        // paints the bar.
        getParentPane().add(numeratorField);
        getParentPane().add(denominatorField);

        numeratorField.addKeyListener(this);
        denominatorField.addKeyListener(this);

	numeratorField.setName("numerator");
	denominatorField.setName("denominator");


        // The listeners read compositePartId when an edit happens, so the call they use follows
        // its value at that moment.
        numeratorListener = new NumericTextField.DataChangeListener(){
	    public void dataModified(String s){
		if(compositePartId!=null)
                    getRootDrawArea().getResponseHandler().userResponseChanged(new Object[] {new Integer(0),s},compositePartId,0);
		else
                    getRootDrawArea().getResponseHandler().userResponseChanged(new Object[] {new Integer(0),s});
            }
        };

        denominatorListener = new NumericTextField.DataChangeListener(){
	    public void dataModified(String s){
                if(compositePartId!=null)
                    getRootDrawArea().getResponseHandler().userResponseChanged(new Object[] {new Integer(1),s},compositePartId,0);
		else
                    getRootDrawArea().getResponseHandler().userResponseChanged(new Object[] {new Integer(1),s});
            }
        };

        numeratorField.setDataChangeListener(numeratorListener);
        // Registering as a set-response listener lets the handler push values back through
        // responseChanged; compositePartId must already be set for the part-aware call to be
        // chosen.
        denominatorField.setDataChangeListener(denominatorListener);	if(compositePartId!=null)
	    getRootDrawArea().getResponseHandler().addSetResponseListener(this,compositePartId);
	else
	    getRootDrawArea().getResponseHandler().addSetResponseListener( this );
    }

    /**
     * <p>Description: resetDrawArea: frees up all the resources that have been allocated during
     * the execution of this instruction.  This method will be called when we have to reset the
     * page or we have to cleanup the memory
     */
    public void resetDrawArea(){
        // Fields are made editable again before removal, undoing any lock that draw applied.
        numeratorField.setEditable(true);
        denominatorField.setEditable(true);
        getParentPane().remove(numeratorField);
        getParentPane().remove(denominatorField);

        numeratorField.removeKeyListener(this);
        denominatorField.removeKeyListener(this);

	// Here the part-aware removal is chosen by the handler's type, not by whether compositePartId
	// is set.
	if(getRootDrawArea().getResponseHandler() instanceof CompositeRespHandler || getRootDrawArea().getResponseHandler() instanceof CompositeCRRespHandler)
	    getRootDrawArea().getResponseHandler().removeSetResponseListener( this,compositePartId );
    else
        getRootDrawArea().getResponseHandler().removeSetResponseListener( this );
    }

    public void draw(Graphics g){

        int x = getPtStartPoint().x;
        int y = getPtStartPoint().y;

        if(data.getSignedFlag())
            x += 20;
        x += 3;

        //here we will draw the numerator, the denominator and the bisector
        g.setColor(data.getForeColor());

        int nw = numeratorField.getPreferredSize().width,
            nh = numeratorField.getPreferredSize().height,
            dW = denominatorField.getPreferredSize().width,
            dH = denominatorField.getPreferredSize().height,
            i = Math.max(nw, dW);

        // Each field is centred on the wider width; widths 40 and 30 put the denominator 5 pixels
        // further right. The bar spans that width plus 3 pixels on each side and is 2 pixels tall.
        numeratorField.setBounds(x + (i - nw) / 2, y, nw, nh);
        g.fillRect(x - 3, y += nh + 5, i + 6, 2);

        denominatorField.setBounds(x + (i - dW) / 2, y += 7, dW, dH);

        // Locking is applied at paint time, so the fields turn read-only on the first repaint
        // after the response locks.
        if(getRootDrawArea().getResponseHandler().isResponseLocked()){
            numeratorField.setEditable(false);
            denominatorField.setEditable(false);
        }

        if(negative){
            g.setFont(data.getFont());
            FontMetrics f_metrics=g.getFontMetrics(data.getFont());
            int f_height=f_metrics.getAscent();
            char[] ch=new char[] {'-'};

            // The minus sits near the bar, with its baseline half an ascent below a point 3 pixels
            // under the numerator and 5 pixels in from the left edge.
            y=getPtStartPoint().y+nh+3;
            g.drawChars(ch,0,1,getPtStartPoint().x+5,y+(f_height/2));
        }
    }

    public boolean hasSign(){
        return negative;
    }

    public void setCompositePartID(String id)
    {
  compositePartId=id;
    }


    public void responseChanged(ItemResponse r){
	GenericItemResponse numeric_response=(GenericItemResponse)r;

	    // Fields and the sign are cleared first, so a missing or null response leaves a blank
	    // fraction.
	    numeratorField.resetField();
	    denominatorField.resetField();
	    negative=false;


      try{
          // Set the value of the TextField
          if(numeric_response.isValidResponseIndex(0)){

              String storageStr=numeric_response.getResponse(0);

              if(storageStr!=null){

                  // A leading minus becomes the negative flag and the rest splits on '/': "-3/4"
                  // gives negative, 3 and 4, while "3/" fills only the numerator because split
                  // drops trailing empty strings.
                  if(storageStr.length()>0 && storageStr.charAt(0)=='-'){
                      negative=true;
                      storageStr=storageStr.substring(1);
                  }

                  String validData[] = storageStr.split("/");
                  if(validData != null){
                      if(validData.length>0)
                          numeratorField.setResponse(validData[0]);
                      if(validData.length>1)
                          denominatorField.setResponse(validData[1]);
                  }
              }
          }
          getParentPane().repaint( this.getBounds() );

      }catch(Exception e){
          // Any failure while refilling is reported through the root draw area's fatalError.
          getRootDrawArea().fatalError("Unable to set the response ",e);
      }
    }

    public String getVoiceText(){
        return null;
    }
}
