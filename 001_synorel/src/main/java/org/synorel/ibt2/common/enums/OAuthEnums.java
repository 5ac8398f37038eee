package org.synorel.ibt2.common.enums;

/**
 * The OAuth names the services use: the token type prefix, the names of the client ids and
 * secrets in the secrets manager, and the names of the token caches.
 */
public enum OAuthEnums {
	BEARER("Bearer "),
	UNIFY_INTERNAL_CLIENT_ID("unify.internal.client.id"),
	UNIFY_INTERNAL_CLIENT_SECRET("unify.internal.client.secret"),
	UNIFY_INTERNAL_REPOST_OAUTH_CACHE("unify.internal.repost.oauth.cache"),
	UNIFY_EXTERNAL_CLIENT_ID_ESKM("unify.external.client.id.eskm"),
	UNIFY_EXTERNAL_CLIENT_SECRET_ESKM("unify.external.client.secret.eskm"),
	UNIFY_EXTERNAL_OAUTH_CACHE_ESKM("unify.external.oauth.cache.eskm"),
	UNIFY_EXTERNAL_CLIENT_ID_IBIS("unify.external.client.id.ibis"),
	UNIFY_EXTERNAL_CLIENT_SECRET_IBIS("unify.external.client.secret.ibis");

	private final String value;

	OAuthEnums(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
