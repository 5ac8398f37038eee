package org.synorel.skm.oasys.service.fieldscoring;

/**
 * Edit codes that go with an item score: why an item was or was not scored.
 */
public enum FieldScoringEditCode {
	SCORED(0), OMIT(1), NOT_SEEN(2), INVALID_ITEM(3), UNSCORABLE_IN_FIELD(4);

	/** The numeric edit code as the results carry it. */
	public static final class EditCode implements java.io.Serializable {
		private static final long serialVersionUID = 1L;
		private final int value;

		EditCode(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}
	}

	private final EditCode editCode;

	FieldScoringEditCode(int value) {
		this.editCode = new EditCode(value);
	}

	public EditCode getEditCode() {
		return editCode;
	}
}
