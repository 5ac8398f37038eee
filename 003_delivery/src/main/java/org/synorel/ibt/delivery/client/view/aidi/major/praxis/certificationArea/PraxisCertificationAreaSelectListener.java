package org.synorel.ibt.delivery.client.view.aidi.major.praxis.certificationArea;

import org.synorel.ibt.plugin.client.MajorField;

/**
 * Interface that allows the parent panel to deal with what occurs
 * when the user selects a major field.
 */

public interface PraxisCertificationAreaSelectListener {


    /**
     * Called with the field the user picked from the search results.
     */
    void certificationAreaSelectionMade(MajorField fieldSelected);

}
