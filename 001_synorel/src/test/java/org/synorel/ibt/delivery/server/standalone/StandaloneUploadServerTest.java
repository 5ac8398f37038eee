package org.synorel.ibt.delivery.server.standalone;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.synorel.ibt.cf.server.CFSessionContext;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.util.lang.ThreadContext;

/**
 * A standalone upload of a candidate's status compared with the status of the folder processed before.
 */
class StandaloneUploadServerTest {

	@TempDir
	Path resultDir;

	@BeforeEach
	void standaloneSettings() {
		Properties props = new Properties();
		props.putAll(ServerProperties.getServerProperties());
		props.setProperty("ibt.delivery.standalone.result.dir", resultDir.toString());
		System.getProperties().put("ibt.server.properties", props);
		ThreadContext.set(CFSessionContext.CF_SESSION_CONTEXT, new CFSessionContext("standalone-test"));
	}

	@AfterEach
	void shippedSettings() {
		ThreadContext.remove(CFSessionContext.CF_SESSION_CONTEXT);
		System.getProperties().remove("ibt.server.properties");
	}

	@Test
	void failedStatusWithItsFieldsOverAProcessedSuccessIsADuplicate() throws Exception {
		File candDir = resultDir.resolve("CD-1234").toFile();
		candDir.mkdirs();
		Files.write(new File(candDir, "process.log").toPath(), "processed".getBytes());
		File processedDir = resultDir.resolve("CD-1234.processed").toFile();
		processedDir.mkdirs();
		Files.write(new File(processedDir, "status.txt").toPath(), "200|CD-1234|0003000000001234".getBytes());

		new StandaloneUploadServer().uploadFile("CD-1234", "status.txt", "500|CD-1234|0003000000001234".getBytes());

		assertTrue(new File(candDir, "duplicate.log").isFile());
		assertTrue(new File(candDir, "process.bak").isFile());
	}
}
