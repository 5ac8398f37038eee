package org.synorel.ibt.utilities.server.cfhandlers;

/**
 * GetAllLoadedPackagesCFHandler.
 */
public class GetAllLoadedPackagesCFHandler {
}
