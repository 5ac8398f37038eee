package org.synorel.ibt.external.services.prometric;

import javax.jws.WebService;

/**
 * Separately published endpoint of the {@link CacheProxyTokenService}.
 */
@WebService
public class AuthorizedCacheProxyTokenService extends CacheProxyTokenService {}
