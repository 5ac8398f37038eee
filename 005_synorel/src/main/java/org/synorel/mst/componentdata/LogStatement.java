/*
 * Contract for types that render themselves as indented, multi-line log text.
 */
package org.synorel.mst.componentdata;

import java.io.Serializable;

public interface LogStatement extends Serializable{
	String generateLog(String indent);
}
