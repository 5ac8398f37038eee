/*
 * Re-exposes CacheProxyTokenService's web methods as a separate SOAP 1.2 endpoint, adding nothing.
 */
package org.synorel.ibt.external.services.prometric;

import javax.jws.WebService;
import javax.xml.ws.BindingType;

@WebService
@BindingType("http://www.w3.org/2003/05/soap/bindings/HTTP/")
public class AuthorizedCacheProxyTokenService extends CacheProxyTokenService
{
}
