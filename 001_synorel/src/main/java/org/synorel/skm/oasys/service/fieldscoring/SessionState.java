package org.synorel.skm.oasys.service.fieldscoring;

import java.io.Serializable;

/**
 * The state a score session keeps while a test is delivered.
 */
public interface SessionState extends Serializable {
}
