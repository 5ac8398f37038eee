package org.synorel.ibt.external.services.prometric;

import javax.jws.WebService;

/**
 * Separately published endpoint of the {@link TestTokenService}.
 */
@WebService
public class AuthorizedTestTokenService extends TestTokenService {

}
