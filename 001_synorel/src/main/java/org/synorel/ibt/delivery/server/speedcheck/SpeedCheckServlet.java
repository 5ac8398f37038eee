/*
 * Handles speed check POSTs and dispatches them by the checkType parameter. Download requests get
 * payloadSize generated zero bytes. For upload requests, the request body is counted on a reader
 * thread for at most timeoutInSec seconds and the count is returned as text. Calibration requests
 * repeat the server-side stream work with generated data and write no body. A request without a
 * known checkType gets no body. Missing or non-numeric size and timeout parameters fall back to 10
 * MiB and 300 seconds, because Integer.parseInt throws NumberFormatException for null too.
 */
package org.synorel.ibt.delivery.server.speedcheck;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server side of the speed check: answers calibration, upload and download
 * requests.
 */
public class SpeedCheckServlet extends HttpServlet {
	private static final Logger LOG = LoggerFactory
			.getLogger(SpeedCheckServlet.class);

	@Override
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException {
		// dispatch by check type
		String checkType = request.getParameter(SpeedCheckConstants.PARAM_CHECK_TYPE);
		// A missing or unrecognised checkType falls through and leaves the response untouched.
		if (checkType != null) {
			if (checkType.equals(SpeedCheckConstants.CHECK_TYPE_CALIBRATION)) {
				doCalibration(request, response);
			} else if (checkType.equals(SpeedCheckConstants.CHECK_TYPE_UPLOAD)) {
				try {
					doUpload(request, response);
				} catch (IOException ie) {
					// I/O failures are logged and then wrapped, because doPost declares only
					// ServletException.
					LOG
							.info(
									"error while happens while doing upload speed check",
									ie);
					throw new ServletException(ie);
				}
			} else if (checkType.equals(SpeedCheckConstants.CHECK_TYPE_DOWNLOAD)) {
				try {
					doDownload(request, response);
				} catch (IOException ie) {
					LOG
							.info(
									"error while happens while doing download speed check",
									ie);
					throw new ServletException(ie);
				}
			}
		}
	}

	/**
	 * Simulate the server receiving download request
	 * 
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	private void doDownload(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		LOG.info("server received speedcheck for download speed check");
		// Defaults to 10 MiB (10,485,760 bytes) when payloadSize is absent or not a number.
		int payloadSize = 1024 * 1024 * 10;
		try {
			payloadSize = Integer.parseInt(request
					.getParameter(SpeedCheckConstants.PARAM_PAYLOAD_SIZE));
		} catch (NumberFormatException ne) {
			// keep the default value
		}

		response.setContentType("application/octet-stream");
		// Sets the response length to match the number of bytes that are streamed.
		response.setContentLength(payloadSize);

		InputStream pis = new PhantomInputStream(payloadSize);
		IOUtils.copy(pis, response.getOutputStream());
		response.getOutputStream().flush();
	}

	/**
	 * This method is used for calibration during the speed check.
	 * 
	 * @param request
	 * @param response
	 */
	private void doCalibration(HttpServletRequest request,
			HttpServletResponse response) {
		String calibrationType = request
				.getParameter(SpeedCheckConstants.PARAM_CALIBRATION_TYPE);
		int payloadSize = 1024 * 1024 * 10;
		try {
			payloadSize = Integer.parseInt(request
					.getParameter(SpeedCheckConstants.PARAM_PAYLOAD_SIZE));
		} catch (NumberFormatException ne) {
			// keep the default value
		}
		int timeoutInSec = 60 * 5;
		try {
			timeoutInSec = Integer.parseInt(request
					.getParameter(SpeedCheckConstants.PARAM_TIMEOUTINSEC));
		} catch (NumberFormatException ne) {
			// keep the default value
		}

		// For upload calibration, phantom bytes are counted on a thread with the same join timeout
		// as a real upload. Download calibration copies phantom bytes into a discarding sink
		// instead.
		if (calibrationType.equals(SpeedCheckConstants.CHECK_TYPE_UPLOAD)) {
			InputStream is = new PhantomInputStream(payloadSize);
			SpeedCheckStreamThread scsd = new SpeedCheckStreamThread(is);
			scsd.start();

			try {
				scsd.join(timeoutInSec * 1000);
			} catch (InterruptedException ie) {
				// do nothing
			}
		} else if (calibrationType.equals(SpeedCheckConstants.CHECK_TYPE_DOWNLOAD)) {
			InputStream pis = new PhantomInputStream(payloadSize);
			try {
				IOUtils.copy(pis, new PhantomOutputStream());
			} catch (IOException e) {
				// do nothing, it's calibration anyway
			}
		}
		LOG.info("server received speedcheck for calibration speed check");
	}

	/**
	 * Simulate the server receiving upload request
	 * 
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	private void doUpload(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		LOG.info("server received speedcheck for upload speed check");
		int timeoutInSec = 60 * 5;
		try {
			timeoutInSec = Integer.parseInt(request
					.getParameter(SpeedCheckConstants.PARAM_TIMEOUTINSEC));
		} catch (NumberFormatException ne) {
			// keep the default value
		}

		// The client's uploaded body is read and counted without storing it.
		InputStream is = request.getInputStream();
		SpeedCheckStreamThread scsd = new SpeedCheckStreamThread(is);
		scsd.start();

		try {
			scsd.join(timeoutInSec * 1000);
		} catch (InterruptedException ie) {
			// do nothing
		}

		// After the timeout, the count reported to the client covers only the bytes that arrived
		// in time.
		if (!scsd.isCompleted()) {
			scsd.abort();
		}

		response.setContentType("text/plain");
		response.getWriter().write(String.valueOf(scsd.getBytesReceived()));
		response.getWriter().flush();
	}
}
