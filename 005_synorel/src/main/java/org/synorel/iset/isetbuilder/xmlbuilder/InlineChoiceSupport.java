/*
 * Contract for types that collect combo-box data and return it all.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.util.Collection;

public interface InlineChoiceSupport {
	void addComboData(ComboBoxData comboBox);
	Collection<ComboBoxData> getAllComboData();
}
