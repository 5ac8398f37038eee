package org.synorel.skm.itemscoring.validation;

import org.synorel.skm.itemscoring.ItemKeyDiagnostics;
import org.synorel.skm.itemscoring.ItemKeyValidator;
import org.synorel.skm.itemscoring.ItemScoringException;
import org.synorel.skm.itemscoring.ScoringKeys;
import org.synorel.skm.itemscoring.impl.ItemKeyDiagnosticsImpl;
import org.synorel.skm.itemscoring.util.ParseUtils;

/**
 * An implementation of <code>ItemKeyValidator</code> interface
 */
public class ValidTypeOrderedItem implements ItemKeyValidator {

	int code;
	String message;
	/**
	 * Implements and provides validation logic for keys set for ordered items
	 * <br>
	 * The item keys are valid if and only if the following criteria are met
	 * <li>
	 * Keysets exist for the item
	 * </li>
	 * <li>
	 * Keys exist for each keyset
	 * </li>
	 * 
	 * <br>
	 * Validation code equals -196 if error #2 above occurs
	 * Validation message equals "invalid key count"
	 * 
	 * @param newKeys scoring keys object to be validated
	 * @throws ItemScoringException Unused
	 * @return <code>ItemKeyDiagnostics</code> with results of validation
	 */
	@Override
	public ItemKeyDiagnostics validateItemKeys(ScoringKeys newKeys)
	throws ItemScoringException {

		// Fields carry state, so one instance must not be used by two threads at once; each call
		// resets code and message first.
		code = 1;
		message = new String("Item keys are valid");
		int keysetCount = newKeys.getKeysetCount();
		int responseClass = newKeys.getResponseClass();

		// Validation #1: There must exist at least one keyset
		if(keysetCount == 0) {
			code = -192;
			message = " invalid number of keysets for this item";
			return new ItemKeyDiagnosticsImpl(code, message);
		}

		// Validation #2: Each keyset must have keys, single selection allows one key, keys must be integers
		for(int ii = 0; ii < keysetCount; ii++) {
			int keyCount = newKeys.getKeyset(ii).getKeyCount();

			if(keyCount == 0) {
				code = -196;
				message =  "invalid key count";
				break;
			}
			for(int jj=0;jj<keyCount;jj++){
				// Checked per key but depends only on the keyset, so it fails on the first key
				// when a single-selection keyset holds more than one key.
				if(responseClass == 1 && keyCount > 1) {
					code = -196;
					message = "invalid key count for response class: single selection";
					break;
				}
				// Key value should be distinct when the edit unique values is set to use_only_once
				try {
					// With unique responses, each key is compared with every other key in its
					// keyset; parsing all of them also enforces the integer format.
					if(newKeys.isResponseUnique())
					{
						int keyVal1=ParseUtils.getInt(newKeys.getKeyset(ii).getKeyValue(jj));
						for(int kk=0;kk<keyCount;kk++)
						{
							
							int keyVal2=ParseUtils.getInt(newKeys.getKeyset(ii).getKeyValue(kk));
							// if kk==jj means comparison is between keys with same index no point checking that.
							if((jj!=kk) && keyVal1 == keyVal2)
							{
								code = -195;
								message = " key value should be distinct when the edit unique values is set to use_only_once";
								break;
							}
						}
					}
					else
					{
						try {
							ParseUtils.getInt(newKeys.getKeyset(ii).getKeyValue(jj));
						} catch(NumberFormatException nfe) {
							code = -195;
							message = " invalid key format, key should be of integer type ";
							break;
						}
						
					}	
				} catch(NumberFormatException nfe) {
					code = -195;
					message = " invalid key format, key should be of integer type ";
					break;
				}
			 }	
		}

		return new ItemKeyDiagnosticsImpl(code, message);
	}
}
