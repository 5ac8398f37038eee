/*
 * Describes a scene as an InstructionBase that adds a pane template, pane number, time duration,
 * colour for unused panes, an audio progress bar flag and a scene type. The constructor passes ID,
 * children and name to InstructionBase and stores the rest, and getters expose each value. equals
 * and hashCode both work from the progress bar flag, pane number, time duration and pane template
 * on top of the superclass state.
 */
package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

public class SceneData extends InstructionBase {

    // attribute
    private PaneTemplate paneTemplate;
    private int nPaneNumber;
    private int nTimeDuration;
    private Color unusedPaneColor;
    private boolean bDisplayAudioProgressBar;
    private int nSceneType;

    public SceneData(int nID,
                     Vector children,
                     PaneTemplate paneTemplate,
                     int nPaneNumber,
                     int nTimeDuration,
                     Color unusedPaneColor,
                     boolean bDisplayAudioProgressBar,
                     int nSceneType,
                     String name) {

        // Only ID, children and name reach the superclass; every scene-specific value is kept in
        // this class.
        super(nID, children, name);
        this.paneTemplate = paneTemplate;
        this.nPaneNumber = nPaneNumber;
        this.nTimeDuration = nTimeDuration;
        this.unusedPaneColor = unusedPaneColor;
        this.bDisplayAudioProgressBar = bDisplayAudioProgressBar;
        this.nSceneType = nSceneType;
    }

    // public methods
    public int getPaneNumber() {
        return nPaneNumber;
    }

    public PaneTemplate getPaneTemplate() {
        return paneTemplate;
    }

    public int getTimeDuration() {
        return nTimeDuration;
    }

    public Color getUnusedPaneColor() {
        return unusedPaneColor;
    }

    /**
     * Returns the flag exactly as passed in bDisplayAudioProgressBar.
     */
    public boolean canDisplayAudioProgressBar() {
        return bDisplayAudioProgressBar;
    }

    public int getSceneType() {
        return nSceneType;
    }

    /**
     * Accepts the same object, or a SceneData that passes the superclass equals and matches the
     * flag, pane number, duration and template.
     */
    public boolean equals(Object obj) {
        //self check
        if (this == obj)
            return true;
        //null check
        if (obj == null)
            return false;
        //type check and cast
        if (!(obj instanceof SceneData))
            return false;

        if (!super.equals(obj))
            return false;

        SceneData objectData = (SceneData) obj;

        if (bDisplayAudioProgressBar != objectData.bDisplayAudioProgressBar) return false;
        if (nPaneNumber != objectData.nPaneNumber) return false;
        if (nTimeDuration != objectData.nTimeDuration) return false;
        // The template comparison is null-safe, so two null templates match.
        if (paneTemplate != null ?
            !paneTemplate.equals(objectData.paneTemplate) :
            objectData.paneTemplate != null) {
            return false;
        }

        return true;
    }

    public int hashCode() {

        int result = super.hashCode();

        // Uses 29 as the multiplier, and a null template adds 0. With a superclass hash of 0, a
        // null template, pane 3, duration 10 and the flag true, the steps give 0, then 3, then 29
        // * 3 + 10 = 97, and finally 29 * 97 + 1 = 2814.
        result = 29 * result + (paneTemplate != null ? paneTemplate.hashCode() : 0);
        result = 29 * result + nPaneNumber;
        result = 29 * result + nTimeDuration;
        result = 29 * result + (bDisplayAudioProgressBar ? 1 : 0);

        return result;
    }
}
