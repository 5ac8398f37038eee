/*
 * Holds the video status reply for one candidate in one registration system. The candidate and
 * registration system ids are fixed at construction. The response status and the
 * ready-for-result-processing flag are kept as strings, along with a map from video id to its
 * status string. toString prints one line per field, then a tab-indented line per video.
 */
package org.synorel.ibt.delivery.server.common;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class VideoStatus implements Serializable {

    private String candidateId;
    private String regSysId;
    private String responseStatus;
    private String isReadyForResultProcess;
    /**
     * Calling addVideoStatus with a video id already in the map replaces that video's earlier
     * status.
     */
    private Map<String, String> videoStatusMap = new HashMap<String, String>();

    public VideoStatus(String candidateId, String regSysId) {
        this.candidateId = candidateId;
        this.regSysId = regSysId;

    }

    public String getCandidateId() {
        return candidateId;
    }

    public String getRegSysId() {
        return regSysId;
    }

    public String getResponseStatus() {
        return responseStatus;
    }

    public void setResponseStatus(String responseStatus) {
        this.responseStatus = responseStatus;
    }

    public String getReadyForResultProcess() {
        return isReadyForResultProcess;
    }

    public void setReadyForResultProcess(String isReadyForResultProcess) {
        this.isReadyForResultProcess = isReadyForResultProcess;
    }

    public Map<String, String> getVideoStatusMap() {
        // The live map is returned, so changes a caller makes show up in this object.
        return videoStatusMap;
    }

    public void addVideoStatus(String videoId, String status) {
        this.videoStatusMap.put(videoId, status);
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("candidateId = " + candidateId + "\n");
        buffer.append("regSysId = " + regSysId + "\n");
        buffer.append("responseStatus = " + responseStatus + "\n");
        buffer.append("isReadyForResultProcess = " + isReadyForResultProcess + "\n");
        // Iteration follows HashMap order, so the video lines may appear in any order.
        for (String videoId : videoStatusMap.keySet()) {
            buffer.append("\t" + videoId + " : " + videoStatusMap.get(videoId) + "\n");
        }
        return buffer.toString();
    }

}
