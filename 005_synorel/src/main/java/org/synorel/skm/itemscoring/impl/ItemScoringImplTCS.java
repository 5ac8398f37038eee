package org.synorel.skm.itemscoring.impl;

import org.synorel.skm.itemscoring.ItemKeyDiagnostics;
import org.synorel.skm.itemscoring.ItemKeyValidator;
import org.synorel.skm.itemscoring.ItemScore;
import org.synorel.skm.itemscoring.ItemScoringException;
import org.synorel.skm.itemscoring.ScoringKeys;
import org.synorel.skm.itemscoring.ScoringResponse;
import org.synorel.skm.itemscoring.scoring.TypeFractionItem;
import org.synorel.skm.itemscoring.scoring.TypeMultipleNumericEntryItem;
import org.synorel.skm.itemscoring.scoring.TypeSingleNumericEntryItem;
import org.synorel.skm.itemscoring.validation.GenericValidator;
import org.synorel.skm.itemscoring.validation.ValidTypeComplexTableItem;
import org.synorel.skm.itemscoring.validation.ValidTypeEssayItem;
import org.synorel.skm.itemscoring.validation.ValidTypeFractionItem;
import org.synorel.skm.itemscoring.validation.ValidTypeGridInItem;
import org.synorel.skm.itemscoring.validation.ValidTypeHistogram;
import org.synorel.skm.itemscoring.validation.ValidTypeMultipleChoiceItem;
import org.synorel.skm.itemscoring.validation.ValidTypeNoValidation;
import org.synorel.skm.itemscoring.validation.ValidTypeNumericItem;
import org.synorel.skm.itemscoring.validation.ValidTypeOrderedItem;

/**
 * <b>Subclass</b> of the ItemScoringImpl class which implements the TCS ItemScoring methods.
 *
 */
public class ItemScoringImplTCS extends ItemScoringImpl {

    // Validators indexed by response class, response type and scoring method
    private ItemKeyValidator[][][] ITEMHANDLERS = new ItemKeyValidator[8][100][3];

    /**
     * ItemScoring class default constructor.
     */
    public ItemScoringImplTCS() {
        super();
        // Scoring Validation Handlers used at TCS
        initValidators();
    }

    /**
     * Get the not scored blocked item score.
     *
     * @param scoringKey Item scoriung Key
     * @return Not Scored Blocked Item score
     * @throws ItemScoringException Unsupported Method
     */
    @Override
    public ItemScore getNotScoredItemScore(ScoringKeys scoringKey) throws ItemScoringException {
        throw new ItemScoringException("Method not implemented in this context");
    }

    /**
     * Get the not seen blocked item score.
     *
     * @param scoringKey Item scoriung Key
     * @return Not Seen Blocked Item score
     * @throws ItemScoringException Unsupported Method
     */
    @Override
    public ItemScore getNotSeenItemScore(ScoringKeys scoringKey) throws ItemScoringException {
        throw new ItemScoringException("Method not implemented in this context");
    }

    /**
     * Get the omitted blocked item score.
     *
     * @param scoringKey Item scoriung Key
     * @return Omitted Blocked Item score
     * @throws ItemScoringException Unsupported Method
     */
    @Override
    public ItemScore getOmittedItemScore(ScoringKeys scoringKey) throws ItemScoringException {
        throw new ItemScoringException("Method not implemented in this context");
    }

    /**
     * Not supported in this context.
     * @throws ItemScoringException Unsupported Method
     */
    @Override
    public boolean isItemBlockedForAdmin(String itemAccessionId8) throws ItemScoringException {
        throw new ItemScoringException("Method not implemented in this context");
    }

    /**
     * Scores an Item.
     *
     * @param scoringResponse Object with the indormarmation of a scoring response
     * @param scoringKey Scoring Keys for the item.
     * @return <code>ItemScore</code>
     * @throws ItemScoringException Non valid scoring key exception.
     *
     */
    @Override
    public ItemScore scoreItem(ScoringResponse scoringResponse, ScoringKeys scoringKey)
            throws ItemScoringException {
        return super.scoreItem(scoringResponse, scoringKey);
    }

    /**
     * Validates the Item Scoring Keys for TCS test administration.
     *
     * @param keys Scoring Keys for the item.
     * @return <code>ItemKeyDiagnostics</code> that indicates whether Scoring Keys for the item validated positive or negative.
     * @throws ItemScoringException Non valid scoring key exception.
     * @throws ArrayIndexOutOfBoundsException Scoring key ha no handler for this item type
     *
     */
    @Override
    public ItemKeyDiagnostics validateItem(ScoringKeys keys)
            throws ItemScoringException {

        ItemKeyDiagnostics validationDisposition = null;


        if (keys == null) {
            return new ItemKeyDiagnosticsImpl(-196, "No Key defined");
        }

        switch (keys.getResponseType()) {

            // Types 5, 7 and 14 are validated by their scoring classes, before the table lookup
            // and the generic validation.
            case 5:
                return new TypeSingleNumericEntryItem().validateKeys(keys);

            case 7:
                return new TypeFractionItem().validateKeys(keys);
            case 14:
                return new TypeMultipleNumericEntryItem().validateKeys(keys);

        }

        if (null == ITEMHANDLERS) {
            throw new NullPointerException("");
        }

        // A handler of type ValidTypeNoValidation skips generic validation. This lookup is outside
        // the try block, so an out-of-range index here escapes as ArrayIndexOutOfBoundsException
        // rather than ItemScoringException.
        if (!(ITEMHANDLERS[keys.getResponseClass()][keys.getResponseType()][keys.getScoringMethod()] instanceof ValidTypeNoValidation)) {
            // Response class generic validation
            validationDisposition = genericValidation(keys);
            // Stop on generic validation errors
            if (validationDisposition.getEditCode() != 0) {
                return validationDisposition;
            }
        }
        String classname = null;
        try {
            // An empty slot is thrown as an index error so that it gets the same
            // unsupported-item-type message as an out-of-range index.
            if (null == ITEMHANDLERS[keys.getResponseClass()][keys.getResponseType()][keys.getScoringMethod()]) {
                throw new ArrayIndexOutOfBoundsException("");
            }
            classname = ITEMHANDLERS[keys.getResponseClass()][keys.getResponseType()][keys.getScoringMethod()].getClass().getName();
            validationDisposition = ITEMHANDLERS[keys.getResponseClass()][keys.getResponseType()][keys.getScoringMethod()].validateItemKeys(keys);
        } catch (ArrayIndexOutOfBoundsException e) {
            StringBuilder buffer = new StringBuilder("");
            buffer.append("ItemScoring.validateItem: Unsupported item type: ");
            buffer.append("(response class = ");
            buffer.append(keys.getResponseClass());
            buffer.append(" response type = ");
            buffer.append(keys.getResponseType());
            buffer.append(" scoring method = ");
            buffer.append(keys.getScoringMethod());
            buffer.append(")");
            throw new ItemScoringException(buffer.toString());
        } catch (Exception e) {
            StringBuilder exeptionMessage = new StringBuilder("");
            exeptionMessage.append(classname);
            exeptionMessage.append(": ");
            exeptionMessage.append(e.getMessage());
            throw new ItemScoringException(exeptionMessage.toString());
        }
        return validationDisposition;
    }

    /**
     * Verify general validations used at scoring item keys validations.
     *
     * @param keys Scoring Keys for the item.
     * @return <code>ItemKeyDiagnostics</code> that indicates whether Scoring Keys for the item validated positive or negative.
     *
     */
    private ItemKeyDiagnostics genericValidation(ScoringKeys keys)
            throws ItemScoringException {
        return new GenericValidator().validateItemKeys(keys);
    }

    /**
     * Initialize the validators used at item validation process under the TCS context
     */
    private void initValidators() {
        // Index layout is [response class][response type][scoring method]; any combination not
        // listed stays null and is reported as unsupported.
        ITEMHANDLERS[1][1][0] = new ValidTypeMultipleChoiceItem();
        ITEMHANDLERS[2][1][0] = new ValidTypeMultipleChoiceItem();
        ITEMHANDLERS[2][1][1] = new ValidTypeMultipleChoiceItem();
        ITEMHANDLERS[1][2][0] = new ValidTypeMultipleChoiceItem();
        ITEMHANDLERS[2][2][0] = new ValidTypeMultipleChoiceItem();
        ITEMHANDLERS[2][2][1] = new ValidTypeMultipleChoiceItem();
        ITEMHANDLERS[1][25][0] = new ValidTypeHistogram();
        ITEMHANDLERS[2][25][0] = new ValidTypeHistogram();
        ITEMHANDLERS[2][25][1] = new ValidTypeHistogram();
        ITEMHANDLERS[1][3][0] = new ValidTypeHistogram();
        ITEMHANDLERS[2][3][0] = new ValidTypeHistogram();
        ITEMHANDLERS[2][3][1] = new ValidTypeHistogram();
        ITEMHANDLERS[1][4][0] = new ValidTypeMultipleChoiceItem();
        ITEMHANDLERS[2][4][0] = new ValidTypeMultipleChoiceItem();
        ITEMHANDLERS[2][4][1] = new ValidTypeMultipleChoiceItem();
        ITEMHANDLERS[3][14][0] = new ValidTypeNumericItem();
        ITEMHANDLERS[3][14][2] = new ValidTypeNumericItem();
        ITEMHANDLERS[3][7][0] = new ValidTypeFractionItem();
        ITEMHANDLERS[3][7][2] = new ValidTypeFractionItem();
        ITEMHANDLERS[1][8][0] = new ValidTypeMultipleChoiceItem();
        ITEMHANDLERS[2][8][0] = new ValidTypeMultipleChoiceItem();
        ITEMHANDLERS[2][8][1] = new ValidTypeMultipleChoiceItem();
        ITEMHANDLERS[1][9][0] = new ValidTypeOrderedItem();
        ITEMHANDLERS[2][9][0] = new ValidTypeOrderedItem();
        ITEMHANDLERS[2][9][1] = new ValidTypeOrderedItem();
        ITEMHANDLERS[1][10][0] = new ValidTypeMultipleChoiceItem();
        ITEMHANDLERS[1][15][0] = new ValidTypeMultipleChoiceItem();
        ITEMHANDLERS[2][15][0] = new ValidTypeMultipleChoiceItem();
        ITEMHANDLERS[2][15][1] = new ValidTypeMultipleChoiceItem();
        ITEMHANDLERS[1][16][0] = new ValidTypeMultipleChoiceItem();
        ITEMHANDLERS[2][16][0] = new ValidTypeMultipleChoiceItem();
        ITEMHANDLERS[2][16][1] = new ValidTypeMultipleChoiceItem();
        ITEMHANDLERS[1][22][0] = new ValidTypeComplexTableItem();
        ITEMHANDLERS[2][22][0] = new ValidTypeComplexTableItem();
        ITEMHANDLERS[2][22][1] = new ValidTypeComplexTableItem();
        ITEMHANDLERS[1][6][0] = new ValidTypeEssayItem();
        ITEMHANDLERS[3][6][0] = new ValidTypeEssayItem();
        ITEMHANDLERS[3][50][0] = new ValidTypeGridInItem();
        ITEMHANDLERS[3][50][2] = new ValidTypeGridInItem();
        ITEMHANDLERS[3][51][0] = new ValidTypeGridInItem();
        ITEMHANDLERS[3][51][2] = new ValidTypeGridInItem();
        ITEMHANDLERS[3][5][0] = new ValidTypeNumericItem();
        ITEMHANDLERS[3][5][2] = new ValidTypeNumericItem();

        // Types 99, 17 and 21 skip all validation in every class and scoring method.
        for (int c = 0; c < 8; c++) {
            for (int s = 0; s < 3; s++) {
                ITEMHANDLERS[c][99][s] = new ValidTypeNoValidation();
                ITEMHANDLERS[c][17][s] = new ValidTypeNoValidation();
                ITEMHANDLERS[c][21][s] = new ValidTypeNoValidation();
            }
        }
    }
}
