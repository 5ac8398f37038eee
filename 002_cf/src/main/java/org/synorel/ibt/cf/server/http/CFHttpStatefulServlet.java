/*
 * Stateful servlet variant: reports itself as stateful and initialises the stateful request
 * manager once at servlet start, after the base initialisation.
 */
package org.synorel.ibt.cf.server.http;

import javax.servlet.ServletException;

import org.synorel.ibt.cf.server.CFStatefulRequestManager;

/**
 * Stateful (session based) CF servlet, called using HTTP POST.
 */
public class CFHttpStatefulServlet extends CFHttpServletBase {

  public static final String REQUEST_MANAGER = "REQUEST_MANAGER";

  @Override
  public void init() throws ServletException {
    super.init();
    CFStatefulRequestManager.init();
  }

  @Override
  protected boolean isStateful() {    
    return true;
  }


}
