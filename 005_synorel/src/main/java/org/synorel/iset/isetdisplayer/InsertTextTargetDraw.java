package org.synorel.iset.isetdisplayer;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import org.synorel.iset.common.GenericItemResponse;
import org.synorel.iset.common.ItemResponse;
import org.synorel.iset.instructionset.InsertTextTargetData;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.TextData;

/**
 * 
 * Draws an insert-text target. If a response exists for the target, the
 * target's text is drawn; otherwise an InsertTextTargetComponent is shown as
 * an inline component.
 * 
 */

class InsertTextTargetDraw extends ItemDraw implements ResponseChangeListener {
    private Vector<InlineComponent> inlineComponents = new Vector<InlineComponent>();

    private MouseListener mouseListener = null;

    // whether a response existed when the components were built
    private boolean responseExists;

    private InsertTextTargetData insertTextTargetData;

    @Override
    public int getNoOfComponents() {
        return inlineComponents.size();
    }

    @Override
    public InlineComponent getInlineComponent(int i) {
        return inlineComponents.elementAt(i);
    }

    // If a response exists, create the draw objects for the text data;
    // otherwise create the InsertTextTargetComponent followed by a space.
    @Override
    public void executeInstruction(InstructionBase idraw)
            throws DisplayException {

        final BaseRespHandler responseHandler = getRootDrawArea()
                .getResponseHandler();

        final GenericItemResponse currentResponse = (GenericItemResponse) responseHandler
                .getCurrentResponse();
        insertTextTargetData = (InsertTextTargetData) idraw;
        responseHandler.addSetResponseListener(this);

        // The target itself is the first inline component, so the hit test in the mouse listener
        // and the component count always include it, whatever the response state.
        inlineComponents.add(this);

        // add mouse listener to the parent pane; a press inside the inline
        // components selects this target
        mouseListener = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                // Any press on the shared parent pane reaches every listener; only presses inside
                // this target's own inline components report its interactive ID as the new
                // response.
                if (ItemDrawUtil
                        .containsPointInsideInlineComponents(inlineComponents,
                                evt.getPoint())) {
                    responseHandler.userResponseChanged(insertTextTargetData
                            .getInteractiveID());
                }
            }
        };

        // The listener goes on the parent pane, not on a component of its own, so resetDrawArea
        // must remove it again or a rebuilt target leaves a stale listener behind.
        getParentPane().addMouseListener(mouseListener);

        // check if the response is present for this target
        if (currentResponse != null
                && currentResponse
                        .isResponseExists(((InsertTextTargetData) idraw)
                                .getInteractiveID())) {
            // get and draw all the paragraphs
            Vector textData = ((InsertTextTargetData) idraw).getTextData();
            // Each text instruction may expand to several inline components; all of them are
            // flattened into this target's list so layout treats the filled-in text as part of the
            // target.
            for (int i = 0; i < textData.size(); i++) {
                InstructionBase drawObjectData = (InstructionBase) textData
                        .elementAt(i);

                // create a drawing component for the data
                ItemDraw drawObject = constructDrawObject(drawObjectData);
                for (int j = 0; j < drawObject.getNoOfComponents(); j++) {
                    inlineComponents.add(drawObject.getInlineComponent(j));
                }
            }
            // Records which layout was built, so responseChanged can tell when it no longer
            // matches the response.
            responseExists = true;
        }
        // create an InsertTextTargetComponent only if response does not exist
        else {
            InsertTextTargetComponent insertTextTargetComponent = new InsertTextTargetComponent(
                    this, insertTextTargetData);
            inlineComponents.add(insertTextTargetComponent);
            // The first text data entry must be TextData, because its font sets the width of the
            // trailing space; an empty text data list throws here.
            FontMetrics fm = this.getParentPane().getFontMetrics(
                    ((TextData) ((InsertTextTargetData) idraw).getTextData()
                            .get(0)).getFont());

            // A single space width keeps the empty target from touching the text that follows it.
            inlineComponents.add(new InlineComponentSpace(fm
                    .charWidth(' ')));
            responseExists = false;
        }
    }

    // re-layout the parent box when the response state of this target no
    // longer matches the components that were built
    @Override
    public void responseChanged(ItemResponse response) {
        try {
            if (response == null) {
                return;
            }
            // resp != null, response may be existing now or response may still
            // not exist
            boolean responseExistsNow = ((GenericItemResponse) response)
                    .isResponseExists(getInteractiveId());
            boolean isDndResponse = isResponseExisting();
            // A re-layout happens only when the response state flips, existing versus missing; a
            // change to a response that already existed does not rebuild the box.
            if ((responseExistsNow && !isDndResponse)
                    || (!responseExistsNow && isDndResponse)) {
                ((BoxDraw) getParentDrawArea()).reLayout();
            }
        } catch (Exception e) {
            // Any failure during re-layout is reported as fatal instead of being thrown back to
            // the response handler.
            getRootDrawArea().fatalError("Failed to redraw paragraph", e);
        }
    }

    public String getInteractiveId() {
        return insertTextTargetData.getInteractiveID();
    }

    public boolean isResponseExisting() {
        return this.responseExists;
    }

    @Override
    public void resetDrawArea() {
        // remove the mouse listeners and 'set Response' listener.
        final BaseRespHandler responseHandler = getRootDrawArea()
                .getResponseHandler();
        // Undoes both registrations made in executeInstruction.
        getParentPane().removeMouseListener(mouseListener);
        responseHandler.removeSetResponseListener(this);
    }

    @Override
    public void draw(Graphics g) {
    }

    @Override
    public String getVoiceText() {
        // Text spoken for this target by the voice output.
        return "insert target id " + getInteractiveId();
    }
}
