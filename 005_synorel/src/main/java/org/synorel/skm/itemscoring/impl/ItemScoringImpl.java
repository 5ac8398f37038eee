package org.synorel.skm.itemscoring.impl;

import java.io.Serializable;

import org.synorel.skm.itemscoring.ItemKeyDiagnostics;
import org.synorel.skm.itemscoring.ItemScore;
import org.synorel.skm.itemscoring.ItemScoring;
import org.synorel.skm.itemscoring.ItemScoringBlocking;
import org.synorel.skm.itemscoring.ItemScoringException;
import org.synorel.skm.itemscoring.ScoringKeys;
import org.synorel.skm.itemscoring.ScoringResponse;
import org.synorel.skm.itemscoring.scoring.TypeComplexTableItem;
import org.synorel.skm.itemscoring.scoring.TypeDragItem;
import org.synorel.skm.itemscoring.scoring.TypeFractionItem;
import org.synorel.skm.itemscoring.scoring.TypeHandler;
import org.synorel.skm.itemscoring.scoring.TypeHistogram;
import org.synorel.skm.itemscoring.scoring.TypeMultipleChoiceItem;
import org.synorel.skm.itemscoring.scoring.TypeMultipleKeycountScoring;
import org.synorel.skm.itemscoring.scoring.TypeMultipleNumericEntryItem;
import org.synorel.skm.itemscoring.scoring.TypeNotScored;
import org.synorel.skm.itemscoring.scoring.TypeOrderedItem;
import org.synorel.skm.itemscoring.scoring.TypeSingleNumericEntryItem;

/**
 * Base item scoring implementation which dispatches scoring to the type
 * handlers and applies item blocking (pinned and blocked items).
 */
public abstract class ItemScoringImpl implements Serializable,
        ItemScoring {

 // Class variables =============================================================

    protected TypeHandler[][][] HANDLERS;

    protected ItemScoringBlocking itemBlocking = null;

 // Constructor =================================================================

    /**
     * Constructor of the ItemScoringImpl class, which creates the handler
     * table and registers the item scoring handlers.
     */
    protected ItemScoringImpl() {

        // The table is indexed as [response class][response type][scoring method]; classes must be
        // 0 to 7, types 0 to 99 and methods 0 to 2, or lookup throws
        // ArrayIndexOutOfBoundsException.
        HANDLERS = new TypeHandler[8][100][3];
        // The subclass override runs here, before any subclass field initializers or constructor
        // body have run.
        setUpItemScoringHandlers();
    }

    /**
     * Constructor of the ItemScoringImpl class, calling constructor ItemScoring
     * to construct a new ItemScoringImpl object.
     * @param itemBlocking
     *            blocking flags for the new ItemScoring object
     */
    protected ItemScoringImpl(final ItemScoringBlocking itemBlocking) {

        this();
        // The handler table is built first by this(); blocking is assigned afterwards.
        this.itemBlocking = itemBlocking;
    }

 // public methods ==============================================================

    /**
     * this method returns true if an item is blocked, otherwise returns false.
     * @param itemAccessionId8
     *            Accession Id for an item. It must not be null and must be 8
     *            characters long.
     * @return true or false indicating whether the item is blocked from the
     *         administration or not
     * @exception ItemScoringException
     *                class, containing scoring errors
     */
    public boolean isItemBlockedForAdmin(final String itemAccessionId8)
            throws ItemScoringException {

        if (itemAccessionId8 == null) {
            throw new ItemScoringException("Null Item Accession ID");
        } else if (itemAccessionId8.length() != 8) {
            throw new ItemScoringException("Item Accession ID "
                    + itemAccessionId8 + " is not 8 characters");
        }

        // Without a blocking object, no item is blocked.
        if (itemBlocking == null) {
            return false;
        }
        for (int i = 0; i < itemBlocking.getItemCount(); i++) {
            // IDs match ignoring case, and only admin blocking type 1 counts as blocked.
            if ((itemBlocking.getItemId8(i)).equalsIgnoreCase(itemAccessionId8)
                    && (itemBlocking.getAdminBlockingType(i) == 1)) {
                return true;
            }
        }

        return false;
    }

    /**
     * this method returns an ItemScore object which represents the "omitted"
     * response.
     * @param keys
     *            Scoring key
     * @return an ItemScore object which represents the "omitted" response.
     * @exception ItemScoringException
     *                class, containing scoring errors
     */
    public ItemScore getOmittedItemScore(final ScoringKeys keys)
    	throws ItemScoringException {

        if (null == keys) {
            throw new ItemScoringException("Null Scoring Keys");
        }
        // Response type 99 returns edit code -70 before blocking is consulted, so it also
        // overrides a pinned item.
        if (keys.getResponseType() == 99) {
            return new ItemScoreImpl(0.0, -70);
        }

        if (itemBlocking != null) {
            // Blocking types 1 to 4 each map to their own edit code and weight; any other value
            // falls through to the normal omitted score.
            switch (itemBlocking.getScoreBlockingType(keys
                    .getItemAccessionId8())) {
            case 1:
                return new ItemScoreImpl(0.0, -88);
            case 2:
                return new ItemScoreImpl(keys.getOmitWeight(), -85);
            case 3:
                return new ItemScoreImpl(keys.getRightWeight(), -82);
            case 4:
                return new ItemScoreImpl(keys.getOmitWeight(), -101);
            default:
                break;
            }
        }
        // Without blocking, an omitted item gets the omit weight with edit code 2.
        return new ItemScoreImpl(keys.getOmitWeight(), 2);
    }

    /**
     * this method returns an ItemScore object which represents the "not seen"
     * response.
     * @param keys
     *            Scoring key
     * @return an ItemScore object which represents the "not seen" response.
     * @exception ItemScoringException
     *                class, containing scoring errors
     */
    public ItemScore getNotSeenItemScore(final ScoringKeys keys)
            throws ItemScoringException {

        if (null == keys) {
            throw new ItemScoringException("Null Scoring Keys");
        }
        if (keys.getResponseType() == 99) {
            return new ItemScoreImpl(0.0, -70);
        }

        if (itemBlocking != null) {
            switch (itemBlocking.getScoreBlockingType(keys
                    .getItemAccessionId8())) {
            case 1:
                return new ItemScoreImpl(0.0, -89);
            case 2:
                return new ItemScoreImpl(keys.getNotSeenWeight(), -86);
            case 3:
                return new ItemScoreImpl(keys.getNotSeenWeight(), -83);
            case 4:
                return new ItemScoreImpl(keys.getNotSeenWeight(), -100);
            default:
                break;
            }
        }
        // Without blocking, an item not seen gets the not-seen weight with edit code 3.
        return new ItemScoreImpl(keys.getNotSeenWeight(), 3);
    }

    /**
     * this method returns an ItemScore object which represents the
     * "not scored" response.
     * @param keys
     *            Scoring key
     * @return an ItemScore object which represents the "not scored" response.
     * @exception ItemScoringException
     *                class, containing scoring errors
     */
    public ItemScore getNotScoredItemScore(final ScoringKeys keys)
            throws ItemScoringException {

        if (null == keys) {
            throw new ItemScoringException("Null Scoring Keys");
        }
        if (keys.getResponseType() == 99) {
            return new ItemScoreImpl(0.0, -70);
        }

        if (itemBlocking != null) {
            switch (itemBlocking.getScoreBlockingType(keys
                    .getItemAccessionId8())) {
            case 1:
                return new ItemScoreImpl(0.0, -87);
            case 2:
                return new ItemScoreImpl(keys.getRightWeight(), -84);
            case 3:
                return new ItemScoreImpl(keys.getRightWeight(), -81);
            case 4:
                return new ItemScoreImpl(0.0, -104);
            default:
                break;
            }
        }
        // Without blocking, a not-scored item gets 0 with edit code -71.
        return new ItemScoreImpl(0.0, -71);
    }

    /**
     * this method returns an ItemScore object scored for the given Response
     * Sequence and Scoring Keys.
     * @param response
     *            response object which contains values
     * @param keys
     *            Scoring key
     * @return an ItemScore object scored for the given Response Sequence and
     *         Scoring Keys.
     * @exception ItemScoringException
     *                class, containing scoring errors
     */
    public ItemScore scoreItem(final ScoringResponse response,
            final ScoringKeys keys) throws ItemScoringException {

        if (null == keys) {
            throw new ItemScoringException("Null Scoring Keys");
        }
        if (null == response) {
            throw new ItemScoringException("Null Response");
        }

        boolean remap = false;
        // Always null from the hook below, so execution always continues to blocking and the
        // handlers.
        ItemScore xscore = getPrecomputedScore(response, keys);
        if (null != xscore) {
            return xscore; // precomputed value
        }

        if (itemBlocking != null) {
            switch (itemBlocking.getScoreBlockingType(keys
                    .getItemAccessionId8())) {
            // These outcomes match getPinnedItemScore for types 1 to 3, so a pinned item returns
            // without calling any handler.
            case 1:
                return new ItemScoreImpl(0.0, -87);
            case 2:
                return new ItemScoreImpl(keys.getRightWeight(), -84);
            case 3:
                return new ItemScoreImpl(keys.getRightWeight(), -81);
            case 4:
                // Type 4 still scores the response, and the edit code is remapped afterwards.
                remap = true;
                break;
            default:
                break;
            }
        }

        TypeHandler handler = null;

        try {
            // An empty table slot is turned into the same exception as an out-of-range index, so
            // both produce the "Unsupported item type" message.
            if(null== HANDLERS[keys.getResponseClass()][keys.getResponseType()][keys.getScoringMethod()])
                throw new ArrayIndexOutOfBoundsException("");
            
            handler = HANDLERS[keys.getResponseClass()][keys.getResponseType()][keys.getScoringMethod()];
            xscore = handler.scoreItem(keys, response);
        } catch (final ArrayIndexOutOfBoundsException arrayX) {
            throw new ItemScoringException(
                    "ItemScoring.scoreItem: Unsupported item type: "
                    + "(response class = "
                    + keys.getResponseClass() + " response type = "
                    + keys.getResponseType() + " scoring method = "
                    + keys.getScoringMethod() + ")");
        } catch (final Exception anyX) {
            // If the handler lookup itself failed, the name is null and the message begins with
            // "null: ".
            final String name = (handler == null) ? null : handler.getClass().getName();
            throw new ItemScoringException(name + ": " + anyX.getMessage());
        }

        // If the answer must be swapped
        if (remap) {
            // Edit code 0 becomes -103 and 1 becomes -102, keeping the handler's score; other
            // codes pass through unchanged. Example: a handler result (1.0, 0) becomes (1.0,
            // -103).
            switch (xscore.getEditCode()) {
            case 0:
                xscore = new ItemScoreImpl(xscore.getScore(), -103);
                break;
            case 1:
                xscore = new ItemScoreImpl(xscore.getScore(), -102);
                break;
            default:
                break;
            }
        }

        return xscore;
    }

    /**
     * Hook for a precomputed score of the response; always returns null here.
     */

    private ItemScore getPrecomputedScore(final ScoringResponse response,
            final ScoringKeys keys) {

        return null;
    }

    public ItemKeyDiagnostics validateItem(final ScoringKeys keys)
            throws ItemScoringException {

        // Always throws; key validation is not offered by this class.
        throw new ItemScoringException("Method not implemented in this context");
    }

    /*
     * Utility methods
     */

    /**
     * Routine to set up the mappings of the handler classes based on the item
     * class, the item response type, and the scoring method.
     */
    protected void setUpItemScoringHandlers() {
        // Each block reuses whichever class and method values the previous block left set, so the
        // order of assignments decides which slots get filled.
        int responseClass, responseType, scoringMethod;

        //   Single Numeric Entry
        responseType = 5;
        responseClass = 3;
        scoringMethod = 0;
        HANDLERS[responseClass][responseType][scoringMethod] = new TypeSingleNumericEntryItem();
        scoringMethod = 2;
        HANDLERS[responseClass][responseType][scoringMethod] = new TypeSingleNumericEntryItem();

        //   Fraction
        responseType = 7;
        scoringMethod = 0;
        HANDLERS[responseClass][responseType][scoringMethod] = new TypeFractionItem();
        scoringMethod = 2;
        HANDLERS[responseClass][responseType][scoringMethod] = new TypeFractionItem();

        //   Not scored
        responseType = 20;
        scoringMethod = 0;
        HANDLERS[responseClass][responseType][scoringMethod] = new TypeNotScored();
        // Response type 20 is also registered for class 1, reusing scoring method 0 from above.
        responseClass = 1;
        HANDLERS[responseClass][responseType][scoringMethod] = new TypeNotScored();

        // Response type 6 is not-scored for class 1, then for class 3.
        responseType = 6;
        HANDLERS[responseClass][responseType][scoringMethod] = new TypeNotScored();
        responseClass = 3;
        HANDLERS[responseClass][responseType][scoringMethod] = new TypeNotScored();

        //   Multiple Choice
        responseClass = 1;
        responseType = 4;
        scoringMethod = 0;
        HANDLERS[responseClass][responseType][scoringMethod] = new TypeMultipleChoiceItem();
        responseClass = 2;
        HANDLERS[responseClass][responseType][scoringMethod] = new TypeMultipleChoiceItem();
        // Scoring method 1 is registered only for response class 2, which is still set from the
        // line above.
        scoringMethod = 1;
        HANDLERS[responseClass][responseType][scoringMethod] = new TypeMultipleKeycountScoring();

        //   Histogram
        responseClass = 1;
        responseType = 25;
        scoringMethod = 0;
        HANDLERS[responseClass][responseType][scoringMethod] = new TypeHistogram();
        responseClass = 2;
        HANDLERS[responseClass][responseType][scoringMethod] = new TypeHistogram();
        scoringMethod = 1;
        // Key-count scoring for method 1 is again registered only under class 2.
        HANDLERS[responseClass][responseType][scoringMethod] = new TypeMultipleKeycountScoring();

        //   Histogram
        responseClass = 1;
        responseType = 3;
        scoringMethod = 0;
        HANDLERS[responseClass][responseType][scoringMethod] = new TypeHistogram();
        responseClass = 2;
        HANDLERS[responseClass][responseType][scoringMethod] = new TypeHistogram();
        scoringMethod = 1;
        HANDLERS[responseClass][responseType][scoringMethod] = new TypeMultipleKeycountScoring();

        //   Multiple Choice
        responseClass = 1;
        responseType = 1;
        scoringMethod = 0;
        HANDLERS[responseClass][responseType][scoringMethod] = new TypeMultipleChoiceItem();
        responseClass = 2;
        HANDLERS[responseClass][responseType][scoringMethod] = new TypeMultipleChoiceItem();
        scoringMethod = 1;
        HANDLERS[responseClass][responseType][scoringMethod] = new TypeMultipleKeycountScoring();

        //   Ordered
        responseClass = 1;
        responseType = 9;
        scoringMethod = 0;
        HANDLERS[responseClass][responseType][scoringMethod] = new TypeOrderedItem();
        responseClass = 2;
        HANDLERS[responseClass][responseType][scoringMethod] = new TypeOrderedItem();

        //   Multiple Choice
        responseClass = 1;
        responseType = 2;
        scoringMethod = 0;
        HANDLERS[responseClass][responseType][scoringMethod] = new TypeMultipleChoiceItem();
        responseClass = 2;
        HANDLERS[responseClass][responseType][scoringMethod] = new TypeMultipleChoiceItem();
        scoringMethod = 1;
        HANDLERS[responseClass][responseType][scoringMethod] = new TypeMultipleKeycountScoring();

        //   Multiple Choice
        responseClass = 1;
        responseType = 16;
        scoringMethod = 0;
        HANDLERS[responseClass][responseType][scoringMethod] = new TypeMultipleChoiceItem();
        responseClass = 2;
        HANDLERS[responseClass][responseType][scoringMethod] = new TypeMultipleChoiceItem();
        scoringMethod = 1;
        HANDLERS[responseClass][responseType][scoringMethod] = new TypeMultipleKeycountScoring();

        //   Multiple Choice
        responseClass = 1;
        responseType = 8;
        scoringMethod = 0;
        HANDLERS[responseClass][responseType][scoringMethod] = new TypeMultipleChoiceItem();
        responseClass = 2;
        HANDLERS[responseClass][responseType][scoringMethod] = new TypeMultipleChoiceItem();
        scoringMethod = 1;
        HANDLERS[responseClass][responseType][scoringMethod] = new TypeMultipleKeycountScoring();

        //  Multiple Numeric Entry Item
        responseType = 14;
        responseClass = 3;
        scoringMethod = 0;
        HANDLERS[responseClass][responseType][scoringMethod] = new TypeMultipleNumericEntryItem();
        scoringMethod = 2;
        HANDLERS[responseClass][responseType][scoringMethod] = new TypeMultipleNumericEntryItem();

        //   Multiple Choice
        responseClass = 1;
        responseType = 10;
        scoringMethod = 0;
        HANDLERS[responseClass][responseType][scoringMethod] = new TypeMultipleChoiceItem();
        responseClass = 2;
        HANDLERS[responseClass][responseType][scoringMethod] = new TypeMultipleChoiceItem();

        //  Drag and Drop
        responseClass = 1;
        responseType = 15;
        scoringMethod = 0;
        HANDLERS[responseClass][responseType][scoringMethod] = new TypeDragItem();
        responseClass = 2;
        HANDLERS[responseClass][responseType][scoringMethod] = new TypeDragItem();
        scoringMethod = 1;
        HANDLERS[responseClass][responseType][scoringMethod] = new TypeMultipleKeycountScoring();

        //  Complex Table Item
        responseClass = 1;
        responseType = 22;
        scoringMethod = 0;
        HANDLERS[responseClass][responseType][scoringMethod] = new TypeComplexTableItem();
        responseClass = 2;
        HANDLERS[responseClass][responseType][scoringMethod] = new TypeComplexTableItem();
    }

    public ItemScore scoreItem(final ScoringKeys keys, double correctAnswer, String[] sASOne, String[] sASTwo) throws ItemScoringException{
    
        throw new ItemScoringException("Not Imlemented for generic use");
    }

    public ItemScore scoreItem(final ScoringKeys keys, double correctAnswer, String[] sID, String[] sAnswerString, String[] submissionAnswer) throws ItemScoringException{
    
        throw new ItemScoringException("Not Imlemented for generic use"); 
    }

    /**
     * Gives the caller a chance to determine if score values of an item has
     * been "pinned" or given a pre-determined value. Once pinned, further
    * processing or values can be obtained from the getPinnedItemScore() method
    * @param keys
    *            ScoringkeysArray/Maxscores needed to determine if the item is
    *            pinned
    * @return true if the item is pinned, false otherwise.
    */
    public boolean isItemPinned(final ScoringKeys keys) throws ItemScoringException{

        // As in isItemBlockedForAdmin, a missing blocking object just means not pinned.
        if (keys == null)
            throw new ItemScoringException("isItemPinned:keys is null");
        if (itemBlocking != null) {
            switch (itemBlocking.getScoreBlockingType(keys
                    .getItemAccessionId8())) {
            case 1:
                return true;
                    
            case 2:
                return true;
                    
            case 3:
                return true;
                    
            case 4:
                return true;
            default:
                // Pinned means blocking types 1 to 4; these are the same types that give special
                // results in the score methods.
                return false;
            }
        } else
            return false;
    }


    /**
     * This method returns a score value for an item that has been designated as
     * "Pinned" to a particular value.
     * @param keys
     *            ScoringkeysArray/Maxscores needed to determine if the item is
     *            pinned
     * @param responseCode
     *            edit code of the scored response
     * @param maxScore
     *            score returned for a swapped item
     * @return ItemScore object representing the value for a pinned Item
     */
    public ItemScore getPinnedItemScore(final ScoringKeys keys,
            final int responseCode, final double maxScore) throws ItemScoringException {

        if (keys == null)
            throw new ItemScoringException("keys is null");
        if (itemBlocking != null) {
            switch (itemBlocking.getScoreBlockingType(keys.getItemAccessionId8())) {
            case 1:
                return new ItemScoreImpl(0.0, -87);
            
            case 2:
                return new ItemScoreImpl (keys.getRightWeight(), -84);
            
            case 3:
                return new ItemScoreImpl(keys.getRightWeight(), -81);
            case 4:
                // Type 4 uses the caller's maxScore instead of the handler score; only response
                // codes 0 and 1 are accepted, and any other code falls through to the exception
                // below.
                switch (responseCode) {
                case 0 : 
                    return new ItemScoreImpl ( maxScore, -103);
                case 1: 
                    return new ItemScoreImpl ( maxScore, -102);
                default:
                    break;
                }
                break;
            default:
                break;
            }
            throw new ItemScoringException ("Score Blocking Type does not match with existing types");
        }
        throw new ItemScoringException("Item Blocking object is null");
    }
    
    public java.lang.String[] getScoringDimension() {
        return null;
    }


}
