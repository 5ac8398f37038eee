package org.synorel.ibt.resultscollector.collector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.synorel.ibt.resultscollector.common.ApointmentUploadStatus;
import org.synorel.ibt.resultscollector.common.ResultData;
import org.synorel.ibt.resultscollector.common.ResultsCollectorException;
import org.synorel.ibt.resultscollector.common.StateResultData;
import org.synorel.ibt.resultscollector.common.upload.ResultsCollectorCommunication;

class ResultCollectorServiceSingletonTest {

	/** Records what the collector uploads, as the server would receive it. */
	static class Server implements ResultsCollectorCommunication {
		final List<ResultData[]> uploads = new ArrayList<ResultData[]>();
		final List<ApointmentUploadStatus> statuses = new ArrayList<ApointmentUploadStatus>();
		public void setRequestTimeout(long timeout) { }
		public void authenticate() { }
		public void postUploadStatus(ApointmentUploadStatus status) { statuses.add(status); }
		public long uploadResultData(ResultData[] datas) { uploads.add(datas); return 0; }
		public void setServerURL(String serverURL) { }
		public String getServerURL() { return null; }
		public void setLrcID(String lrcID) { }
		public String getLrcID() { return null; }
		public void setAuthorizationToken(String token) { }
		public String getAuthorizationToken() { return null; }
		public void shutdown() { }
	}

	@Test
	void savedResultsAreUploadedInSequenceAndThenRemoved(@TempDir Path dir) throws Exception {
		Server server = new Server();
		ResultCollectorServiceSingleton.create(server, dir.toString());
		ResultCollectorServiceSingleton lrc = ResultCollectorServiceSingleton.getInstance();
		lrc.saveResult(new StateResultData(2, "0000000000000002", "RS1", "PKG", "second"));
		lrc.saveResult(new StateResultData(1, "0000000000000002", "RS1", "PKG", "first"));
		assertTrue(lrc.isAnyCandidateDataOnDisk());
		assertEquals(2, lrc.getStatus().getPendingCount());

		lrc.uploadAllResults("PRG", "0000000000000002", 10000L);

		assertEquals(1, server.uploads.size());
		ResultData[] sent = server.uploads.get(0);
		assertEquals("first", sent[0].getData());
		assertEquals("second", sent[1].getData());
		assertEquals("0000000000000002", server.statuses.get(0).getAllCandidates()[0].getCandidateId());
		assertFalse(lrc.isAnyCandidateDataOnDisk());
	}

	@Test
	void candidatesUploadedBeforeAFailedUploadAreStillReported(@TempDir Path dir) throws Exception {
		Server server = new Server() {
			@Override
			public long uploadResultData(ResultData[] datas) {
				if (!uploads.isEmpty()) {
					throw new IllegalStateException("connection lost");
				}
				return super.uploadResultData(datas);
			}
		};
		ResultCollectorServiceSingleton.create(server, dir.toString());
		ResultCollectorServiceSingleton lrc = ResultCollectorServiceSingleton.getInstance();
		lrc.saveResult(new StateResultData(1, "0000000000000003", "RS1", "PKG", "third"));
		lrc.saveResult(new StateResultData(1, "0000000000000004", "RS1", "PKG", "fourth"));

		assertThrows(ResultsCollectorException.class, () -> lrc.uploadAllResults("PRG", "0000000000000003", 10000L));

		assertEquals(1, server.statuses.size());
		assertEquals(server.uploads.get(0)[0].getCandidateID(), server.statuses.get(0).getAllCandidates()[0].getCandidateId());
	}
}
