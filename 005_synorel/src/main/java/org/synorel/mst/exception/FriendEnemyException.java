/*
 * Checked exception for friend/enemy rule failures, built from a message, a cause or both.
 */
package org.synorel.mst.exception;

public class FriendEnemyException extends Exception {
	private static final long serialVersionUID = -4613498766456391039L;

	public FriendEnemyException(String msg){
		super(msg);
	}
	
	public FriendEnemyException(Exception e){
		super(e);
	}
	
	public FriendEnemyException(String msg, Exception e){
		super(msg, e);
	}
}
