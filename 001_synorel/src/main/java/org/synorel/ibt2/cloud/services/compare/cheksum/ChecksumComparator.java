package org.synorel.ibt2.cloud.services.compare.cheksum;

/**
 * Compares the checksums of local and cloud data. A Spring bean of the cloud deployment.
 */
public interface ChecksumComparator {
}
