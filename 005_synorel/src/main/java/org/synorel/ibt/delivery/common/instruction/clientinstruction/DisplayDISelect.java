/*
 * Carries client instruction type 1070, which pairs a program type and an integer DI type with
 * optional institution and department lists and a position index. The lists can be given at
 * construction or filled in later through the setters. A consumer reads everything back through
 * the getters. myToString prints each field on its own tab-indented line, writing "null" for
 * absent objects, and leaves out the Displayable base fields.
 */
package org.synorel.ibt.delivery.common.instruction.clientinstruction;

import org.synorel.ibt.plugin.client.DepartmentList;
import org.synorel.ibt.plugin.client.InstitutionList;
import org.synorel.ibt.plugin.client.ProgramTypeConstant;

@SuppressWarnings("serial")
public class DisplayDISelect extends Displayable implements Indexical {
    private ProgramTypeConstant progType;
    private int diType;
    private InstitutionList diInstitutions;
    private int index;
    private DepartmentList departments;

    public DisplayDISelect(ProgramTypeConstant progType, int diType,
            InstitutionList diInstitutions, DepartmentList departments,
            int index) {
        this.progType = progType;
        this.diType = diType;
        this.diInstitutions = diInstitutions;
        this.departments = departments;
        this.index = index;
    }
    /**
     * Leaves diInstitutions and departments null, so getDiInstitutions and getDepartments return
     * null until the setters are called.
     */
    public DisplayDISelect(ProgramTypeConstant progType, int diType, int index) {
        this.progType = progType;
        this.diType = diType;
        this.index = index;
    }
    /**
     * The no-argument form leaves every field at its default: null references and zero for diType
     * and index.
     */
    public DisplayDISelect() {
    }
    public ProgramTypeConstant getProgramType() {
        return progType;
    }
    public int getDIType() {
        return diType;
    }
    public DepartmentList getDepartments() {
        return departments;
    }
    public InstitutionList getDiInstitutions() {
        return diInstitutions;
    }
    public void setDiInstitutions(InstitutionList diInstitutions) {
        this.diInstitutions = diInstitutions;
    }
    public void setDepartments(DepartmentList departments) {
        this.departments = departments;
    }
    public int getType() {
        return 1070;
    }
    public int getIndex() {
        return index;
    }
    /**
     * Example: progType null, diType 2, no lists and index 3 give four lines: "\tprogType = null",
     * "\tdiType = 2", "\tdiInstitutions = null", "\tdepartments = null", then "\tindex = 3", each
     * ending in a newline.
     */
    public String myToString() {
        StringBuffer xmlBuffer = new StringBuffer();
        xmlBuffer.append("\t").append(
                "progType = "
                        + (progType == null ? "null" : progType.toString()))
                .append("\n");
        xmlBuffer.append("\t").append("diType = " + diType).append("\n");
        xmlBuffer
                .append("\t")
                .append("diInstitutions = "
                        + (diInstitutions == null ? "null" : diInstitutions
                                .toString())).append("\n");
        xmlBuffer.append("\t").append(
                "departments = "
                        + (departments == null ? "null" : departments
                                .toString())).append("\n");
        xmlBuffer.append("\t").append("index = " + index).append("\n");
        return xmlBuffer.toString();
    }
}
