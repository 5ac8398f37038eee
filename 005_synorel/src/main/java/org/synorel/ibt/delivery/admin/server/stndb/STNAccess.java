package org.synorel.ibt.delivery.admin.server.stndb;

public class STNAccess {
}
