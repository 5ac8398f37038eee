/*
 * Names a candidate and a package. The candidate ID goes to the parent through setCandidateId,
 * while the package ID stays in this class and can be changed later.
 */
package org.synorel.ibt.delivery.common.instruction.serverinstruction;

public class GenerateTest extends ServerInstructionBase {
    private static final long serialVersionUID = 7088966651516556438L;

    // Fields.
    private String packageId;

    public GenerateTest(String candidateId, String packageId) {
        // The candidate ID is kept by the parent class, not in a field of this class.
        super.setCandidateId(candidateId);
        this.packageId = packageId;
    }
    
    public GenerateTest() {
    }

    @Override
    public int getType() {
        return 2010;
    }
    
    /**
     * @return Returns the packageId.
     */
    public String getPackageId() {
        return packageId;
    }

    /**
     * @param packageId The packageId to set.
     */
    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    @Override
    public String myServerInstructionToString() {
        StringBuffer b = new StringBuffer();
        b.append("\tpackageId = ").append(packageId).append("\n");
        return b.toString();
    }
  
}
