package org.synorel.skm.driver;

import java.io.Serializable;

/**
 * The state of an SKM driver, saved so that a scoring session can be recovered.
 */
public interface InterfaceSKMRecovery extends Serializable {
}
