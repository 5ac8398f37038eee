package org.synorel.ibt.delivery.common;

/**
 * A request about one test package, which only a server that has the package loaded can answer.
 */
public interface PackageRequestIF {

    /**
     * @return the id of the package the request is about
     */
    public String getPkgId();
}
