/*
 * Builds the data for an essay response area from an item node and resolves how that area is
 * drawn. Each constructor sets the parent, picks an essay model, parses the node, then sets
 * instruction task 1035. updateData reads text and timing attributes from the node, then attribute
 * 4025 from its item_response_information tag. The drawing getters use the essay model of the
 * attached Response when one is set, otherwise the model on the root ItemInfoData's response.
 * After that they fall back to the parent's value for this pane, then to fixed defaults.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;
import java.awt.Image;
import java.util.Vector;

public class EssayData extends XmlInstructionBoxBase
{
    private String responseText;
    /**
     * Set from attribute 2309, then overwritten by attribute 4025 of item_response_information
     * when present, because that loop runs last.
     */
    private long responseTime;
    private int responseKind;
    private long startTime;
    private long endTime;
    /**
     * Only the four-argument constructor sets this; otherwise it stays 0.
     */
    private int inputLanguageType;
    /**
     * When non-null, its essay model takes priority over the root's in every model-based getter.
     * It must be an EssayResponse, or the casts throw.
     */
    private Response response;
    /**
     * Names which item_response_information tag updateData reads. When null, the tag is looked up
     * by name alone and must exist.
     */
    private String responseTag;

    /**
     * Copies the base state and the five parsed values. response stays null, so getters on the
     * copy take the root model.
     */
    public EssayData(EssayData data) throws Exception
    {
        super(data);
        this.responseText = data.responseText;
        this.responseTime = data.responseTime;
        this.responseKind = data.responseKind;
        this.startTime = data.startTime;
        this.endTime = data.endTime;
    }

    public EssayData(XmlInstructionBase parent, ItemNode itemNode, 
        ItemNode itemInstructionNode) throws Exception
    {
        // The parent must be set before rootEssayModel(), which starts its climb from getParent().
        setParent(parent);
        setInstructModel(rootEssayModel());
        updateData(itemNode, itemInstructionNode);
        setInstructionTask(1035);
    }

    public EssayData(XmlInstructionBase parent, ItemNode itemNode, 
        ItemNode itemInstructionNode,int inputLangauge) throws Exception
    {
    	this.inputLanguageType =inputLangauge;    
        setParent(parent);
        setInstructModel(rootEssayModel());
        updateData(itemNode, itemInstructionNode);
        setInstructionTask(1035);
    }

    public EssayData(XmlInstructionBase parent, ItemNode itemNode, 
        ItemNode itemInstructionNode, Response response, String responseTag) 
        throws Exception
    {
        setParent(parent);
        this.response = response;
        this.responseTag = responseTag;
        // Takes the model from the given response rather than the root, so response must be an
        // EssayResponse.
        setInstructModel(( (EssayResponse) response).getEssayModel());
        updateData(itemNode, itemInstructionNode);
        setInstructionTask(1035);
    }

    public void updateData(ItemNode itemNode, ItemNode itemInstructionNode) throws Exception
    {
        ItemAttribute attrib;

        itemNode.setItemAttrib();

        for (attrib = itemNode.getFirstAttribute(); 
            attrib != null; attrib = itemNode.getNextAttribute())
        {
            switch (attrib.getTagType())
            {
            case 2308:
                responseText = attrib.getStringValue();
                break;
            case 2309:
                responseTime = attrib.getLongValue();
                break;
            case 2310:
                responseKind = attrib.getIntValue();
                break;
            case 2311:
                startTime = attrib.getLongValue();
                break;
            case 2312:
                endTime = attrib.getLongValue();
                break;
            }
        }    

        for (boolean childAcquired = itemNode.setToChild(); 
            childAcquired; childAcquired = itemNode.setToNext())
        {
        	switch (itemNode.getTagType())
            {
        
            }
        }

        itemNode.pushState();
        // With no responseTag, a missing item_response_information tag makes updateData throw.
        if (responseTag == null)
        {
            if (!itemNode.setCurrentTag("item_response_information"))
                throw new Exception("Response information missing tag: item_response_information");
        }
        else
        {
            itemNode.setCurrentTag("item_response_information", responseTag);
        }
        
        itemNode.setItemAttrib();
        for (attrib = itemNode.getFirstAttribute(); 
            attrib != null; attrib = itemNode.getNextAttribute())
        {
            switch (attrib.getTagType())
            {
            case 4025:
                responseTime = attrib.getLongValue();
                break;
            }
        }
        itemNode.popState();
    }

    public Vector getButtons()
    {
        // The response model wins whenever a response is set. Without one, a null root model goes
        // to the else branch, which is skipped when responseEssayModel() returns null.
        if (responseEssayModel() == null && rootEssayModel() != null)
        {
            if (rootEssayModel().getToolBarModel() != null)
                return rootEssayModel().getToolBarModel().getButtons();
        }
        else if (responseEssayModel() != null)
        {
            if (responseEssayModel().getToolBarModel() != null)
                return responseEssayModel().getToolBarModel().getButtons();
        }
        return null;
    }

    /**
     * Walks getParent() up to the ancestor with no parent. That root must be an ItemInfoData whose
     * response object is an EssayResponse, or a ClassCastException follows. Every call repeats the
     * walk.
     */
    EssayModel rootEssayModel()
    {
        XmlInstructionBase rootParent;

        rootParent = getParent();
        while (rootParent.getParent() != null)
            rootParent = rootParent.getParent();

        return ( (EssayResponse) ( (ItemInfoData) rootParent).getResponseObject()).getEssayModel();
    }

    EssayModel responseEssayModel()
    {
        if (response != null)
            return ( (EssayResponse) response).getEssayModel();
        else
            return null;
    }

    /**
     * Lookup order is the model's color, then the parent's color for this pane number, then
     * DEFAULT_BACK_COLOR. A null model skips straight to the parent.
     */
    public Color getBackColor(BoxModel model)
    {
        if (model != null && model.getBackColor() != null)
            return model.getBackColor();
        if (getParent() != null)
            return getParent().getBackColor(getPaneNumber());
        return DEFAULT_BACK_COLOR;
    }
    
    /**
     * A null model counts as not transparent.
     */
    public boolean isBackColorTransparent(BoxModel model)
    {
        if (model != null)
            return model.isBackColorTransparent();
        else
            return false;
    }

    public Color getForeColor(BoxModel model)
    {
        if (model != null && model.getForeColor() != null)
            return model.getForeColor();
        if (getParent() != null)
            return getParent().getForeColor(getPaneNumber());
        return DEFAULT_FORE_COLOR;
    }

    public Image getButtonImage(EssayButtonModel button)
    {
        return button.getButtonImage();
    }
    
    /**
     * The model's font is resolved against this object and is used only when that result is
     * non-null. Otherwise the parent's pane font is used, then DEFAULT_ITEM_FONT.
     */
    public ItemFont getItemFont(BoxModel model)
    {
        if (model != null && model.getItemFont() != null &&
            model.getItemFont().getItemFont(this) != null)
            return model.getItemFont().getItemFont(this);
        if (getParent() != null)
            return getParent().getItemFont(getPaneNumber());
        
        return DEFAULT_ITEM_FONT;
    }

    /**
     * Has no parent fallback, unlike the color getters: without a border color it returns the
     * default back color.
     */
    public Color getBorderColor(BoxModel model)
    {
        if (model != null && model.getBoxBorder() != null &&
            model.getBoxBorder().getColor() != null)
            return model.getBoxBorder().getColor();

        return DEFAULT_BACK_COLOR;
    }

    /**
     * Width 1 is used when the model or its border is absent.
     */
    public int getBorderWidth(BoxModel model)
    {
        if (model != null && model.getBoxBorder() != null)
            return model.getBoxBorder().getWidth();

        return 1;
    }

    public int getBorderType(BoxModel model)
    {
        if (model != null && model.getBoxBorder() != null)
            return model.getBoxBorder().getBorderType();

        return 15001;
    }

    /**
     * Picks the model the same way as getButtons. If the chosen toolbar has no back color, it uses
     * the parent's color for this pane, and uses Color.lightGray only when there is no parent.
     */
    public Color getToolBarBackColor()
    {
        if (responseEssayModel() == null && rootEssayModel() != null)
        {
            if (rootEssayModel().getToolBarModel() != null && 
                rootEssayModel().getToolBarModel().getBackColor() != null)
                return rootEssayModel().getToolBarModel().getBackColor();
        }
        else if (responseEssayModel() != null)
        {
            if (responseEssayModel().getToolBarModel() != null &&
                responseEssayModel().getToolBarModel().getBackColor() != null)
                return responseEssayModel().getToolBarModel().getBackColor();
        }

        if (getParent() != null)
            return getParent().getBackColor(getPaneNumber());
        
        return Color.lightGray;
    }

    /**
     * Follows getToolBarBackColor but with fore colors, ending in Color.black.
     */
    public Color getToolBarForeColor()
    {
        if (responseEssayModel() == null && rootEssayModel() != null)
        {
            if (rootEssayModel().getToolBarModel() != null && 
                rootEssayModel().getToolBarModel().getForeColor() != null)
                return rootEssayModel().getToolBarModel().getForeColor();
        }
        else if (responseEssayModel() != null)
        {
            if (responseEssayModel().getToolBarModel() != null &&
                responseEssayModel().getToolBarModel().getForeColor() != null)
                return responseEssayModel().getToolBarModel().getForeColor();
        }

        if (getParent() != null)
            return getParent().getForeColor(getPaneNumber());
        
        return Color.black;
    }

    /**
     * A toolbar border whose color is null returns that null. Only a missing toolbar or border
     * yields DEFAULT_BACK_COLOR.
     */
    public Color getToolBarBorderColor()
    {
        if (responseEssayModel() == null && rootEssayModel() != null)
        {
            if (rootEssayModel().getToolBarModel() != null && 
                rootEssayModel().getToolBarModel().getBoxBorder() != null)
                return rootEssayModel().getToolBarModel().getBoxBorder().getColor();
        }
        else if (responseEssayModel() != null)
        {
            if (responseEssayModel().getToolBarModel() != null &&
                responseEssayModel().getToolBarModel().getBoxBorder() != null)
                return responseEssayModel().getToolBarModel().getBoxBorder().getColor();
        }

        return DEFAULT_BACK_COLOR;
    }

    /**
     * Returns 15001 when the chosen model has no toolbar border, the same default as
     * getBorderType.
     */
    public int getToolBarBorderType()
    {
        if (responseEssayModel() == null && rootEssayModel() != null)
        {
            if (rootEssayModel().getToolBarModel() != null && 
                rootEssayModel().getToolBarModel().getBoxBorder() != null)
                return rootEssayModel().getToolBarModel().getBoxBorder().getBorderType();
        }
        else if (responseEssayModel() != null)
        {
            if (responseEssayModel().getToolBarModel() != null &&
                responseEssayModel().getToolBarModel().getBoxBorder() != null)
                return responseEssayModel().getToolBarModel().getBoxBorder().getBorderType();
        }

        return 15001;
    }

    /**
     * Falls back to width 1, like getBorderWidth.
     */
    public int getToolBarBorderWidth()
    {
        if (responseEssayModel() == null && rootEssayModel() != null)
        {
            if (rootEssayModel().getToolBarModel() != null && 
                rootEssayModel().getToolBarModel().getBoxBorder() != null)
                return rootEssayModel().getToolBarModel().getBoxBorder().getWidth();
        }
        else if (responseEssayModel() != null)
        {
            if (responseEssayModel().getToolBarModel() != null &&
                responseEssayModel().getToolBarModel().getBoxBorder() != null)
                return responseEssayModel().getToolBarModel().getBoxBorder().getWidth();
        }

        return 1;
    }
    
    public long getResponseTime()
    {
    	return responseTime;
    }
    
    public int getInputLanguageType()
    {
    	return inputLanguageType;
    }
    
}
