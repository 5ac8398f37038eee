package org.synorel.ibt.delivery.common.serverdata;

import java.util.List;
import java.util.Map;

import org.synorel.ibt.delivery.common.componentdata.Program;
import org.synorel.ibt.delivery.common.programdata.IViewerProperties;
import org.synorel.ibt.delivery.common.programdata.ProgramDetails;
import org.synorel.ibt.delivery.common.programdata.QuickLaunch;

/**
 * The programs, registration systems and their settings, built from program-details.xml.
 */
public class ProgramData implements ServerData {

    private static final long serialVersionUID = 1L;

    private ProgramDetails programDetails;
    private List<Program> listAllPrograms;
    /** STN program code -> program */
    private Map<String, Program> PROGRAM_CODE_MAP;
    /** iBT program code -> program */
    private Map<String, Program> IBT_PROGRAM_CODE_MAP;
    /** registration system alias -> id */
    private Map<String, String> REGSYS_CODE_MAP;
    /** registration system alias or id -> id */
    private Map<String, String> REGSYS_CODE_MAP_ALL;
    /** program code -> break lock time */
    private Map<String, Integer> BREAK_LOCK_TIMER_MAP;
    /** center group -> center types */
    private Map<String, List<Integer>> CENTER_TYPE_CODE_MAP;
    /** program code -> item viewer properties */
    private Map<String, IViewerProperties> IVIEWER_PROPERTIES_MAP;
    /** program code -> quick launch entries */
    private Map<String, List<QuickLaunch>> QL_CODE_CODE_MAP;
    /** "creator.event" -> URLs the event is posted to */
    private Map<String, List<String>> EVENT_TYPE_POST_URL_MAP;

    public ProgramDetails getProgramDetails() {
        return programDetails;
    }

    public void setProgramDetails(ProgramDetails programDetails) {
        this.programDetails = programDetails;
    }

    public List<Program> getListAllPrograms() {
        return listAllPrograms;
    }

    public void setListAllPrograms(List<Program> listAllPrograms) {
        this.listAllPrograms = listAllPrograms;
    }

    public Map<String, Program> getPROGRAM_CODE_MAP() {
        return PROGRAM_CODE_MAP;
    }

    public void setPROGRAM_CODE_MAP(Map<String, Program> map) {
        PROGRAM_CODE_MAP = map;
    }

    public Map<String, Program> getIBT_PROGRAM_CODE_MAP() {
        return IBT_PROGRAM_CODE_MAP;
    }

    public void setIBT_PROGRAM_CODE_MAP(Map<String, Program> map) {
        IBT_PROGRAM_CODE_MAP = map;
    }

    public Map<String, String> getREGSYS_CODE_MAP() {
        return REGSYS_CODE_MAP;
    }

    public void setREGSYS_CODE_MAP(Map<String, String> map) {
        REGSYS_CODE_MAP = map;
    }

    public Map<String, String> getREGSYS_CODE_MAP_ALL() {
        return REGSYS_CODE_MAP_ALL;
    }

    public void setREGSYS_CODE_MAP_ALL(Map<String, String> map) {
        REGSYS_CODE_MAP_ALL = map;
    }

    public Map<String, Integer> getBREAK_LOCK_TIMER_MAP() {
        return BREAK_LOCK_TIMER_MAP;
    }

    public void setBREAK_LOCK_TIMER_MAP(Map<String, Integer> map) {
        BREAK_LOCK_TIMER_MAP = map;
    }

    public Map<String, List<Integer>> getCENTER_TYPE_CODE_MAP() {
        return CENTER_TYPE_CODE_MAP;
    }

    public void setCENTER_TYPE_CODE_MAP(Map<String, List<Integer>> map) {
        CENTER_TYPE_CODE_MAP = map;
    }

    public Map<String, IViewerProperties> getIVIEWER_PROPERTIES_MAP() {
        return IVIEWER_PROPERTIES_MAP;
    }

    public void setIVIEWER_PROPERTIES_MAP(Map<String, IViewerProperties> map) {
        IVIEWER_PROPERTIES_MAP = map;
    }

    public Map<String, List<QuickLaunch>> getQL_CODE_CODE_MAP() {
        return QL_CODE_CODE_MAP;
    }

    public void setQL_CODE_CODE_MAP(Map<String, List<QuickLaunch>> map) {
        QL_CODE_CODE_MAP = map;
    }

    public Map<String, List<String>> getEVENT_TYPE_POST_URL_MAP() {
        return EVENT_TYPE_POST_URL_MAP;
    }

    public void setEVENT_TYPE_POST_URL_MAP(Map<String, List<String>> map) {
        EVENT_TYPE_POST_URL_MAP = map;
    }
}
