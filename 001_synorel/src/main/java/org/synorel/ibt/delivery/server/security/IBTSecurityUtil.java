package org.synorel.ibt.delivery.server.security;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Access checks of the server's management pages and services, on the container's login
 * (the request of the current thread, set by {@link RequestFilter}).
 */
public final class IBTSecurityUtil {

	private static final Logger LOG = LoggerFactory.getLogger(IBTSecurityUtil.class);

	private static final ThreadLocal<HttpServletRequest> CURRENT_REQUEST = new ThreadLocal<HttpServletRequest>();

	private IBTSecurityUtil() {
	}

	/** Makes the request the one the checks of this thread look at (null clears it). */
	public static void setCurrentRequest(HttpServletRequest request) {
		if (request == null) {
			CURRENT_REQUEST.remove();
		} else {
			CURRENT_REQUEST.set(request);
		}
	}

	/**
	 * True when the logged-in user of the current request has one of the allowed roles.
	 *
	 * @param permission name of the protected function (for the log)
	 * @param allowedRoles roles any of which grants it
	 */
	public static boolean hasPermission(String permission, String[] allowedRoles) {
		HttpServletRequest request = CURRENT_REQUEST.get();
		if (request == null || request.getUserPrincipal() == null) {
			LOG.warn("Permission {} denied: no logged-in user", permission);
			return false;
		}
		if (allowedRoles != null) {
			for (String role : allowedRoles) {
				if (role != null && request.isUserInRole(role)) {
					return true;
				}
			}
		}
		LOG.warn("Permission {} denied to {}", permission, request.getRemoteUser());
		return false;
	}

	/** Name of the logged-in user of the current request, or null. */
	public static String getLoggedInUserName() {
		HttpServletRequest request = CURRENT_REQUEST.get();
		return request == null ? null : request.getRemoteUser();
	}

	/** Servlet filter (map it to the protected pages) that makes each request the current one of its thread. */
	public static class RequestFilter implements Filter {

		@Override
		public void init(FilterConfig filterConfig) {
		}

		@Override
		public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
				throws IOException, ServletException {
			setCurrentRequest(request instanceof HttpServletRequest ? (HttpServletRequest) request : null);
			try {
				chain.doFilter(request, response);
			} finally {
				setCurrentRequest(null);
			}
		}

		@Override
		public void destroy() {
		}
	}
}
