/*
 * Declares a public class that has no fields, no methods and no declared interfaces.
 */
package org.synorel.ibt2.iviewer;

public class DataResolverIViewerImpl {
}
