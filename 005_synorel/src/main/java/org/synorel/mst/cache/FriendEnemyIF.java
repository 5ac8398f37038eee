package org.synorel.mst.cache;

import java.io.Serializable;

/**
 * This interface defines friend and enemy rule.
 */
public interface FriendEnemyIF extends Serializable {
	public String getRuleId();
}
