/*
 * Filter for HTTP responses that, depending on two ServerProperties flags, adds a
 * Strict-Transport-Security header and sets a Content-Security-Policy header, then screens request
 * parameters before the chain runs. A request is answered with 400 and not passed on if a checked
 * parameter value holds a forbidden character. It is also rejected when fulljson values fail both
 * the webhook and the kill-switch checks in ServerUtility. Non-HTTP responses skip the headers and
 * the checks and go straight to the chain.
 */
package org.synorel.ibt.system.server;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StrictTransportAndContentSecurityFilter implements Filter {

    private static final Logger logger = LoggerFactory
            .getLogger(StrictTransportAndContentSecurityFilter.class);
    /**
     * Used only in the error message and spaced out for reading. The real test is the regex and
     * contains calls in hasInvalidInputChars, so the two must be kept in step.
     */
    private static final String INVALID_INPUT_CHARS = "< > \\ ' \" ( ) ; + % &";

    @Override
    public void doFilter(final ServletRequest request,
            final ServletResponse response, final FilterChain chain)
            throws IOException, ServletException {

        logger.info("This is in doFilter, adding Strict-Transport-Security and Content-Security-Policy");
        if (response instanceof HttpServletResponse) {
            logger.info("This is in doFilter, adding Strict-Transport-Security and Content-Security-Policy, HttpServletResponse");
            logger.info("ContentSecurityTransportHeaderEnabled = {}, Content/SecurityHeaderEnabled = {}", ServerProperties.isContentSecurityTransportHeaderEnabled(), ServerProperties.isContentSecurityHeaderEnabled());
            if (ServerProperties.isContentSecurityTransportHeaderEnabled()) {
                // max-age is in seconds, so 8995000 asks browsers to use only HTTPS for about 104
                // days (8995000 / 86400), subdomains included. addHeader appends a value, unlike
                // the setHeader used for the policy below.
                logger.info("Setting strict transport header");

                ((HttpServletResponse) response).addHeader("Strict-Transport-Security", "max-age=8995000; includeSubDomains");
            }
            if (ServerProperties.isContentSecurityHeaderEnabled()) {
                // setHeader replaces any Content-Security-Policy set earlier on the response, so
                // only this policy value remains.
                logger.info("Setting the security conetent header");

                ((HttpServletResponse) response).setHeader("Content-Security-Policy",
                        "script-src 'self' 'unsafe-inline' 'unsafe-eval' ; default-src 'self' 'unsafe-inline'; frame-src 'self' 'unsafe-inline'; form-action 'self' http://*.assessment.example 'unsafe-inline'");
            }
            // Runs before the JSON check, so a request that fails both checks gets the
            // illegal-character message.
            if (hasInvalidInputChars(request)) {
                HttpServletResponse httpServletResponse = (HttpServletResponse) response;
                String msg = "Invalid data entered: One or more illegal characters "
                        + INVALID_INPUT_CHARS
                        + " entered are not supported.";
                httpServletResponse.sendError(HttpServletResponse.SC_BAD_REQUEST,
                        msg);
                return;
            }

            // Passes when every fulljson value is a valid webhook, or every one is a valid kill
            // switch. A request with no fulljson parameter passes, because both checks start at
            // true.
            if (!isValidWebhookJSON(request) && !isValidKillSwitchJSON(request)) {
                HttpServletResponse httpServletResponse = (HttpServletResponse) response;
                String msg = "Invalid data entered: Not valid webhook or kill-switch request JSON.";
                httpServletResponse.sendError(HttpServletResponse.SC_BAD_REQUEST,
                        msg);
                return;
            }
        }
        chain.doFilter(request, response);
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        logger.info("Filter init");
    }

    @Override
    public void destroy() {
        logger.info("Filter destroy");
    }

    @SuppressWarnings("unchecked")
    private boolean hasInvalidInputChars(ServletRequest servletRequest) {

        Map<String, String[]> params = servletRequest.getParameterMap();
        Iterator<String> i = params.keySet().iterator();
        boolean hasInvalidInputChar = false;
        while (i.hasNext()) {
            String key = i.next();
            // Only the first value of each parameter is examined. For name=a&name=<x, only "a" is
            // checked.
            String value = params.get(key)[0];
            logger.info("Processing parm:{}", key);
            // Names are matched by substring, so any name that contains one of these words is
            // exempt. Values under fulljson names are checked by the two JSON methods instead.
            if (key.contains("stn_pd") || key.contains("programCode") || key.contains("fulljson")) {
                logger.info("Skipping validation check for illegal characters for parameter:{}", key);
                continue;
            }
            else {
                // The regex covers < > ' ( ) ; + % &, and the two contains calls cover the double
                // quote and the backslash. For example, "a+b" or "50%" causes rejection.
                if (value.matches(".*[<>'();+%&].*") ||
                    value.contains("\"") ||
                    value.contains("\\")) {
                    hasInvalidInputChar = true;
                    break;
                }
            }
        }
        return hasInvalidInputChar;
    }

    @SuppressWarnings("unchecked")
    boolean isValidWebhookJSON(ServletRequest servletRequest) {
        Map<String, String[]> params = servletRequest.getParameterMap();
        Iterator<String> i = params.keySet().iterator();
        boolean isValidWebhookJSON = true;
        while (i.hasNext()) {
            String key = i.next();
            String value = params.get(key)[0];
            logger.info("Processing parm:{}", key);
            // Stops at the first fulljson value that ServerUtility rejects. Values under other
            // names are not looked at here.
            if (key.contains("fulljson")) {
                if (!ServerUtility.isValidWebhook(value)) {
                    isValidWebhookJSON = false;
                    break;
                }
            }
        }
        return isValidWebhookJSON;
    }

    @SuppressWarnings("unchecked")
    boolean isValidKillSwitchJSON(ServletRequest servletRequest) {
        Map<String, String[]> params = servletRequest.getParameterMap();
        Iterator<String> i = params.keySet().iterator();
        boolean isValidKillSwitchJSON = true;
        while (i.hasNext()) {
            String key = i.next();
            String value = params.get(key)[0];
            logger.info("Processing parm:{}", key);
            if (key.contains("fulljson")) {
                if (!ServerUtility.isValidKillSwitch(value)) {
                    isValidKillSwitchJSON = false;
                    break;
                }
            }
        }
        return isValidKillSwitchJSON;
    }
}
