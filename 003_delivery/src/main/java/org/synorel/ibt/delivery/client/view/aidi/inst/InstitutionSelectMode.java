/*
 * Typed constant with exactly two instances, ATTENDING and DESIGNATED, each named through
 * ConstantObject; the private constructor stops any others being made.
 */
package org.synorel.ibt.delivery.client.view.aidi.inst;

import org.synorel.util.classutil.ConstantObject;

public class InstitutionSelectMode extends ConstantObject {
	public static final InstitutionSelectMode ATTENDING = new InstitutionSelectMode("ATTENDING");
	public static final InstitutionSelectMode DESIGNATED = new InstitutionSelectMode("DESIGNATED");
	
	private InstitutionSelectMode(String name) {
		super(name);
	}
}
