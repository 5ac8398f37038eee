package org.synorel.ibt.delivery.server.common.paramdata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CompressedFileHashtableTest {

    @TempDir
    Path dir;

    @Test
    void valueCompressedBeyondTheRatioReadsBack() throws Exception {
        String value = "a".repeat(200000);
        CompressedFileHashtable<String, String> table =
                new CompressedFileHashtable<String, String>(new File(dir.toFile(), "objects.dat"));
        table.put("key", value);
        assertEquals(value, table.get("key"));
        table.close();
    }
}
