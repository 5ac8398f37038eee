/*
 * Serves a candidate photo as JPEG to a browser session that an earlier request marked as
 * authorized. doGet reads the authorization flag and the appointment id from the HTTP session and
 * looks the photo up in the registration database under a fixed registration system id. When the
 * database has no photo it falls back to ServerUtility.getPhotoFromNasDir, then writes the bytes
 * to the response. Any failure is logged and answered with a small HTML error page from
 * printError, and POST requests take the same path.
 */
package org.synorel.ibt.registration.texas;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CandidateImageServlet
		extends HttpServlet
{
	private static final Logger LOG = LoggerFactory.getLogger(CandidateImageServlet.class);

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException
	{
		String apntmtId = null;
		try
		{
			// Because the id is fixed, this servlet only serves photos stored under that
			// registration system.
			String regSysId = "ALC";
			HttpSession thisSession = request.getSession();
			// getSession() creates a new session if none exists; such a session has no
			// SR_AUTHORIZED attribute, so the caller gets the error page.
			if (thisSession.getAttribute("SR_AUTHORIZED") == null)
			{
				printError(request, response, "Not Authorized");
				return;
			}
			apntmtId = (String) thisSession.getAttribute("SR_APNTMTID");

			LOG.info("retrieving image for {}.{}", regSysId, apntmtId);

			byte[] photo = ServerUtility.getResult1AccessRegistration().getPhoto(apntmtId, regSysId);
			if (photo == null)
			{
				photo = ServerUtility.getPhotoFromNasDir(apntmtId, regSysId);
			}

			response.setContentType("image/jpeg");
			// If both lookups returned null, write throws NullPointerException, and the catch
			// turns that into the "not found" page.
			response.getOutputStream().write(photo);
		}
		catch (Throwable nfe)
		{
			LOG.error("Photo was not found for [{}]", apntmtId, nfe);
			try
			{
				// printError can itself fail once the output stream has been obtained, because
				// getWriter then throws IllegalStateException; that failure is only logged.
				printError(request, response, "Photo was not found for [" + apntmtId + "]");
			}
			catch (Throwable throwable)
			{
				LOG.error("Photo was not found, but failed to print error to screen");
			}
		}
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException
	{
		doGet(request, response);
	}

	/**
	 * Writes the message inside an HTML page with a button that leads back to index.html.
	 */
	void printError(HttpServletRequest request, HttpServletResponse response, String error)
			throws Throwable
	{
		response.setContentType("text/html");
		PrintWriter out = response.getWriter();
		out.println("<HTML><BODY><img src='top_banner_1.jpg'>");
		out.println("<BR><BR><DIV STYLE='color:red;weight:bold'>" + error + "</DIV><BR><BR>");
		out.println(
				"<input type=button value='Start Over' onclick=javascript:window.location='index.html'; /></body></html>");

		out.println("</body></html>");
	}
}
