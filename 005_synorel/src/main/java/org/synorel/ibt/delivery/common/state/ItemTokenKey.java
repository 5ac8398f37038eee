package org.synorel.ibt.delivery.common.state;

import java.io.Serializable;

/**
 * The key of an item token: the token name, and the id of the component it belongs to, or null
 * for a token of the whole test.
 */
public class ItemTokenKey implements Serializable {
	private static final long serialVersionUID = 1L;

	private String componentId;
	private String token;

	public ItemTokenKey() {
	}

	public ItemTokenKey(String token) {
		this(null, token);
	}

	public ItemTokenKey(String componentId, String token) {
		this.componentId = componentId;
		this.token = token;
	}

	public String getComponentId() {
		return componentId;
	}

	public String getToken() {
		return token;
	}

	@Override
	public String toString() {
		return componentId == null ? token : componentId + ":" + token;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ItemTokenKey)) {
			return false;
		}
		ItemTokenKey other = (ItemTokenKey) o;
		return (componentId == null ? other.componentId == null : componentId.equals(other.componentId))
				&& (token == null ? other.token == null : token.equals(other.token));
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}
}
