package org.synorel.util.qti;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.synorel.iset.instructionset.DisplayConstants;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the key and display information of a QTI 2 item (an assessmentItem document): its
 * response class, type and help page from its interaction, its correct response and whether it
 * is scored, has media, a rationale or a shared stimulus.
 */
public class QtiKeyManager {

    /** Interaction element, then response class, response type and help id. */
    private static final Object[][] INTERACTIONS = {
        { "choiceInteraction", DisplayConstants.CLASS_SINGLE, DisplayConstants.TYPE_MULTIPLE_CHOICE,
            DisplayConstants.HELP_MUTIPLE_CHOICE_SINGLE_SELECTION },
        { "textEntryInteraction", DisplayConstants.CLASS_FREE_RESPONSE, DisplayConstants.TYPE_SHORTANSWER,
            DisplayConstants.HELP_FILLINBLANK },
        { "extendedTextInteraction", DisplayConstants.CLASS_FREE_RESPONSE_DEFER, DisplayConstants.TYPE_ESSAY,
            DisplayConstants.HELP_ESSAY_RESPONSE },
        { "orderInteraction", DisplayConstants.CLASS_MULTIPLE, DisplayConstants.TYPE_ORDERING,
            DisplayConstants.HELP_ORDER },
        { "matchInteraction", DisplayConstants.CLASS_MULTIPLE, DisplayConstants.TYPE_MATCH,
            DisplayConstants.HELP_MATCH },
        { "inlineChoiceInteraction", DisplayConstants.CLASS_SINGLE, DisplayConstants.TYPE_INLINE_CHOICES,
            DisplayConstants.HELP_INLINE_CHOICES },
        { "hotspotInteraction", DisplayConstants.CLASS_SINGLE, DisplayConstants.TYPE_ZONES,
            DisplayConstants.HELP_ZONE },
    };

    private final Element item;
    private final List<Element> interactions = new ArrayList<Element>();
    private final String correctResponse;

    /**
     * @param itemXml the item's XML
     * @throws Exception if it is not well-formed XML
     */
    public QtiKeyManager(byte[] itemXml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(itemXml));
        item = doc.getDocumentElement();
        NodeList all = item.getElementsByTagNameNS("*", "*");
        for (int i = 0; i < all.getLength(); i++) {
            if (localName(all.item(i)).endsWith("Interaction")) {
                interactions.add((Element) all.item(i));
            }
        }
        StringBuilder values = new StringBuilder();
        for (Element value : elements("correctResponse", "value")) {
            values.append(values.length() > 0 ? "," : "").append(value.getTextContent().trim());
        }
        correctResponse = values.length() > 0 ? values.toString() : null;
    }

    public int getResponseClass() {
        if (interactions.size() > 1) {
            return DisplayConstants.CLASS_COMPOSITE;
        }
        int responseClass = (Integer) row()[1];
        return responseClass == DisplayConstants.CLASS_SINGLE && isMultipleChoice()
                ? DisplayConstants.CLASS_MULTIPLE : responseClass;
    }

    public int getResponseType() {
        return interactions.size() > 1 ? DisplayConstants.TYPE_COMPOSITE : (Integer) row()[2];
    }

    public int getHelpId() {
        if (interactions.size() > 1) {
            return DisplayConstants.HELP_COMPOSITE;
        }
        return isMultipleChoice() ? DisplayConstants.HELP_MUTIPLE_CHOICE_MULTIPLE_SELECTION : (Integer) row()[3];
    }

    /** The item's title. */
    public String getParaphrase() {
        return item.getAttribute("title");
    }

    /** The item's identifier. */
    public String getItemName() {
        return item.getAttribute("identifier");
    }

    /**
     * @return the values of the correct response, comma separated, or null if the item has none
     */
    public String getCorrectResponse() {
        return correctResponse;
    }

    /** Scored when the item has a correct response or response processing. */
    public boolean isScoredItem() {
        return correctResponse != null || !elements("responseProcessing", null).isEmpty();
    }

    /** Whether the item shows images, audio, video or other embedded objects. */
    public boolean isHasMedia() {
        return !elements("img", null).isEmpty() || !elements("object", null).isEmpty()
                || !elements("audio", null).isEmpty() || !elements("video", null).isEmpty();
    }

    /** Whether the item carries feedback (its rationale). */
    public boolean isHasRational() {
        return !elements("modalFeedback", null).isEmpty();
    }

    /** Whether the item is shown with a shared stimulus (a set leader). */
    public boolean isCombinedSet() {
        return !elements("assessmentStimulusRef", null).isEmpty();
    }

    /** An item without interaction (a stimulus) is displayed alone. */
    public boolean isDisplayAlone() {
        return interactions.isEmpty();
    }

    private boolean isMultipleChoice() {
        return interactions.size() == 1 && "choiceInteraction".equals(localName(interactions.get(0)))
                && interactions.get(0).hasAttribute("maxChoices")
                && !"1".equals(interactions.get(0).getAttribute("maxChoices"));
    }

    /** The table row of the single interaction; generic for unknown or no interaction. */
    private Object[] row() {
        if (interactions.size() == 1) {
            for (Object[] row : INTERACTIONS) {
                if (row[0].equals(localName(interactions.get(0)))) {
                    return row;
                }
            }
        }
        return new Object[] { null, DisplayConstants.CLASS_GENERIC_DEFER, DisplayConstants.TYPE_GENERIC_STRING,
            DisplayConstants.HELP_GENERIC_STRING };
    }

    /** Elements with the local name, or children with the child name of those elements. */
    private List<Element> elements(String name, String childName) {
        List<Element> found = new ArrayList<Element>();
        NodeList list = item.getElementsByTagNameNS("*", name);
        for (int i = 0; i < list.getLength(); i++) {
            if (childName == null) {
                found.add((Element) list.item(i));
            } else {
                NodeList children = ((Element) list.item(i)).getElementsByTagNameNS("*", childName);
                for (int j = 0; j < children.getLength(); j++) {
                    found.add((Element) children.item(j));
                }
            }
        }
        return found;
    }

    private static String localName(Node node) {
        return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
    }
}
