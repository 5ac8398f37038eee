/*
 * Carries what the client needs to show an institution selection: a program type, an aiType, an
 * institution list, a department list and an index, reported as instruction type 1069. The two
 * lists can be given at construction or attached later through their setters. So a caller can
 * build the instruction with only the three-argument constructor and fill in the lists afterwards.
 */
package org.synorel.ibt.delivery.common.instruction.clientinstruction;

import org.synorel.ibt.plugin.client.DepartmentList;
import org.synorel.ibt.plugin.client.InstitutionList;
import org.synorel.ibt.plugin.client.ProgramTypeConstant;

/**
 * Client command provoking display of an institution selection on the client.
 * 
 */
public class DisplayAISelect extends Displayable implements Indexical {

   private static final long serialVersionUID = 2802128840783427020L;

   private ProgramTypeConstant progType;
   private int aiType;

   private InstitutionList aiInstitutions;
   private DepartmentList departments;

   private int index;

   public DisplayAISelect(ProgramTypeConstant progType, int aiType, InstitutionList aiInstitutions,
         DepartmentList departments, int index) {

      this.progType = progType;
      this.aiType = aiType;
      this.aiInstitutions = aiInstitutions;
      this.departments = departments;
      this.index = index;
   }

   /**
    * Leaves every reference field null and both ints at zero; myToString prints "null" for each
    * missing object.
    */
   public DisplayAISelect() {
   }
   
   /**
    * aiInstitutions and departments stay null here until setAiInstitutions and setDepartments are
    * called.
    */
   public DisplayAISelect(ProgramTypeConstant progType, int aiType, int index) {
      this.aiType = aiType;
      this.progType = progType;
      this.index = index;
   }

   public ProgramTypeConstant getProgramType() {
      return progType;
   }

   public int getAIType() {
      return aiType;
   }

   public DepartmentList getDepartments() {
      return departments;
   }

   public InstitutionList getAiInstitutions() {
      return aiInstitutions;
   }
   
   /**
    * Stores the given reference as is, replacing any earlier list; passing null clears it.
    */
   public void setAiInstitutions(InstitutionList newAiList){
	   this.aiInstitutions = newAiList;
   }
   
   public void setDepartments(DepartmentList newDepList){
	   this.departments = newDepList;
   }
   
   @Override
   public int getType() {
      return 1069;
   }

   /**
    * Index given at construction; it is zero when the no-argument constructor was used.
    */
   @Override
   public int getIndex() {
      return index;
   }

   @Override
   public String myToString() {
      // Writes one tab-indented "name = value" line per field and prints "null" for a missing
      // object, so index 3 yields "\tindex = 3\n".
      StringBuffer buffer = new StringBuffer();
      buffer.append("\tprogType = ").append(progType == null ? "null" : progType.toString()).append("\n");
      buffer.append("\taiType = ").append(aiType).append("\n");
      buffer.append("\taiInstitutions = ").append(aiInstitutions == null ? "null" : aiInstitutions.toString())
            .append("\n");
      buffer.append("\tdepartments = ").append(departments == null ? "null" : departments.toString()).append("\n");
      buffer.append("\tindex = ").append(index).append("\n");
      return buffer.toString();
   }
}
