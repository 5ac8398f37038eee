package org.synorel.skm.scoring;

import org.synorel.skm.event.SKMTestEvent;
import org.synorel.skm.exception.SKM90Exception;

/**
 * The SKM CAT item selection tree of a section: the next item, the items to look ahead at and
 * those whose cache can be cleaned once an item is delivered.
 */
public interface InterfaceSkmItemSelection {

	double getRandomnSeed();

	InterfaceSKMItemSet getNextItem() throws SKM90Exception;

	String[] getItemLookAheadList() throws SKM90Exception;

	String[] getItemCleanupList(SKMTestEvent event) throws SKM90Exception;
}
