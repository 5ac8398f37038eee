/*
 * Describes a testing program as a named constant: the name goes to ConstantObject, and each
 * instance also keeps an iBT program code, an STN program code and two flags. The nested enum
 * lists known iBT program codes and prints each one as its bare code. Both flags start false;
 * biometricsEnabled has a setter, while appointmentReplication has only a getter in this class.
 */
package org.synorel.ibt.delivery.common.componentdata;

import java.io.Serializable;

import org.synorel.util.classutil.ConstantObject;

public class Program extends ConstantObject implements Serializable {
    private static final long serialVersionUID = -83171306300842763L;

    public static final String REG_SYS_ID_CLEP = "CLI";
    private String programCode;
    private String stnProgramCode;
    
    /**
     * toString returns the code itself, so a constant joined into a string yields its code, not
     * its constant name; name() still gives the constant name.
     */
    public enum ProgramId {
        
        // IBT program codes
        CLEP("CLI"),
        PRAXIS("PRI"),
        TOEFL("TEL"),
        GRE("GRI"),
        HISET("HSE");
        
        private String ibtProgramCode;
        
        ProgramId(String ibtProgramCode) {
            this.ibtProgramCode = ibtProgramCode;
        }
        
        public String getIbtProgramCode() {
            return ibtProgramCode;
        }
        
        public String toString() {
            return ibtProgramCode;
        }
    }
    
    /**
     * The three values are stored as given, with no null check.
     */
    public Program(String name, String programCode, String stnProgramCode) {
	super(name);
	this.programCode = programCode;
	this.stnProgramCode = stnProgramCode;
    }
    
    public String getProgramCode() {
	return programCode;
    }
    
    public String getSTNProgramCode() {
	return stnProgramCode;
    }

    /** Whether the program uses staff and candidate biometrics (UISP); off unless set. */
    private boolean biometricsEnabled;

    public boolean isBiometricsEnabled() {
	return biometricsEnabled;
    }

    public void setBiometricsEnabled(boolean biometricsEnabled) {
	this.biometricsEnabled = biometricsEnabled;
    }

    /** Whether the appointments of the program are replicated to the other regions; off unless set. */
    private boolean appointmentReplication;

    public boolean isAppointmentReplication() {
	return appointmentReplication;
    }
    
    public String toString() {
	// The two flags are left out of this text.
	return "[Program; " +getName() +"; iBT Code = " +programCode +"; STN Code = "+stnProgramCode+"]";
    }
}
