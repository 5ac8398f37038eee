package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;
import java.awt.Font;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Updates the Glossary and footnote data tags
 *
 */
public class HyperlinkData extends XmlInstructionBoxBase
{

    /** The text data which is blue with underline format */
    private TextData term;

    /** This is the paragraph data */
    private ParagraphData hyperlinkParagraph;

    /** Flag set if the hyperlink data is footnote */
    private boolean footnote;

    /** The Text data which contains the term/definition  */
    private TextData termText;

/** The text data of the glossary term/definition   */
    private RubyTextData rubyText;

/** Enable flag of the hyperlink tag */
    private boolean enabled;

/** Flag set if this data is interactive */
    private boolean interactive;

/** The text model of the term */
    private TextModel termModel;

    /** the footnote marker of the hyperlink data */
    private String footNoteMarker;

    /** Instance of the Logger  */
    private static final Logger logger = LoggerFactory
            .getLogger(HyperlinkData.class);
    /**  This is the copy constructor to create a unique hyperlinkData object which
    has same data as the object that is passed to constructor.
    @param hyperlinkData: The hyperlink data object */
    public HyperlinkData(HyperlinkData hyperlinkData) throws Exception
    {
        // The paragraph model is built here but set on the source object, not on this copy; the
        // copy's term text is cloned from the source.
        super(hyperlinkData);
        this.footNoteMarker = hyperlinkData.footNoteMarker;
        /** Copy the footnote flag */
        this.footnote = hyperlinkData.footnote;
        /** Load a new paragraph model */
        ParagraphModel pmodel = new ParagraphModel(getDefaultParagraphModel());
        /** Set the model foreground and background color */
        pmodel.setForecolor(Color.black);
        pmodel.setBackcolor(Color.white);
        /** Create a new Paragraph object and copy the data */
        this.hyperlinkParagraph = new ParagraphData(hyperlinkData.hyperlinkParagraph);
        /** Set the model on the source hyperlink data */
        hyperlinkData.setInstructModel(pmodel);
        this.termText = new TextData(hyperlinkData.termText,
                getItemDataManager());
    }

    /** This will update the object data for a given iTree node. */
    public HyperlinkData(XmlInstructionBase parent, ItemNode iTree, ItemNode tTree,
            boolean footnote) throws Exception
    {
        /** set the footnote flag  */
        this.footnote = footnote;
        // The instruction task is set before the parent because the glossary and footnote builders
        // below read parent fonts and the data manager.
        setInstructionTask(1047);
        /** set the parent and update the model */
        setParent(parent);
        if (!footnote)
        {
           /** Updates the glossary data */
           updateGlossaryData(iTree, tTree);
        }
        else
        {
           /** Updates the footnote data  */
           updateFootnoteData(iTree, tTree);
        }
    }

    /** Updates Glossary data from the itree  */
    public void updateGlossaryData(ItemNode iTree, ItemNode tTree)
            throws Exception
    {
        // The outer state brackets the whole child walk.
        iTree.pushState();
        for (boolean result = iTree.setToChild(); result; result = iTree
                .setToNext())
            switch (iTree.getTagType())
            {
            case 2392:
                /** Update the glossary paragraph */
                updateGlossaryParagraph(iTree, tTree);
                // Pops the extra state pushed inside the paragraph builder, so the cursor returns
                // to the paragraph node before the loop moves on.
                iTree.popState();
                break;
            case 2414:
                /** Update the glossary term data */
                updateGlossaryTerm(iTree, tTree);
                break;
            }
        iTree.popState();
    }

    /** Updates the glossary paragraph information  */
    private void updateGlossaryParagraph(ItemNode iTree, ItemNode tTree)
            throws Exception
    {
        String lang = null;
        iTree.setItemAttrib();
        // Language codes: the three listed Chinese variants map to "zh", then "ja" and "en"; any
        // other value leaves the language null.
        for (ItemAttribute att = iTree.getFirstAttribute(); att != null; att = iTree
                .getNextAttribute())
            switch (att.getTagType())
            {
            case 4083:
                /** Determine the language type  */
                switch (att.getValueTagType())
                {
                case 4084:
                case 4085:
                case 4086:
                    lang = "zh";
                    break;
                case 4088:
                    lang = "ja";
                    break;
                case 4090:
                    lang = "en";
                    break;
                }
                break;
            }

        /** Generates the glossary object. It generates a paragraph data with the
        given text   */
        buildParagraph(iTree, tTree, lang);
    }

    /** Update glossary term data information. */
    private void updateGlossaryTerm(ItemNode iTree, ItemNode tTree)
            throws Exception
    {
        // The term must be read first because the styling below walks its children.
        logger.info("Updating Glossary term..");
        updateTermData(iTree, tTree);
        /** Create the blue color text model */
        termModel = new TextModel();
        /** Set the forecolor as blue */
        termModel.setForeColor(Color.blue);
        /** Set the backcolor as null */
        termModel.setBackColor((Color) null);
        /** Set the boxborder as null  */
        termModel.setBoxBorder(null);
        /** Strored the text model's font same as parent font */
        termModel.setItemFont(getParent().getItemFont());
        /** Load a new underline text model */
        TextModel underlineModel = new TextModel(termModel);
        /** Set a new underline model */
        underlineModel.setUnderLineModel(new UnderLineModel(
                13002));
        // The underline and blue model goes on the term container, while applyTermModels restyles
        // its children.
        logger
                .info("Setting the model with blue forecolor and underline format for glossary term..");
        /**Sets the underline and blue forecolor model for the term  */
        term.setInstructModel(underlineModel);
        applyTermModels();
    }

    /** Generate a paragraph data   */
    private void buildParagraph(ItemNode iTree, ItemNode tTree, String lang)
            throws Exception
    {
        /** Load a new text data with string ": " */
        TextData colon = new TextData(this, ": ");
        /** Load a new item font with bold font */
        ItemFont tFont = new ItemFont(colon.getItemFont().getFontName(),
                Font.BOLD, colon.getItemFont().getSize());
        /** Load a new text model */
        TextModel model = new TextModel();
        model.setForeColor(Color.black);
        model.setBackColor(Color.white);
        model.setUnderLineModel(new UnderLineModel(
                13001));
        /** Set the box border as null */
        model.setBoxBorder(null);
        /** Sets the calculated item font to the model */
        model.setItemFont(tFont);
        colon.setInstructModel(model);
        /** Load a new text data with string " " */
        TextData space = new TextData(this, " ");
        space.setInstructModel(model);
        /** Add the glossary term items into the space text data  */
        addTermItems(space, model);
        /** Load the paragraph data object */
        iTree.pushState();
        hyperlinkParagraph = new ParagraphData(this, iTree, tTree);
        /** Load the default model */
        ParagraphModel pModel = new ParagraphModel(getDefaultParagraphModel());
        /**  Set the new paragraph model */
        if (pModel.getBoxModel().getItemFont() == null)
        {
            pModel.getBoxModel().setItemFont(new ItemFont(lang));
        }
        else
        {
            pModel.getBoxModel().getItemFont().setLanguage(lang);
        }
        pModel.setForecolor(Color.black);
        pModel.setBackcolor(Color.white);
        hyperlinkParagraph.setInstructModel(pModel);
        /** ADd the text data object and colon object into the hyperlink data object  */
        hyperlinkParagraph.addItemData(space, 0);
        hyperlinkParagraph.addItemData(colon, 1);
    }

    /** Set the model for all the items in the term data  */
    private void applyTermModels() throws Exception
    {
        // Ruby parts are copied and coloured blue, and the base loses its border and font; plain
        // text shares termModel and is moved up to the parent.
        for (int i = 0; i < term.getInstructData().size(); i++)
        {
            /** get the xmlinstructionbase data  */
            XmlInstructionBase data = term
                    .getInstructData().get(i);
            if (data instanceof RubyTextData)
            {
                /** Create a ruby text data object  */
                RubyTextData rubyTextData = ((RubyTextData) data);
                /** Get the text model of the ruby top text data */
                TextModel rubyTextModel = (TextModel) rubyTextData
                        .getRubyTopText().getInstructModel();
                /** Create another text model with same values as previous text model */
                TextModel blueModel = new TextModel(rubyTextModel);
                blueModel.setForeColor(Color.blue);
                /** Set the new model for the ruby top text data  */
                rubyTextData.getRubyTopText().setInstructModel(blueModel);
                /** Get the text model of the ruby base text data  */
                rubyTextModel = (TextModel) rubyTextData.getRubyBaseText()
                        .getInstructModel();
                TextModel blueBaseModel = new TextModel(rubyTextModel);
                blueBaseModel.setForeColor(Color.blue);
                blueBaseModel.setBoxBorder(null);
                blueBaseModel.setItemFont(null);
                /** Set the new model for the ruby base text data  */
                rubyTextData.getRubyBaseText().setInstructModel(blueBaseModel);
                rubyTextData.setInstructModel(blueBaseModel);
            }
            else if (data instanceof TextData)
            {
                TextData tData = (TextData) data;
                tData.setInstructModel(termModel);
                tData.setParent(getParent());
            }
        }
    }

    /** Add the term data items into the given text data object  */
    private void addTermItems(TextData space, TextModel blueModel)
            throws Exception
    {
        /** Get the term data items  */
        for (int i = 0; i < term.getInstructData().size(); i++)
        {
            /** get the xmlInstructionBase data  */
            XmlInstructionBase data = term
                    .getInstructData().get(i);
            // Copies rather than reuses the ruby items, so the bold black styling in the paragraph
            // leaves the blue term itself unchanged.
            if (data instanceof RubyTextData)
            {
                /** Get the ruby text data  */
                RubyTextData rubyTextData = new RubyTextData(
                        (RubyTextData) data);
                /** Get the ruby top text data */
                TextData rubyText = rubyTextData.getRubyTopText();
                /** Get the text model of the ruby top text */
                TextModel rubyTextModel = (TextModel) rubyText
                        .getInstructModel();
                /** Get the item font of the ruby top text */
                ItemFont tFont = new ItemFont(rubyText.getItemFont()
                        .getFontName(), Font.BOLD, rubyText.getItemFont()
                        .getSize());
                /** Create another text model same as text model  */
                TextModel blackModel = new TextModel(rubyTextModel);
                blackModel.setItemFont(tFont);
                blackModel.setForeColor(Color.black);
                blackModel.setBackColor(Color.white);
                /** Set the new model for the ruby top text  */
                rubyTextData.getRubyTopText().setInstructModel(blackModel);
                rubyText = rubyTextData.getRubyBaseText();
                /** Get the text model of the ruby base text  */
                rubyTextModel = (TextModel) rubyTextData.getRubyBaseText()
                        .getInstructModel();
                blackModel = new TextModel(rubyTextModel);
                blackModel.setForeColor(Color.black);
                blackModel.setBackColor(Color.white);
                tFont = new ItemFont(rubyText.getItemFont().getFontName(),
                        Font.BOLD, rubyText.getItemFont().getSize());
                blackModel.setItemFont(tFont);
                blackModel.setUnderLineModel(new UnderLineModel(
                        13001));
                /** Set the new model for the ruby base text data  */
                rubyTextData.getRubyBaseText().setInstructModel(blackModel);
                /** Sets the same model for the ruby text data */
                rubyTextData.setInstructModel(blackModel);
                /** Adds the rubyt text data into the space text data object  */
                space.addItemData(rubyTextData);
            }
            else if (data instanceof TextData)
            {
                /** creata a text data object with the string  */
                TextData tData = new TextData(space, ((TextData) data)
                        .getString());
                /** Sets the given model for the text data*/
                tData.setInstructModel(blueModel);
                /** add the text data into the space text data */
                space.addItemData(tData);
            }
        }
    }

    /** Generates footnote term data  */
    public void updateFootnoteData(ItemNode iTree, ItemNode tTree)
            throws Exception
    {
        // The definition uses termText, so the footnote mark tag must come before the definition
        // tag or this fails on a null termText.
        iTree.pushState();
        for (boolean result = iTree.setToChild(); result; result = iTree
                .setToNext())
            switch (iTree.getTagType())
            {
            case 2343:
                /** Create a paragraph which has the definition data */
                String lang = null;
                // No setItemAttrib call comes before this attribute walk, unlike the glossary
                // path.
                for (ItemAttribute att = iTree.getFirstAttribute(); att != null; att = iTree
                        .getNextAttribute())
                    switch (att.getTagType())
                    {
                    case 4083:
                        switch (att.getValueTagType())
                        {
                        case 4084:
                        case 4085:
                        case 4086:
                            lang = "zh";
                            break;
                        case 4088:
                            lang = "ja";
                            break;
                        case 4090:
                            lang = "en";
                            break;
                        }
                        break;
                    }
                // Definition starts with the mark followed by ". ", shown bold and black.
                TextData defData = new TextData(this, this.termText.getString()
                        + ". ");
                ItemFont tFont = new ItemFont(defData.getItemFont()
                        .getFontName(), Font.BOLD, defData.getItemFont()
                        .getSize(), lang);
                TextModel model = new TextModel();
                model.setForeColor(Color.black);
                model.setBackColor(Color.white);
                model.setUnderLineModel(new UnderLineModel(
                        13001));
                model.setBoxBorder(null);
                model.setItemFont(tFont);
                defData.setInstructModel(model);
                /** Load the paragraph data object */
                iTree.pushState();
                hyperlinkParagraph = new ParagraphData(this, iTree, tTree);
                hyperlinkParagraph.addItemData(defData, 0);
                ParagraphModel pModel = new ParagraphModel(
                        getDefaultParagraphModel());
                pModel.setForecolor(Color.black);
                pModel.setBackcolor(Color.white);
                hyperlinkParagraph.setInstructModel(pModel);
                iTree.popState();
                break;
            case 2393:
                logger.info("Setting the footnote mark..");
                updateTermData(iTree, tTree);
                termModel = new TextModel();
                termModel.setForeColor(Color.blue);
                termModel.setBackColor((Color) null);
                termModel.setUnderLineModel(new UnderLineModel(
                        13002));
                termModel.setBoxBorder(null);
                termModel.setItemFont(null);
                // The mark text is both blue and underlined, and is re-parented under term.
                termText.setInstructModel(termModel);
                termText.setParent(term);
                logger
                        .info("Setting the blue forecolor and underline for footnote mark..");
                term.setInstructModel(termModel);
                break;
            }
        iTree.popState();
    }

    /** .Updates the term data from the iTree node. */
    private void updateTermData(ItemNode iTree, ItemNode tTree)
            throws Exception
    {
        // A new container on every call; of repeated children, termText and rubyText keep only the
        // last one, while term holds them all.
        term = new TextData(this, " ");
        iTree.pushState();
        for (boolean result = iTree.setToChild(); result; result = iTree
                .setToNext())
            switch (iTree.getTagType())
            {
            case 4003:
                /** Load the text data object */
                termText = new TextData(this, iTree, tTree);
                term.addItemData(termText);
                break;
            case 4080:
                /** load the ruby text data  */
                rubyText = new RubyTextData(this, iTree, tTree);
                /** Add the ruby text object into the term data object  */
                term.addItemData(rubyText);
                break;
            }
        iTree.popState();
    }

    /** Returns the first line indent value. */
    public int getFirstLineIndent()
    {
        // Footnotes indent only the first line and glossaries all lines after the first, each by
        // 4.
        if (footnote)
            return 4;
        else
            return 0;
    }

    /** Returns the next line indent value.   */
    public int getNextLineIndent()
    {
        if (footnote)
            return 0;
        else
            return 4;
    }

    /** Returns the term data */
    public TextData getTerm()
    {
        return term;
    }

    /** Returns the title back ground model */
    public Color getTitleBackGround()
    {
        if (getInstructModel() != null && ((HyperlinkBoxModel) getInstructModel()).getTitleBackground() != null)
            return ((HyperlinkBoxModel) getInstructModel()).getTitleBackground();
        return DEFAULT_BACK_COLOR;
    }

    /** Returns the box's title forecolor */
    public Color getTitleForeGround()
    {
        if (getInstructModel() != null && ((HyperlinkBoxModel) getInstructModel()).getTitleForeground() != null)
            return ((HyperlinkBoxModel) getInstructModel()).getTitleForeground();
        // With no model value this falls back to the default fore color.
        return DEFAULT_FORE_COLOR;
    }

    /** Returns the box title */
    public String getBoxTitle() {
        if (getInstructModel() != null && ((HyperlinkBoxModel) getInstructModel()).getBoxTitle() != null)
            return ((HyperlinkBoxModel) getInstructModel()).getBoxTitle();
        else
        {
            // Title falls back to "Footnote" or "Glossary" when the model gives none.
            if (isFootnote())
                return "Footnote";
            else
                return "Glossary";
        }
    }

    /** Returns the item font of the title */
    public ItemFont getBoxTitleFont() {
        if (getInstructModel() != null && ((HyperlinkBoxModel) getInstructModel()).getTitleFont() != null)
            return ((HyperlinkBoxModel) getInstructModel()).getTitleFont();
        return super.getItemFont();
    }

    /** Returns the paragraph data */
    public ParagraphData getHyperlinkData()
    {
        return hyperlinkParagraph;
    }

    /** Returns the footnote flag of the hyperlink data  */
    public boolean isFootnote()
    {
        return footnote;
    }

    /** get the interactive item font of the hyperlink data */
    @Override
    public ItemFont getItemFont()
    {
        // Lookup failures are printed and fall back to the inherited font.
        try
        {
            /** get the item display model */
            ItemDisplayModel model = getItemDataManager().getInfoModel()
                    .getItemDisplayModel();
            if (interactive && model.getInteractiveFont() != null)
            {
                if (model.getInteractiveFont().getItemFont(this) != null)
                    return model.getInteractiveFont().getItemFont(this);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return super.getItemFont();
    }

    /** Returns the instruction model of the hyperlink data object  */
    @Override
    public InstructModel getInstructModel()
    {
        try
        {
            // The model always comes from the display model, not from a model set on this object,
            // and any failure returns null.
            if (footnote)
                return getItemDataManager().getInfoModel()
                        .getItemDisplayModel().getFootnoteBoxModel();
            else
                return getItemDataManager().getInfoModel()
                        .getItemDisplayModel().getGlossaryBoxModel();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }

    /** Returns the enable flag */
    public boolean isEnabled()
    {
        return enabled;
    }

    /** Sets the enable flag */
    public void setIsEnable(boolean enabled)
    {
        this.enabled = enabled;
    }

    /** Returns the back color  */
    @Override
    public Color getBackColor()
    {
        try
        {
            /** Get the item display model */
            ItemDisplayModel model = getItemDataManager().getInfoModel()
                    .getItemDisplayModel();
            // Order of precedence: focus color while enabled, then the box model when not
            // interactive, then the parent.
            if (enabled && model.getFocusBackgroundColor() != null)
            {
                return model.getFocusBackgroundColor();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        if (!interactive && getInstructModel() != null)
        {
            BoxModel model = ((HyperlinkBoxModel) getInstructModel())
                    .getBoxModel();
            if (model != null && model.getBackColor() != null)
                return model.getBackColor();
        }
        /** Returns the parent back color */
        return getParent().getBackColor();
    }

    /** get the fore color of the hyperlink data */
    @Override
    public Color getForeColor()
    {
        try
        {
            ItemDisplayModel model = getItemDataManager().getInfoModel()
                    .getItemDisplayModel();
            if (enabled && model.getFocusForegroundColor() != null)
            {
                return model.getFocusForegroundColor();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        if (!interactive && getInstructModel() != null)
        {
            BoxModel model = ((HyperlinkBoxModel) getInstructModel())
                    .getBoxModel();
            if (model != null && model.getForeColor() != null)
                return model.getForeColor();
        }
        return getParent().getForeColor();
    }

    public boolean isInteractive()
    {
        return interactive;
    }

    public void setInteractive(boolean interactive) throws Exception
    {
        this.interactive = interactive;
        if (interactive)
        {
            // Interactive styling is applied only when the term already has a model; a new model
            // holds just the interactive font if there is one.
            if (termText == null || termText.getInstructModel() == null)
                return;
            TextModel model = new TextModel();
            ItemDisplayModel displayModel = getItemDataManager().getInfoModel()
                    .getItemDisplayModel();
            if (displayModel.getInteractiveModel() != null
                    && displayModel.getInteractiveModel().getItemFont() != null)
                model.setItemFont(displayModel.getInteractiveModel().getItemFont());
            termText.setInstructModel(model);
        }
        else
        {
            if (termText != null)
            {
                logger.info(" Setting the term model");
                // Leaving interactive mode puts back the blue term model, which may be null if no
                // term was built.
                termText.setInstructModel(termModel);
            }
        }
    }

    /** Returns the footnote marker */
    public String getFootNoteMarker()
    {
        return footNoteMarker;
    }
}
