/*
 * Hands every caller the same TestTokenManagerImp, created once when the class loads.
 */
package org.synorel.ibt.external.services.prometric;

public class TestTokenManagerSingleton {

	private static final TestTokenManager TEST_TOKEN_MANAGER = new TestTokenManagerImp();

	public static TestTokenManager getInstance() {
		return(TEST_TOKEN_MANAGER);
	}

}
