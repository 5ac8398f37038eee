/*
 * Builds one footer cell as a paragraph that carries a CellModel. The copy constructor and the
 * parent-only constructor (task 1153, taking the parent's model) do no parsing. The three-argument
 * constructor (task 1152) first parses the paragraph content. It then builds a CellModel from the
 * input node, either when that node has tag type 3559 or after moving it to "footercellmodel", and
 * fills in default alignment when the model has none. Finally, attribute values on the data node
 * can override the horizontal alignment.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

public class FooterCell extends ParagraphData
{

    // **********************************************
    // Constructors
    // **********************************************

    public FooterCell(FooterCell rhs) throws Exception
    {
        super(rhs);
    }

    public FooterCell(XmlInstructionBase parent)
    {
        this.setParent(parent);

        this.setInstructModel(parent.getInstructModel());

        this.setInstructionTask(1153);
    }

    public FooterCell(XmlInstructionBase parent, ItemNode dataNode, ItemNode inputTagNode) throws Exception
    {
        this.setInstructionTask(1152);

        this.setParent(parent);

        // The paragraph content is parsed before the cell model is chosen, so anything set here
        // can be replaced by the CellModel below.
        super.updateData(dataNode, inputTagNode);

        // pushState and popState bracket the possible move to "footercellmodel", so the input node
        // is back at its earlier position for the caller.
        inputTagNode.pushState();

        if (inputTagNode.getTagType() == 3559)
        {
            this.setInstructModel(new CellModel(inputTagNode));

            // Defaults apply only when the model has no alignment model. Under a parent with task
            // 1151, both horizontal and vertical alignment become 6002; otherwise horizontal
            // becomes 6001 and vertical becomes 6002.
            if (this.getParent().getInstructionTask() == 1151)
            {
                if (((CellModel) this.getInstructModel()).getBoxModel().getAlignmentModel() == null)
                {
                    ((CellModel) this.getInstructModel()).getBoxModel().setHorizontalAlignmentType(6002);
                    ((CellModel) this.getInstructModel()).getBoxModel().setVerticalAlignmentType(6002);
                }
            }
            else
            {
                if (((CellModel) this.getInstructModel()).getBoxModel().getAlignmentModel() == null)
                {
                    ((CellModel) this.getInstructModel()).getBoxModel().setHorizontalAlignmentType(
                        6001);
                    ((CellModel) this.getInstructModel()).getBoxModel().setVerticalAlignmentType(6002);
                }
            }
        }
        else if (inputTagNode.setCurrentTag("footercellmodel", inputTagNode.getCurrentNode()))
        {
            this.setInstructModel(new CellModel(inputTagNode));

            if (this.getParent().getInstructionTask() == 1151)
            {
                if (((CellModel) this.getInstructModel()).getBoxModel().getAlignmentModel() == null)
                {
                    ((CellModel) this.getInstructModel()).getBoxModel().setHorizontalAlignmentType(6002);
                    ((CellModel) this.getInstructModel()).getBoxModel().setVerticalAlignmentType(6002);
                }
            }
            else
            {
                if (((CellModel) this.getInstructModel()).getBoxModel().getAlignmentModel() == null)
                {
                    ((CellModel) this.getInstructModel()).getBoxModel().setHorizontalAlignmentType(
                        6001);
                    ((CellModel) this.getInstructModel()).getBoxModel().setVerticalAlignmentType(6002);
                }
            }
        }

        if ((this.getInstructModel() instanceof ParagraphModel) ||
            (this.getInstructModel() instanceof CellModel) ||
            (this.getInstructModel() instanceof CellModel))
        {
            BoxInstructModel inputModel = (BoxInstructModel) this.getInstructModel();
            dataNode.setItemAttrib();
            ItemAttribute itemAttrib = dataNode.getFirstAttribute();
            while (itemAttrib != null)
            {
                // The switch is on the attribute's value tag type, so any attribute whose value is
                // 4009, 4010 or 4011 sets horizontal alignment to 6002, 6001 or 6003, and a later
                // one wins. Example: under a 1151 parent the default 6002 becomes 6001 when a
                // value of 4010 is present.
                switch (itemAttrib.getValueTagType())
                {
                    case 4009:
                        inputModel.getBoxModel().setHorizontalAlignmentType(6002);
                        break;
                    case 4010:
                        inputModel.getBoxModel().setHorizontalAlignmentType(6001);
                        break;
                    case 4011:
                        inputModel.getBoxModel().setHorizontalAlignmentType(6003);
                        break;
                }
                itemAttrib = dataNode.getNextAttribute();
            }
        }

        inputTagNode.popState();
    }

    public void setFirstCell(boolean cell)
    {
    }

    /**
     * Cells always report an indent of 0, whatever their paragraph model says.
     */
    @Override
	public int getIndent()
    {
        return 0;
    }


};
