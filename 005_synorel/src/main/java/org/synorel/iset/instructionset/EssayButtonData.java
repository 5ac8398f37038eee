/*
 * Describes one essay button by type, justification, label text and an optional image, and can be
 * serialized. The constructor wraps the image in a Swing ImageIcon, which is itself Serializable,
 * and getButtonImage unwraps it again. Equality compares all four values null-safely, while the
 * hash leaves the image out.
 */
package org.synorel.iset.instructionset;

import java.awt.Image;
import java.io.Serializable;

import javax.swing.ImageIcon;

public class EssayButtonData implements Serializable, DisplayConstants
{
    private int nType;
    private int nJustification;
    private ImageIcon buttonImage;
    private String strButtonLabel;

    public EssayButtonData(int nType, int nJustification, String buttonLabel, Image image)
    {
        this.nType = nType;
        this.nJustification = nJustification;
        strButtonLabel = buttonLabel;

        // A null image leaves buttonImage null, and getButtonImage then returns null.
        if (image != null)
            buttonImage = new ImageIcon(image);
    }

    public int getType()
    {
        return nType;
    }

    public int getJustification()
    {
        return nJustification;
    }

    public Image getButtonImage()
    {
        if (buttonImage != null)
            return buttonImage.getImage();
        else
            return null;
    }

    public String getButtonLabel()
    {
        return strButtonLabel;
    }

    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;

        if (!(obj instanceof EssayButtonData))
            return false;
        else
        {
            EssayButtonData bi = (EssayButtonData) obj;

            if (nJustification != bi.nJustification)
                return false;
            if (nType != bi.nType)
                return false;
            // Compares the wrapped Image objects as Image.equals defines it, which is not a
            // pixel-by-pixel check.
            if (buttonImage != null)
            {
                // Checking the other side for null first means a button with an image is simply
                // unequal to one without.
                if (bi.buttonImage == null || !buttonImage.getImage().equals(bi.buttonImage.getImage()))
                    return false;
            }
            else
            {
                if (bi.buttonImage != null)
                    return false;
            }
            // The label is compared with String.equals, so case and whitespace differences make
            // buttons unequal.
            if (strButtonLabel != null)
            {
                if (!strButtonLabel.equals(bi.strButtonLabel))
                    return false;
            }
            else
            {
                if (bi.strButtonLabel != null)
                    return false;
            }

            return true;
        }
    }
    /**
     * Uses the type, justification and label, which equals() also compares, so equal objects
     * share a hash.
     */
    public int hashCode()
    {
        // Example: type 1, justification 2 and a null label give 31 * (31 * 1 + 2) = 1023.
        int h = 31 * nType + nJustification;
        return 31 * h + (strButtonLabel != null ? strButtonLabel.hashCode() : 0);
    }
}
