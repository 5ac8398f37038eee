/*
 * Serves a candidate's photo as a JPEG for the appointment id held in the HTTP session, but only
 * once the session carries an authorization flag. It asks the registration store for the photo
 * first and falls back to the NAS directory when none comes back. Any failure along the way is
 * logged and answered with a small HTML error page that links back to the index page.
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

/**
 * Return the image for a given Candidate ID
 */
public class CandidateImageServlet extends HttpServlet {
  private static final Logger logger = LoggerFactory.getLogger(CandidateImageServlet.class);

  /**
   * Get the photo
   */
  public void doGet(HttpServletRequest request, HttpServletResponse response)
          throws IOException, ServletException {
    // Declared outside the try so the catch block can put it in the log entry and the error page;
    // it is still null if the failure comes before the session read.
    String appointmentId = null;
    
    try {
      // The registration system id is always the Texas constant and is never taken from the
      // request.
      String regSysId = TexasRegistrationSubsystem.ALCHEMY_REG_SYS_ID;
      HttpSession session = request.getSession();
      // make sure they used the index page to get here.
      if (session.getAttribute("SR_AUTHORIZED") == null) {
        printError(request, response, "Not Authorized");
        return;
      }
      
      // The appointment id comes only from the session, never from request parameters.
      appointmentId = (String) session.getAttribute("SR_APNTMTID");
      logger.info("retrieving image for {}.{}", regSysId, appointmentId);

      // A null result means the store holds no photo blocks for this appointment, which triggers
      // the NAS directory lookup below.
      byte[] photoBlocks = ServerUtility.getResult1AccessRegistration().getPhoto(appointmentId, regSysId);
      if (photoBlocks == null) {
        // use file from NAS Dir
        photoBlocks = ServerUtility.getPhotoFromNasDir(appointmentId, regSysId);
      }
      // now write the photo to the screen
      response.setContentType("image/jpeg");
      response.getOutputStream().write(photoBlocks);
    } catch (Throwable e) {
      logger.error("Photo was not found for [{}]", appointmentId, e);
      // Nested try because writing the error page can itself fail, for example when the output
      // stream was already obtained and getWriter is refused.
      try {
        printError(request, response, "Photo was not found for [" + appointmentId + "]");
      } catch (Throwable t) {
        logger.error("Photo was not found, but failed to print error to screen");
      }
    }

  }

  /**
   * POST is handled the same way as GET.
   */
  public void doPost(HttpServletRequest request, HttpServletResponse response)
          throws IOException, ServletException {
    doGet(request, response);
  }

  /**
   * Output an error page to the user
   */
  void printError(HttpServletRequest request, HttpServletResponse response, String message) 
          throws Throwable {
    response.setContentType("text/html");

    PrintWriter writer = response.getWriter();
    writer.println("<HTML><BODY><img src='top_banner_1.jpg'>");
    writer.println("<BR><BR><DIV STYLE='color:red;weight:bold'>" + message + "</DIV><BR><BR>");
    writer.println("<input type=button value='Start Over' onclick=javascript:window.location='index.html'; /></body></html>");
    writer.println("</body></html>");
  }
}
