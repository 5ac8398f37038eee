/*
 * JAXB-mapped record of one CPR, written as elements in propOrder sequence. The four-argument
 * constructor fills every field: the current date, a CPRCodes built from the code and type,
 * cleaned problem and action text, and fixed version and user values. The no-argument constructor
 * and setters let JAXB fill an instance, with no defaults or cleaning.
 */
package org.synorel.ibt.delivery.admin.common.cpr;

import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "", propOrder = {
    "version",
    "cprCodes",
    "cprDate",
    "user",
    "problem",
    "action"
})
public class Attributes {

    private String version;
    private CPRCodes cprCodes;
    private CPRDate cprDate;
    private String user;    
    private String problem;    
    private String action;  
    
    public Attributes() {
        
    }
    
    // code is passed as CPRCodes' center argument, from which that class derives its own code. It
    // must therefore be non-null and at least three characters long, or construction throws.
    public Attributes(Integer type, String code, String problem, String action) {
        
        this.cprDate = new CPRDate(new Date());
        this.cprCodes = new CPRCodes(code, type);
        this.problem = problemText(problem);
        this.action = actionText(action);
        this.version = "100";
        this.user = "Test Center Service";
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    // These two properties map to underscore element names; the others use their default property
    // names.
    @XmlElement(name = "cpr_codes")
    public CPRCodes getCprCodes() {
        return cprCodes;
    }

    public void setCprCodes(CPRCodes cprCodes) {
        this.cprCodes = cprCodes;
    }

    @XmlElement(name = "cpr_date")
    public CPRDate getCprDate() {
        return cprDate;
    }

    public void setCprDate(CPRDate cprDate) {
        this.cprDate = cprDate;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getProblem() {
        return problem;
    }

    public void setProblem(String problem) {
        this.problem = problem;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
    
    
    // Null or blank input becomes "No Problem". Any other text is kept as given, surrounding
    // spaces included, and then sanitized.
    private String problemText(String problem) {
        if ((problem == null) || (problem.trim().equals(""))) {
            problem = "No Problem";
        }
        
        return sanitize(problem);
    }
    // Same rule as problemText, with "No Action" as the default.
    private String actionText(String action){
        if ((action == null) || (action.trim().equals(""))){
            action = "No Action";
        }
        return sanitize(action);
        
    }
    // Angle brackets are swapped for parentheses, so "a<b>" becomes "a(b)". Values passed through
    // the setters skip this step.
    private String sanitize(String data){
        data = data.replaceAll(">", ")");
        data = data.replaceAll("<", "(");
        return data;
    }
    
 
    
    

}
