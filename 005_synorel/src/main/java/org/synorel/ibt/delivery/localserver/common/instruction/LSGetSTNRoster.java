/*
 * Carries a roster request as a serializable instruction with type code 20002. It holds one
 * program admin key, a site code, a startup flag and a replaceable set of keys that are already
 * loaded. The program and admin name are not stored here; they are read through the key.
 */
package org.synorel.ibt.delivery.localserver.common.instruction;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import org.synorel.ibt.delivery.admin.common.ProgramAdminKey;
import org.synorel.ibt.delivery.common.componentdata.Program;

public class LSGetSTNRoster implements Serializable, CPServerInstruction {
    private static final long serialVersionUID = -4130575911743240260L;

    private ProgramAdminKey progAdminKey;
    /**
     * The set starts empty, not null, so it can be added to at once. The setter swaps in whatever
     * set it is given, null included, and toString then prints null.
     */
    private Set<ProgramAdminKey> loadedAdminSet = new HashSet<ProgramAdminKey>();
    private String siteCode;

    // Marks a request made during CP startup.
    private boolean isCPStartup;

    public LSGetSTNRoster(ProgramAdminKey key, String siteCode, boolean isCPStartup) {
        this.progAdminKey = key;
        this.siteCode = siteCode;
        this.isCPStartup = isCPStartup;
    }

    public ProgramAdminKey getProgramAdminKey() {
        return progAdminKey;
    }

    public Set<ProgramAdminKey> getLoadedAdminSet() {
        return loadedAdminSet;
    }

    public void setLoadedAdminSet(Set<ProgramAdminKey> loadedAdminSet) {
        this.loadedAdminSet = loadedAdminSet;
    }

    public String getSiteCode() {
        return siteCode;
    }

    /**
     * Both this method and getProgram go through the key, so a key that was null at construction
     * throws NullPointerException here.
     */
    public String getAdminName() {
        return progAdminKey.getAdminName();
    }

    public Program getProgram() {
        return progAdminKey.getProgram();
    }

    public boolean isCPStartup() {
        return isCPStartup;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();

        buffer.append("\tprogramAdminKey = ").append(progAdminKey).append("\n");
        buffer.append("\tloadedAdminSet = ").append(loadedAdminSet).append("\n");
        buffer.append("\tsiteCode = ").append(siteCode);
        // No newline comes before this field, so it prints on the siteCode line, e.g. "\tsiteCode
        // = S1\tisCPStartup = true".
        buffer.append("\tisCPStartup = ").append(isCPStartup);

        return buffer.toString();
    }

    /**
     * Return the generic type for this request.
     * 
     * @return int Instruction Type
     */
    public int getType() {
        return 20002;
    }
}
