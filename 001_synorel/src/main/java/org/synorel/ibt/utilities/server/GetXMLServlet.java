/*
 * Answers GET requests from permitted users with an HTML page listing a candidate's generated XML
 * result files. The files are fetched through S3ResultsAccessLambda by candidate and registration
 * system ID, and each entry links to ViewXMLServlet by the last path segment of its key. Callers
 * who fail checkPermission, including every caller while the server runs in cloud mode, get an
 * empty response.
 */
package org.synorel.ibt.utilities.server;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.synorel.ibt.delivery.server.security.IBTSecurityUtil;
import org.synorel.ibt.delivery.server.utility.S3ResultsAccessLambda;
import org.synorel.ibt.delivery.server.utility.ServerProperties;

/**
 * Lists the generated XML result files of a candidate.
 */
public class GetXMLServlet extends HttpServlet
{

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {
        if(checkPermission())
        {
            response.setContentType("text/html; charset=ISO-8859-1");
            PrintWriter out = response.getWriter();
            out.println("<html>");
            out.println("<head>");
            out.println("<title>Get XML Results</title>");
            out.println("</head>");
            out.println("<body>");
    
            String candidateId = request.getParameter("candidate_id");
            String regSysId = request.getParameter("regSys_Id");
    	    List<String> fileList = null;
    	    // Any exception from the lookup is printed and leaves fileList null, which the page
    	    // reports the same way as no files.
    	    try 
    	    {
    	    	S3ResultsAccessLambda s3ResultsAccess = new S3ResultsAccessLambda(false);
    	    	fileList = s3ResultsAccess.getXmlGenFiles(candidateId, regSysId, true);
    	    }
    	    catch (Exception e) 
    	    {
    	    	e.printStackTrace();
    	    }
    	    
    	    if (fileList == null || fileList.size() == 0) 
    	    {
    	    	 out.println("<p>There is no XML results for candidate \"" + escapeHtml(candidateId)
                         + "\".</p>");
    	    }
    	    else
    	    {
    	    	out.println("<p>XML results:</p>");
    	    	out.println("<ul>");
    	    	String baseFileName = "";
    	    	for(String fileName:fileList)
    	    	{
    	    		String[] fileNameArray = fileName.split("/");
    	    		// Only the text after the last slash is kept. For example, a/b/res.xml becomes
    	    		// res.xml, and a name without a slash is used whole.
    	    		baseFileName = fileNameArray[fileNameArray.length - 1];
    	    		out.println("<li><a href=\"ViewXMLServlet?fileName=" + baseFileName + "\">"
        	                + baseFileName + "</a>");
    	    	}
    	        out.println("</ul>");
    	    }

            out.println("</body>");
            out.println("</html>");
            out.flush();
        }
    }

    // check if has permission 
    private boolean checkPermission()
    {
       // Needs the ACCSS_XML_GENRTION permission for any of the four role levels, and also a
       // server that is not in cloud mode.
       return IBTSecurityUtil.hasPermission("ACCSS_XML_GENRTION",
                new String[] {"level_4_role", "level_3_role",
        	                 "level_2_role", "level_1_role"}) &&
        		 !ServerProperties.isServerCloudMode();
        		
    }

    // escape request text before writing it into the page
    private static String escapeHtml(String value)
    {
        // String.valueOf turns a null parameter into the text null, so the method never fails on a
        // missing candidate_id.
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            // The five characters with special meaning in HTML text and quoted attributes are
            // replaced by entities; every other character is copied unchanged.
            switch (c)
            {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
    
}
