/*
 * Echo methods for Strings and Integers; increment declares NumberFormatException.
 */
package org.synorel.ibt.cf.common.service.echo;

public interface CFEchoService {
    public String echoString(String s);
    public Integer echoInteger(Integer i);
    public Integer increment(String s) throws NumberFormatException;
}
