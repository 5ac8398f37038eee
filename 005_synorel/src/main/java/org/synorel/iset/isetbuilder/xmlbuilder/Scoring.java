/*
 * Turns an item's ItemNode tree into the scoring data for one instruction, and getters expose that
 * data afterwards. Every parsing constructor runs updateData. updateData first reads the response
 * attributes in parseAttributes, then the scoring attributes in parseScoringInformation, and then
 * walks the child tags, handing each keyset-like tag to a parser chosen by its tag type. Each
 * parser appends to the shared keysets vector and, depending on the tag, to the keysetWeights,
 * keySetNMembers and keyWeight lists, so these line up by position only as far as each parser adds
 * to them. The node's pushState and popState calls must balance across these methods, because
 * parseScoringInformation leaves its pushed state for updateData to pop.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.util.ArrayList;
import org.synorel.iset.isetbuilder.scoring.Key;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Class that extends {@link XmlInstructionBase} for an instruction to score a response.
 */
public class Scoring extends XmlInstructionBase {

    /**
     * parseScoringInformation stores only these three values in equivalentValue, and
     * EQUIV_NOT_APPLICABLE is also the default when the item has no equivalence attribute.
     */
    public static final int EQUIV_NOT_APPLICABLE = 101;
    public static final int EQUIV_ANY = 102;
    public static final int EQUIV_EXACT_MATCH = 103;

    private int equivalentValue = EQUIV_NOT_APPLICABLE;
    private int numberRequiredResp;
    private int numberSynCorrectResp;
    private int scoreCount;
    /**
     * Holds 1 after an "integer" attribute value and 2 after a "string" value, matched ignoring
     * case; otherwise it stays 0. Keys built from entries and ranges receive it, while
     * human-scored codes always use format 1.
     */
    private int keysetFormat;
    private int keySetTotalN;
    private boolean respUnique;
    private boolean scoringSortRule;
    private float maxPoints;
    private int scoreMethod;
    private double scoreThreshold;
    private float tableConst;
    private double omitWeight;
    private double rightWeight;
    private double wrongWeight;
    private double notReachedWeight;


    private int respClass = -1;
    private int respType = -1;
    private Response response;
    /**
     * Holds one inner vector per keyset, appended in document order by whichever parser handled
     * the tag; the keysetIndex taken by every key getter is a position in this vector. Each vector
     * starts with capacity 10 and grows by 10.
     */
    private final Vector<Vector<Key>> keysets = new Vector<Vector<Key>>(10, 10);
    /**
     * Receives a value for each keyset tag that carries the member-count attribute, plus padding
     * of 1 in updateData's weighted branch, so it can be shorter than keysets; getKeySetNMembers
     * returns 0 past its end.
     */
    private final Vector<Integer> keySetNMembers = new Vector<Integer>(10, 10);
    /**
     * Receives explicit keyset weights, padding of 1.0 in updateData's weighted branch, -1 for
     * each human-scored off-topic code and the given weight for each score-code weight attribute.
     */
    private final Vector<Float> keysetWeights = new Vector<Float>(10, 10);
    private int respSeconds;
    /**
     * Stays -1 unless the scoring information sets it; parseHumanScoredKeyset resets it to 0 and
     * then counts one for each score code it reads.
     */
    private int numberOfChoices = -1;
    private boolean rangedKeyset;
    private String itemAccession;
    private boolean signedFlag;
    private boolean commasInserted;
    private boolean decimalsAllowed;
    private boolean fractionAllowed;
    private boolean leadingZeroesAllowed;
    /**
     * Stays -1 until updateNumericEntryData or updateFractionEntryData copies a digit count in.
     */
    private int numberOfDigits = -1;
    /**
     * These three stay -1 until their setters are called; nothing in the parsing assigns them.
     */
    private int exclusivity = -1;
    private int gridRowCount = -1;
    private  int gridCellCount = -1;

    private float hScoreRangeMin;
    private float hScoreRangeMax;
    /**
     * Both counters only grow, one for each code read by parseHumanScoredKeyset, and nothing
     * resets them between calls.
     */
    private int numberofOffTopicCodes;
    private int numberofHumanScoreCodes;

    private String compositepartId = null;
    private String compositeItemName = null;
    private boolean composite;
    /**
     * Holds the raw weight strings of summative keysets in document order, unparsed, one for each
     * weight attribute that parseSumKeyset accepts.
     */
    private ArrayList<String> keyWeight = new ArrayList<String>();

	/**
	 * Both stay empty strings unless the composite constructor finds the matching attributes under
	 * composite_sum_keyset.
	 */
	private String partIdRef = "";
	private String partMultiplier = "";

	private boolean summativeScoring = false;

    /**
     * Constructor that makes a copy of an existing {@link Scoring} object.
     */

    public Scoring(Scoring stats) throws Exception {
        // Copies the equivalence setting, the two response counts, the sort rule, max points,
        // response class and type, and the accession; keysets, weights and the other fields keep
        // their initial values in the copy.
        super(stats);
        equivalentValue = stats.equivalentValue;
        numberRequiredResp = stats.numberRequiredResp;
        numberSynCorrectResp = stats.numberSynCorrectResp;
        scoringSortRule = stats.scoringSortRule;
        maxPoints = stats.maxPoints;
        respClass = stats.respClass;
        respType = stats.respType;
        itemAccession = stats.itemAccession;
    }

    /**
     * Main constructor.
     */
    public Scoring() {
        // Every instance built through this constructor, or through the composite constructor,
        // gets the same instruction task code.
        setInstructionTask(20001);
    }

    /**
     * Constructor.  Instantiates  a {@link Scoring} object and calls updateData()
     * @throws Exception if updateData() is unsuccessful
     * @param node an {@link ItemNode} that fully describes the question
     * @param itemAccession the instruction's associated item accession
     */
    public Scoring(ItemNode node, String itemAccession) throws Exception {
        // this() runs first so the instruction task is set before updateData parses the node.
        this();
        respClass = -1;
        respType = -1;
        this.itemAccession = itemAccession;
        // The accession is assigned before parsing, but parsing never reads it.
        updateData(node);
    }

    /**
     * Constructor.  Instantiates  a {@link Scoring} object and calls updateData()
     * @param node an {@link ItemNode} that fully describes the question
     * @param respClass the response class
     * @param respType the response type
     * @param itemAccession the instruction's associated item accession
     * @throws Exception if updateData is unsuccesful
     */
    public Scoring(ItemNode node, int respClass, int respType, String itemAccession) throws Exception {
        // The delegated constructor parses the node while respClass and respType still hold -1;
        // the parsing reads neither, so assigning them afterwards changes no parsed data.
        this(node, itemAccession);
        this.respClass = respClass;
        this.respType = respType;
    }

    /**
     * Constructor.  Instantiates  a {@link Scoring} object and calls updateData()
     * @param node an {@link ItemNode} that fully describes the question
     * @param respClass the response class
     * @param respType the response type
     * @param response the response object associated with the Scoring instruction
     * @param itemAccession the instruction's associated item accession
     * @throws Exception if updateData() is unsuccessful
     */
    public Scoring(ItemNode node, int respClass, int respType, Response response, String itemAccession) throws Exception {
        this(node, respClass, respType, itemAccession);
        // The response is stored only after parsing; getMathDecimals and getOrderingSourceUnique
        // read it at call time, so the order doesn't matter to them.
        this.response = response;
    }

    /**
     * Constructor.  Calls updateData() and, for a composite item, also reads the part
     * reference and part multiplier from the composite_sum_keyset tag.
     * @param node an {@link ItemNode} that fully describes the question
     * @param respClass the response class
     * @param respType the response type
     * @param response the response object associated with the Scoring instruction
     * @param itemAccession the instruction's associated item accession
     * @param composite whether the item is a composite item
     * @throws Exception if updateData() is unsuccessful
     */
    public Scoring(ItemNode node, int respClass, int respType, Response response, String itemAccession, boolean composite) throws Exception {
        // This constructor doesn't call this(), so it sets the instruction task itself.
        setInstructionTask(20001);
        // composite must be set before updateData runs, because parseAttributes and
        // parseScoringInformation skip their required-tag checks only when it is true.
        this.composite = composite;

        this.response = response;
        this.respClass = respClass;
        this.respType = respType;
        this.itemAccession = itemAccession;
        updateData(node);
        // After the normal parse, the composite branch moves to composite_sum_keyset and scans its
        // children for the part reference and multiplier.
        if (this.composite) {
            node.setCurrentTag("composite_sum_keyset");
            boolean success = node.setToChild();
            while (success) {
                switch (node.getTagType()) {
                    // If several matching children carry these attributes, the last one read wins,
                    // because each match overwrites partIdRef and partMultiplier.
                    case 2876: {
                        ItemAttribute attr = node.getFirstAttribute();
                        while (attr != null) {
                            switch (attr.getTagType()) {
                                case 2897: {
                                    this.partIdRef = attr.getStringValue();
                                    break;
                                }
                                case 2898: {
                                    this.partMultiplier = attr.getStringValue();
                                    break;
                                }
                            }
                            attr = node.getNextAttribute();
                        }
                        break;
                    }
                }
                success = node.setToNext();
            }
        }
    }

    /*
     * Returns the response class; only values of 5 and above are checked, so the
     * value is always returned unchanged.
     */
    protected int normalizeRespClass(int respClass) {
        if (respClass >= 5) {
            if (respClass == 3) {
                return 3;
            }
            if (respClass == 2) {
                return 2;
            }
            if (respClass == 1) {
                return 1;
            }
        }
        return respClass;
    }

    /**
     * This method parses the attributes of the question (node) passed.
     * @throws Exception if updateData() is unsuccessful.
     * @param node
     */
    @Override
    public void updateData(ItemNode node) throws Exception {
        // respSeconds is reset here because parseAttributes adds to it, so calling updateData
        // again on the same object doesn't double the time.
        respSeconds = 0;
        parseAttributes(node);
        parseScoringInformation(node);

        // This second pushed state marks the node position left by parseScoringInformation, and
        // the child walk below starts from there.
        node.pushState();
        for (boolean success = node.setToChild(); success; success = node.setToNext()) {
            switch (node.getTagType()) {
                case 2881:
                case 2893: {
                    // Both tag types take the same source/target keyset parser.
                    parseKeyset(node);
                    break;
                }
                case 2412: {
                    parseComplexTable(node);
                    break;
                }
                case 2895: {
                    parseSumKeyset(node);
                    // Any summative keyset tag marks the whole instruction as summative, and
                    // nothing sets the flag back to false.
                    setSummativeScoring(true);
                    break;
                }
                case 2413: {
                    parseHumanScoredKeyset(node);
                    break;
                }
                case 2411: {
                    ItemAttribute attr = node.getFirstAttribute();
                    while (attr != null) {
                        switch (attr.getTagType()) {
                            case 2415: {
                                // Weights and member counts are appended in the order their
                                // attributes appear on this tag, before the tag's keys are read.
                                keysetWeights.add(attr.getFloatValue());
                                break;
                            }
                            case 2416: {
                                keySetNMembers.add(attr.getIntValue());
                                break;
                            }
                        }
                        attr = node.getNextAttribute();
                    }
                    // Collects the keys of this one keyset tag: ranged keys from range children,
                    // and single keys from entry children with a format taken from keysetFormat.
                    Vector<Key> keyList = new Vector<Key>(10, 10);
                    node.pushState();
                    for (success = node.setToChild(); success; success = node.setToNext()) {
                        switch (node.getTagType()) {
                            case 2410: {
                                addRangeKey(node, keyList);
                                // Any single range child marks the whole object as ranged, even
                                // when other keysets hold only plain keys.
                                rangedKeyset = true;
                                break;
                            }

                            case 2409: {
                                attr = node.getFirstAttribute();
                                while (attr != null) {
                                    if (attr.getTagType() == 2) {
                                        String s = attr.getStringValue();
                                        Key key = new Key(s, this.keysetFormat);
                                        keyList.add(key);
                                    }
                                    attr = node.getNextAttribute();
                                }
                            }
                            // falls through: the entry attributes are read as well
                            case 2408:
                            case 2904: {
                                attr = node.getFirstAttribute();
                                while (attr != null) {
                                    if (attr.getTagType() == 2424) {
                                        String s = attr.getStringValue();
                                        Key key = new Key(s, this.keysetFormat);
                                        keyList.add(key);
                                    }
                                    attr = node.getNextAttribute();
                                }
                                break;
                            }
                        }
                    }
                    // Padding runs after the add, so when this tag gave no weight or member count,
                    // the new keyset gets 1.0 and 1. For example, with keysets at size 3 and
                    // keysetWeights at size 2, one 1.0 is appended.
                    keysets.add(keyList);
                    while (keysetWeights.size() < keysets.size()) {
                        keysetWeights.add(new Float(1));
                    }
                    while (keySetNMembers.size() < keysets.size()) {
                        keySetNMembers.add(1);
                    }
                    // Restores the position saved before the children of this keyset were walked,
                    // so the outer walk continues from the keyset tag itself.
                    node.popState();
                    break;
                }
            }
        }
        node.popState();
        // also pops the state pushed by parseScoringInformation()
        node.popState();
    }

    /**
     * Adds a ranged key built from the node's lower limit, upper limit and range definition
     * to keyList.
     *
     * @param node
     * @param keyList
     * @throws Exception
     */
    public void addRangeKey(ItemNode node, Vector<Key> keyList) throws Exception {
        // A bound that is missing stays null, and a range definition that is missing or
        // unrecognized leaves the '?' default.
        String lowerValue = null;
        String upperValue = null;
        int rangeType = '?';
        ItemAttribute attr = node.getFirstAttribute();
        while (attr != null) {
            switch (attr.getTagType()) {
                case 2432: {
                    lowerValue = attr.getStringValue();
                    break;
                }
                case 2433: {
                    upperValue = attr.getStringValue();
                    break;
                }
                case 2368: {
                    // 'I' counts both bounds as included, 'L' only the lower bound and 'H' only
                    // the upper bound, as isMinIncluded and isMaxIncluded read them; 'X' and '?'
                    // include neither.
                    switch (attr.getValueTagType()) {
                        case 2434: {
                            rangeType = 'I';
                            break;
                        }
                        case 2435: {
                            rangeType = 'X';
                            break;
                        }
                        case 2436: {
                            rangeType = 'L';
                            break;
                        }
                        case 2437: {
                            rangeType = 'H';
                            break;
                        }
                    }
                    break;
                }
            }
            attr = node.getNextAttribute();
        }
        // The key is built from whatever values were found, including null bounds, and appended to
        // the caller's list.
        Key key = new Key(lowerValue, upperValue, (char) rangeType, this.keysetFormat);
        keyList.add(key);
    }

    /**
     * This method looks through the XML node and parses through all the scoring information needed
     * to update the Scoring class.  The state pushed here is popped by updateData().
     * @param node
     * @throws Exception if node cannot be parsed and updated with new data
     */

    public void parseScoringInformation(ItemNode node) throws Exception {
        // This state is not popped here; updateData pops it as its last step, so this method must
        // be called only through updateData or with a matching popState afterwards.
        node.pushState();
        // For a composite item the tag check and move are skipped, and the attributes are read
        // from whatever node is current.
        if (!composite && !node.setCurrentTag("item_scoring_information")) {
            throw new Exception("Missing Required Tag: item_scoring_information");
        }
        ItemAttribute attr;
        node.setItemAttrib();
        attr = node.getFirstAttribute();
        while (attr != null) {
            switch (attr.getTagType()) {
                case 2376: {
                    maxPoints = attr.getFloatValue();
                    break;
                }
                case 2372: {
                    // Values other than "integer" and "string" leave keysetFormat as it was.
                    if (attr.getStringValue().equalsIgnoreCase("integer")) {
                        keysetFormat = 1;
                    } else if (attr.getStringValue().equalsIgnoreCase("string")) {
                        keysetFormat = 2;
                    }
                    break;
                }
                case 2177:
                case 2226: {
                    // Both attribute types fill the same field, so when both are present the later
                    // one wins.
                    numberRequiredResp = attr.getIntValue();
                    break;
                }
                case 2295: {
                    scoreMethod = attr.getIntValue();
                    break;
                }
                case 2420: {
                    scoreThreshold = attr.getDoubleValue();
                    break;
                }
                case 2371: {
                    // The sort rule is true only for one specific value tag; any other value sets
                    // it to false.
                    scoringSortRule = (attr.getValueTagType() == 4004);
                    break;
                }
                case 2427: {
                    tableConst = attr.getFloatValue();
                    break;
                }
                case 2421: {
                    omitWeight = attr.getDoubleValue();
                    break;
                }
                case 2422: {
                    wrongWeight = attr.getDoubleValue();
                    break;
                }
                case 2423: {
                    notReachedWeight = attr.getDoubleValue();
                    break;
                }
                case 2166: {
                    numberOfChoices = attr.getIntValue();
                    break;
                }
                case 2370: {
                    numberSynCorrectResp = attr.getIntValue();
                    break;
                }
                case 2275: {
                    // An unrecognized value leaves equivalentValue at its previous setting, which
                    // is EQUIV_NOT_APPLICABLE by default.
                    switch (attr.getValueTagType()) {
                        case 2361:
                            equivalentValue = EQUIV_NOT_APPLICABLE;
                            break;
                        case 2362:
                            equivalentValue = EQUIV_ANY;
                            break;
                        case 2363:
                            equivalentValue = EQUIV_EXACT_MATCH;
                            break;
                    }

                    break;
                }
                case 2365: {
                    scoreCount = attr.getIntValue();
                    break;
                }
                case 2373: {
                    keySetTotalN = attr.getIntValue();
                    break;
                }
            }
            attr = node.getNextAttribute();
        }
    }

    /**
     * Parses a keyset of source/target key entries and adds it to the keysets.
     * @param node
     * @throws Exception
     */

    private void parseKeyset(ItemNode node) throws Exception {
        ItemAttribute attr;
        int nMembers = 0;
        // The weight is declared outside the entry loop, so an entry without a weight attribute
        // reuses the weight of the entry before it, or 0 for the first one.
        float scoreCodeWeight = 0;
        attr = node.getFirstAttribute();


        while (attr != null) {
            switch (attr.getTagType()) {
                case 2416: {
                    // The member count goes both into the shared list and into nMembers, which
                    // every key of this keyset receives.
                    keySetNMembers.add(attr.getIntValue());
                    nMembers = attr.getIntValue();
                    break;
                }
            }
            attr = node.getNextAttribute();
        }


        node.pushState();
        Key key;
        Vector<Key> keysetVector = new Vector<Key>(10, 10);
        for (boolean success = node.setToChild(); success; success = node.setToNext()) {
            switch (node.getTagType()) {
                case 2428: {
                    String srcKeyId = null;
                    // Each entry holds at most 20 target keys; a 21st target in one entry makes
                    // the array store throw ArrayIndexOutOfBoundsException.
                    String targetKeys[] = new String[20];
                    int targetCount = 0;
                    attr = node.getFirstAttribute();
                    while (attr != null) {
                        switch (attr.getTagType()) {
                            case 2429: {
                                srcKeyId = attr.getStringValue();
                                break;
                            }
                            case 2430: {
                                // space separated list of target keys
                                String tmp = attr.getStringValue();
                                // The loop splits on single spaces. For example, "A B C" finds a
                                // space at 1 and stores "A", leaving "B C"; then it stores "B",
                                // leaving "C"; then no space is found, so "C" is stored and the
                                // loop ends.
                                boolean done = false;
                                while (!done) {
                                    int endpos = tmp.indexOf(' ');
                                    // A space at position 0 counts as no space, so a value
                                    // starting with a space is stored whole, space included. An
                                    // empty value is stored as one empty target.
                                    if (endpos >= 1) {
                                        String s = tmp.substring(0, endpos).trim();
                                        tmp = tmp.substring(endpos + 1).trim();
                                        targetKeys[targetCount++] = s;
                                    } else {
                                        targetKeys[targetCount++] = tmp;
                                        done = true;
                                    }
                                }
                                break;
                            }
                            case 2431: {
                                scoreCodeWeight = attr.getFloatValue();
                                break;
                            }
                        }
                        attr = node.getNextAttribute();
                    }
                    // One Key is created for each target, all sharing the entry's source id and
                    // weight plus the keyset's member count and tableConst; tableConst comes from
                    // parseScoringInformation, which runs earlier.
                    for (int i = 0; i < targetCount; i++) {
                        key = new Key(srcKeyId, targetKeys[i], scoreCodeWeight, nMembers, tableConst);
                        keysetVector.add(key);
                    }
                    break;
                }
                default: {
                }
            }
        }
        // The keyset is appended even when no entry children were found, so an empty keyset still
        // takes up an index.
        keysets.add(keysetVector);

        node.popState();
    }

    /**
     * Parses a summative keyset, collecting its keys and key weights.
     * @param node
     * @throws Exception
     */
    public void parseSumKeyset(ItemNode node) throws Exception {
        ItemAttribute attr;
        int nResponses = 0;
        attr = node.getFirstAttribute();
        while (attr != null) {
            switch (attr.getTagType()) {
                case 2416: {
                    keySetNMembers.add(attr.getIntValue());
                    nResponses = attr.getIntValue();
                    break;
                }
            }
            attr = node.getNextAttribute();
        }

        Vector<Key> keyList = new Vector<Key>(10, 10);
        node.pushState();
        boolean success = node.setToChild();
        while (success) {
            switch (node.getTagType()) {
                // Keys and weights of this tag type are read here, and the code then falls into
                // the next case to read its second key attribute type as well.
                case 2409: {
                    attr = node.getFirstAttribute();
                    while (attr != null) {
                        int attrType = attr.getTagType();
                        if (attrType == 2) {
                            String s = attr.getStringValue();
                            Key key = new Key(s, this.keysetFormat);
                            keyList.add(key);
                        } else if (attrType == 2896) {
                            String keyWgtString = attr.getStringValue();
                            keyWeight.add(keyWgtString);
                        }
                        attr = node.getNextAttribute();
                    }
                }
                // falls through: the entry attributes are read as well
                case 2408:{
                	 attr = node.getFirstAttribute();
                     while (attr != null) {
                         int attrType = attr.getTagType();
                         if (attrType == 2424) {
                             String s = attr.getStringValue();
                             Key key = new Key(s, this.keysetFormat);
                             keyList.add(key);
                         } else if (attrType == 2896 && node.getTagType() != 2409) {
                             String keyWgtString = attr.getStringValue();
                             keyWeight.add(keyWgtString);
                         }
                         attr = node.getNextAttribute();
                     }
                     break;
                }
                // Range children add ranged keys to the same list as plain keys.
                case 2410: {
                    addRangeKey(node, keyList);
                    rangedKeyset = true;
                    break;
                }

            }

            success = node.setToNext();
        }
        // parseSumKeyset adds no keysetWeights entry for this keyset, so keysetWeights indexes can
        // trail keysets after a summative keyset.
        keysets.add(keyList);
        node.popState();
    }

    /**
     * Builds one keyset from source/target entries the same way parseKeyset does, except that the
     * score-code weight starts at 0 for every entry instead of carrying over.
     */
    public void parseComplexTable(ItemNode node) throws Exception, NumberFormatException {
        int nMembers = 0;
        ItemAttribute attr;
        attr = node.getFirstAttribute();
        while (attr != null) {
            switch (attr.getTagType()) {
                case 2416: {
                    // As in parseKeyset, the member count is both appended to the shared list and
                    // applied to each key built below.
                    keySetNMembers.add(attr.getIntValue());
                    nMembers = attr.getIntValue();
                    break;
                }
            }
            attr = node.getNextAttribute();
        }

        node.pushState();
        Key key;
        Vector<Key> keysetVector = new Vector<Key>(10, 10);
        for (boolean success = node.setToChild(); success; success = node.setToNext()) {
            switch (node.getTagType()) {
                case 2428: {
                    String srcKeyId = null;
                    String targetKeys[] = new String[20];
                    int targetCount = 0;
                    // This weight is reset for each entry, so an entry without a weight attribute
                    // gets 0.
                    float scoreCodeWeight = 0;
                    attr = node.getFirstAttribute();
                    while (attr != null) {
                        switch (attr.getTagType()) {
                            case 2429: {
                                srcKeyId = attr.getStringValue();
                                break;
                            }
                            case 2430: {
                                // space separated list of target keys
                                String tmp = attr.getStringValue();
                                boolean done = false;
                                while (!done) {
                                    int endpos = tmp.indexOf(' ');
                                    if (endpos >= 1) {
                                        String s = tmp.substring(0, endpos).trim();
                                        tmp = tmp.substring(endpos + 1).trim();
                                        targetKeys[targetCount++] = s;
                                    } else {
                                        targetKeys[targetCount++] = tmp;
                                        done = true;
                                    }
                                }
                                break;
                            }
                            case 2431: {
                                scoreCodeWeight = attr.getFloatValue();
                                break;
                            }
                        }
                        attr = node.getNextAttribute();
                    }
                    for (int i = 0; i < targetCount; i++) {
                        key = new Key(srcKeyId, targetKeys[i], scoreCodeWeight, nMembers, tableConst);
                        keysetVector.add(key);
                    }
                    break;
                }
                default: {
                }
            }
        }
        // Appended even when empty, like the keyset in parseKeyset.
        keysets.add(keysetVector);
        node.popState();
    }

    /**
     * Reads a human-scored keyset. Off-topic codes on the tag and score codes on its children each
     * become a keyset of one key, with off-topic codes always added before the score codes.
     */
    public void parseHumanScoredKeyset(ItemNode node) throws Exception {
        ItemAttribute attr;
        // numberOfChoices is rebuilt from zero here and ends up as the number of score codes read.
        numberOfChoices = 0;
        attr = node.getFirstAttribute();
        while (attr != null) {
            int tagType = attr.getTagType();
            switch (tagType) {
                case 2457: {
                    hScoreRangeMin = attr.getFloatValue();
                    break;
                }
                case 2456: {
                    hScoreRangeMax = attr.getFloatValue();
                    break;
                }
                case 2458: {
                    // StringTokenizer splits on its default whitespace characters, so "A B" gives
                    // two off-topic codes and an empty value gives none.
                    StringTokenizer tokenizer = new StringTokenizer(attr.getStringValue());
                    while (tokenizer.hasMoreElements()) {
                        Key k = new Key(tokenizer.nextToken(), 1);
                        k.setOffTopicCode(true);
                        Vector<Key> scoreCodeVector = new Vector<Key>();
                        scoreCodeVector.add(k);
                        keysets.add(scoreCodeVector);
                        // Each off-topic code gets a weight of -1, added together with its keyset
                        // so the two lists stay in step.
                        keysetWeights.add(new Float(-1));
                        numberofOffTopicCodes++;
                    }
                    break;
                }
                default: {
                    // Unknown attributes are printed and skipped rather than thrown, so parsing
                    // goes on.
                    System.out.println("Unexpected HUMAN_SCORED_KEYSET attribute" + tagType);
                }
            }
            attr = node.getNextAttribute();
        }
        node.pushState();
        for (boolean success = node.setToChild(); success; success = node.setToNext()) {
            switch (node.getTagType()) {
                case 2453: {
                    attr = node.getFirstAttribute();
                    while (attr != null) {
                        int tagType = attr.getTagType();
                        switch (tagType) {
                            case 2454: {
                                // The keyset for the score code is added here, but its weight is
                                // added only if a weight attribute follows, so keysetWeights can
                                // fall out of step with keysets.
                                numberOfChoices++;
                                Key k = new Key(attr.getStringValue(), 1);
                                Vector<Key> scoreCodeVector = new Vector<Key>();
                                scoreCodeVector.add(k);
                                keysets.add(scoreCodeVector);
                                numberofHumanScoreCodes++;
                                break;
                            }
                            case 2455: {
                                keysetWeights.add(new Float(attr.getFloatValue()));
                                break;
                            }
                            default: {
                                System.out.println("Unexpected SCORE_CODE attribute" + tagType);
                            }
                        }
                        attr = node.getNextAttribute();
                    }
                    break;
                }
            }
        }
        node.popState();
    }

    /**
     * This method reads the item response information: whether the response is unique
     * and the response time in seconds.
     *
     * @param node
     * @throws Exception
     */
    public void parseAttributes(ItemNode node) throws Exception {
        ItemAttribute attr;
        // The pushed state is popped at the end, so the current tag here doesn't affect
        // parseScoringInformation.
        node.pushState();
        if (!composite && !node.setCurrentTag("item_response_information")) {
            throw new Exception("Missing Required Tag: item_response_information");
        }
        node.setItemAttrib();
        attr = node.getFirstAttribute();
        while (attr != null) {
            switch (attr.getTagType()) {
                case 2356: {
                    // respUnique is true only for one specific value tag.
                    respUnique = (attr.getValueTagType() == 2358);
                    break;
                }
                case 4024:
                case 4025: {
                    // Both time attributes add into respSeconds, so values of 30 and 15 give 45;
                    // updateData resets it to 0 first.
                    respSeconds += attr.getIntValue();
                    break;
                }
                default: {
                }

            }
            attr = node.getNextAttribute();
        }
        node.popState();
    }

    //--------  Getter ------------------------------

    public int getNumberRequiredResp() {
        return numberRequiredResp;
    }

    public int getEquivalentValue() {
        return equivalentValue;
    }

    public int getNumberSynCorrectResp() {
        return numberSynCorrectResp;
    }

    public boolean getScoringSortRule() {
        return scoringSortRule;
    }

    public int getMaxPoints() {
        // The float is truncated toward zero, so 2.75 gives 2.
        return (int) maxPoints;
    }

    public int getMathDecimals() {
        // A response that isn't a NumericResponse, or no response at all, yields the sentinel -99.
        if (response != null && response instanceof NumericResponse) {
            return ((NumericResponse) response).getNumberOfDigits();
        }
        return -99;
    }

    public String getItemVersion() {
        return "001";
    }

    public double getOmitWeight() {
        return omitWeight;
    }

    public double getNotReachedWeight() {
        return notReachedWeight;
    }

    public double getWrongWeight() {
        return wrongWeight;
    }

    public double getRightWeight() {
        return rightWeight;
    }

    /**
     * Returns the edit value of a complex table or order match response, counted from 8001;
     * 0 for any other response and -1 when there is no response.
     *
     * @param row - unused
     * @param column - unused
     */
    public int getOrderingSourceUnique(int row, int column) {

        if (response != null) {
            if (response instanceof ComplexTableResponse) {
                // For example, an edit value of 8003 gives 2.
                return (((ComplexTableResponse) response).getEditValue() - 8001);
            } else if (response instanceof OrderMatchResponse) {
                return (((OrderMatchResponse) response).getEditValue() - 8001);
            }
            return 0;
        }
        return -1;
    }

    public int getSortRule(int row) {
        // The row argument is ignored, and every row gets the same rule.
        if (scoringSortRule) {
            return 1;
        }
        return 0;
    }

    public int getScoreMethod() {
        return scoreMethod;
    }

    public int getRespClass() {
        return normalizeRespClass(respClass);
    }

    public int getRespType() {
        return respType;
    }

    public int getKeyFormat(int keysetIndex, int keyIndex) {
        return getKey(keysetIndex, keyIndex).getFormat();
    }

    public int getKeysetFormat() {
        return keysetFormat;
    }

    public int getNumOfKeysets() {
        if (keysets == null) {
            return 0;
        }
        return keysets.size();
    }

    public double getKeysetWeight(int keysetIndex) {
        // Only the upper bound is checked: an index past the end gives -1, while a negative index
        // throws from elementAt.
        if (keysetIndex < keysetWeights.size()) {
            return keysetWeights.elementAt(keysetIndex).doubleValue();
        }
        return -1;
    }

    public int getNumOfKeys(int keysetIndex) {
        // As in getKeysetWeight, only indexes past the end get -1.
        if (keysetIndex < keysets.size()) {
            return keysets.elementAt(keysetIndex).size();
        }
        return -1;
    }

    public Key getKey(int keysetIndex, int keyIndex) {
        // Out-of-range indexes throw a RuntimeException naming the valid range. For example, with
        // 3 keysets, index 5 reports "(0-2".
        if (keysetIndex >= 0 && keysetIndex < keysets.size()) {
            Vector<Key> keyset = keysets.elementAt(keysetIndex);

            if (keyIndex >= 0 && keyIndex < keyset.size()) {
                return keyset.elementAt(keyIndex);
            }
            throw new RuntimeException("Scoring.getKey: key index value " + keyIndex
                    + " is not in range of key set (0-" + (keyset.size() - 1));
        } else {
            throw new RuntimeException("Scoring.getKey: key set value " + keysetIndex
                    + " is not in range of keysets (0-" + (keysets.size() - 1));
        }
    }

    public boolean isKeyValueEquivalent(int keysetIndex, int keyIndex) {
        // Both indexes are ignored; the answer depends only on the item-wide equivalence setting.
        return (equivalentValue == EQUIV_ANY) || (equivalentValue == EQUIV_EXACT_MATCH);
    }

    public double getScoreThreshold() {
        return scoreThreshold;
    }

    public float getTableConst() {
        return tableConst;
    }

    public boolean getRespUnique() {
        return respUnique;
    }

    public double getSourceWeight(int keysetIndex, int keyIndex) throws RuntimeException {
        return getKey(keysetIndex, keyIndex).getSrcWeight();
    }

    public String getSourceKey(int keysetIndex, int keyIndex) {
        return getKey(keysetIndex, keyIndex).getSrcKeyId();
    }

    public String getTargetKey(int keysetIndex, int keyIndex) {
        return getKey(keysetIndex, keyIndex).getCorrTargetId();
    }

    public double getScoreCodeWeight(int scWeight) {
        try {
            // Any failure, including an index out of range, returns -99 instead of throwing.
            return keysetWeights.elementAt(scWeight).floatValue();
        } catch (Exception e) {
            return -99;
        }
    }

    public int getRespSeconds() {
        return respSeconds;
    }

    public int getScoringMethod() {
        return scoreMethod;
    }

    public boolean isMinIncluded(int keysetIndex, int keyIndex) {
        // Unlike getKey, these two checks index the vectors directly, so a bad index throws
        // ArrayIndexOutOfBoundsException.
        return ((keysets.get(keysetIndex).get(keyIndex).getRangeDef() == 'I') || (keysets
                .get(keysetIndex).get(keyIndex).getRangeDef() == 'L'));
    }

    public boolean isMaxIncluded(int keysetIndex, int keyIndex) {
        return ((keysets.get(keysetIndex).get(keyIndex).getRangeDef() == 'I') || (keysets
                .get(keysetIndex).get(keyIndex).getRangeDef() == 'H'));
    }

    public int getNumberOfChoices() {
        return numberOfChoices;
    }

    public boolean isRangedKeyset() {
        return rangedKeyset;
    }

    public String getItemAccession() {
        return itemAccession;
    }

    public int getKeySetNMembers(int index) {
        // Indexes past the end give 0; a negative index throws from get.
        if (index >= keySetNMembers.size()) {
            return 0;
        }
        return keySetNMembers.get(index).intValue();
    }

    public int getKeySetTotalN() {
        return keySetTotalN;
    }

    public void updateNumericEntryData(NumericEntryData data) {
        signedFlag = data.getSignedFlag();
        commasInserted = data.getCommasInserted();
        decimalsAllowed = data.getDecimalsAllowed();
        fractionAllowed = data.getFractionAllowed();
        leadingZeroesAllowed = data.getLeadingZeroesAllowed();
        numberOfDigits = data.getNumberOfDigits();
    }

    /**
     * Only the sign, comma and digit settings are replaced; the decimal, fraction and leading-zero
     * flags keep their earlier values.
     */
    public void updateFractionEntryData(FractionEntryData data) {
        signedFlag = data.getSignedFlag();
        commasInserted = data.getCommasInserted();
        numberOfDigits = data.getNumberOfDigits();
    }

    public boolean getSignedFlag() {
        return signedFlag;
    }

    public boolean getCommasInserted() {
        return commasInserted;
    }

    public boolean getDecimalsAllowed() {
        return decimalsAllowed;
    }

    public boolean getFractionAllowed() {
        return fractionAllowed;
    }

    public boolean getLeadingZeroesAllowed() {
        return leadingZeroesAllowed;
    }

    public int getNumberOfDigits() {
        return numberOfDigits;
    }

    public void setExclusivity(int exclusivity) {
        this.exclusivity = exclusivity;
    }

    public int getExclusivity() {
        return exclusivity;
    }

    public void setGridRowCount(int gridRowCount) {
        this.gridRowCount = gridRowCount;
    }

    public int getGridRowCount() {
        return gridRowCount;
    }

    public void setGridCellCount(int gridCellCount) {
        this.gridCellCount = gridCellCount;
    }

    public int getGridCellCount() {
        return gridCellCount;
    }

    public float getHScoreRangeMin() {
        return hScoreRangeMin;
    }

    public float getHScoreRangeMax() {
        return hScoreRangeMax;
    }

    public int getNumberofOffTopicCodes() {
        return numberofOffTopicCodes;
    }

    public int getNumberofHumanScoreCodes() {
        return numberofHumanScoreCodes;
    }

    public String getCompositepartId() {
        return compositepartId;
    }

    public void setCompositepartId(String compositepartId) {
        this.compositepartId = compositepartId;
    }

    public String getCompositeItemName() {
        return compositeItemName;
    }

    public void setCompositeItemName(String compositeItemName) {
        this.compositeItemName = compositeItemName;
    }


    /**
     * Returns the internal list itself, so changes made by the caller show up in this object.
     */
    public ArrayList<String> getKeyWeight() {
        return keyWeight;
    }

    public String getPartIdRef() {
        return partIdRef;
    }

    public String getPartMultiplier() {
        return partMultiplier;
    }

    public boolean isSummativeScoring() {
        return summativeScoring;
    }

    public void setSummativeScoring(boolean summativeScoring) {
        this.summativeScoring = summativeScoring;
    }
    
}
