package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * Blocktext data associated with block text.
 *
 */
public class BlockTextData extends XmlInstructionBoxBase {
    /**
     * Text message.
     */
    private String text;

    /**
     * Copy constructor of the block text data
     *
     * @param textData Textdata which needs to be used to build the blocktextdata
     *
     * @throws Exception
     */
    public BlockTextData(final BlockTextData textData) throws Exception {
        // Only text is copied here; the rest of the state comes from the superclass copy.
        super(textData);
        this.text = textData.text;
    }

    /**
     * Create a block text from a base instruction
     *
     * @param parent      parent instruction which contains block text
     * @param node        node data describing inner information of the block text
     * @param model       model information describing block text
     * @param becomeBlank indicate whether it is empty
     * @param charErrorCode error status describing the block text
     *
     * @exception Exception exception that can be thrown from children method calls
     */
    public BlockTextData(final XmlInstructionBase parent, final ItemNode node, final ItemNode model, final boolean becomeBlank,
            final int charErrorCode) throws Exception {
        // updateData is called before and after parent, task and model are set; it only reads
        // node, so both calls give the same text.
        this.updateData(node, model);
        this.setParent(parent);
        this.setInstructionTask(1024);
        this.setInstructModel(new BlockTextModel(model, becomeBlank, charErrorCode));
        this.updateData(node, model);
    }

    /**
     * Update data represented by this object.
     *
     * @param node Item node with block text information.
     * @param model   Node with information about instruction model.
     *
     * @exception Exception exception if failed in setting the data.
     */
    public void updateData(final ItemNode node, final ItemNode model) throws Exception {
        // Text is only taken from text nodes (type 4003); for other nodes the field keeps its old
        // value.
        if (node.getNodeType() == 4003) {
            this.text = removeControlCharacters(node.getNodeValue());
        }
    }

    /**
     * assigning data instance for text
     *
     * @param text Text content of the block test.
     */
    public void setString(String text) {
        this.text = text;
    }

    /**
     * gets the block text content.
     *
     * @return text content of the block
     */
    public String getString() {
        return text;
    }

    /**
     * Removing control characters in a String
     *
     * @param source string from which we need to remove the lean characters
     *
     * @return string after removing lean characters
     */
    private String removeControlCharacters(final String source) {
        String toReturn = null;
        final int length = source.length();
        final StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < length; ++i) {
            switch (Character.getType(source.charAt(i))) {
                case 0:
                case 13:
                case 15:
                case 18:
                case 19:
                case 23: {
                    break;
                }
                default: {
                    buffer.append(source.charAt(i));
                    break;
                }
            }
        }
        // An empty or fully stripped input gives null, not "". A null source throws
        // NullPointerException.
        if (buffer.length() > 0) {
            toReturn = buffer.substring(0, buffer.length());
        }
        return toReturn;
    }

}
