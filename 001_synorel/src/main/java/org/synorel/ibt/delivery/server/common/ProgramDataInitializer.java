/*
 * Builds the ProgramData startup object from the ProgramDetails singleton, deriving each lookup
 * table in turn and storing it on ProgramData. The program list comes first because both program
 * code maps are built from it. The list and the four code maps are checked, and a null or empty
 * result aborts startup with a RuntimeException that points to program-details.xml. The break
 * lock, center type, viewer and quick launch maps are stored without any check. A separate helper
 * turns a list of program ids into an id-to-name map by looking each id up in an IBT program code
 * map.
 */
package org.synorel.ibt.delivery.server.common;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.synorel.ibt.delivery.common.componentdata.Program;
import org.synorel.ibt.delivery.common.programdata.IViewerProperties;
import org.synorel.ibt.delivery.common.programdata.ProgramDetails;
import org.synorel.ibt.delivery.common.programdata.QuickLaunch;
import org.synorel.ibt.delivery.common.serverdata.ProgramData;
import org.synorel.ibt.delivery.common.serverdata.ServerData;
import org.synorel.ibt.system.server.startup.ServerDataInitializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Program Data loaded at Startup of server
 *
 */
public class ProgramDataInitializer implements ServerDataInitializer, Serializable {
    private static final long serialVersionUID = -7032245628352964122L;
    private static final Logger LOG = LoggerFactory.getLogger(ProgramDataInitializer.class);

    /**
     * Create all Program Data and load it into ProgramData
     */
    @Override
    public ServerData loadData() {
        ProgramData programData = new ProgramData();

        // Initialize all hashMap and intermediate Objects
        List<Program> listAllPrograms = null;
        Map<String, Program> PROGRAM_CODE_MAP = null;
        Map<String, Program> IBT_PROGRAM_CODE_MAP = null;
        Map<String, String> REGSYS_CODE_MAP = null;
        Map<String, String> REGSYS_CODE_MAP_ALL = null;

        // Initialize ProgramDetails Object using ProgramDetails.java
        ProgramDetails programDetails = ProgramDetails.getProgramDetails();
        // A null ProgramDetails stops startup at once. The log on the other branch reads the sizes
        // of the program, registration system and site lists, so those lists must be non-null.
        if (programDetails == null) {
            throw new RuntimeException("Program Details not found");
        } else {
            LOG.info("Program details from loaded successfully.  Total Programs : {}, Total Regsystems : {}, Total Sites : {}", programDetails.getProgramList().size(), programDetails.getRegSystemList().size(), programDetails.getTestSiteList().size());
        }

        // Create list of all programs
        LOG.info("Create list of all programs");
        listAllPrograms = programDetails.createAllPrograms();
        // An empty list fails here, before it could produce empty code maps further down.
        if (listAllPrograms.size() <= 0) {
            throw new RuntimeException("No Programs found.  Please check the file 'program-details.xml'");
        }
        programData.setListAllPrograms(listAllPrograms);

        // Create Program code Map from the list of all programs
        LOG.info("Create PROGRAM_CODE_MAP from the Programs");
        // This map and the IBT map below are both built from the list already stored above, so
        // they describe the same set of programs.
        PROGRAM_CODE_MAP = programDetails.createProgramCodeMap(listAllPrograms);
        if (PROGRAM_CODE_MAP == null || PROGRAM_CODE_MAP.size() <= 0) {
            throw new RuntimeException("Program code map can not be created.  Please check the file 'program-details.xml'");
        }
        programData.setPROGRAM_CODE_MAP(PROGRAM_CODE_MAP);

        // Create IBT Program code Map from the list of all programs
        LOG.info("Create IBT_PROGRAM_CODE_MAP from the Programs");
        IBT_PROGRAM_CODE_MAP = programDetails.createIbtProgramCodeMap(listAllPrograms);
        if (IBT_PROGRAM_CODE_MAP == null || IBT_PROGRAM_CODE_MAP.size() <= 0) {
            throw new RuntimeException("IBT Program code map can not be created.  Please check the file 'program-details.xml'");
        }
        programData.setIBT_PROGRAM_CODE_MAP(IBT_PROGRAM_CODE_MAP);

        // Create Regsystem code Map from the Registration Systems
        LOG.info("Create REGSYS_CODE_MAP from the Registration Systems");
        // The two registration system maps come from ProgramDetails' own data, not from
        // listAllPrograms.
        REGSYS_CODE_MAP = programDetails.createRegSysCodeMap();
        if (REGSYS_CODE_MAP == null || REGSYS_CODE_MAP.size() <= 0) {
            throw new RuntimeException("IBT Registration System code map can not be created.  Please check the file 'program-details.xml'");
        }
        programData.setREGSYS_CODE_MAP(REGSYS_CODE_MAP);

        // Create Regsystem code Map of all Registration Systems
        LOG.info("Create REGSYS_CODE_MAP_ALL from the Registration Systems");
        REGSYS_CODE_MAP_ALL = programDetails.createRegSysCodeMapAll();
        if (REGSYS_CODE_MAP_ALL == null || REGSYS_CODE_MAP_ALL.size() <= 0) {
            throw new RuntimeException("IBT Registration System code map(REGSYS_CODE_MAP_ALL) can not be created.  Please check the file 'program-details.xml'");
        }
        programData.setREGSYS_CODE_MAP_ALL(REGSYS_CODE_MAP_ALL);

        // Create Break Lock timer map
        Map<String, Integer> mapBreakLockTime = programDetails.createBreakLockTimeMap();
        // This map and the next three are stored without a null or empty check, unlike the maps
        // above.
        programData.setBREAK_LOCK_TIMER_MAP(mapBreakLockTime);

        // Create Center Type Code Map
        Map<String, List<Integer>> centerTypeCodeMap = programDetails.createCenterTypeCodeMap();
        programData.setCENTER_TYPE_CODE_MAP(centerTypeCodeMap);

        // Create Iviewer Properties Map
        Map<String, IViewerProperties> mapIViewerProperties = programDetails.createIViewerPropertiesMap();
        programData.setIVIEWER_PROPERTIES_MAP(mapIViewerProperties);

        // Create Quick Launch Properties Map
        Map<String, List<QuickLaunch>> mapQL = programDetails.createQLCodeMap();
        programData.setQL_CODE_CODE_MAP(mapQL);

        // ProgramDetails itself is kept as well, so later code can reach details not copied into
        // any map.
        programData.setProgramDetails(programDetails);      

        return programData;
    }

    /**
     * Maps each given program id to the name of its IBT program.
     */
    public Map<String, String> createRosterProgramsMap(List<String> programIds, Map<String, Program> IBT_PROGRAM_CODE_MAP) {
        // Every id in programIds must be a key of IBT_PROGRAM_CODE_MAP; an absent id gives a null
        // Program, and getName then throws NullPointerException. Repeated ids collapse into one
        // entry, so ["P1","P1"] yields a map of size one.
        Map<String, String> mapRoster = new HashMap<String, String>();
        for (String programId : programIds) {
            mapRoster.put(programId, IBT_PROGRAM_CODE_MAP.get(programId).getName());
        }
        return mapRoster;
    }

}
