package org.synorel.ibt.delivery.admin.server.cache;

public class STNCache {
}
