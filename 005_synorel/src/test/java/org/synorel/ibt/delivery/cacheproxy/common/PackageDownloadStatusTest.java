package org.synorel.ibt.delivery.cacheproxy.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class PackageDownloadStatusTest {

    @Test
    void progressCountsLoadedPackagesAndBlocksOfTheCurrentOne() {
        PackageDownloadStatus status = new PackageDownloadStatus();
        status.setPackages(Arrays.asList("A", "B", "A"));
        status.startFetchingPackage("A", 5);
        status.setItemsLoadedInCurrentPackage(3);
        assertEquals("0/2:3/5", status.getXSlashYColonASlashBFormatString());

        status.packageFetchCompleted("A");
        assertEquals("1/2:0/0", status.getXSlashYColonASlashBFormatString());
        assertFalse(status.isLoadingComplete());
    }

    @Test
    void aFailedDownloadIsReportedUntilThePackageIsAskedForAgain() {
        PackageDownloadStatus status = new PackageDownloadStatus();
        status.setPackages(Arrays.asList("A", "B"));
        status.startFetchingPackage("B", 4);
        status.packageDownloadError("B");
        assertEquals("A(download pending), B(download error)", status.toString());
        assertEquals("0/1:0/0", status.getXSlashYColonASlashBFormatString());

        status.addPackageToFetchList("B");
        assertEquals("A(download pending), B(download pending)", status.toString());
        assertTrue(status.equals(status.clone()));
    }
}
