package org.synorel.ibt.external.clients.cpr;

/**
 * ICPRLoad.
 */
public class ICPRLoad {
}
