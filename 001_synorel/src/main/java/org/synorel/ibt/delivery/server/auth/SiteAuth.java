package org.synorel.ibt.delivery.server.auth;

import java.io.Serializable;

/**
 * The site authorization a cloud test launch is made under.
 */
public class SiteAuth implements Serializable {
	private static final long serialVersionUID = 2007434285508L;
}
