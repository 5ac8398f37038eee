package org.synorel.ibt.external.client.clep;

/**
 * PhoneNumber.
 */
public class PhoneNumber {
}
