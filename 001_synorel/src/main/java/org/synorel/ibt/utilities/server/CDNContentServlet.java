package org.synorel.ibt.utilities.server;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.synorel.ibt.delivery.server.utility.CDNUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CDNContentServlet extends HttpServlet {

    /**
     * Declared but not used by any method in this servlet.
     */
    private static final Logger Log = LoggerFactory.getLogger(CDNContentServlet.class);

    /**
     * Overrides init without calling super.init(config), so getServletConfig() returns null for
     * this servlet.
     */
    @Override
    public void init(ServletConfig config) throws ServletException {
    }

    /**
     * API: redirects to the CDN URL for the given ini file key and component
     * @param request {@link HttpServletRequest}
     * @param response {@link HttpServletResponse}
     * @throws ServletException
     * @throws IOException
     */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Both parameters may be null when absent and are passed to CDNUtility as they are.
        String iniFileKey = request.getParameter("inifileKey");
        String component = request.getParameter("component");
        
        // The browser is redirected to whatever URL CDNUtility builds; nothing is written to the
        // response body.
        response.sendRedirect(CDNUtility.getCDNUrl(iniFileKey, component));
    }

    /**
     * API: same as {@link #doGet(HttpServletRequest, HttpServletResponse)}
     * @param request {@link HttpServletRequest}
     * @param response {@link HttpServletResponse}
     * @throws ServletException
     * @throws IOException
     */
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // POST takes the same path as GET, so parameters may arrive in either the query string or
        // a form body.
        doGet(request, response);
    }

}
