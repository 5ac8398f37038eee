/*
 * Checked exception for a component that fails checksum validation. It can carry the ids of the
 * failing components, which getMessage adds to the base message.
 */
package org.synorel.ibt.delivery.client.cache;

import java.util.Arrays;
import java.util.List;

public class ComponentChecksumException extends Exception {

	private List<String> invalidComponents;
	public ComponentChecksumException(String msg) {
		super(msg);
	}
	public ComponentChecksumException(Throwable cause) {
		super(cause);
	}
	public ComponentChecksumException(String msg,Throwable cause) {
		super(msg, cause);
	}
	public List<String> getInvalidComponents() {
		return invalidComponents;
	}
	public void setInvalidComponents(List<String> invalidComponents) {
		this.invalidComponents = invalidComponents;
	}
	
	/**
	 * With ids set, a base message "bad" and ids a and b give "bad: [a, b]". With no ids, the base
	 * message is returned unchanged.
	 */
	public String getMessage(){
		if (getInvalidComponents() != null) {
			return (super.getMessage()+": "+Arrays.toString(getInvalidComponents().toArray()));
		}
		return super.getMessage();
	}
}
