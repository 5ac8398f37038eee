/*
 * Stateless servlet variant: reports itself as not stateful, initialises the stateless request
 * manager at start and labels each request with the caller address.
 */
package org.synorel.ibt.cf.server.http;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.synorel.ibt.cf.server.CFStatelessRequestManager;

public class CFHttpStatelessServlet extends CFHttpServletBase {

  @Override
  protected void doPost(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {
    
    // Set before the base doPost runs, so the base code finds this label, stores it in the session
    // and renames the thread to it.
    setLogLabel(getRemoteAddr(request) + "-stateless");
    try {
      super.doPost(request, response);
    } finally {
      resetLogLabel();
    }
  }

  @Override
  public void init() throws ServletException {
    CFStatelessRequestManager.init();
    
  }

  @Override
  protected boolean isStateful() {
    return false;
  }  

}
