/*
 * Bundles the client's IbtStartParameters, fixed at construction, with a signature string, a map
 * of unrecognized signature values and an IP address. Those three are set afterwards through
 * setters. The text form covers only the start parameters.
 */
package org.synorel.ibt.delivery.common.instruction.serverinstruction;

import java.util.HashMap;

import org.synorel.ibt.delivery.common.componentdata.IbtStartParameters;

public class ClientStarted extends ServerInstructionBase {
    private static final long serialVersionUID = 3992792095570251824L;
    
    // Fields.
    private IbtStartParameters startParams;
    
    public ClientStarted(IbtStartParameters startParams) {
        this.startParams = startParams;
    }

    public ClientStarted() {
    }
    
    // ServerInstruction.
    @Override
    public int getType() {
        return 2004;
    }
    
    /**
     * @return Returns the startParams.
     */
    public IbtStartParameters getStartParams() {
        return startParams;
    }

    @Override
    public String myServerInstructionToString() {
        StringBuffer b = new StringBuffer();
        b.append("\tstartParams = ")
                .append(startParams == null 
                        ? "null" 
                        : startParams.toString().replaceAll("\n", "\n\t").trim())
                .append("\n");
        return b.toString();
    }

    /** The digital signature of the client station, its parts the server did not recognize, and its IP address. */
    private String digitalSignature;
    /**
     * Starts as an empty map and stays non-null unless the setter is given null. The getter
     * returns this live map, not a copy.
     */
    private HashMap<String, String> unknownDigitalSignatureVals = new HashMap<String, String>();
    private String ipAddress;

    public String getDigitalSignature() {
        return digitalSignature;
    }

    public void setDigitalSignature(String digitalSignature) {
        this.digitalSignature = digitalSignature;
    }

    public HashMap<String, String> getUnknownDigitalSignatureVals() {
        return unknownDigitalSignatureVals;
    }

    public void setUnknownDigitalSignatureVals(HashMap<String, String> unknownDigitalSignatureVals) {
        this.unknownDigitalSignatureVals = unknownDigitalSignatureVals;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }
}
