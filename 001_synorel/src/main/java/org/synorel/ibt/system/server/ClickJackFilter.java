/*
 * Servlet filter that adds X-Frame-Options: SAMEORIGIN to each HTTP response, writes an audit line
 * with the request URL, session id, user name and IP address, and then passes the request down the
 * chain. init splits the re-skip-log parameter on commas into regular expressions, and doAccessLog
 * writes no audit line for a URL that matches one of them. Exceptions thrown while logging are
 * caught inside doAccessLog, so they do not stop the chain.
 */
package org.synorel.ibt.system.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A servlet filter prevents the possibility of a malicious site putting <iframe> capability
 * for clickjacking protection
 * 
 */
public class ClickJackFilter implements Filter {

    private static final Logger LOG = LoggerFactory.getLogger(ClickJackFilter.class);

    /**
     * Starts empty and is replaced in init. With no re-skip-log parameter, getREList returns an
     * empty list, so every URL is logged.
     */
    protected List<String> reListSkipLog = new ArrayList<String>();
    protected String paramRESkipLog = null;
	public static final String SESSION_ATTR_USER_NAME = "username";
	public static final String SESSION_ATTR_IP_ADDRESS = "ip-address";
    
    public ClickJackFilter() {
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        if (response instanceof HttpServletResponse) {
            HttpServletResponse resp = (HttpServletResponse) response;
            // SAMEORIGIN tells browsers to show this page in a frame only when the framing page
            // has the same origin.
            resp.addHeader("X-Frame-Options", "SAMEORIGIN");
            LOG.debug("X-Frame Sameorigin Filter -- ");
        }
        // Runs after the header is added and before the chain, so the audit line is written before
        // any later processing of the request.
        doAccessLog(request, response);
        chain.doFilter(request, response);
    }

    @Override
    public void destroy() {

    }

    @Override
    public void init(FilterConfig filterConfig) {
    	paramRESkipLog = filterConfig.getInitParameter("re-skip-log");
        reListSkipLog = getREList(paramRESkipLog);
    }

    @SuppressWarnings("unused")
	public void doAccessLog(ServletRequest request, ServletResponse response) {

        String url = null;
        String queryString = null;
        String requestUrl = null;
        String userName = null;
        String ipAddress = null;
        HttpSession session = null;
          
        try {
            if (request instanceof HttpServletRequest) {
                url = ((HttpServletRequest) request).getRequestURL().toString();
                queryString = ((HttpServletRequest) request).getQueryString();
                if (url != null) {
                    requestUrl = url;
                    if (queryString != null) {
                        requestUrl = requestUrl + "?" + queryString;
                    }

                    boolean skip = false;
            		for (String re : reListSkipLog) {
            			// matches needs the whole URL, query string included, to fit the pattern.
            			// For example, .*\.css matches a URL ending in a.css but not one ending in
            			// a.css?v=1.
            			if (requestUrl.matches(re)) {
            			    skip = true;
            			    break;
            			}
            		}
            		
            		if (! skip) {
                        // getSession() with no argument creates a session when none exists. A
                        // first request therefore gets a fresh session with neither attribute set,
                        // and both are logged as empty strings.
                        session = ((HttpServletRequest) request).getSession();
                        if (session != null) {
                    		userName = (String) session.getAttribute(SESSION_ATTR_USER_NAME);
                    		if (userName == null) {
                    			userName = "";
                    		}
                        	ipAddress = (String) session.getAttribute(SESSION_ATTR_IP_ADDRESS);
                    		if (ipAddress == null) {
                    			ipAddress = "";
                    		}
                        }
                    	
                        LOG.info(
                        		"Audit resource access log : Accessing the url=\"{}\" for session=\"{}\" userName=\"{}\" ipAddress=\"{}\"",
                        		requestUrl, ((HttpServletRequest) request).getSession().getId(), userName, ipAddress);
            		}
                    return;
                }
            }
        } catch (Exception e) {
            // The exception is only logged here, and doFilter goes on to run the chain.
            LOG.error("Error in the serlvet filter.  Error = ", e);
            return;
        }
    }

    protected List<String> getREList (String list) {
    	List<String> reList = new ArrayList<String>();
    	if (list == null) {
    		return reList;
    	}
    	
    	list = list.trim();
    	if (list.length() <1 ) {
    		return reList;
    	}
    	
        String pattern;
        int comma;
        
        // The appended comma lets the loop take the last item like the others. " a , b " is
        // trimmed to "a , b", becomes "a , b," and yields ["a", "b"]. An input such as "a,,b" also
        // adds an empty pattern.
        list += ",";
    	while (list.length() > 0) {
    		comma = list.indexOf(',');
    		if (comma < 0) {
    			break;
    		}
    		pattern = list.substring(0, comma).trim();
    		reList.add(pattern);
    		list = list.substring(comma+1);
    	}
    	return reList;
    }
}
