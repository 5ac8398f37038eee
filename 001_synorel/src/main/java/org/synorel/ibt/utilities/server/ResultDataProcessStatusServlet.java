/*
 * Builds a refreshable HTML table of result-data processing runs, one row per entry in the reply
 * to a GetAllResultProcessStatus request sent through ServerUtility.sendRequestCFSession. The page
 * needs the permission check to pass and the server not to be in cloud mode; otherwise doGet
 * writes nothing. Each row shows the package, the start and end timestamps, the total, completed,
 * duplicated and error counts, and a status. That status is the entry's own text, or a percentage
 * computed from the counts when the entry has none. The Refresh button re-submits the GET form to
 * this servlet, which reloads the data.
 */
package org.synorel.ibt.utilities.server;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.synorel.ibt.delivery.server.security.IBTSecurityUtil;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.utilities.common.paramdata.ResultProcessStatusData;
import org.synorel.ibt.utilities.common.request.GetAllResultProcessStatus;

/**
 * generate browser page display result data process status 
 */
public class ResultDataProcessStatusServlet extends HttpServlet {

   public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
      if (checkPermission()) {
         // The reply is cast to ArrayList; a null or empty reply leaves only the header row and
         // the buttons.
         ArrayList<ResultProcessStatusData>  statusList = (ArrayList<ResultProcessStatusData>)ServerUtility.sendRequestCFSession(new GetAllResultProcessStatus());
         response.setContentType("text/html; charset=ISO-8859-1");
         PrintWriter out = response.getWriter();
         out.println("<html>");
         out.println("<head>");
         out.println("<title>Result Data Process Status</title>");
         out.println("</head>");
         out.println("<body>");
         out.println("<form method='GET' action='ResultDataProcessStatusServlet'>");
         out.println("<table border='0' width='100%'>");
         out.println("<caption><font size='4'>Result Data Process Status</font></caption>");
         out.println("<tr>");
         out.println("<th width='20%' bgcolor='#DDDDDD'><font size='2'>Package</font></th>");
         out.println("<th width='15%' bgcolor='#DDDDDD'><font size='2'>Start Timestamp</font></th>");
         out.println("<th width='15%' bgcolor='#DDDDDD'><font size='2'>End Timestamp</font></th>");
         out.println("<th width='10%' bgcolor='#DDDDDD'><font size='2'>Total #</font></th>");
         out.println("<th width='10%' bgcolor='#DDDDDD'><font size='2'>Completed #</font></th>");
         out.println("<th width='10%' bgcolor='#DDDDDD'><font size='2'>Duplicated #</font></th>");
         out.println("<th width='10%' bgcolor='#DDDDDD'><font size='2'>Error #</font></th>");
         out.println("<th width='10%' bgcolor='#DDDDDD'><font size='2'>Status</font></th>");
         out.println("</tr>");
         if (statusList != null && statusList.size() > 0) {
            // color starts grey and flips before each row, so the first row is light (#F2F2F2) and
            // the rows alternate after that.
            String color = "#DDDDDD";
            for (ResultProcessStatusData data : statusList) {
               if (color.equals("#F2F2F2"))
                  color = "#DDDDDD";
               else
                  color = "#F2F2F2";
               out.println("<tr>");
               out.println("<td width='20%' bgcolor='" + color + "'><font size='2'>" + data.getPkgId() + "</font></td>");
               out.println("<td width='15%' bgcolor='" + color + "' align='center'><font size='2'>" + data.getStartTimestamp() + "</font></td>");
               // A run with no end timestamp yet shows a blank cell.
               out.println("<td width='15%' bgcolor='" + color + "' align='center'><font size='2'>" + (data.getEndTimestamp() != null ? data.getEndTimestamp() : "") + "</font></td>");
               out.println("<td width='10%' bgcolor='" + color + "' align='center'><font size='2'>" + data.getTotalResultData() + "</font></td>");
               out.println("<td width='10%' bgcolor='" + color + "' align='center'><font size='2'>" + data.getCompletedNumber() + "</font></td>");
               out.println("<td width='10%' bgcolor='" + color + "' align='center'><font size='2'>" + data.getDuplicatedNumber() + "</font></td>");
               out.println("<td width='10%' bgcolor='" + color + "' align='center'><font size='2'>" + data.getErrorNum() + "</font></td>");
               String status = data.getStatus();
               // A status is derived from the counts only when the entry carries no status text of
               // its own; if the completed, duplicated and error counts add up to the total, it
               // reads 100%.
               if (status == null) {
                  if (data.getTotalResultData() == data.getCompletedNumber() + data.getDuplicatedNumber() + data.getErrorNum())
                     status = "100%";
                  else {
                     // The sum is cast to double first so the division keeps its fraction. With a
                     // total of 200 and 120 completed, 10 duplicated and 5 errors, 135/200 gives
                     // 0.675, which becomes 67.5 and rounds to "68%".
                     double percent=(double) (data.getCompletedNumber() + data.getDuplicatedNumber() + data.getErrorNum()) / data.getTotalResultData();
                     status = Math.round(percent * 100) + "%";
                  }
               }
               out.println("<td width='10%' bgcolor='" + color + "' align='center'><font size='2'>" + status + "</font></td>");
               out.println("</tr>");
            }
         }
         // Refresh submits the GET form, which runs doGet again with fresh data; Close shuts the
         // browser window through script.
         out.println("<td width='100%' colspan='8' align='center'><font size='2'><input type='submit' value='Refresh' name='refresh'>&nbsp;<input type='button' value=' Close ' name='close' onClick='javascript:window.close()'></font></td>");
         out.println("</table>");
         out.println("</form>");
         out.println("</body>");
         out.println("</html>");
         out.flush();
     }
  }
   
  /**
   * Both conditions must hold: the permission check with level_4_role must pass, and the server
   * must not be in cloud mode.
   */
  private boolean checkPermission() {
      return IBTSecurityUtil.hasPermission("ACCSS_CD_RSLT_PRCSS",
                        new String[] {"level_4_role"}) && !ServerProperties.isServerCloudMode();
   }

}
