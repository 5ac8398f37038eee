/*
 * Represents one focus-reference run of text in the instruction tree. The constructors fill the
 * focus ID, idref, parenthesis flags and singular and plural labels from an item node's attributes
 * through updateData. Some constructors also attach a FocusReferenceModel, built either from a
 * focus node or from the "focusreferenceplaceholdermodel" tag of an override node. The getters for
 * labels, bracket type, line separator and reference kind prefer the model's values and fall back
 * to fixed defaults when no model is attached. The getters for font and colors fall back to the
 * parent's values instead.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;

public class FocusReferenceData extends TextData
{
    /**
     * Set from tag type 2042 or through setFocusID; a non-null value is what makes
     * isFocusReference return true.
     */
    private String focusID;
    private String idref;
    /**
     * parensAttrib records that the parenthesis attribute appeared at all, and parens holds its
     * value, so callers can tell "explicitly no parentheses" apart from "not given".
     */
    private boolean parens;
    private boolean parensAttrib;
    /**
     * updateData stores both labels with a trailing space, so an attribute with an empty value
     * becomes " ", which the label getters treat as unset.
     */
    private String singularText;
    private String pluralText;

    // **********************************************
    // Constructors
    // **********************************************
    public FocusReferenceData(XmlInstructionBase parent, String text, ItemNode focusNode) throws Exception
    {
        super(parent, null);
        this.setString(text);

        this.setParent(parent);

        this.setInstructionTask(1081);

        // The model is built from the same node that supplied the text, so the label, bracket and
        // separator getters read their settings from it.
        this.setInstructModel(new FocusReferenceModel(focusNode));
    }

    public FocusReferenceData(XmlInstructionBase parent, String text) throws Exception
    {
        super(parent, text);

        this.setInstructionTask(1081);
    }

    public FocusReferenceData(XmlInstructionBase parent, ItemNode referenceNode, ItemNode overrideNode) throws Exception
    {
        super(parent, null);

        // Attributes come from referenceNode, while the model comes from overrideNode, so the
        // reference's own fields and its presentation settings can come from different nodes.
        this.updateData(referenceNode);

        this.setParent(parent);

        this.setInstructionTask(1081);


        // pushState and popState bracket the move to the placeholder tag so that overrideNode is
        // back at its earlier position for the caller.
        overrideNode.pushState();
        boolean hasData = overrideNode.setCurrentTag("focusreferenceplaceholdermodel");
        if(!hasData)
            throw new Exception("Tag not found: focusreferenceplaceholdermodel");

        this.setInstructModel(new FocusReferenceModel(overrideNode));
        overrideNode.popState();


        this.setInstructionTask(1081);
    }


    @Override
    public void updateData(ItemNode focusNode) throws Exception
    {
        ItemAttribute itemAttrib;

        // setItemAttrib is called before the getFirstAttribute/getNextAttribute walk below.
        focusNode.setItemAttrib();

        itemAttrib = focusNode.getFirstAttribute();
        while (itemAttrib != null)
        {
            // Unrecognised tag types are ignored, and a repeated attribute overwrites the earlier
            // value.
            switch (itemAttrib.getTagType())
            {
                case 2042:
                    this.focusID = itemAttrib.getStringValue();
                    break;

                case 4059:
                    this.idref = itemAttrib.getStringValue();
                    break;

                case 2752:
                    this.parensAttrib = true;

                    // parens becomes true only when the value tag type is 4004; any other value
                    // still counts as present but sets parens to false.
                    if (itemAttrib.getValueTagType() == 4004)
                        this.parens = true;
                    else
                        this.parens = false;
                    break;
                    
                case 2807:
                    this.singularText = itemAttrib.getStringValue() + " ";
                    break;
                    
                case 2808:
                    this.pluralText = itemAttrib.getStringValue() + " ";
                    break;
            }

            itemAttrib = focusNode.getNextAttribute();
        }

        // The node value, passed through filterText, replaces the text only when the node's own
        // tag type is 4003; otherwise the text keeps whatever was set before.
        if (focusNode.getTagType() == 4003)
            this.setString(filterText(focusNode.getNodeValue()));
    }


    @Override
	public Color getBorderColor()
    {
        return DEFAULT_BACK_COLOR;
    }


    @Override
	public int getBorderWidth()
    {
        return 0;
    }


    @Override
	public int getBorderType()
    {
        return 15001;
    }

    public boolean isFocusReference()
    {
        return (this.focusID != null);
    }
  
    
    public String getFocusID()
    {
        return this.focusID;
    }

    public String getIDREF()
    {
        return this.idref;
    }


    public void setFocusID(String paneDest)
    {
        this.focusID = paneDest;
    }
    
    public String getSingularText()
    {
        // Example: an attribute value "" is stored as " " and treated as unset, so this returns
        // "line" when no model is attached, or otherwise the model's singular text.
        if(this.singularText == null || singularText.equalsIgnoreCase(" "))
        {
            String st = "line";
            // See if there is data in the instructModel change st if there is and return
            if(this.getInstructModel() != null)
            {
                st = ((FocusReferenceModel)getInstructModel()).getSingularText();
            }
            return st;
        }
        
        
        return this.singularText;
    }
    
    public String getPluralText()
    {
        // Same fallback as getSingularText, with "lines" as the default when no model is attached.
        if(this.pluralText == null || pluralText.equalsIgnoreCase(" "))
        {
            String pt = "lines";
            // See if there is data in the instructModel change pt if there is and return
            if(this.getInstructModel() != null)
            {
                pt = ((FocusReferenceModel)getInstructModel()).getPluralText();
            }
            return pt;
        }
        
        return this.pluralText;
    }
    
    public int getBracketType()
    {
        // Without a model, the bracket type defaults to 10003.
        if(this.getInstructModel() != null)
        {
           return ((FocusReferenceModel)this.getInstructModel()).getBracketType();
        }
        else
        {
            return 10003;
        }
    }


    public String getLineSeparator()
    {
        // Without a model, the separator defaults to "-".
        if(this.getInstructModel() != null)
        {
           return ((FocusReferenceModel)this.getInstructModel()).getLineSeparator();
        }
        else
        {
            return "-";
        }
    }

    @Override
	public ItemFont getItemFont()
    {
        // See if there is data in the instructModel change st if there is and return
        if(getInstructModel() != null && ((FocusReferenceModel)getInstructModel()).getBoxModel() != null &&
              ((FocusReferenceModel)getInstructModel()).getBoxModel().getItemFont() != null)
        {
            return ((FocusReferenceModel)getInstructModel()).getBoxModel().getItemFont();
        }

        return getParent().getItemFont();
    }
    
        
    @Override
	public Color getBackColor()
    {
        // Same resolution order as the font: the model's box color if present, otherwise the
        // parent's.
        if(this.getInstructModel() != null && ((FocusReferenceModel)this.getInstructModel()).getBoxModel() != null &&
            ((FocusReferenceModel)this.getInstructModel()).getBoxModel().getBackColor() != null)
        {
            return ((FocusReferenceModel)this.getInstructModel()).getBoxModel().getBackColor();
        }
        
        return this.getParent().getBackColor();
    }

    /**
     * Focus references use the model's fore color when one is set, otherwise the parent's,
     * and are never underlined.
     */
    @Override
	public Color getForeColor()
    {
        // See if there is data in the instructModel change fc if there is and return
        if(this.getInstructModel() != null && ((FocusReferenceModel)this.getInstructModel()).getBoxModel() != null &&
                ((FocusReferenceModel)this.getInstructModel()).getBoxModel().getForeColor() != null)
        {
            return ((FocusReferenceModel)this.getInstructModel()).getBoxModel().getForeColor();
        }

        return this.getParent().getForeColor();
    }

    @Override
	public int getUnderLineType()
    {
    	// The fixed underline type goes together with isUnderline returning false.
    	return 13001;
    }

    @Override
	public boolean isUnderline()
    {
        return false;
    }
    
    /**
     * Unlike isNoneReference, this method and isTextReference throw when no model is attached, so
     * callers need a model first; the constructor that takes only text attaches none.
     */
    public boolean isLineNumberReference() throws Exception
    {
        if(this.getInstructModel() != null)
        {
            return ((FocusReferenceModel)this.getInstructModel()).isLineNumberReference();    
        }
        else
        {
            throw new Exception("Reference Type (line or text) not set in FocusReferenceModel");
        }
    }
    
    public boolean isTextReference() throws Exception
    {
        if(this.getInstructModel() != null)
        {
            return ((FocusReferenceModel)this.getInstructModel()).isTextReference();    
        }
        else
        {
            throw new Exception("Reference Type (line or text) not set in FocusReferenceModel");
        }
    }
    
    /**
     * Returns false rather than throwing when no model is attached.
     */
    public boolean isNoneReference()
    {
        if(this.getInstructModel() != null)
        {
            return ((FocusReferenceModel)this.getInstructModel()).isNoneReference();    
        }
        else
        {
            return false;
        }
    }

    /**
     * This is false both when the attribute is absent and when its value is not 4004; use
     * hasParensAttrib to tell the two cases apart.
     */
    public boolean hasParens()
    {
        return parens;
    }
    
    public boolean hasParensAttrib()
    {
        return parensAttrib;
    }
};
