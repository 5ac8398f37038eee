/*
 * Hashes a site code, optionally a date, and a password with MD5, then renders the digest in base
 * 36 and cuts it to eight upper-case characters. The three-argument method upper-cases the site
 * code and reads the flags and prefix from that site's attributes. The six-argument method does
 * the hashing. The four-argument method may swap in an alternative password before delegating.
 * getInstance creates one shared instance on first use.
 */
package org.synorel.ibt.delivery.server.common;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.synorel.ibt.delivery.common.SiteAttributes;
import org.synorel.ibt.delivery.common.SitePropertiesUtil;

/**
 * Derives an eight character private string from a site code, a date and a password.
 */
public class PasswordGenerator {

    private static PasswordGenerator instance;

    private PasswordGenerator() {
    }

    public static PasswordGenerator getInstance() {
        if (instance == null) {
            instance = new PasswordGenerator();
        }
        return instance;
    }

    public String generatePrivateString(String sysDate, String siteCode, String password)
            throws NoSuchAlgorithmException {
        // Upper-casing comes before both the attribute lookup and the hashing, so "abc1" and
        // "ABC1" give the same result. Callers of the six-argument form get no such folding.
        siteCode = siteCode.toUpperCase();
        SiteAttributes ca = SitePropertiesUtil.getSiteAttributes(siteCode);
        boolean isShareDisconnectedPassword = ca.isShareDisconnectedPasswd();
        boolean isRegular = ca.isRegular();
        String prefix = ca.getPrefix();

        return generatePrivateString(sysDate, siteCode, password, isShareDisconnectedPassword, isRegular, prefix);
    }

    public String generatePrivateString(String sysDate, String siteCode, String password,
            boolean isShareDisconnectedPassword, boolean isRegular, String prefix) throws NoSuchAlgorithmException {
        if (isShareDisconnectedPassword) {
            // Reduce the site code to the prefix plus the digits directly following it
            String temp = siteCode.substring(prefix.length());
            // The first prefix.length() characters are replaced by the prefix without being
            // compared. Then only the digits that directly follow are kept. Example: prefix "STN"
            // and "STN8123AB" gives "STN8123". A code shorter than the prefix throws
            // StringIndexOutOfBoundsException.
            siteCode = prefix;
            for (char c : temp.toCharArray()) {
                if (Character.isDigit(c)) {
                    siteCode = siteCode + c;
                } else {
                    break;
                }
            }
        }

        String dataString = "";
        // Without the regular flag, the date is left out, so the same site and password give the
        // same result on every date.
        if (!isRegular) {
            dataString = (siteCode + ":" + password);
        } else {
            dataString = (siteCode + ":" + sysDate + ":" + password);
        }

        byte[] bytes = md5(dataString.getBytes());
        // The 32 hex digits are read as a non-negative 128-bit number, so base 36 gives at most 25
        // characters.
        BigInteger bi = new BigInteger(bytesToHex(bytes), 16);
        String num = bi.toString(36).toUpperCase();
        // The padding ensures at least eight characters before the cut. It only shows when the
        // digest value is below 36^7.
        num += "NNNNNNNN";

        return num.substring(0, 8);
    }

    public String generatePrivateString(String sysDate, String siteCode, String password, String alternativePassword)
            throws NoSuchAlgorithmException {
        siteCode = siteCode.toUpperCase();
        String usePassword = password;
        if (alternativePassword != null) {
            // This test runs on the upper-cased code, so "stn8..." also picks the alternative
            // password, but only when one is given.
            if (siteCode.startsWith("STN8")) {
                usePassword = alternativePassword;
            }
        }

        return this.generatePrivateString(sysDate, siteCode, usePassword);
    }

    private byte[] md5(byte[] byteArray) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] digest = md.digest(byteArray);

        return digest;

    }

    private String bytesToHex(byte[] digest) {
        StringBuffer sb = new StringBuffer();
        int digestLength = digest.length;
        if (digestLength > digest.length)
            digestLength = digest.length;
        for (int i = 0; i < digestLength; i++) {
            sb.append(byteToHex(digest[i]));
        }

        return sb.toString();
    }

    private String byteToHex(byte b) {
        char[] Hex = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
        // The & 0x0f mask removes the sign extension of b >> 4, so (byte)0xA7 becomes 'A' then
        // '7'.
        char[] array = { Hex[b >> 4 & 0x0f], Hex[b & 0x0f] };
        StringBuffer sb = new StringBuffer();
        for (char ch : array)
            sb.append(ch);

        return sb.toString();
    }
}
