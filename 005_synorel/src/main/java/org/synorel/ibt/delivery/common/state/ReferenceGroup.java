package org.synorel.ibt.delivery.common.state;

import java.io.Serializable;

import org.synorel.util.str.StringHelper;

/**
 * The reference group contains the reference content for an item. Each entry
 * holds the componentId and description of a reference resource.
 */
public class ReferenceGroup implements Serializable {
	private static final long serialVersionUID = 3318521229382127093L;
	/**
	 * The content data consisting of the resource componentId and description.
	 */
	private Content[] referenceContent;

	/**
	 * This will get the content data consisting of the resource componentId and
	 * description.
	 *
	 * @return The content data consisting of the resource componentId and
	 *         description.
	 */
	public Content[] getReferenceContent() {
		return referenceContent;
	}

	/**
	 * This will set the reference content.
	 *
	 * @param referenceContent The content data consisting of the resource componentId
	 *          and description.
	 */
	public void setReferenceContent(Content[] referenceContent) {
		this.referenceContent = referenceContent;
	}

	/**
	 * This method will return a String representation of this object.
	 *
	 * @return The toString representation of this object.
	 */
	@Override
	public String toString() {
		// The output depends on StringHelper's rendering of the array, and equality and hashing
		// rely on that output.
		return "ReferenceGroup:\n\t" + StringHelper.arrayToString("referenceContent", referenceContent);
	}

	/**
	 * This will check if this ReferenceGroup is equal or not equal to the object
	 * o by comparing their String representations.
	 *
	 * @param o The object who will be checked for if next object equals this object.
	 * @return See return statement.
	 */
	@Override
	public boolean equals(Object o) {
		// Two groups are equal when their printed contents match, so groups holding equal Content
		// entries are equal. The same holds for any object whose toString text happens to be
		// identical.
		return (o != null) && (o.toString().compareTo(this.toString()) == 0);
	}

	/**
	 * This method will implement the hashCode method as specified in the equals
	 * method. This will simply return the hash of the string representation of this
	 * object.
	 *
	 * @return The hash of this object.
	 */
	@Override
	public int hashCode() {
		// This hashes the same text that equals compares, so mutating referenceContent changes the
		// hash.
		return toString().hashCode();
	}

	/**
	 * This will hold the componentId and description of a reference screen.
	 */
	public static class Content implements Serializable {
		private static final long serialVersionUID = 5752084958768208983L;

		/** The id of the reference screen object. */
		private String componentId;
		/** The text description of this reference screen. */
		private String description;

		/** Constructor for this class. */
		public Content(String componentId, String description) {
			// Both fields are stored as given, and null is allowed and prints as "null".
			this.componentId = componentId;
			this.description = description;
		}

		/**
		 * This will get the the componentId of the reference screen object.
		 *
		 * @return The componentId of the reference screen object.
		 */
		public String getComponentId() {
			return componentId;
		}

		/**
		 * This will set the the componentId of the reference screen object.
		 *
		 * @param componentId The componentId of the reference screen object.
		 */
		public void setComponentId(String componentId) {
			this.componentId = componentId;
		}

		/**
		 * This will get the the description of the reference screen object if one is
		 * given. 
		 *
		 * @return The description of the reference screen object if one is given.
		 */
		public String getDescription() {
			return description;
		}

		/**
		 * This will set the the description of the reference screen object if one is
		 * given. 
		 *
		 * @param description The description of the reference screen object if one is
		 *                 given.
		 */
		public void setDescription(String description) {
			this.description = description;
		}

		/**
		 * This method will return a String representation of this object.
		 *
		 * @return The toString representation of this object.
		 */
		@Override
		public String toString() {
			return "Content: componentId = " + componentId + ", description = " + description + "\n";
		}

		/**
		 * This will check if this Content is equal or not equal to the object
		 * o by comparing their String representations.
		 *
		 * @param o The object who will be checked for if next object equals this object.
		 * @return See return statement.
		 */
		@Override
		public boolean equals(Object o) {
			// Equality compares componentId and description through toString, so a null field and
			// the text "null" compare equal.
			return (o != null) && (o.toString().compareTo(this.toString()) == 0);
		}

		/**
		 * This method will implement the hashCode method as specified in the equals
		 * method. This will simply return the hash of the string representation of this
		 * object.
		 *
		 * @return The hash of this object.
		 */
		@Override
		public int hashCode() {
			return toString().hashCode();
		}
	}
}
