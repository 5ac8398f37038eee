package org.synorel.ibt.delivery.cacheproxy.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CheckResultsFolderUtilityTest {

    @TempDir
    Path site;

    private File candidateDir(String name) throws Exception {
        File dir = site.resolve("data").resolve(name).toFile();
        dir.mkdirs();
        Files.write(new File(dir, "result.dat").toPath(), new byte[] {1});
        return dir;
    }

    @Test
    void aLaunchedCandidateWithNoUploadHistoryHasPendingResults() throws Exception {
        File dir = candidateDir("123-456");
        assertFalse(CheckResultsFolderUtility.resultsPending(site.toFile()), "not launched yet: nothing pending");

        Files.write(new File(dir, "appointment.bin").toPath(), new byte[] {1});
        assertTrue(CheckResultsFolderUtility.resultsPending(site.toFile()));
    }

    @Test
    void onlyFoldersNamedRegistrationDashCandidateAreCandidates() throws Exception {
        File dir = candidateDir("1-2-3");
        Files.write(new File(dir, "appointment.bin").toPath(), new byte[] {1});
        assertFalse(CheckResultsFolderUtility.resultsPending(site.toFile()));
        assertFalse(CheckResultsFolderUtility.resultsPending(site.resolve("missing").toFile()));
    }
}
