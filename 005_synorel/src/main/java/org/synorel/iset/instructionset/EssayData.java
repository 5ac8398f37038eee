/*
 * Extends InstructionBox with the parts of an essay area: toolbar, label and word-count label
 * boxes, a vector of button descriptions, a response time and an input language type. The
 * constructor sets them all, and afterwards they are only read. Equality adds each of them to the
 * inherited comparison, using null-safe equals on the three boxes and the button vector. The hash
 * mixes in only the response time and the language type.
 */
package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

public class EssayData extends InstructionBox
{
    private Vector<EssayButtonData> vEssayButtonData;
    private long nResponseTime;
    private InstructionBoxBase toolBarData;
    private InstructionBoxBase wordCountLabelData;
    private InstructionBoxBase labelData;
    private int inputLanguageType;

    /**
     * The arguments come in the order toolBarData, labelData, wordCountLabelData, which differs
     * from the field order. Swapping two of them still compiles because they share a type.
     */
    public EssayData(int nId, Vector<InstructionBase> vChildren, Color foreColor, Color backColor, ItemFont font, boolean bVisible, int nHAlignment, int nVAlignment, Color borderColor, int width, int height, float leftMargin, float rightMargin, float topMargin, float bottomMargin, boolean bBackgroundSet, boolean bTabStopCharsSet, boolean bName, boolean bReadOnly,
            float fHeaderRowCount, float fIndentLevel, int nRowCount, int nColumnCount, InstructionBoxBase toolBarData, InstructionBoxBase labelData, InstructionBoxBase wordCountLabelData, Vector<EssayButtonData> vEssayButtonData, long nResponseTime, String name, int inputLanguageType)
    {
        super(nId, vChildren, foreColor, backColor, font, bVisible, nHAlignment, nVAlignment, borderColor, width, height, leftMargin, rightMargin, topMargin, bottomMargin, bBackgroundSet, bTabStopCharsSet, bName, bReadOnly, fHeaderRowCount, fIndentLevel, nRowCount, nColumnCount, name);

        this.toolBarData = toolBarData;
        this.labelData = labelData;
        this.wordCountLabelData = wordCountLabelData;
        // The vector is stored as passed, so changes made through the caller's reference show up
        // in getButtons and in equals.
        this.vEssayButtonData = vEssayButtonData;
        this.nResponseTime = nResponseTime;
        this.inputLanguageType = inputLanguageType;
    }

    /**
     * @return A collection of EssayButtonData
     */
    public Vector<EssayButtonData> getButtons()
    {
        return vEssayButtonData;
    }

    public InstructionBoxBase getToolBarData()
    {
        return toolBarData;
    }

    /**
     * Returns labelData; the word-count label comes from getWordCountLabelData instead.
     */
    public InstructionBoxBase getCountLabelData()
    {
        return labelData;
    }

    public InstructionBoxBase getWordCountLabelData()
    {
        return wordCountLabelData;
    }

    public long getResponseTime()
    {
        return nResponseTime;
    }

    public int getInputLanguageType()
    {
        return inputLanguageType;
    }

    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;

        if (!(obj instanceof EssayData))
            return false;

        if (!super.equals(obj))
            return false;

        EssayData bi = (EssayData) obj;
        // The two primitive fields are compared before the objects, so a cheap mismatch returns
        // early.
        if (nResponseTime != bi.nResponseTime)
            return false;
        if (inputLanguageType != bi.inputLanguageType)
            return false;

        if (labelData != null)
        {
            if (!labelData.equals(bi.labelData))
                return false;
        }
        else
        {
            if (bi.labelData != null)
                return false;
        }

        if (toolBarData != null)
        {
            if (!toolBarData.equals(bi.toolBarData))
                return false;
        }
        else
        {
            if (bi.toolBarData != null)
                return false;
        }
        // Vector.equals compares element by element, in order, using EssayButtonData.equals, so
        // the same buttons in a different order are unequal.
        if (vEssayButtonData != null)
        {
            if (!vEssayButtonData.equals(bi.vEssayButtonData))
                return false;
        }
        else
        {
            if (bi.vEssayButtonData != null)
                return false;
        }
        if (wordCountLabelData != null)
        {
            if (!wordCountLabelData.equals(bi.wordCountLabelData))
                return false;
        }
        else
        {
            if (bi.wordCountLabelData != null)
                return false;
        }

        return true;
    }
    /**
     * Combines the inherited hash with the response time and input language type, which equals()
     * also compares, so equal essays share a hash.
     */
    public int hashCode()
    {
        // Long.hashCode folds the high and low 32 bits together with XOR. Example: an inherited
        // hash of 1, a response time of 5 and language type 0 give (31 + 5) * 31 = 1116.
        int h = 31 * super.hashCode() + Long.hashCode(nResponseTime);
        return 31 * h + inputLanguageType;
    }
}
