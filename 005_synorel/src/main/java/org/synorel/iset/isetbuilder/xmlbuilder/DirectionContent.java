/*
 * Builds a direction content block with task 1068 from an item node, using a ContentModel read
 * from the format node's contentmodel tag. updateData reads the bookmark attribute and turns each
 * recognised child into instruction data: lists, paragraphs, images, sound scripts, video and
 * voice explanatory text. After the children are read, the pane number and the multimedia flag are
 * copied to the parent.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceExplanatoryTextData;

public class DirectionContent extends XmlInstructionBoxBase
{

    public DirectionContent()
    {
    }

    public DirectionContent(XmlInstructionBase parent, ItemNode itemNode, ItemNode fmtNode)
        throws Exception
    {
        setParent(parent);
        setInstructionTask(1068);
        fmtNode.pushState();
        // The contentmodel tag is searched from the current format node; if it is missing,
        // construction fails.
        if(!fmtNode.setCurrentTag("contentmodel", fmtNode.getCurrentNode()))
        {
            throw new Exception((new StringBuilder("Tag not found: ")).append("contentmodel").toString());
        } else
        {
            setInstructModel(new ContentModel(fmtNode, getItemDataManager()));
            updateData(itemNode, fmtNode);
            fmtNode.popState();
            // This runs after updateData because a sound child sets the multimedia flag there, and
            // copying earlier would miss it. With a null parent the pane number stays unset.
            XmlInstructionBase _parent = parent;
            if(_parent != null)
            {
                setPaneNumber(_parent.getPaneNumber());
                boolean ismm = isMultiMedia();
                _parent.setIsMultiMedia(ismm);
            }
            return;
        }
    }

    public void updateData(ItemNode itemNode, ItemNode fmtNode)
        throws Exception
    {
        // Every 2724 attribute overwrites the bookmark, so the last one wins.
        for(ItemAttribute itemAttribute = itemNode.getFirstAttribute(); itemAttribute != null; itemAttribute = itemNode.getNextAttribute())
        {
            if(itemAttribute.getTagType() != 2724)
                continue;
            setBookMarkString(itemAttribute.getStringValue());
        }

        itemNode.pushState();
        for(boolean pointedAtChild = itemNode.setToChild(); pointedAtChild; pointedAtChild = itemNode.setToNext())
        {
            ListData listData;
            switch(itemNode.getTagType())
            {
            case 2105: 
                // 2105 and 2104 both build lists and differ only in the flag passed to ListData.
                listData = new ListData(this, itemNode, fmtNode, false);
                addItemData(listData);
                break;

            case 2104: 
                listData = new ListData(this, itemNode, fmtNode, true);
                addItemData(listData);
                break;

            case 2291: 
                // The format cursor is pushed so the paragraph-model lookup does not affect later
                // children. itemparagraphmodel is searched under the current node first, then
                // itemdefaultparagraphmodel is tried.
                fmtNode.pushState();
                if(!fmtNode.setCurrentTag("itemparagraphmodel", fmtNode.getCurrentNode()))
                    fmtNode.setCurrentTag("itemdefaultparagraphmodel");
                ParagraphData paragraphData = new ParagraphData(this, itemNode, fmtNode);
                addItemData(paragraphData);
                fmtNode.popState();
                break;

            case 2159:
                // Only the image's GraphicData is added, not the StandAloneImage itself.
                StandAloneImage animage = new StandAloneImage(this, itemNode, fmtNode);
                GraphicData graphicData = animage.getGraphicData();
                addItemData(graphicData);
                break;
            case 2403:
            	 
            	setIsMultiMedia(true);
                addSoundScript(this, itemNode, fmtNode, false);
                break;

            case 2803: 
                // Only the extracted VideoMediaData is added, not the wrapper that produced it.
                VideoMediaSWFData videoMediaData = new VideoMediaSWFData(this, itemNode, fmtNode);
                VideoMediaData videoData = videoMediaData.getVideographicData();
                addItemData(videoData);
                break;

            case 2714:
            	XmlVoiceExplanatoryTextData xetdata = new XmlVoiceExplanatoryTextData(this, 1119, itemNode);
            	addItemData(xetdata);
            	break;
            default:
                break;
            }
        }

        itemNode.popState();
    }
}
