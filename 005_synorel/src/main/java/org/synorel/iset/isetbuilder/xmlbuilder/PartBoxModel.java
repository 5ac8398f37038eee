package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * The box of a part of the item as the format gives it (tags itemstimulusboxmodel,
 * itemstemboxmodel, itemresponseboxmodel, itemdirectionboxmodel, outerboxmodel): base box data,
 * margins, alignment and outer spacing. A BoxModel is made from it.
 */
public class PartBoxModel extends InstructionModel {

    private MarginModel marginModel;
    private AlignmentModel alignmentModel;
    private OuterSpaceModel outerSpaceModel;

    public PartBoxModel(ItemNode node) throws Exception {
        updateData(node);
    }

    @Override
    public void updateData(ItemNode node) throws Exception {
        node.pushState();
        for (boolean more = node.setToChild(); more; more = node.setToNext()) {
            switch (node.getTagType()) {
                case 3090:
                    super.updateData(node);
                    break;
                case 2297:
                    marginModel = new MarginModel(node);
                    break;
                case 3120:
                case 3127:
                    alignmentModel = new AlignmentModel(node);
                    break;
                case 3222:
                    outerSpaceModel = new OuterSpaceModel(node);
                    break;
                case 3161:
                    setBoxBorder(new ItemBorder(node));
                    break;
                default:
                    break;
            }
        }
        node.popState();
    }

    public MarginModel getMarginModel() {
        return marginModel;
    }

    public AlignmentModel getAlignmentModel() {
        return alignmentModel;
    }

    public HorizontalAlignment getHorizontalAlignment() {
        return alignmentModel == null ? null : alignmentModel.getHorizontalAlignment();
    }

    public OuterSpaceModel getOuterSpaceModel() {
        return outerSpaceModel;
    }
}
