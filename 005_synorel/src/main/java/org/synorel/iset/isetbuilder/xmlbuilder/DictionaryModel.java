/*
 * Extends the paragraph model with the text models a dictionary entry needs: term, pronunciation
 * and part of speech, plus an optional margin. updateData reads them from child tags 2822, 2823,
 * 2824 and 2297 and also passes each text model to setTextModel. It then supplies Arial 12
 * defaults for any text model the node lacks.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

public class DictionaryModel extends ParagraphModel
{

    public DictionaryModel(ItemNode itemNode)
        throws Exception
    {
        super(itemNode);
    }

    public void updateData(ItemNode itemNode)
        throws Exception
    {
        super.updateData(itemNode);
        itemNode.pushState();
        for(boolean pointedAtChild = itemNode.setToChild(); pointedAtChild; pointedAtChild = itemNode.setToNext())
            switch(itemNode.getTagType())
            {
            case 2297:
                marginModel = new MarginModel(itemNode);
                break;

            case 2822:
                termModel = new TextModel(itemNode);
                setTextModel(termModel);
                break;

            case 2823: 
                pronounciationModel = new TextModel(itemNode);
                setTextModel(pronounciationModel);
                break;

            case 2824:
                partOfSpeechModel = new TextModel(itemNode);
                setTextModel(partOfSpeechModel);
                break;
            }
        // Once updateData has run, the three text getters never return null. getMarginModel can,
        // when there is no 2297 child.
        if(termModel == null)
        {
            termModel = new TextModel();
            // The term default uses font style 1 and the other two use style 2.
            // DictionaryEntryData applies getTermModel to the term text.
            ItemFont itemfont = new ItemFont("Arial", 1, 12);
            termModel.setItemFont(itemfont);
        }
        if(partOfSpeechModel == null)
        {
            partOfSpeechModel = new TextModel();
            ItemFont fontItem = new ItemFont("Arial", 2, 12);
            partOfSpeechModel.setItemFont(fontItem);
        }
        if(pronounciationModel == null)
        {
            pronounciationModel = new TextModel();
            ItemFont fontItem = new ItemFont("Arial", 2, 12);
            pronounciationModel.setItemFont(fontItem);
        }
        itemNode.popState();
    }

    public TextModel getPronounciationModel()
    {
        return pronounciationModel;
    }

    public TextModel getPartOfSpeechModel()
    {
        return partOfSpeechModel;
    }

    public MarginModel getMarginModel()
    {
        return marginModel;
    }

    public TextModel getTermModel()
    {
        return termModel;
    }

    private TextModel pronounciationModel;
    private TextModel partOfSpeechModel;
    private TextModel termModel;
    private MarginModel marginModel;
}
