/*
 * Describes one candidate to process by its id, a registration system id, a target directory and a
 * client version. The constructor sets all four values, and each can later be replaced through its
 * setter. The class is Serializable, so it can be stored or sent whole.
 */
package org.synorel.ibt.delivery.localserver.common;

import java.io.Serializable;

/**
 * Event describing a candidate to be processed.
 */
public class LSProcessCandEvent implements Serializable{

  private String candId;
    private String regSydId;
  private String targetDir;
    private int clientVersion;

    public LSProcessCandEvent(String candId, String regSydId, String targetDir, int clientVersion){
        this.candId = candId;
        this.regSydId = regSydId;
        this.targetDir = targetDir;
        this.clientVersion = clientVersion;
    }

    public String getCandId() {
        return candId;
    }

    public void setCandId(String candId) {
        this.candId = candId;
    }

    public String getRegSydId() {
        return regSydId;
    }

    public void setRegSydId(String regSydId) {
        this.regSydId = regSydId;
    }

    public String getTargetDir() {
        return targetDir;
    }

    public void setTargetDir(String targetDir) {
        this.targetDir = targetDir;
    }

    public int getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(int clientVersion) {
        this.clientVersion = clientVersion;
    }

    @Override
    public String toString(){
        // clientVersion is left out of this text. For example, candId A1, regSydId R2 and
        // targetDir d give LSProcessCandEvent[candId=A1,regSysId=R2,targetDir=d].
        return "LSProcessCandEvent[" + "candId=" + candId + ",regSysId=" + regSydId + ",targetDir=" + targetDir + "]";
    }
}
