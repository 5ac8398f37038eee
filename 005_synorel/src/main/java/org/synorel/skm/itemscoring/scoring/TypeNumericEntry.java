/*
 * Provides response edits and key validation for numeric entry subclasses; its own scoreItem
 * always throws. validateResponse runs a response through ValidateResponse's removeBlanks,
 * removeCommas and squish edits, then returns the edit code of the fraction or decimal check.
 * validateKeys checks each keyset in turn: member count against range format, each key's fraction
 * or decimal form, no mixing of the two, range bounds, and the fraction-to-decimal keyset ratio.
 * It returns the first failing diagnostic, or code 1 when all pass.
 */
package org.synorel.skm.itemscoring.scoring;

import java.io.Serializable;

import org.synorel.skm.itemscoring.ItemKeyDiagnostics;
import org.synorel.skm.itemscoring.ItemScore;
import org.synorel.skm.itemscoring.ItemScoringException;
import org.synorel.skm.itemscoring.KeySet;
import org.synorel.skm.itemscoring.ScoringKeys;
import org.synorel.skm.itemscoring.ScoringResponse;
import org.synorel.skm.itemscoring.impl.ItemKeyDiagnosticsImpl;
import org.synorel.skm.itemscoring.util.ValidateResponse;

public class TypeNumericEntry extends TypeFreeResponse
    implements Serializable, TypeHandler {
  public TypeNumericEntry() {
  }

  /* (non-Javadoc)
   * @see org.synorel.skm.itemscoring.scoring.TypeHandler#scoreItem(org.synorel.skm.itemscoring.ScoringKeys, org.synorel.skm.itemscoring.ScoringResponse)
   */
  public ItemScore scoreItem(ScoringKeys keysIn, ScoringResponse responseIn) throws
      ItemScoringException {
    throw new ItemScoringException("Not Imlemented for generic use");
  }

  /*  response and key formatting ( parse)   */

  public int validateResponse(String r) throws ItemScoringException {

    ValidateResponse v = new ValidateResponse();
    v.setResponse(r);

    // Begin of edits
    // Remove any blank (/0x20) from response
    v.removeBlanks();
    // Remove all commas
    v.removeCommas();
    // These edits run before hasSlash, so the slash test and the chosen check both see the edited
    // text.
    v.squishDoubleSlashes();
    v.squishDoubleDecimalPoints();
    v.squishDoublePlusses();
    v.squishDoubleMinuses();
    int validForLegalPass1;
    // Check for a slash
    if (v.hasSlash()) {
      // Check for fraction response
      validForLegalPass1 = v.isValidFractionWithDecimalsResponse();
    } else {
      //else the response must be just be a decimal
      validForLegalPass1 = v.isValidDecimalResponse();
    }
    // Callers treat 1 as a pass; any other value is the edit code to report.
    return validForLegalPass1;

  }

  public ItemKeyDiagnostics validateKeys(ScoringKeys keysIn) throws
      ItemScoringException {
    // An item with no keysets fails with -192 before any key is read.
    if (keysIn.getKeysetCount() == 0) {
      return new ItemKeyDiagnosticsImpl(-192,
                                        "Keyset Count is zero for item");
    }
    int keySetCountWithFraction = 0;
    boolean frac = false;
    boolean dec = false;
    // One ValidateResponse is reused for every key, and setResponse replaces its text each time.
    // After the inner loop it still holds the keyset's last member.
    ValidateResponse v = new ValidateResponse();
    for (int i = 0; i < keysIn.getKeysetCount(); i++) {
      KeySet ks = keysIn.getKeyset(i);
      // These hold the parsed values of members 0 and 1. They are reset for each keyset and read
      // only by the range check below.
      double num0 = 0.0;
      double den0 = 0.0;
      double num1 = 0.0;
      double den1 = 0.0;
      double dec0 = 0.0;
      double dec1 = 0.0;

      frac = false;
      dec = false;

      for (int j = 0; j < ks.getKeyCount(); j++) {
        // A range key needs exactly two members and a non-range key exactly one. For example, a
        // range keyset with three members returns -196.
        if (ks.isRangeKeyFormat(j) && ks.getKeyCount() != 2) {
          return
              new ItemKeyDiagnosticsImpl(-196,
                                         "Invalid Number of Keyset Members, range key, must have two members");
        } else {
          if (!ks.isRangeKeyFormat(j) && ks.getKeyCount() != 1) {
            return
                new ItemKeyDiagnosticsImpl(-196,
                                           "Invalid Number of Keyset Members, non-range key, must have one member");
          }
        }

        v.setResponse(ks.getKeyValue(j));

        ItemKeyDiagnostics ikd = null;
        if (v.hasSlash()) {
          frac = true;
          ikd = v.isValidFractionWithDecimalsKey();
          if (ikd.getEditCode() != 1) {
            return ikd;
          }
        } else {
          dec = true;
          ikd = v.isValidDecimalKey();
          if (ikd.getEditCode() != 1) {
            return ikd;
          }
        }

        // Only the first two members are recorded; the count rule above allows at most two.
        if (j == 0) {
          num0 = v.getNumerator();
          den0 = v.getDenomintor();
          dec0 = v.getDecimal();
        }
        if (j == 1) {
          num1 = v.getNumerator();
          den1 = v.getDenomintor();
          dec1 = v.getDecimal();
        }

      }

      // A keyset whose members mix fraction and decimal forms is rejected with -187.
      if (frac == true && dec == true) {
        return new ItemKeyDiagnosticsImpl(-187,
                                          "key has fraction and decimal member");
      }

      // Count the ones with fractions
      if (frac == true) {
        keySetCountWithFraction++;
      }

      // hasSlash here reads the keyset's last member. Mixed forms were already rejected, so that
      // member shows the form of both range bounds.
      if (ks.getKeyCount() > 0 && ks.isRangeKeyFormat(0)) {
        if (v.hasSlash()) {
          ItemKeyDiagnostics ikd = v.isValidRangeFractionKey(num0, den0, num1,
              den1);
          if (ikd.getEditCode() != 1) {
            return ikd;
          }
        } else {
          ItemKeyDiagnostics ikd = v.isValidRangeDecimalKey(dec0, dec1);
          if (ikd.getEditCode() != 1) {
            return ikd;
          }
        }
      }
    }

    //If we have fractions, then all fractions must have responses in decimals
    //in the scoring keys.
    //This is easy to test for. The number of fraction keys * 2 must equal
    //the number of scoringKyes. ie: all keys must be in decimals as
    //well as fractions.
    if (frac == true) {
      // frac is reset for each keyset, so here it reflects the last keyset. When it is set, the
      // total keyset count must be twice the fraction keyset count; for example, 2 fraction
      // keysets require 4 keysets in all.
      if (keysIn.getKeysetCount() != keySetCountWithFraction * 2) {
        return new ItemKeyDiagnosticsImpl(
            -192,
            "keys contain fractions and not equal number of non fraction keys");
      }
    }

    // Every keyset passed all checks, so the keys are reported valid with code 1.
    return new ItemKeyDiagnosticsImpl(1, "Item keys are valid");
  }
}
