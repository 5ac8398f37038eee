/*
 * Callback by which a displayed certification area row asks for its own removal.
 */
package org.synorel.ibt.delivery.client.view.aidi.major.praxis.certificationArea;

import org.synorel.ibt.plugin.client.MajorFieldResponse;

public interface PraxisCertificationAreaChangeListener {

	void removeCertificationArea(MajorFieldResponse majorFieldResponse);

}
