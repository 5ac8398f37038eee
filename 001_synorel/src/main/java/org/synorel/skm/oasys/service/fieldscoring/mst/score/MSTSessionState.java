package org.synorel.skm.oasys.service.fieldscoring.mst.score;

import java.util.LinkedHashMap;
import java.util.Map;

import org.synorel.skm.oasys.service.fieldscoring.SessionState;

/**
 * The state of an MST score session: its delivery steps by step number.
 */
public class MSTSessionState implements SessionState {

	private static final long serialVersionUID = 1L;
	private final Map<Integer, DeliveryStep> deliverySteps = new LinkedHashMap<Integer, DeliveryStep>();

	public Map<Integer, DeliveryStep> getDeliverySteps() {
		return deliverySteps;
	}
}
