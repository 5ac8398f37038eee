package org.synorel.ibt.delivery.server.model.cache;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A package file is encrypted with the package key and then compressed: encrypted data does not
 * compress, and a large package must still read back whole.
 */
class PackageFileAccessImplTest {

    @Test
    void aLargeEncryptedPackageFileReadsBack(@TempDir File dir) throws Exception {
        byte[] data = new byte[200000];
        new Random(1).nextBytes(data);
        HashMap<String, Object> pkgMap = new HashMap<>();
        pkgMap.put("ITEM", data);
        File file = new File(dir, "PKG_1.pkg");

        PackageFileAccessImpl access = new PackageFileAccessImpl();
        access.writeObjectToFile(file, "PKG", "Package", pkgMap, "package-key");

        assertArrayEquals(data, (byte[]) ((HashMap<?, ?>) access.readObjectFromFile(file, "package-key")).get("ITEM"));
    }

    @Test
    void aShorterTextReplacesTheWholeFile(@TempDir File dir) throws Exception {
        File file = new File(dir, "MC3PKG_1.adm");
        PackageFileAccessImpl access = new PackageFileAccessImpl();
        access.writeStringToFile(file, "Package is expired on 12/31/2026 11:59 PM");
        access.writeStringToFile(file, "Package is expired on 1/1/2027");

        assertEquals("Package is expired on 1/1/2027", new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1));
    }
}
