/*
 * Orders ChildSequence objects by ascending event order number, as the difference of the two
 * numbers.
 */
package org.synorel.iset.isetdisplayer;

import java.util.Comparator;

 class EventOrderComparator implements Comparator<Object> {

	@Override
	public int compare(Object o1, Object o2) {
		ChildSequence l1 = (ChildSequence) o1;
		ChildSequence l2 = (ChildSequence) o2;
		return l1.getEventOrderNo() - l2.getEventOrderNo();
	}

}
