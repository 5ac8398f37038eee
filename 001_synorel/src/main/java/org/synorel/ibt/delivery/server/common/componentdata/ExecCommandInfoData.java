package org.synorel.ibt.delivery.server.common.componentdata;

/**
 * Carries the names and contents of code-execution scripts, plus the task and script type.
 */
public class ExecCommandInfoData extends CommandInfoData {
    private static final long serialVersionUID = -6586709632276363806L;

    /**
     * Script type values; only EXTERNAL is tested, and any other value, null included, counts as
     * not external.
     */
    public static final String SCRIPT_TYPE_EXTERNAL = "EXTERNAL";
    public static final String SCRIPT_TYPE_INLINE = "INLINE";
    
    private String taskId;
    private String scriptType;
    
    /**
     * The name fields and the matching contents fields are set separately; nothing here keeps a
     * name and its contents in step.
     */
    private String codeSnippetName;
    private String codeInterfaceExecutableName;
    private String codeInterfaceFeedbackName;
    
    private String codeSnippetContents;
    private String codeInterfaceExecutableContents;
    private String codeInterfaceFeedbackContents;
    
    /**
     * @param siteCode
     * @param cpId
     */
    public ExecCommandInfoData(String siteCode, String cpId) {
        // The site code and cp id are handled by CommandInfoData.
        super(siteCode, cpId);
    }
    /**
     * @return the taskId
     */
    public String getTaskId() {
        return taskId;
    }
    /**
     * @param taskId the taskId to set
     */
    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }
    /**
     * @return the scriptType
     */
    public String getScriptType() {
        return scriptType;
    }
    /**
     * @param scriptType the scriptType to set
     */
    public void setScriptType(String scriptType) {
        this.scriptType = scriptType;
    }
    
    /**
     * The match ignores case, so "external" also counts. A null type returns false instead of
     * throwing.
     */
    public boolean isScriptExternal(){
        return (scriptType!=null && scriptType.equalsIgnoreCase(SCRIPT_TYPE_EXTERNAL));
    }
    
    /**
     * @return the codeSnippetName
     */
    public String getCodeSnippetName() {
        return codeSnippetName;
    }
    /**
     * @param codeSnippetName the codeSnippetName to set
     */
    public void setCodeSnippetName(String codeSnippetName) {
        this.codeSnippetName = codeSnippetName;
    }
    /**
     * @return the codeInterfaceExecutableName
     */
    public String getCodeInterfaceExecutableName() {
        return codeInterfaceExecutableName;
    }
    /**
     * @param codeInterfaceExecutableName the codeInterfaceExecutableName to set
     */
    public void setCodeInterfaceExecutableName(String codeInterfaceExecutableName) {
        this.codeInterfaceExecutableName = codeInterfaceExecutableName;
    }
    /**
     * @return the codeInterfaceFeedbackName
     */
    public String getCodeInterfaceFeedbackName() {
        return codeInterfaceFeedbackName;
    }
    /**
     * @param codeInterfaceFeedbackName the codeInterfaceFeedbackName to set
     */
    public void setCodeInterfaceFeedbackName(String codeInterfaceFeedbackName) {
        this.codeInterfaceFeedbackName = codeInterfaceFeedbackName;
    }
    /**
     * @return the codeSnippetContents
     */
    public String getCodeSnippetContents() {
        return codeSnippetContents;
    }
    /**
     * @param codeSnippetContents the codeSnippetContents to set
     */
    public void setCodeSnippetContents(String codeSnippetContents) {
        this.codeSnippetContents = codeSnippetContents;
    }
    /**
     * @return the codeInterfaceExecutableContents
     */
    public String getCodeInterfaceExecutableContents() {
        return codeInterfaceExecutableContents;
    }
    /**
     * @param codeInterfaceExecutableContents the codeInterfaceExecutableContents to set
     */
    public void setCodeInterfaceExecutableContents(String codeInterfaceExecutableContents) {
        this.codeInterfaceExecutableContents = codeInterfaceExecutableContents;
    }
    /**
     * @return the codeInterfaceFeedbackContents
     */
    public String getCodeInterfaceFeedbackContents() {
        return codeInterfaceFeedbackContents;
    }
    /**
     * @param codeInterfaceFeedbackContents the codeInterfaceFeedbackContents to set
     */
    public void setCodeInterfaceFeedbackContents(String codeInterfaceFeedbackContents) {
        this.codeInterfaceFeedbackContents = codeInterfaceFeedbackContents;
    }
    
}
