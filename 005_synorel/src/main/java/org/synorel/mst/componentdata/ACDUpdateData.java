/*
 * Bundles an ACD matrix and a friend/enemy rule set into one serializable value. Both fields start
 * null and are set and read independently.
 */
package org.synorel.mst.componentdata;

import java.io.Serializable;

import org.synorel.mst.cache.AdminControlDefMatrix;
import org.synorel.mst.cache.FriendEnemyRule;

public class ACDUpdateData
	implements Serializable
{
	private static final long serialVersionUID = -4121923074550855022L;

	private AdminControlDefMatrix acdMatrix;
	private FriendEnemyRule friendEnemyRule;

	public AdminControlDefMatrix getACDMatrix()
	{
		return acdMatrix;
	}

	public void setACDMatrix(AdminControlDefMatrix acdMatrix)
	{
		this.acdMatrix = acdMatrix;
	}

	public FriendEnemyRule getFriendEnemyRule()
	{
		return friendEnemyRule;
	}

	public void setFriendEnemyRule(FriendEnemyRule friendEnemyRule)
	{
		this.friendEnemyRule = friendEnemyRule;
	}
}
