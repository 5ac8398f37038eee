package org.synorel.skm.scoring;

/**
 * An item the SKM CAT selection chose, and whether it belongs to an item set.
 */
public interface InterfaceSKMItemSet {

	String getItemId8();

	boolean isItemInSet();
}
