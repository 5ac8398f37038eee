/*
 * Declares a serializable holder of registration data plus AP extras, loaded from a file in a
 * settable directory, with encryption setup and key-based decryption.
 */
package org.synorel.ibt.registration.ap;

import java.io.Serializable;

import javax.crypto.SecretKey;

import org.synorel.ibt.registration.RegData;

public interface APCJRegistrationInterface extends Serializable{

    void initEncryption();

    void setDirname(String dirname);

    RegData getRegData();

    void setRegData(RegData regData);

    APExtraRegData getApExtraRegData();

    void setApExtraRegData(APExtraRegData apExtraRegData);

    /**
     * Declares Throwable, so callers must catch or rethrow Throwable rather than just Exception.
     */
    byte[] decrypt(byte data[], SecretKey key)
            throws Throwable;

    void loadFromFile()
            throws Throwable;

    String getTempId();
}
