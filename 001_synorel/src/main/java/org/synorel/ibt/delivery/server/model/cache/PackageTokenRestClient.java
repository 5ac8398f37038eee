package org.synorel.ibt.delivery.server.model.cache;

public class PackageTokenRestClient implements java.io.Serializable {
}
