/*
 * Wraps a parsed DOM Document in a movable cursor, currentNode, that walks item XML, finds tags by
 * name, style or part id, looks up unparsed file entities from the DTD, and writes the current
 * subtree back out as XML text. Construction reads a DTD version from a top-level comment, loads
 * the entity records and logs the text under the first "message" element, then returns the cursor
 * to the Document node. setToNext and setToChild skip comments and text with no significant
 * characters, step into entity references, and keep the shared ItemAttribute in step with the
 * cursor through setNode. The DOM-style getters move the cursor without that sync. A stack of
 * saved nodes lets a caller push a position, search, and pop back.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Entity;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ItemNode {

    public static final int CTL_TAG = 0;
    public static final int FMT_TAG = 1;

    /**
     * These values equal the node type codes defined by org.w3c.dom.Node, so they compare directly
     * with getNodeType() results.
     */
    public static final short DOCUMENT_NODE = 9;
    public static final short ELEMENT_NODE = 1;
    public static final short TEXT_NODE = 3;
    public static final short CDATA_SECTION_NODE = 4;
    public static final short PROCESSING_INSTRUCTION_NODE = 7;
    public static final short COMMENT_NODE = 8;

    public static final short ENTITY_NODE = 6;
    public static final short ENTITY_REFERENCE_NODE = 5;
    public static final short DOCUMENT_TYPE_NODE = 10;

    private Document document;
    private String dtdVersion;
    
    /**
     * The cursor position that the navigation, search and serialization methods read or move.
     */
    private Node currentNode;
    private Vector<FileEntity> entityFileVector;

    /**
     * Saved cursor positions for pushState/backUpState and popState/setToBackupState; the two
     * pairs behave the same, and popping an empty stack leaves the cursor where it is.
     */
    private Stack<Node> nodeStack = new Stack<Node>();
    private ItemAttribute itemAttribute;
    /**
     * Set when setNode or setCurrentNode stepped from an entity reference into its first child, so
     * that setToNext first climbs back to the reference and continues with the reference's own
     * siblings.
     */
    private boolean atEntityReference;
    private boolean browserVersionFound;
    /**
     * While true and no browser version is set, space-separator characters do not make a text node
     * count as content.
     */
    private boolean ignoreSpaceSeparator = true;
    private static final Logger LOGGER = LoggerFactory.getLogger(ItemNode.class);

    /**
     * Record of one unparsed DTD entity built by loadEntities: the entity name, the system id with
     * any directory part removed, and the notation name, kept in stringType.
     */
    public class FileEntity {

        private String entityName;
        private String fileName;
        private String stringType;

        public String getEntityName() {
            return this.entityName;
        }

        public String getFileName() {
            return this.fileName;
        }

        public String getStringType() {
            return this.stringType;
        }

        public void setEntityName(String en) {
            this.entityName = en;
        }

        public void setFileName(String fn) {
            this.fileName = fn;
        }

        public void setStringType(String cn) {
            this.stringType = cn;
        }
    }

    /**
     * A second cursor over the same document and entities, starting on the other cursor's node;
     * moving one cursor does not move the other.
     */
    public ItemNode(ItemNode other) {
        // The node stack is not copied, so the new cursor starts with an empty stack and its own
        // ItemAttribute; the entity vector is the same object, so changes to it show in both
        // cursors.
        document = other.document;
        dtdVersion = other.dtdVersion;
        entityFileVector = other.entityFileVector;
        browserVersionFound = other.browserVersionFound;
        ignoreSpaceSeparator = other.ignoreSpaceSeparator;
        currentNode = other.currentNode;
        itemAttribute = new ItemAttribute(this);
        // Syncs the new ItemAttribute to the copied node; if that node is an entity reference, the
        // cursor instead moves into its first child and the attribute view is not synced.
        setNode(currentNode);
    }

    public ItemNode(Document document) throws Exception {
        this.document = document;

        // the DTD version is the first token starting with a digit in the first comment mentioning "DTD"
        Node doc = document.getFirstChild();
        while (doc != null) {

            if (doc.getNodeType() == PROCESSING_INSTRUCTION_NODE) {

               LOGGER.info(doc.toString());
            }
             if (doc.getNodeType() == COMMENT_NODE) {
                if (doc.getNodeValue().matches(".*DTD.*")){
                    StringTokenizer toks = new StringTokenizer(doc.getNodeValue());
                    while (toks.hasMoreElements()){
                        // Tokens are tried in turn, and the first one starting with a digit ends
                        // the scan with each '*' turned into a space and trimmed, so "1.2*"
                        // becomes "1.2". If no token starts with a digit, dtdVersion is left null.
                        dtdVersion = toks.nextToken();
                        if (Character.isDigit(dtdVersion.charAt(0))){
                            dtdVersion = dtdVersion.replace('*', ' ');
                            dtdVersion = dtdVersion.trim();
                            break;
                        }
                        dtdVersion = null;
                    }
                    // Only the first comment that mentions DTD is examined, whether or not it held
                    // a version.
                    break;
                }
            }
            doc = doc.getNextSibling();
        }

        // Start on the Document node itself, which is the parent of the root element.
        this.currentNode = document.getDocumentElement().getParentNode();

        itemAttribute = new ItemAttribute(this);
        setNode(currentNode);

        entityFileVector = new Vector<FileEntity>();
        // The document must have a DOCTYPE, because loadEntities reads its entity map.
        loadEntities();
        // The message search moves the cursor, so it is saved here and restored by popState below,
        // and construction ends on the Document node.
        pushState();

        // setCurrentTag searches the whole tree case-insensitively; each child of the first match
        // is logged by its node value, which DOM gives as null for element children.
        if (setCurrentTag("message") == true){
        Node msg = currentNode.getFirstChild();
        while (msg != null){
        	if (msg != null){
        		String mess = msg.getNodeValue();
        		 LOGGER.info(mess);
        	}
        	msg = msg.getNextSibling();
		}
        }
        
        popState();

    }

    /**
     * Classifies the current node by its name through ItemAttribute; the overloads pass an extra
     * index or classify any given tag name.
     */
    public int getTagType() {

        return itemAttribute.getTagType(currentNode.getNodeName());
    }

    public int getTagType(int i) {
        return itemAttribute.getTagType(currentNode.getNodeName(), i);
    }

    public int getTagType(String tn) {
        return itemAttribute.getTagType(tn);
    }

    /**
     * Re-syncs the attribute view to the cursor; this is needed after the DOM-style getters or
     * setCurrentNode, which move the cursor without touching itemAttribute.
     */
    public void setItemAttrib() {
        setNode(currentNode);
    }

    /**
     * The type check is on the node the cursor is already on, not on n: on an entity reference the
     * cursor steps into the reference's first child and n is ignored; otherwise the cursor moves
     * to n and the attribute view follows. Navigation callers pass currentNode itself, so both are
     * the same node.
     */
    private void setNode(Node n) {
        short nodeType;

        nodeType = currentNode.getNodeType();

        Node tempNode = currentNode;

        if (nodeType == ENTITY_REFERENCE_NODE) {

            currentNode = currentNode.getFirstChild();
            atEntityReference = true;
        } else {
            currentNode = n;
            itemAttribute.setNode(n);
        }
    }

    /**
     * Decides whether navigation may stop on a node. Elements, CDATA sections and processing
     * instructions always qualify, entity references only when they have expanded children, and
     * text only when some character is significant or a Java letter; comments, entities and other
     * types do not.
     */
    private boolean isContentNode(Node node) {
        if (node == null) {
            return (false);
        }

        switch (node.getNodeType()) {
            case ELEMENT_NODE:

                return (true);
            case CDATA_SECTION_NODE:

                return (true);
            case PROCESSING_INSTRUCTION_NODE:

                return (true);
            case ENTITY_REFERENCE_NODE:

                return (node.hasChildNodes());
            case ENTITY_NODE:

                return (false);
            case TEXT_NODE:
                // Reads currentNode rather than node, because setToNext and setToChild assign the
                // candidate to currentNode before testing it. With the default settings "\n  \t"
                // is skipped, since its characters are control or space characters, while " a"
                // counts because 'a' is a letter.
                for (int index = 0; index < currentNode.getNodeValue().length(); index++) {
                    if ((isSignificantChar(currentNode.getNodeValue().charAt(index)))
                            || (Character.isJavaLetter(currentNode.getNodeValue().charAt(index)))) {
                        return (true);
                    }
                }
                break;
        }

        return (false);
    }

    // space separators count as insignificant unless a browser version was found or ignoring is turned off
    private boolean isSignificantChar(char ch) {

        int ctype;

        // Character.getType gives the Unicode general category, and a character is significant
        // unless its category is one of those excluded below.
        ctype = Character.getType(ch);

        if (!browserVersionFound) {
            return ((ctype != Character.COMBINING_SPACING_MARK) && (ctype != Character.SURROGATE)
                    && (ctype != Character.UNASSIGNED) && (ctype != Character.PRIVATE_USE)
                    && (ctype != Character.CONNECTOR_PUNCTUATION) && (ctype != Character.CONTROL)
                    && (ctype != Character.LINE_SEPARATOR)
                    && (!isIgnoreSpaceSeperator() || (ctype != Character.SPACE_SEPARATOR)));
        } else {
            // Same categories as above, but a plain space now counts, so text made only of spaces
            // becomes content.
            return ((ctype != Character.COMBINING_SPACING_MARK) && (ctype != Character.SURROGATE)
                    && (ctype != Character.UNASSIGNED) && (ctype != Character.PRIVATE_USE)
                    && (ctype != Character.CONNECTOR_PUNCTUATION) && (ctype != Character.CONTROL)
                    && (ctype != Character.LINE_SEPARATOR));
        }
    }

    /**
     * Behaves the same as popState.
     */
    public void setToBackupState() {
        if (!nodeStack.isEmpty()) {
            setNode(nodeStack.pop());
        }
    }

    public void backUpState() {
        nodeStack.push(currentNode);
    }

    public void popState() {
        if (!nodeStack.isEmpty()) {
            setNode(nodeStack.pop());
        }
    }

    public void pushState() {
        nodeStack.push(currentNode);
    }

    /**
     * Moves to the next sibling that isContentNode accepts and returns true. If there is none, the
     * cursor is restored and false is returned; a cursor that had climbed out of an entity
     * reference re-enters it through setNode.
     */
    public boolean setToNext() {
        Node lastNode;

        // Climb out of an expanded entity reference first, so the walk continues after the
        // reference rather than among its children.
        if (atEntityReference) {
            currentNode = currentNode.getParentNode();
        }
        atEntityReference = false;

        lastNode = currentNode;

        if (currentNode == null) {
            return (false);
        }

        currentNode = currentNode.getNextSibling();

        if (currentNode == null) {
        } else {
            while (!isContentNode(currentNode)) {

                currentNode = currentNode.getNextSibling();

                if (currentNode == null) {
                    break;
                }
            }
        }
        if (currentNode != null) {
            // If the found sibling is an entity reference, setNode also steps into its first
            // child.
            setNode(currentNode);
            return (true);
        } else {
            currentNode = lastNode;
            setNode(currentNode);
        }

        return (false);
    }

    /**
     * Moves to the first child that isContentNode accepts, skipping the others. If there is none,
     * the cursor and attribute view return to the starting node and false is returned.
     */
    public boolean setToChild() {
        Node lastNode;
        atEntityReference = false;
        lastNode = currentNode;

        if (currentNode == null) {
            return (false);
        }

        currentNode = currentNode.getFirstChild();

        if (currentNode == null) {
        } else {
            while (!isContentNode(currentNode)) {
                currentNode = currentNode.getNextSibling();

                if (currentNode == null) {
                    break;
                }
            }
        }

        if (currentNode != null) {
            setNode(currentNode);
            return (true);
        } else {
            currentNode = lastNode;
            setNode(currentNode);
        }

        return (false);
    }

    /**
     * Returns the shared itemAttribute set to the first attribute, or null when there is none.
     * Every call returns the same object, so a caller holding it sees it move on later calls.
     */
    public ItemAttribute getFirstAttribute() {

        if (itemAttribute.hasAttrib()) {

            if (itemAttribute.setToFirst()) {
                return itemAttribute;
            } else {
                return null;
            }
        } else {
            return null;

        }
    }

    /**
     * Advances the same shared itemAttribute, and returns null once no attribute is left.
     */
    public ItemAttribute getNextAttribute() {
        if (itemAttribute.hasNext()) {
            if (itemAttribute.setToNext()) {
                return itemAttribute;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * The cursor must be on an element, since DOM gives other node types no attribute map; the
     * method returns null when the attribute is absent.
     */
    public String getAttribValue(String name) {

        Node attr = currentNode.getAttributes().getNamedItem(name);

        if (attr != null) {

            return attr.getNodeValue();
        } else {
            return null;
        }
    }

    /**
     * Searches only the direct children of the cursor, comparing names case-sensitively unlike
     * setCurrentTag, and does not move the cursor. For example, "img" with {src=a.gif} returns the
     * first img child whose src is a.gif.
     */
    public Node findChildNode(String name, HashMap<?, ?> attributes) {
        NodeList children = currentNode.getChildNodes();
        for (int n = 0; n < children.getLength(); n++) {
            Node nd = children.item(n);
            if (nd.getNodeName().equals(name) && matchesAttributes(attributes, nd)) {
                return nd;
            }
        }
        return null;
    }

    /**
     * A null map matches any node, but a non-null map, even an empty one, fails on a node with no
     * attributes. Each key must be a String naming an attribute whose value equals the map's
     * value: {Style=bold} matches Style="bold" but not Style="Bold".
     */
    private boolean matchesAttributes(HashMap<?, ?> attributes, Node nd) {

        if (attributes == null) {
            return (true);
        }

        Iterator iter = attributes.keySet().iterator();
        if (!nd.hasAttributes()) {
            return (false);
        }
        while (iter.hasNext()) {
            String key = (String) iter.next();
            Node attr = nd.getAttributes().getNamedItem(key);
            if (attr == null) {
                return (false);
            }
            if (!attributes.get(key).equals(attr.getNodeValue())) {
                return false;
            }
        }
        return true;
    }

    public String getNodeName() {

        return currentNode.getNodeName();
    }

    public String getNodeValue() {

        return currentNode.getNodeValue();
    }

    public short getNodeType() {

        return currentNode.getNodeType();
    }

    /**
     * The DOM-style moves step the cursor and return this, or return null when there is no such
     * node. In that case the cursor is left null rather than restored, and itemAttribute is never
     * updated by these moves.
     */
    public ItemNode getParentNode() {
        if (currentNode == null) {
            return null;
        }
        currentNode = currentNode.getParentNode();
        if (currentNode != null) {
            return this;
        } else {
            return null;
        }
    }

    /**
     * Same contract as getParentNode; unlike setToChild, any first child counts, including
     * whitespace text and comments.
     */
    public ItemNode getFirstChild() {
        if (currentNode == null) {
            return null;
        }
        currentNode = currentNode.getFirstChild();
        if (currentNode != null) {
            return this;
        } else {
            return null;
        }

    }

    public ItemNode getLastChild() {
        if (currentNode == null) {
            return null;
        }
        currentNode = currentNode.getLastChild();
        if (currentNode != null) {
            return this;
        } else {
            return null;
        }
    }

    public ItemNode getPreviousSibling() {
        if (currentNode == null) {
            return null;
        }
        currentNode = currentNode.getPreviousSibling();
        if (currentNode != null) {
            return this;
        } else {
            return null;
        }
    }

    public ItemNode getNextSibling() {
        if (currentNode == null) {
            return null;
        }
        currentNode = currentNode.getNextSibling();
        if (currentNode != null) {
            return this;
        } else {
            return null;
        }
    }

    public NamedNodeMap getAttributes() {

        return currentNode.getAttributes();
    }

    /**
     * Works like setNode but never updates itemAttribute. If the cursor is on an entity reference,
     * it steps into that reference's first child and node is ignored, so call setItemAttrib
     * afterwards if attributes are needed.
     */
    public void setCurrentNode(Node node) {
        short nodeType;

        nodeType = currentNode.getNodeType();

        Node tempNode = currentNode;

        if (nodeType == ENTITY_REFERENCE_NODE) {

            currentNode = currentNode.getFirstChild();
            atEntityReference = true;
        } else {
            currentNode = node;
        }
    }

    public Node getCurrentNode() {
        return currentNode;
    }

    /**
     * Succeeds at once if the cursor already has this name, ignoring case. Otherwise it searches
     * the whole document from the top, depth first in document order, and moves to the first match
     * without syncing itemAttribute. On failure the cursor gets back its prior value.
     */
    public boolean setCurrentTag(String tagName) {
        Node tempNode = currentNode;
        if (currentNode == null) {
            currentNode = document.getDocumentElement().getParentNode();
        }
        if (tagName.equalsIgnoreCase(currentNode.getNodeName())) {
            return (true);
        }

        NodeList nl = document.getChildNodes();

        for (int n = 0; n < nl.getLength(); n++) {

            if (nl.item(n).getNodeName().equalsIgnoreCase(tagName)) {
                currentNode = nl.item(n);
                return (true);
            } else {
                if (setCurrentTag(tagName, nl.item(n)) == true) {
                    return (true);
                }

            }
        }
        currentNode = tempNode;
        return (false);
    }

    /**
     * Moves the cursor to the item_response_information child of the item_part whose part_id
     * equals partId, handing each top-level node of the document to the four-argument overload in
     * turn.
     */
    public void setCurrentTag(String tagName, boolean violation, String partId) {

        NodeList nl = document.getChildNodes();

        for (int n = 0; n < nl.getLength(); n++) {
            setCurrentTag(tagName, nl.item(n), true, partId);
        }

    }

    /**
     * Recursive depth-first search below node, in document order, for the first descendant whose
     * name matches ignoring case. The cursor moves only on a match, so it is unchanged when false
     * is returned.
     */
    public boolean setCurrentTag(String tagName, Node node) {

        NodeList nl = node.getChildNodes();

        for (int n = 0; n < nl.getLength(); n++) {

            if (nl.item(n).getNodeName().equalsIgnoreCase(tagName)) {
                currentNode = nl.item(n);
                return (true);
            } else {
                if (setCurrentTag(tagName, nl.item(n)) == true) {
                    return (true);
                }
            }
        }
        return (false);

    }

    /**
     * Looks exactly two levels below node for item_part elements, as in root > section >
     * item_part, and moves to the first item_response_information child of the first one whose
     * part_id equals partId. Every item_part it visits must carry part_id, whose value is read
     * directly, and the cursor is restored when nothing matches.
     */
    public boolean setCurrentTag(String tagName, Node node, boolean violation, String partId) {
        Node tempNode = currentNode;
        NodeList nl = node.getChildNodes();

        for (int n = 0; n < nl.getLength(); n++) {

            NodeList nl2 = nl.item(n).getChildNodes();

            for (int m = 0; m < nl2.getLength(); m++) {
                if (nl2.item(m).getNodeName().equalsIgnoreCase("item_part")) {

                    if (nl2.item(m).getAttributes().getNamedItem("part_id").getNodeValue().equals(partId)) {

                        NodeList nl3 = nl2.item(m).getChildNodes();

                        for (int o = 0; o < nl3.getLength(); o++) {

                            if (nl3.item(o).getNodeName().equalsIgnoreCase("item_response_information")) {
                                currentNode = nl3.item(o);

                                return true;
                            }
                        }
                    }
                }
            }
        }

        currentNode = tempNode;

        return (false);

    }

    /**
     * Scans only the direct children of node, in order, and takes the first one named tagName that
     * either has no Style or has a Style equal to profStyle, so an unstyled child listed first
     * wins. With children p and p Style="x" and profStyle "x", the first p is chosen.
     */
    public boolean setCurrentTag(String tagName, Node node, String profStyle) {

        NodeList nl = node.getChildNodes();

        for (int n = 0; n < nl.getLength(); n++) {
            if (nl.item(n).getNodeName().equalsIgnoreCase(tagName)) {
                if (nl.item(n).getAttributes().getNamedItem("Style") == null) {
                    currentNode = nl.item(n);
                    return (true);
                }
                if (nl.item(n).getAttributes().getNamedItem("Style").getNodeValue().equals(profStyle)) {
                    currentNode = nl.item(n);
                    return (true);
                }
            }
        }

        return (false);

    }

    /**
     * A child whose Style matches wins over one without Style. If none matches but an unstyled one
     * exists, the first child named tagName without Style is returned.
     */
    public boolean setCurrentLabeledListProseStyleTag(String tagName, Node node, String profStyle) {

        NodeList nl = node.getChildNodes();
        boolean defaultFound = false;
        for (int n = 0; n < nl.getLength(); n++) {
            if (nl.item(n).getNodeName().equalsIgnoreCase(tagName)) {
                if (nl.item(n).getAttributes().getNamedItem("Style") != null) {
                    if (nl.item(n).getAttributes().getNamedItem("Style").getNodeValue().equals(profStyle)) {
                        currentNode = nl.item(n);
                        return (true);
                    }
                } else {
                    defaultFound = true;
                }
            }
        }

        for (int n = 0; n < nl.getLength(); n++) {
            if ((defaultFound == true) && (nl.item(n).getNodeName().equalsIgnoreCase(tagName))
                    && (nl.item(n).getAttributes().getNamedItem("Style") == null)) {
                currentNode = nl.item(n);
                return (true);
            }
        }

        return (false);

    }

    /**
     * Searches below the other cursor's node but moves this cursor; the other cursor is not moved.
     */
    public boolean setCurrentTag(String tagName, ItemNode in) {

        return setCurrentTag(tagName, in.getCurrentNode());
    }

    public Document getDocument() {

        return document;
    }

    /**
     * Both entity getters return the live vector, not a copy, so a caller that adds or removes
     * records changes the lookups of every cursor sharing it.
     */
    public Vector getEntityFilePathNames() {
        return entityFileVector;
    }

    /**
     * Takes the current attribute's string value as an entity name and returns that entity's file
     * name, or null if no loaded entity has that name.
     */
    public String getFileName() {

        return getEntity(itemAttribute.getStringValue());
    }

    public String getFileNotation() {

        return getEntityNotation(itemAttribute.getStringValue());
    }

    public String getEntityFileName(ItemAttribute ia) {
        return getEntity(ia.getStringValue());
    }

    public String getEntityFileName(String entityName) {

        return getEntity(entityName);
    }

    /**
     * Linear search in which the first exact, case-sensitive match wins; name must be non-null,
     * since equals is called on it.
     */
    public String getEntity(String name) {
        for (int en = 0; en < entityFileVector.size(); en++) {
            if (name.equals(entityFileVector.elementAt(en).entityName)) {
                return (entityFileVector.elementAt(en)).fileName;
            }
        }
        return (null);
    }

    public String getEntityNotation(String name) {
        for (int en = 0; en < entityFileVector.size(); en++) {
            if (name.equals(entityFileVector.elementAt(en).entityName)) {
                return (entityFileVector.elementAt(en)).stringType;
            }
        }
        return (null);
    }

    public Vector<FileEntity> getEntityVector() {

        return entityFileVector;
    }

    /*
     * strip off the path
     */
    private String stripPath(String iname, String string) throws Exception {

        String fname;
        int n;

        n = iname.length();

        // Scans back from the end to the last '/' or '\'; n ends just after it, or at 0 when there
        // is none. So img/sub\a.gif gives "a.gif", a.gif is returned whole, and dir/ gives an
        // empty string.
        while ((n - 1) >= 0) {

            if (iname.charAt(n - 1) == '/' || iname.charAt(n - 1) == '\\') {

                break;
            }

            n--;

        }

        if ((n - 1) >= 0) {

            fname = new String(iname.substring(n, iname.length()));
        } else {

            fname = iname;
        }

        return (fname);

    }

    /**
     * Keeps only entities that have both a system id and a notation name, which in XML are the
     * unparsed NDATA entities, and skips parsed entities. Each record stores the file name without
     * its directory.
     */
    private void loadEntities() throws Exception {
        NamedNodeMap entities = document.getDoctype().getEntities();

        for (int n = 0; n < entities.getLength(); n++) {

            Document dd = ((Entity) entities.item(n)).getOwnerDocument();
            if ((((Entity) entities.item(n)).getSystemId() != null)
                    && (((Entity) entities.item(n)).getNotationName() != null)) {

                String systemId = ((Entity) entities.item(n)).getSystemId();
                String notation = ((Entity) entities.item(n)).getNotationName();

                String fname = stripPath(systemId, notation);

                FileEntity fe = new FileEntity();

                fe.fileName = fname;
                fe.entityName = entities.item(n).getNodeName();
                fe.stringType = notation;

                entityFileVector.addElement(fe);
            }
        }
    }

    /**
     * Copies the bytes of in to out, with the destination given first. The output file is created
     * or overwritten, and try-with-resources closes both streams even when a read or write fails.
     */
    public static void copyFile(File out, File in) throws Exception {

        try (FileInputStream fis = new FileInputStream(in);
                FileOutputStream fos = new FileOutputStream(out)) {

            byte[] buf = new byte[512];
            int i = 0;

            while ((i = fis.read(buf)) != -1) {
                fos.write(buf, 0, i);
            }
        }

        return;
    }

    /**
     * Classifies the name given in the DOCTYPE declaration, which in XML is the root element's
     * name.
     */
    public int getRootNodeType() {

        return itemAttribute.getTagType(document.getDoctype().getNodeName());
    }

    /**
     * Rebuilds the markup of the current node and its whole subtree recursively through
     * nodeToString.
     */
    public String nodeToXMLString() {

        return nodeToString(currentNode);
    }

    /**
     * Elements are written with their attributes in map order, skipping xmlns, xmlns:xlink and
     * overflow in any case, then their children recursively; a childless element becomes
     * self-closing, as in <br class="x"/>. The Document node takes the same branch under its DOM
     * name #document.
     */
    private String nodeToString(Node node) {
        String nettag = "";

        switch (node.getNodeType()) {

            case ELEMENT_NODE:

            case DOCUMENT_NODE:

                nettag = "<" + node.getNodeName();

                if (node.getAttributes() != null) {
                    for (int a = 0; a < (node.getAttributes().getLength()); a++) {
                        String attrName = (node.getAttributes().item(a).getNodeName());
                        if (attrName.equalsIgnoreCase("xmlns") || attrName.equalsIgnoreCase("xmlns:xlink")
                                || attrName.equalsIgnoreCase("overflow")) {
                            continue;
                        }
                        nettag += " " + attrName + "=" + "\""
                                + node.getAttributes().item(a).getNodeValue() + "\"";
                    }
                }

                if (node.hasChildNodes()) {

                    nettag += ">";

                    Node child = node.getFirstChild();

                    while (child != null) {

                        nettag += nodeToString(child);

                        child = child.getNextSibling();
                    }

                    nettag += "</" + node.getNodeName() + ">";

                } else {
                    nettag += "/>";
                }

                break;

            case TEXT_NODE:

                // The characters "<" and "&" in a text node are escaped wherever they occur.
                if (node.getNodeValue().equalsIgnoreCase("<")) {
                    nettag += "&lt;";
                } else if (node.getNodeValue().equalsIgnoreCase("&")) {
                    nettag += "&amp;";
                } else {
                    nettag += node.getNodeValue().replace("&", "&amp;").replace("<", "&lt;");
                }
                break;

            case CDATA_SECTION_NODE:

                // DOM CDATA sections have no attribute map and no children, so this branch yields
                // <![CDATA[text]]>.
                nettag = "<![CDATA[" + node.getNodeValue();

                if (node.getAttributes() != null) {
                    for (int a = 0; a < (node.getAttributes().getLength()); a++) {
                        String attrName = (node.getAttributes().item(a).getNodeName());
                        if (attrName.equalsIgnoreCase("xmlns") || attrName.equalsIgnoreCase("xmlns:xlink")
                                || attrName.equalsIgnoreCase("overflow")) {
                            continue;
                        }

                        nettag += " " + attrName + "=" + "\""
                                + node.getAttributes().item(a).getNodeValue() + "\"";
                    }
                }

                if (node.hasChildNodes()) {

                    nettag += ">";

                    Node child = node.getFirstChild();

                    while (child != null) {

                        nettag += nodeToString(child);

                        child = child.getNextSibling();
                    }

                    nettag += "</" + node.getNodeName() + ">";

                } else {
                    nettag += "]]>";
                }
                break;

            case PROCESSING_INSTRUCTION_NODE:

                nettag = "<?" + node.getNodeName() + " " + node.getNodeValue() + "?>";

                break;

            case COMMENT_NODE:

                nettag = "<!--" + node.getNodeValue() + "-->";

                break;

            case ENTITY_REFERENCE_NODE:

                // Entity references are written as &name;, and their expanded children are not
                // output.
                nettag = "&" + node.getNodeName() + ";";

                break;

            case ENTITY_NODE:

                // Entity and DOCTYPE nodes give a plain label, not XML declarations.
                nettag = "ENTITY " + node.getNodeName();
                break;

            case DOCUMENT_TYPE_NODE:

                nettag = "DOCTYPE " + node.getNodeName();
                break;

            default:
                // Any other type, such as an attribute node, gets a ? before its name.
                nettag = "?" + node.getNodeName();
                break;
        }
        return nettag;
    }
    
    /**
     * The version read from the DTD comment in the constructor, or null when none was found.
     */
    public String getDTDVersion(){
    	return dtdVersion;
    }

    /**
     * Setting this to true makes plain spaces significant in isSignificantChar, so text nodes made
     * only of spaces are no longer skipped.
     */
    public void setBrowserVersioFound(boolean hasBrowserVersion) {
        this.browserVersionFound = hasBrowserVersion;

    }

    public boolean isBrowserVersionFound() {
        return browserVersionFound;
    }

    /**
     * Finds the nearest item_part ancestor of the current node, or the topmost node, normally the
     * Document, when there is none, and moves to that node's first direct child named tagName. It
     * succeeds at once if the cursor already has that name and restores the cursor on failure. The
     * cursor must not be null, as its parent is read first.
     */
    public boolean setCurrentTag(String tagName, String itemstyle) {
        Node tempNode = currentNode;
        Node itemNode = tempNode.getParentNode();
        // Climbs until the node is named item_part or has no parent: starting at p inside
        // item_part/stem/p, the loop stops at item_part after two steps.
        while (!itemNode.getNodeName().equalsIgnoreCase("item_part") && itemNode.getParentNode() != null) {

            itemNode = itemNode.getParentNode();
            if (itemNode.getNodeName().equalsIgnoreCase("item_part")) {
                break;
            }
        }

        if (currentNode == null) {
            currentNode = document.getDocumentElement().getParentNode();
        }

        if (tagName.equalsIgnoreCase(currentNode.getNodeName())) {
            return (true);
        }

        if (itemNode != null) {
            NodeList nl = itemNode.getChildNodes();
            for (int n = 0; n < nl.getLength(); n++) {
                if (nl.item(n).getNodeName().equalsIgnoreCase(tagName)) {
                    currentNode = nl.item(n);
                    return true;
                }
            }
        }
        currentNode = tempNode;
        return (false);
    }

    public boolean isIgnoreSpaceSeperator() {
        return ignoreSpaceSeparator;
    }

    /**
     * Passing false makes spaces significant even when no browser version is set.
     */
    public void ignoreSpaceSeperator(boolean ignoreSpaceSeperator) {
        this.ignoreSpaceSeparator = ignoreSpaceSeperator;
    }
}
