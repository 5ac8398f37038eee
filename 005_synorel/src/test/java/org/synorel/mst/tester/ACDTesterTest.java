package org.synorel.mst.tester;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ACDTesterTest {

	@Test
	void validatesEveryDeliveryPathOfTheShippedSample(@TempDir Path dir) throws Exception {
		for (String name : new String[] { "ACD.xml", "Template_DT1.xml", "Test.xml" }) {
			try (InputStream in = getClass().getResourceAsStream("CLIHUMSTP00002000PKG002/" + name)) {
				Files.copy(in, dir.resolve(name), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		ACDTester.main(new String[] { dir.toString() });
		// The validation threads write the summary when they are done.
		Path summary = dir.resolve("summary.txt");
		for (int i = 0; i < 100 && !(Files.exists(summary) && Files.readString(summary).contains("validated")); i++) {
			Thread.sleep(100);
		}
		String text = Files.readString(summary);
		assertTrue(text.contains("Total delivery path # validated = 4"), text);
		assertTrue(!text.contains("error"), text);
	}
}
