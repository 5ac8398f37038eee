/*
 * Serves an administrative page that shows when each program's AIDI, form-blocking, AU-blocking,
 * policy-screen and client-external-data files were loaded, and lets a user on a MASTER cache node
 * reload them on demand. A GET only renders the summary page. A POST reads the psd_type field,
 * runs the matching refresh across the relevant program codes and then renders the same page
 * again. Each refresh gets or creates the program's ProgramData in CacheManager, asks the
 * specialised cache singleton whether it reloaded, and only then rebuilds the program file. The
 * page's embedded script sets psd_type to the same constants that the POST switch matches on.
 */
package org.synorel.ibt.utilities.server.cachemanager;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.synorel.ibt.delivery.server.common.paramdata.AIDIParam;
import org.synorel.ibt.delivery.server.common.paramdata.ExclusionParam;
import org.synorel.ibt.delivery.server.common.paramdata.LoadParam;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.ProgramData;
import org.synorel.ibt.delivery.server.model.cache.AIDICache;
import org.synorel.ibt.delivery.server.model.cache.AUExclusionCache;
import org.synorel.ibt.delivery.server.model.cache.CacheManager;
import org.synorel.ibt.delivery.server.model.cache.ClientExternalCache;
import org.synorel.ibt.delivery.server.model.cache.FormExclusionCache;
import org.synorel.ibt.delivery.server.model.cache.ProgramSpecificScreenCache;
import org.synorel.ibt.delivery.server.security.IBTSecurityUtil;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The ProgramSpecificDataServlet refreshes AIDI, Form Blocking,  AU Blocking files in the iBT Delivery Application 
 * server. The Servlet creates a summary page, which lists program-specific data file with file name, created date, 
 * loaded date, and modified date. 
 */

public class ProgramSpecificDataServlet extends HttpServlet {

    /**
     * Shared by all requests; it is used for the refresh trace, the permission-denied notice and
     * the stack trace of any failed POST.
     */
    private static final Logger Log = LoggerFactory.getLogger(ProgramSpecificDataServlet.class);
    
    /**
     * These five values are written into the page script by outJScript and matched again by the
     * switch in doPost, so one constant drives both sides and a change to any of them stays
     * consistent.
     */
    private static final String AIDI_REFRESH = "AIDI REFRESH";
    private static final String FORM_EXCLUSION_REFRESH = "FORM EXCLUSION REFRESH";
    private static final String AU_EXCLUSION_REFRESH = "AU EXCLUSION REFRESH";
    private static final String PROGRAM_SPECIFIC_SCREEN_REFRESH = "PROGRAM SPECIFIC SCREEN REFRESH";
    private static final String CLIENT_EXTERNAL_DATA_REFRESH = "CLIENT EXTERNAL DATA REFRESH";

    /**
     * A GET never triggers a reload; it only renders the summary, and the permission check happens
     * inside the page builder.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        buildProgramSpecificDataMainPage(request, response);
    }

    /**
     * Handles the refresh form posted back by the page script; on success the response is the
     * refreshed summary page, and on any exception it is a short error page instead.
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Without the cache-management permission nothing is reloaded, and this branch writes no
        // response body at all, unlike the GET path, which prints a refusal message.
        if(checkPermission()){
            try {
                // The form's hidden field defaults to RELOAD, which matches no case below, so a
                // plain submit just redraws the page. If the field is absent, switching on the
                // null string throws NullPointerException, which the Throwable catch turns into
                // the error page.
                String requestType = request.getParameter("psd_type");
                Log.info("doPost(): requestType = {}", requestType);
                switch (requestType) {
                    case AIDI_REFRESH: {
                        // AIDI refresh walks CacheManager's dedicated AIDI program-code list
                        // rather than the general program list used by the blocking refreshes.
                        for(String programCode: CacheManager.getInstance().getAIDIProgramCodeList()) {
                            Log.info("doPost(): [{}] process AIDI refresh", programCode);
                            // Get-or-create: a program with no ProgramData yet is registered with
                            // CacheManager first, so the reload below has an object to record its
                            // file name and times on, and the summary page can later find it.
                            ProgramData programData = CacheManager.getInstance().getProgramData(programCode);
                            if(programData == null) {
                                programData = new ProgramData(programCode);
                                CacheManager.getInstance().addProgramData(programCode, programData);
                            }
                            // The program file is rebuilt only when the cache reports an actual
                            // reload; an unchanged source leaves the built file untouched.
                            boolean isReloaded = AIDICache.getInstance().checkForReload(programData);
                            if(isReloaded) {
                                CacheManager.getInstance().buildProgramFile(programData);
                            }
                        }
                        break;
                    }
                    case FORM_EXCLUSION_REFRESH: {
                        // Only programs that appear both in CacheManager's program list and in the
                        // configured form/AU-blocking set are refreshed; the same configured set
                        // also gates the AU refresh below.
                        Set<String> formBlockSet = ServerProperties.getFormAUBlockProgramCode();         
                        for(String programCode: CacheManager.getInstance().getProgramCodeList()) {
                            Log.info("doPost(): [{}] process Form Blocking refresh", programCode);
                            if(formBlockSet.contains(programCode)) {
                                ProgramData programData = CacheManager.getInstance().getProgramData(programCode);
                                if(programData == null) {
                                    programData = new ProgramData(programCode);
                                    CacheManager.getInstance().addProgramData(programCode, programData);
                                }
                                // Unlike the other refreshes this calls loadExcludedData with the
                                // fixed argument "Legacy"; its boolean result decides the rebuild
                                // just as checkForReload does elsewhere.
                                boolean isReloaded = FormExclusionCache.getInstance().loadExcludedData("Legacy", programData);
                                if(isReloaded) {
                                    CacheManager.getInstance().buildProgramFile(programData);
                                }
                            }
                        }
                        break;
                    }
                    case AU_EXCLUSION_REFRESH: {
                        // Same filter as form blocking: a program not listed in the configured
                        // form/AU-blocking set is logged but otherwise skipped.
                        Set<String> formBlockSet = ServerProperties.getFormAUBlockProgramCode();
                        for(String programCode: CacheManager.getInstance().getProgramCodeList()) {
                            Log.info("doPost(): [{}] process AU Blocking refresh", programCode);
                            if(formBlockSet.contains(programCode)) {
                                ProgramData programData = CacheManager.getInstance().getProgramData(programCode);
                                if(programData == null) {
                                    programData = new ProgramData(programCode);
                                    CacheManager.getInstance().addProgramData(programCode, programData);
                                }
                                // Mirrors the form-blocking step, but goes through
                                // AUExclusionCache and passes "MST" in place of "Legacy".
                                boolean isReloaded = AUExclusionCache.getInstance().loadExcludedData("MST", programData);
                                if(isReloaded) {
                                    CacheManager.getInstance().buildProgramFile(programData);
                                }
                            }
                        }
                        break;
                    }
                    case PROGRAM_SPECIFIC_SCREEN_REFRESH: {                
                        // Screen refresh iterates the program codes that have loaded admin data,
                        // which can differ from CacheManager's program-code list used elsewhere.
                        Map<String, ArrayList<PackageAdminData>> map = CacheManager.getInstance().getLoadedProgramAdminData();
                        for(String programCode: map.keySet()) {
                            Log.info("doPost(): [{}] process Client Specific Data refresh", programCode);
                            // A null screen file name means the program has no specific screen, so
                            // it is skipped before any ProgramData is created for it.
                            if(ProgramSpecificScreenCache.getInstance().getScreenFilename(programCode) == null) {
                                Log.info("Program specific screen is not applicable for {}", programCode);
                                continue;
                            }
                            ProgramData programData = CacheManager.getInstance().getProgramData(programCode);
                            if(programData == null) {
                                programData = new ProgramData(programCode);
                                CacheManager.getInstance().addProgramData(programCode, programData);
                            }
                            // Reload and rebuild follow the same get-or-create and
                            // rebuild-only-on-change pattern as the AIDI branch.
                            boolean isReloaded = ProgramSpecificScreenCache.getInstance().checkForReload(programData);
                            if(isReloaded) {
                                CacheManager.getInstance().buildProgramFile(programData);
                            }
                        }
                        break;
                    }
                    // Like the screen refresh, this walks the keys of the loaded admin data rather
                    // than the program-code list.
                    case CLIENT_EXTERNAL_DATA_REFRESH: {                
                        Map<String, ArrayList<PackageAdminData>> map = CacheManager.getInstance().getLoadedProgramAdminData();
                        for(String programCode: map.keySet()) {
                           Log.info("doPost(): [{}] process Client External Data refresh", programCode);
                           // Programs without a client external file are skipped before any
                           // ProgramData is created or any reload is attempted.
                           if(!ClientExternalCache.getInstance().isClientExternalFileExist(programCode)) {
                              Log.info("Client external data is not applicable for {}", programCode);
                              continue;
                           }
                           ProgramData programData = CacheManager.getInstance().getProgramData(programCode);
                           if(programData == null) {
                               programData = new ProgramData(programCode);
                               CacheManager.getInstance().addProgramData(programCode, programData);
                           }
                           // A true result means the external data changed, and only then is the
                           // program file rebuilt.
                           boolean isReloaded = ClientExternalCache.getInstance().checkForReload(programData);
                           if(isReloaded) {
                               CacheManager.getInstance().buildProgramFile(programData);
                           }
                        }
                        break;
                    }
                    // Any unmatched type, including the default RELOAD, performs no reload and
                    // falls through to the page redraw.
                    default:
                        break;
                }
                // The page is drawn only after the refresh loop finishes, so its Loaded and
                // Modified columns already reflect the reload just done.
                buildProgramSpecificDataMainPage(request, response);
            } catch (Throwable t) {
                Log.error("PSD Servlet failed.", t);
                sendErrorPage(response, "Action could not be completed. Please see the error log.");
            }
        }else{
            Log.info("PSD Servlet update is not permitted");
        }
    }
    

    /**
     * Writes one HTML page with five tables (AIDI, form blocking, AU blocking, policy screen,
     * client external data), followed by a paragraph describing the node's synchronisation
     * schedule, all inside the psd_summary form that the refresh links submit.
     */
    private void buildProgramSpecificDataMainPage(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Checked here as well as in doPost, because doGet reaches this method without any check
        // of its own.
        if (checkPermission()) {
            // This single list feeds all five tables, so a program missing from CacheManager's
            // list is never shown even if its file has loaded.
            List<String> programCodeList = CacheManager.getInstance().getProgramCodeList();
            
            // The content type must be set before getWriter is called so that the writer uses
            // ISO-8859-1.
            response.setContentType("text/html; charset=ISO-8859-1");
            PrintWriter out = response.getWriter();
            out.println("<html><head>");
            out.println("<title>Program Specific Data</title>");
            // The refresh script, and below the refresh links that call it, are emitted only when
            // the cache option is MASTER; other nodes get a read-only page.
            if(ServerProperties.getCacheOption().equals("MASTER")) {
                outJScript(out);
            }
            out.println("</head>");
            out.println("<body topmargin='10' leftmargin='15' onLoad='parent.title.location.replace(\"server_util/title.jsp?header=iBT Server Utilities - Program Specific Data\")'>");
            // The form name psd_summary and the field name psd_type must match the names used by
            // the generated script and by request.getParameter in doPost.
            out.println("<form method='post' action='ProgramSpecificDataServlet' name='psd_summary'>");
            // RELOAD is only the initial value; each script function overwrites it with a refresh
            // constant before submitting.
            out.println("<input type='hidden' name='psd_type' value='RELOAD'>");
            out.println("<div align='center'>");
            out.println("<center>");
            out.println("<table border='0' width='100%'>");
            if(ServerProperties.getCacheOption().equals("MASTER")) {
                out.println("<caption>AIDI <a href='javascript:refreshAIDI()'><font size='2'>(Refresh)</font></a></caption>");
            } else {
                out.println("<caption>AIDI</caption>");
            }
            out.println("<tr>");
            out.println("<th bgcolor='#DDDDDD'><font size='2'>Program Code</font></th>");
            out.println("<th bgcolor='#DDDDDD'><font size='2'>File Name</font></th>");
            out.println("<th bgcolor='#DDDDDD'><font size='2'>Created</font></th>");
            out.println("<th bgcolor='#DDDDDD'><font size='2'>Loaded</font></th>");
            out.println("<th bgcolor='#DDDDDD'><font size='2'>Modified</font></th>");
            out.println("</tr>");
            
            // One counter is shared by all five tables, so the row striping carries on across
            // tables instead of restarting. For example, three AIDI rows leave count at 3, so the
            // first form-blocking row gets the darker shade.
            int count = 0;
            for(String programCode: programCodeList) {
                ProgramData programData = CacheManager.getInstance().getProgramData(programCode);
                // A row is shown only for programs whose ProgramData exists and carries an AIDI
                // file name, that is, only for programs that have had an AIDI file loaded.
                if(programData != null && programData.getAIDIFileName() != null) {
                    // The Loaded column comes from the AIDI cache's own parameter, while Created
                    // and Modified come from ProgramData, so the two sources can show different
                    // times for one file.
                    AIDIParam param = AIDICache.getInstance().getAIDIParam(programCode);
                    String bgcolor;
                    // Even counts get the lighter grey and odd counts the darker grey, the same
                    // grey as the header row.
                    if(count % 2 == 0)
                        bgcolor = "bgcolor='#F2F2F2'";
                    else
                        bgcolor = "bgcolor='#DDDDDD'";
                    count++;
                    out.println("<tr>");
                    out.println("<td "+bgcolor+"align='center'><font size='2'>" + programData.getProgramCode() + "</font></td>");
                    out.println("<td "+bgcolor+"align='center'><font size='2'>" + programData.getAIDIFileName() + "</font></td>");
                    // The long values are milliseconds since the epoch, and Timestamp renders them
                    // as yyyy-mm-dd hh:mm:ss.fffffffff in the server's default time zone.
                    out.println("<td "+bgcolor+" align='center'><font size='2'>" + new Timestamp(programData.getAIDILoadTime()) + "</font></td>");
                    // The load time is read from the AIDIParam returned for this program code.
                    out.println("<td "+bgcolor+" align='center'><font size='2'>" + new Timestamp(param.getLoadTime()) + "</font></td>");
                    out.println("<td "+bgcolor+" align='center'><font size='2'>" + new Timestamp(programData.getAIDIModifyTime()) + "</font></td>");
                    out.println("</tr>");
                }
            }

            out.println("</table>");
            out.println("</center>");
            out.println("<br>");
            
            out.println("<center>");
            out.println("<table border='0' width='100%'>");
            if(ServerProperties.getCacheOption().equals("MASTER")) {
                out.println("<caption>Form Blocking <a href='javascript:refreshFormBlocking()'><font size='2'>(Refresh)</font></a></caption>");
            } else {
                out.println("<caption>Form Blocking</caption>");
            }
            out.println("<tr>");
            out.println("<th bgcolor='#DDDDDD'><font size='2'>Program Code</font></th>");
            out.println("<th bgcolor='#DDDDDD'><font size='2'>File Name</font></th>");
            out.println("<th bgcolor='#DDDDDD'><font size='2'>Created</font></th>");
            out.println("<th bgcolor='#DDDDDD'><font size='2'>Loaded</font></th>");
            out.println("<th bgcolor='#DDDDDD'><font size='2'>Modified</font></th>");
            out.println("</tr>");
            
            // Form-blocking rows follow the same filter-and-stripe pattern, keyed on the
            // form-block file name.
            for(String programCode: programCodeList) {
                ProgramData programData = CacheManager.getInstance().getProgramData(programCode);
                if(programData != null && programData.getFormBlockFileName() != null) {
                    // The Loaded time here comes from FormExclusionCache's ExclusionParam through
                    // getLoadTimestamp rather than getLoadTime.
                    ExclusionParam param = FormExclusionCache.getInstance().getExclusionParam(programCode);
                    String bgcolor;
                    if(count % 2 == 0)
                        bgcolor = "bgcolor='#F2F2F2'";
                    else
                        bgcolor = "bgcolor='#DDDDDD'";
                    count++;
                    out.println("<tr>");
                    out.println("<td "+bgcolor+"align='center'><font size='2'>" + programData.getProgramCode() + "</font></td>");
                    out.println("<td "+bgcolor+"align='center'><font size='2'>" + programData.getFormBlockFileName() + "</font></td>");
                    out.println("<td "+bgcolor+" align='center'><font size='2'>" + new Timestamp(programData.getFormBlockLoadTime()) + "</font></td>");
                    out.println("<td "+bgcolor+" align='center'><font size='2'>" + new Timestamp(param.getLoadTimestamp()) + "</font></td>");
                    out.println("<td "+bgcolor+" align='center'><font size='2'>" + new Timestamp(programData.getFormBlockModifiedTime()) + "</font></td>");
                    out.println("</tr>");
                }
            }
            out.println("</table>");
            out.println("</center>");
            out.println("<br>");
            
            out.println("<center>");
            out.println("<table border='0' width='100%'>");
            if(ServerProperties.getCacheOption().equals("MASTER")) {
                out.println("<caption>AU Blocking <a href='javascript:refreshAuBlocking()'><font size='2'>(Refresh)</font></a></caption>");
            } else {
                out.println("<caption>AU Blocking</caption>");
            }
            out.println("<tr>");
            out.println("<th bgcolor='#DDDDDD'><font size='2'>Program Code</font></th>");
            out.println("<th bgcolor='#DDDDDD'><font size='2'>File Name</font></th>");
            out.println("<th bgcolor='#DDDDDD'><font size='2'>Created</font></th>");
            out.println("<th bgcolor='#DDDDDD'><font size='2'>Loaded</font></th>");
            out.println("<th bgcolor='#DDDDDD'><font size='2'>Modified</font></th>");
            out.println("</tr>");

            // AU-blocking rows require an AU block file name on ProgramData.
            for(String programCode: programCodeList) {
                ProgramData programData = CacheManager.getInstance().getProgramData(programCode);
                if(programData != null && programData.getAuBlockFileName() != null) {
                    // AUExclusionCache supplies the Loaded time for this table, through the same
                    // ExclusionParam type as form blocking.
                    ExclusionParam param = AUExclusionCache.getInstance().getExclusionParam(programCode);
                    String bgcolor;
                    if(count % 2 == 0)
                        bgcolor = "bgcolor='#F2F2F2'";
                    else
                        bgcolor = "bgcolor='#DDDDDD'";
                    count++;
                    
                    out.println("<tr>");
                    out.println("<td "+bgcolor+"align='center'><font size='2'>" + programData.getProgramCode() + "</font></td>");
                    out.println("<td "+bgcolor+"align='center'><font size='2'>" + programData.getAuBlockFileName() + "</font></td>");
                    out.println("<td "+bgcolor+" align='center'><font size='2'>" + new Timestamp(programData.getAuBlockLoadTime()) + "</font></td>");
                    out.println("<td "+bgcolor+" align='center'><font size='2'>" + new Timestamp(param.getLoadTimestamp()) + "</font></td>");
                    out.println("<td "+bgcolor+" align='center'><font size='2'>" + new Timestamp(programData.getAuBlockModifiedTime()) + "</font></td>");
                    out.println("</tr>");
                }
            }
            out.println("</table>");
            out.println("</center>");
            out.println("<br>");
            
            out.println("<center>");
            out.println("<table border='0' width='100%'>");
            if(ServerProperties.getCacheOption().equals("MASTER")) {
                out.println("<caption>CLEP Policy Screen <a href='javascript:refreshProgramSpecificScreen()'><font size='2'>(Refresh)</font></a></caption>");
            } else {
                out.println("<caption>CLEP Policy Screen</caption>");
            }
            out.println("<tr>");
            out.println("<th bgcolor='#DDDDDD'><font size='2'>Program Code</font></th>");
            out.println("<th bgcolor='#DDDDDD'><font size='2'>File Name</font></th>");
            out.println("<th bgcolor='#DDDDDD'><font size='2'>Created</font></th>");
            out.println("<th bgcolor='#DDDDDD'><font size='2'>Loaded</font></th>");
            out.println("<th bgcolor='#DDDDDD'><font size='2'>Modified</font></th>");
            out.println("</tr>");
            
            // Policy-screen rows require a policy screen file name on ProgramData; the caption
            // labels this table as the CLEP policy screen.
            for(String programCode: programCodeList) {
                ProgramData programData = CacheManager.getInstance().getProgramData(programCode);
                if(programData != null && programData.getPolicyScreenFileName() != null) {
                    // ProgramSpecificScreenCache returns a LoadParam, whose getLoadTime fills the
                    // Loaded column.
                    LoadParam param = ProgramSpecificScreenCache.getInstance().getScreenParam(programCode);
                    String bgcolor;
                    if(count % 2 == 0)
                        bgcolor = "bgcolor='#F2F2F2'";
                    else
                        bgcolor = "bgcolor='#DDDDDD'";
                    count++;
                    out.println("<tr>");
                    out.println("<td "+bgcolor+"align='center'><font size='2'>" + programData.getProgramCode() + "</font></td>");
                    out.println("<td "+bgcolor+"align='center'><font size='2'>" + programData.getPolicyScreenFileName() + "</font></td>");
                    out.println("<td "+bgcolor+" align='center'><font size='2'>" + new Timestamp(programData.getPolicyScreenLoadTime()) + "</font></td>");
                    out.println("<td "+bgcolor+" align='center'><font size='2'>" + new Timestamp(param.getLoadTime()) + "</font></td>");
                    out.println("<td "+bgcolor+" align='center'><font size='2'>" + new Timestamp(programData.getPolicyScreenModifiedTime()) + "</font></td>");
                    out.println("</tr>");
                }
            }
            out.println("</table>");
            out.println("</center>");
            out.println("<br>");
            
            out.println("<center>");
            out.println("<table border='0' width='100%'>");
            if(ServerProperties.getCacheOption().equals("MASTER")) {
                out.println("<caption>Client External Data <a href='javascript:refreshClientExternalData()'><font size='2'>(Refresh)</font></a></caption>");
            } else {
                out.println("<caption>Client External Data</caption>");
            }
            out.println("<tr>");
            out.println("<th bgcolor='#DDDDDD'><font size='2'>Program Code</font></th>");
            out.println("<th bgcolor='#DDDDDD'><font size='2'>File Name</font></th>");
            out.println("<th bgcolor='#DDDDDD'><font size='2'>Created</font></th>");
            out.println("<th bgcolor='#DDDDDD'><font size='2'>Loaded</font></th>");
            out.println("<th bgcolor='#DDDDDD'><font size='2'>Modified</font></th>");
            out.println("</tr>");

            // Client-external rows require a client external data file name on ProgramData.
            for(String programCode: programCodeList) {
                ProgramData programData = CacheManager.getInstance().getProgramData(programCode);
                if(programData != null && programData.getClientExtDataFileName() != null) {
                    // The Loaded column's value comes from ClientExternalCache's LoadParam for
                    // this program.
                    LoadParam param = ClientExternalCache.getInstance().getClientExternalParam(programCode);
                    String bgcolor;
                    if(count % 2 == 0)
                        bgcolor = "bgcolor='#F2F2F2'";
                    else
                        bgcolor = "bgcolor='#DDDDDD'";
                    count++;
                    
                    out.println("<tr>");
                    out.println("<td "+bgcolor+"align='center'><font size='2'>" + programData.getProgramCode() + "</font></td>");
                    out.println("<td "+bgcolor+"align='center'><font size='2'>" + programData.getClientExtDataFileName() + "</font></td>");
                    out.println("<td "+bgcolor+" align='center'><font size='2'>" + new Timestamp(programData.getClientExtDataLoadTime()) + "</font></td>");
                    out.println("<td "+bgcolor+" align='center'><font size='2'>" + new Timestamp(param.getLoadTime()) + "</font></td>");
                    out.println("<td "+bgcolor+" align='center'><font size='2'>" + new Timestamp(programData.getClientExtDataModifiedTime()) + "</font></td>");
                    out.println("</tr>");
                }
            }
            out.println("</table>");
            out.println("</center>");
         
            out.println("</div>");
            out.println("<p>");
            // The footer depends on the cache option: SLAVE and BACKUP-MASTER report the cache
            // synchronisation interval, MASTER reports the package polling interval, and any other
            // option leaves the paragraph empty.
            if(ServerProperties.getCacheOption().equals("SLAVE")) {
                // On a SLAVE node the two branches differ only in the wording, file or loader, and
                // both show the same configured cache synchronisation interval.
                if(ServerProperties.getPackageFileSynchronization().equalsIgnoreCase("File")) {
                    String time = covertToMineSecond(ServerProperties.getCacheSynchronizationInterval());
                    out.println("The program specific data is synchronized with file on " + CacheManager.getInstance().getLoadTimestamp() 
                                 + ", and next synchronization is in " + time);
                }else {
                    String time = covertToMineSecond(ServerProperties.getCacheSynchronizationInterval());
                    out.println("The program specific data is synchronized with loader on " + CacheManager.getInstance().getLoadTimestamp() 
                                 + ", and next synchronization is in " + time);
                }
           }else if(ServerProperties.getCacheOption().equals("BACKUP-MASTER")) {
               // A BACKUP-MASTER node always uses the loader wording together with the cache
               // synchronisation interval.
               String time = covertToMineSecond(ServerProperties.getCacheSynchronizationInterval());
               out.println("The program specific data is synchronized with loader on " + CacheManager.getInstance().getLoadTimestamp()
                    + ", and next synchronization is in " + time);
           }else if(ServerProperties.getCacheOption().equals("MASTER") 
                                     || ServerProperties.getCacheOption().equals("LOCAL")) {
                // A MASTER node whose polling interval is greater than zero reports that interval;
                // a MASTER with zero or a negative interval, and every LOCAL node, falls through
                // to the message that synchronisation is off.
                if(ServerProperties.getCacheOption().equals("MASTER")
                              && ServerProperties.getPackagePollingInterval() > 0)  {
                    String time = covertToMineSecond(ServerProperties.getPackagePollingInterval());
                    out.println("The program specific data is synchronized with database  on " + CacheManager.getInstance().getLoadTimestamp()
                                +", and next synchronization is in " + time);
                }else {
                    out.println("The test code map synchronization is off.");
                }
          }            
            out.println("</p>");
            out.println("</form>");
            out.println("</body></html>");
            // The writer is flushed but not closed, which leaves closing it to the container.
            out.flush();
            
        }else{
            // A GET without permission gets this one line as plain output, with no HTML page
            // around it.
            response.getWriter().println("You are not authorized to access this resource");
        }
    }
    

    /**
     * Each generated function stores its refresh constant in the hidden psd_type field and submits
     * the psd_summary form, so clicking a caption link posts back to doPost. The functions reach
     * the form through its name on the global scope.
     */
    private void outJScript(PrintWriter out) {
        out.println("<script>");

        out.println("function refreshAIDI() {");
        // The constant is placed inside double quotes in the script; its value contains only
        // letters and spaces, so no escaping is needed.
        out.println("  psd_summary.psd_type.value=\"" + AIDI_REFRESH + "\";");
        out.println("  psd_summary.submit();");
        out.println("}");

        out.println("function refreshFormBlocking() {");
        out.println("  psd_summary.psd_type.value=\"" + FORM_EXCLUSION_REFRESH + "\";");
        out.println("  psd_summary.submit();");
        out.println("}");
        
        out.println("function refreshAuBlocking() {");
        out.println("  psd_summary.psd_type.value=\"" + AU_EXCLUSION_REFRESH + "\";");
        out.println("  psd_summary.submit();");
        out.println("}");
        
        out.println("function refreshProgramSpecificScreen() {");
        out.println("  psd_summary.psd_type.value=\"" + PROGRAM_SPECIFIC_SCREEN_REFRESH + "\";");
        out.println("  psd_summary.submit();");
        out.println("}");

        out.println("function refreshClientExternalData() {");
        out.println("  psd_summary.psd_type.value=\"" + CLIENT_EXTERNAL_DATA_REFRESH + "\";");
        out.println("  psd_summary.submit();");
        out.println("}");

        out.println("</script>");
    }


    /**
     * Used only from doPost's catch block; it writes a minimal page with the same title and onLoad
     * hook as the summary page, but without the form.
     */
    private void sendErrorPage(HttpServletResponse response, String errorMessage) throws IOException {
        response.setContentType("text/html; charset=ISO-8859-1");
        PrintWriter out = response.getWriter();
        out.println("<html><head>");
        out.println("<title>Program Specific Data</title>");
        out.println("</head>");
        out.println("<body topmargin='10' leftmargin='15' onLoad='parent.title.location.replace(\"server_util/title.jsp?header=iBT Server Utilities - Program Specific Data\")'>");
        // The message is inserted as raw HTML, and the only caller passes a fixed text.
        out.println("<p>" + errorMessage + "</p>");
        out.println("</body></html>");
        out.flush();
    }
    
    /** Converts time from milisecond to minute and second. */
    private String covertToMineSecond(long ms) {
        // Milliseconds are truncated to whole seconds, so 1999 ms becomes 1 second and anything
        // under 1000 ms, including zero, gives "0 seconds.".
        long seconds = ms / 1000;
        String time = seconds + " seconds.";
        // Under a minute the result stays in seconds; 45000 ms gives "45 seconds.".
        if(seconds >= 60) {
            long rem = seconds % 60;
            // Whole minutes drop the seconds part: 120000 ms is 120 s, remainder 0, giving "2
            // minutes.". By contrast, 90500 ms is 90 s, remainder 30, giving "1 minutes 30
            // seconds.".
            time = rem > 0 ? (seconds / 60) + " minutes " + rem + " seconds." : (seconds / 60) + " minutes.";
        }
        return time;
    }
    
    /**
     * Called at the start of every POST and every page render, so the check is evaluated again on
     * each request rather than cached in the servlet.
     */
    public boolean checkPermission(){
        // The permission code ACCSS_CCHE_MNGMNT and the excluded role level_4_role are passed
        // together to IBTSecurityUtil.hasPermission, and how the exclusion list is applied is
        // decided inside that utility.
        String[] excludeRoles = new String[] {"level_4_role"};
        return IBTSecurityUtil.hasPermission("ACCSS_CCHE_MNGMNT", excludeRoles);
    }
}
