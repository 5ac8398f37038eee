package org.synorel.ibt.utilities.server;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.synorel.ibt.delivery.server.security.IBTSecurityUtil;
import org.synorel.ibt.delivery.server.utility.S3ResultsAccessLambda;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;

/**
 * Shows one generated XML result file (the links of GetXMLServlet: ViewXMLServlet?fileName=<name>.xml.gz) as text.
 */
public class ViewXMLServlet extends HttpServlet
{
    private static final Logger Log = LoggerFactory.getLogger(ViewXMLServlet.class);

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {
        if(checkPermission())
        {
            String fileName = request.getParameter("fileName");
            String xml = null;
            try
            {
                S3ResultsAccessLambda s3ResultsAccess = new S3ResultsAccessLambda(false);
                xml = new String(ServerUtility.getUnzippedString(s3ResultsAccess.readXmlResultZipFile(fileName)), "UTF-8");
            }
            catch (Exception e)
            {
                Log.error("ViewXMLServlet: can't read the XML result file {}", fileName, e);
            }
            response.setContentType("text/plain; charset=UTF-8");
            PrintWriter out = response.getWriter();
            if (xml == null)
            {
                out.println("There is no XML result file \"" + fileName + "\".");
            }
            else
            {
                out.print(xml);
            }
            out.flush();
        }
    }

    // check if has permission
    private boolean checkPermission()
    {
       return IBTSecurityUtil.hasPermission("ACCSS_XML_GENRTION",
                new String[] {"level_4_role", "level_3_role",
                             "level_2_role", "level_1_role"}) &&
                 !ServerProperties.isServerCloudMode();
    }
}
