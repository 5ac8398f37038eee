/*
 * Serves a utility page with two forms, one keyed by test center and one by instance, and on
 * submission pushes a ForceLRCFailover client instruction to each matching candidate appointment.
 * doGet and doPost both gate on checkPermission. doPost dispatches on the hidden submit_type
 * field, which the generated JavaScript sets just before submitting, so the strings written by
 * generatePage and generateJavascript must stay in step with the constants doPost compares.
 * processForceFailover first splits appointments by whether a cache proxy URL is found. It then
 * sends the instruction over a session to the instance of each appointment that has a proxy, and
 * passes the three resulting lists to generateResponsePage for display.
 */
package org.synorel.ibt.utilities.server;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.synorel.ibt.cacheserver.common.CacheServiceException;
import org.synorel.ibt.cf.client.CFClientSession;
import org.synorel.ibt.cf.client.CFClientSessionFactory;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ForceLRCFailover;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessFactory;
import org.synorel.ibt.delivery.server.security.IBTSecurityUtil;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.utilities.common.request.SetInstruction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Servlet that forces running candidates of a test center or instance to
 * fail over to LRC.
 */
public class ForceLRCFailoverServlet extends HttpServlet
{
    /** Log service, using slf4j logging framework. */
    private static final Logger Log = LoggerFactory
            .getLogger(ForceLRCFailoverServlet.class);

    /**
     * Renders the selection page only for callers who pass checkPermission. Everyone else gets a
     * one-line refusal written straight to the writer, with no content type set.
     */
    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {
        if (checkPermission())
        {
            generatePage(response);
        }
        else
        {
            response.getWriter().println(
                    "You are not authorized to access this resource");
        }
    }

    /**
     * Check permission.
     * 
     * @return boolean
     */
    public boolean checkPermission()
    {
        // Access needs the ACCSS_FRC_LRC_FAILOVR permission checked against level_4_role. The same
        // check guards both GET and POST, so changing it changes access to every action of this
        // servlet.
        return (IBTSecurityUtil.hasPermission("ACCSS_FRC_LRC_FAILOVR",
                new String[] { "level_4_role" }));
    }

    /**
     * The three constants compared here are the values written by the page and its script. A
     * submit_type string that matches none of them leaves the response body empty, and nothing is
     * looked up or sent.
     */
    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {
        if (checkPermission())
        {
            String submitType = request.getParameter("submit_type");

            // REFRESH_PAGE is the default value of each form's hidden field, so any submit the
            // script has not overwritten lands here and only redraws the page.
            if (submitType.equals("REFRESH_PAGE"))
            {
                generatePage(response);
            }
            else if (submitType.equals("TEST_CENTER_LRC"))
            {
                // The test_center value comes from the selected dropdown option. The literal 20 is
                // passed unchanged to the lookup; the page text describes its lists as candidates
                // in running status 20.
                String testCenter = request.getParameter("test_center");
                TestAppointmentData[] candidateList = ServerUtility
                        .getResult1AccessUtilities().getAppointmentByTestCenter(
                                ServerUtility.getSystemVersionId(), testCenter,
                                20);
                processForceFailover(response, candidateList);
            }
            else if (submitType.equals("INSTANCE_LRC"))
            {
                // Same flow as the test center branch, but the appointment lookup is keyed by the
                // instance_name dropdown value.
                String instance = request.getParameter("instance_name");
                TestAppointmentData[] candidateList = ServerUtility
                        .getResult1AccessUtilities().getAppointmentByInstance(
                                ServerUtility.getSystemVersionId(), instance,
                                20);
                processForceFailover(response, candidateList);
            }
        }
        else
        {
            response.getWriter().println(
                    "You are not authorized to access this resource");
        }
    }

    /**
     * Both lists are fetched for the current system version before anything is written. Two
     * independent POST forms back to this servlet are then emitted, each with its own hidden
     * submit_type and its own dropdown.
     */
    private void generatePage(HttpServletResponse response) throws IOException
    {
        String[] testCenterList = ServerUtility.getResult1AccessUtilities()
                .getAllTestCenter(ServerUtility.getSystemVersionId());
        String[] instanceList = ServerUtility.getResult1AccessUtilities()
                .getAllInstance(ServerUtility.getSystemVersionId());

        // The content type is set before getWriter is called, because a charset set after the
        // writer is obtained no longer affects its encoding.
        response.setContentType("text/html; charset=ISO-8859-1");

        PrintWriter out = response.getWriter();

        out.println("<html>");
        out.println("<head>");
        out.println("<title>Force LRC Failover</title>");
        // The script functions go into head so that the buttons' onClick handlers below can call
        // them by name when the body loads.
        generateJavascript(out);
        out.println("</head>");
        // onLoad asks the parent window's frame named title to load title.jsp with this page's
        // header, so the page expects to run inside a frameset that has such a frame.
        out
                .println("<body topmargin='10' leftmargin='20' onLoad='parent.title.location.replace(\"server_util/title.jsp?header=iBT Server Utilities - Force LRC Failover\")'>");

        // Test Center Force LRC Failover form
        out
                .println("<form method='POST' action='ForceLRCFailoverServlet' name='force_lrc_test_center'>");
        // submit_type starts as REFRESH_PAGE. testCenterSubmit changes it to TEST_CENTER_LRC only
        // after the user confirms, so a Refresh click never triggers a failover.
        out
                .println("<input type='hidden' name='submit_type' value='REFRESH_PAGE'>");
        out.println("<div align='center'>");
        out
                .println("<table border='1' width='100%' cellspacing='0' cellpadding='5'>");
        out.println("<tr>");
        out
                .println("<td width='100%'><p align='center'><font size='4'>Force LRC Failover - Test Center</font><br>The option forces all candidates for a specified test center failover to LRC in next heartbeat.<br>The list below shows the test center where there is at least one candidate in running status 20.</p>");

        out.println("<div align='center'>");
        out.println("<table border='0' width='70%'>");
        out.println("<tr>");
        out.println("<td width='40%' align='right'>Test Center:&nbsp;</td>");
        out.println("<td width='60%'><select size='1' name='test_center'>");
        // A null list leaves the dropdown with no options, and the branch below then offers only
        // the Refresh button.
        if (testCenterList != null)
        {
            for (int i = 0; i < testCenterList.length; i++)
            {
                out.println("<option value='" + testCenterList[i] + "'>"
                        + testCenterList[i] + "</option>");
            }
        }
        out.println("</select></td>");
        out.println("</tr>");
        // Submit is written only when the list is non-null. Both branches keep Refresh, which
        // calls refreshPage with this form's name.
        if (testCenterList != null)
        {
            out.println("<tr>");
            out
                    .println("<td width='100%' colspan='2' align='center'><input type='button' value='Submit' name='test_center_submit' onClick='testCenterSubmit()'> <input type='button' value='Refresh' name='test_center_refresh' onClick='refreshPage(force_lrc_test_center)'></td>");
            out.println("</tr>");
        }
        else
        {
            out.println("<tr>");
            out
                    .println("<td width='100%' colspan='2' align='center'><input type='button' value='Refresh' name='test_center_refresh' onClick='refreshPage(force_lrc_test_center)'></td>");
            out.println("</tr>");
        }
        // Closes the inner table, inner div, outer cell, row, outer table, outer div and form, in
        // the reverse of the order they were opened.
        out.println("</table></div></td></tr></table></div></form>");

        // Instance Force LRC Failover form
        out
                .println("<form method='POST' action='ForceLRCFailoverServlet' name='force_lrc_instance'>");
        // This form mirrors the first but has its own hidden field, so each form posts only its
        // own selection: instance_name here, test_center above.
        out
                .println("<input type='hidden' name='submit_type' value='REFRESH_PAGE'>");
        out.println("<div align='center'>");
        out
                .println("<table border='1' width='100%' cellspacing='0' cellpadding='5'>");
        out.println("<tr>");
        out
                .println("<td width='100%'><p align='center'><font size='4'>Force LRC Failover - Instance</font><br>The option forces all candidates for a specified instance failover to LRC in next heartbeat.<br>The list below shows the instance which there is at least one candidate in running status 20.</p>");

        out.println("<div align='center'>");
        out.println("<table border='0' width='70%'>");
        out.println("<tr>");
        out.println("<td width='40%' align='right'>Instance:&nbsp;</td>");
        out.println("<td width='60%'><select size='1' name='instance_name'>");
        // Same null handling as the test center dropdown: a null list leaves this dropdown with no
        // options and shows only Refresh.
        if (instanceList != null)
        {
            for (int i = 0; i < instanceList.length; i++)
            {
                out.println("<option value='" + instanceList[i] + "'>"
                        + instanceList[i] + "</option>");
            }
        }
        out.println("</select></td>");
        out.println("</tr>");
        if (instanceList != null)
        {
            out.println("<tr>");
            out
                    .println("<td width='100%' colspan='2' align='center'><input type='button' value='Submit' name='instance_submit' onClick='instanceSubmit()'> <input type='button' value='Refresh' name='instance_refresh' onClick='refreshPage(force_lrc_instance)'></td>");
            out.println("</tr>");
        }
        else
        {
            out.println("<tr>");
            out
                    .println("<td width='100%' colspan='2' align='center'><input type='button' value='Refresh' name='instance_refresh' onClick='refreshPage(force_lrc_instance)'></td>");
            out.println("</tr>");
        }
        out.println("</table></div></td></tr></table></div></form>");

        out.println("</body>");
        out.println("</html>");
        // The flush commits the buffered page to the client.
        out.flush();
    }

    /**
     * The scripts refer to the forms force_lrc_test_center and force_lrc_instance as bare global
     * names, so these must match the name attributes that generatePage writes.
     */
    private void generateJavascript(PrintWriter out)
    {
        out.println("<script>");

        // function for Refresh button
        out.println("function refreshPage(formName)");
        out.println("{");
        // Setting the field again here makes a Refresh post REFRESH_PAGE even if the field held
        // another value before.
        out.println("  formName.submit_type.value='REFRESH_PAGE';");
        out.println("  formName.submit();");
        out.println("}");

        // function for Test Center Submit button
        out.println("function testCenterSubmit()");
        out.println("{");
        out.println("    var index = force_lrc_test_center.test_center.selectedIndex;");
        // The Java literal writes a backslash and a double quote into a single-quoted JavaScript
        // string. The confirm text therefore shows the selected value in double quotes, for
        // example "TC01".
        out
                .println("    if (confirm('Are you sure to set LRC failover for the test center \\\"'+ force_lrc_test_center.test_center.options[index].value + '\\\"'))");
        out.println("    {");
        // Only after the confirm dialog returns true is the action switched to TEST_CENTER_LRC and
        // the form submitted; cancelling sends nothing.
        out
                .println("        force_lrc_test_center.submit_type.value='TEST_CENTER_LRC';");
        out.println("        force_lrc_test_center.submit();");
        out.println("    }");
        out.println("}");

        // function for instance Submit button
        out.println("function instanceSubmit()");
        out.println("{");
        out.println("    var index = force_lrc_instance.instance_name.selectedIndex;");
        out
                .println("    if (confirm('Are you sure to set LRC failover for the instance \\\"'+ force_lrc_instance.instance_name.options[index].value + '\\\"'))");
        out.println("    {");
        // Same confirm-then-switch pattern as the test center form, here setting INSTANCE_LRC for
        // the selected instance.
        out
                .println("        force_lrc_instance.submit_type.value='INSTANCE_LRC';");
        out.println("        force_lrc_instance.submit();");
        out.println("    }");
        out.println("}");

        out.println("</script>");

    }

    /**
     * process Force Failover to LRC
     * 
     * @param response
     *            HttpServletResponse
     * @param candidateList
     *            TestAppointmentData[]
     * @throws IOException
     */
    private void processForceFailover(HttpServletResponse response,
            TestAppointmentData[] candidateList) throws IOException
    {
        // First pass: each candidate is sorted by whether a cache proxy URL is found for its test
        // center, lab and package. Only the candidates with a proxy take part in the second pass,
        // which sends the instruction.
        ArrayList<TestAppointmentData> candidateWCacheProxylist = 
                new ArrayList<TestAppointmentData>();
        ArrayList<TestAppointmentData> candidateWOCacheProxylist = 
                new ArrayList<TestAppointmentData>();
        String[] cacheProxyURL;
        // A null candidate array skips both passes. All three lists then stay empty, and the
        // response page shows its no-candidates message.
        if (candidateList != null)
        {
            for (TestAppointmentData aptData : candidateList)
            {
                try
                {
                    cacheProxyURL = Result1AccessFactory
                            .getResult1AccessCPUtilities().getCacheProxyUrls(
                                    aptData.getTestCenterCode(),
                                    aptData.getTestCenterLabCode(),
                                    aptData.getPackageId());
                    // A null array and a zero-length array both count as having no proxy. Such
                    // candidates are listed on the response page but are never sent the
                    // instruction.
                    if (cacheProxyURL == null || cacheProxyURL.length <= 0)
                    {
                        Log.info("{}", "Cache Proxy URL is null/blank for test center = "
                                + aptData.getTestCenterCode() + ", lab = "
                                + aptData.getTestCenterLabCode() + ", package = "
                                + aptData.getPackageId());
                        candidateWOCacheProxylist.add(aptData);
                    }
                    else
                    {
                        candidateWCacheProxylist.add(aptData);
                    }
                }
                catch (CacheServiceException e)
                {
                    // A lookup failure is treated like a missing proxy. The candidate goes to the
                    // without-proxy list, and the loop goes on with the rest of the batch.
                    Log.error("Unable to verify the cache proxy", e);
                    candidateWOCacheProxylist.add(aptData);
                }
            }
        }

        // responseData is sized to the with-proxy list, so responseData[i] lines up with
        // candidateWCacheProxylist.get(i). The entry stays null for a candidate whose request
        // threw before the assignment.
        String[] responseData = new String[candidateWCacheProxylist.size()];
        ArrayList<TestAppointmentData> successList = new ArrayList<TestAppointmentData>();
        ArrayList<TestAppointmentData> failedlist = new ArrayList<TestAppointmentData>();
        TestAppointmentData data;
        CFClientSession session;
        if (candidateWCacheProxylist.size() > 0)
        {
            for (int i = 0; i < candidateWCacheProxylist.size(); i++)
            {
                data = candidateWCacheProxylist.get(i);
                // Each candidate gets its own SetInstruction, keyed by candidate ID and
                // registration system ID, carrying a single ForceLRCFailover instruction.
                SetInstruction setInst = new SetInstruction(data
                        .getCandidateId(), data.getRegistrationSystemId(),
                        new ClientInstruction[] { new ForceLRCFailover() });
                try
                {
                    session = CFClientSessionFactory
                            .createSession("http://" + data.getInstanceName()
                                    + "/ibt", false);
                    // The reply is cast to String. It counts as success only if it contains the
                    // substring successfully anywhere; any other text puts the candidate in the
                    // failed list.
                    responseData[i] = (String) session.sendRequest(setInst);
                    // check if the response is successful
                    if (responseData[i].indexOf("successfully") >= 0)
                    {
                        successList.add(data);
                    }
                    else
                    {
                        failedlist.add(data);
                    }
                }
                catch (Throwable e)
                {
                    // Catching Throwable means any failure for one candidate, such as a connection
                    // error, a non-String reply or a null reply, is logged and recorded as failed
                    // while the loop moves on.
                    Log.error("{}","LRC failover for " + data.getCandidateId()
                            + " is failed: " + data.getInstanceName(), e);
                    failedlist.add(data);
                }
            }
        }
        // All three lists are passed even when empty; generateResponsePage decides which sections
        // appear.
        generateResponsePage(response, successList, failedlist, candidateWOCacheProxylist);
    }

    /**
     * generate response page
     * 
     * @param response
     *            HttpServletResponse
     * @throws IOException
     */
    private void generateResponsePage(HttpServletResponse response,
            ArrayList successList, ArrayList failedList,
            ArrayList candidateWOCacheProxyList) throws IOException
    {

        // Writes one table for each non-empty list, in the order succeeded, failed, then without
        // cache proxy, and a fallback message when all three are empty. The content type again
        // comes before getWriter so the charset applies.
        response.setContentType("text/html; charset=ISO-8859-1");

        PrintWriter out = response.getWriter();

        out.println("<html>");
        out.println("<head>");
        out.println("<title>Force LRC Failover</title>");
        generateJavascript(out);
        out.println("</head>");
        // Unlike generatePage, the body has no onLoad, so the title frame is not reloaded for the
        // result page.
        out.println("<body topmargin='10' leftmargin='20'>");

        TestAppointmentData data;
        String bkColor;

        // Row shading alternates on the index: even rows are plain and odd rows are grey. For
        // example, rows 0 and 2 are unshaded and row 1 gets bgcolor #E4E4E4.
        if (successList.size() > 0)
        {
            out
                    .println("<p>The candidates who have been successfully set failover to LRC:</p>");
            out.println("<div align='center'>");
            out.println("<table border='0' width='100%'>");
            out.println("<tr>");
            out
                    .println("<th width='25%' bgcolor='#DDDDDD'>Candidate ID</th>");
            out
                    .println("<th width='25%' bgcolor='#DDDDDD'>Prometric ID</th>");
            out
                    .println("<th width='25%' bgcolor='#DDDDDD'>Test Center</th>");
            out.println("<th width='25%' bgcolor='#DDDDDD'>Instance</th>");
            out.println("<th width='25%' bgcolor='#DDDDDD'>Package</th>");
            out.println("</tr>");
            for (int i = 0; i < successList.size(); i++)
            {
                bkColor = "";
                if ((i % 2) == 0)
                {
                    bkColor = "";
                }
                else
                {
                    bkColor = " bgcolor='#E4E4E4'";
                }

                // The lists come in as raw ArrayLists, so each element is cast here.
                // processForceFailover adds only TestAppointmentData objects, so the cast holds.
                data = (TestAppointmentData) successList.get(i);
                out.println("<tr>");
                out.println("<td width='25%'" + bkColor + ">"
                        + data.getCandidateId() + "</td>");
                out.println("<td width='25%'" + bkColor + ">"
                        + data.getPrometricAppointId() + "</td>");
                out.println("<td width='25%'" + bkColor + ">"
                        + data.getTestCenterCode() + "</td>");
                out.println("<td width='25%'" + bkColor + ">"
                        + data.getInstanceName() + "</td>");
                out.println("<td width='25%'" + bkColor + ">"
                        + data.getPackageId() + "</td>");
                out.println("</tr>");
            }
            out.println("</table>");
            out.println("</div>");
        }

        // The failed list holds both candidates whose reply lacked the success text and candidates
        // whose request threw.
        if (failedList.size() > 0)
        {
            out
                    .println("<p>The candidates who failed to set failover to LRC:</p>");
            out.println("<div align='center'>");
            out.println("<table border='0' width='100%'>");
            out.println("<tr>");
            out
                    .println("<th width='25%' bgcolor='#DDDDDD'>Candidate ID</th>");
            out
                    .println("<th width='25%' bgcolor='#DDDDDD'>Prometric ID</th>");
            out
                    .println("<th width='25%' bgcolor='#DDDDDD'>Test Center</th>");
            out.println("<th width='25%' bgcolor='#DDDDDD'>Instance</th>");
            out.println("<th width='25%' bgcolor='#DDDDDD'>Package</th>");
            out.println("</tr>");
            for (int i = 0; i < failedList.size(); i++)
            {
                bkColor = "";
                if ((i % 2) == 0)
                {
                    bkColor = "";
                }
                else
                {
                    bkColor = " bgcolor='#E4E4E4'";
                }

                data = (TestAppointmentData) failedList.get(i);
                out.println("<tr>");
                out.println("<td width='25%'" + bkColor + ">"
                        + data.getCandidateId() + "</td>");
                out.println("<td width='25%'" + bkColor + ">"
                        + data.getPrometricAppointId() + "</td>");
                out.println("<td width='25%'" + bkColor + ">"
                        + data.getTestCenterCode() + "</td>");
                out.println("<td width='25%'" + bkColor + ">"
                        + data.getInstanceName() + "</td>");
                out.println("<td width='25%'" + bkColor + ">"
                        + data.getPackageId() + "</td>");
                out.println("</tr>");
            }
            out.println("</table>");
            out.println("</div>");
        }

        // This list holds candidates with no proxy URL as well as those whose proxy lookup threw
        // CacheServiceException.
        if (candidateWOCacheProxyList.size() > 0)
        {
            out
                    .println("<p>The candidates whom the test center does not start cache proxy:</p>");
            out.println("<div align='center'>");
            out.println("<table border='0' width='100%'>");
            out.println("<tr>");
            out
                    .println("<th width='25%' bgcolor='#DDDDDD'>Candidate ID</th>");
            out
                    .println("<th width='25%' bgcolor='#DDDDDD'>Prometric ID</th>");
            out
                    .println("<th width='25%' bgcolor='#DDDDDD'>Test Center</th>");
            out.println("<th width='25%' bgcolor='#DDDDDD'>Instance</th>");
            out.println("<th width='25%' bgcolor='#DDDDDD'>Package</th>");
            out.println("</tr>");
            for (int i = 0; i < candidateWOCacheProxyList.size(); i++)
            {
                bkColor = "";
                if ((i % 2) == 0)
                {
                    bkColor = "";
                }
                else
                {
                    bkColor = " bgcolor='#E4E4E4'";
                }

                data = (TestAppointmentData) candidateWOCacheProxyList.get(i);
                out.println("<tr>");
                out.println("<td width='25%'" + bkColor + ">"
                        + data.getCandidateId() + "</td>");
                out.println("<td width='25%'" + bkColor + ">"
                        + data.getPrometricAppointId() + "</td>");
                out.println("<td width='25%'" + bkColor + ">"
                        + data.getTestCenterCode() + "</td>");
                out.println("<td width='25%'" + bkColor + ">"
                        + data.getInstanceName() + "</td>");
                out.println("<td width='25%'" + bkColor + ">"
                        + data.getPackageId() + "</td>");
                out.println("</tr>");
            }
            out.println("</table>");
            out.println("</div>");
        }

        // Reached when the appointment lookup returned null or an empty array, since every
        // candidate ends up in exactly one of the three lists.
        if (successList.size() == 0 && failedList.size() == 0
                && candidateWOCacheProxyList.size() == 0)
        {
            out
                    .println("<p>There is no candidates who are taking the test for the test center/instance you sepecified!</p>");
        }

        // Back uses browser history rather than a new request, so it returns to the selection page
        // as it was last shown.
        out
                .println("<form><p align='center'><input type='button' value='Back' name='backButton' onClick='history.back()'></p></form>");
        out.println("</body>");
        out.println("</html>");
        out.flush();
    }
}
