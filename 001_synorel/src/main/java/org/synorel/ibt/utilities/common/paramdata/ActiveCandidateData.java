/*
 * Holds per-candidate session state: ids, the workstation address read from the creating thread's
 * context, activity and start times, a section number, a CPU-time sample and a queue of pending
 * client instructions. Both constructors stamp the two times from one clock reading, and later
 * setActiveTimestamp calls move only the active one. Instructions enter through setInstruction or
 * shutdownTest and are read as a new array by getInstruction. Passing null to setInstruction is
 * the only way the queue is emptied.
 */
package org.synorel.ibt.utilities.common.paramdata;

import java.io.Serializable;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;

import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.Shutdown;
import org.synorel.ibt.delivery.server.controller.candidate.ProcessIF;
import org.synorel.util.lang.ThreadContext;

public class ActiveCandidateData implements Serializable
{

    private static final long serialVersionUID = -2119716711859737188L;

    private String            candidateId;
    private String            regSysId;
    private String            pkgId;
    private long              activeTimestamp;
    private String            workstationId;
    /**
     * Pending instructions are kept in arrival order.
     */
    private ArrayList<ClientInstruction>     instList = new ArrayList<ClientInstruction>();
    private ProcessIF         candidateProcess;
    private int               sectionNumber;
    private long 			  startTimestamp;
    private long              cpuTime;
    private String substatus;
    
    public ActiveCandidateData(String candidateID, String registrationID,
            String packageid)
    {
        this.candidateId = candidateID;
        this.regSysId = registrationID;
        this.pkgId = packageid;
        // The remote address is used only when it is present, is not the literal local, and is not
        // blank after trimming. Otherwise the fallback key is read, which may itself give null.
        // For example, "local" or "  " both choose the fallback.
        if (ThreadContext.get("CFReqRemoteAddr") != null
                && !((String)ThreadContext.get("CFReqRemoteAddr"))
                        .equals("local")
                && !((String)ThreadContext.get("CFReqRemoteAddr")).trim()
                        .isEmpty())
        {
            this.workstationId = (String)ThreadContext.get("CFReqRemoteAddr");
        }
        else
        {
            this.workstationId = (String)ThreadContext.get("NON_LOCAL_REQUEST_REMOTE_ADDR");
        }

        this.activeTimestamp = System.currentTimeMillis();
        // Start time copies the same reading, so the two times begin equal.
        this.startTimestamp  = this.activeTimestamp;
    }

    public ActiveCandidateData(String candidateID, String registrationID,
            String packageid, ProcessIF process)
    {
        this.candidateId = candidateID;
        this.regSysId = registrationID;
        this.pkgId = packageid;
        // This repeats the rule of the first constructor, so a change to how the address is chosen
        // must be made in both.
        if (ThreadContext.get("CFReqRemoteAddr") != null
                && !((String)ThreadContext.get("CFReqRemoteAddr"))
                        .equals("local")
                && !((String)ThreadContext.get("CFReqRemoteAddr")).trim()
                        .isEmpty())
        {
            this.workstationId = (String)ThreadContext.get("CFReqRemoteAddr");
        }
        else
        {
            this.workstationId = (String)ThreadContext.get("NON_LOCAL_REQUEST_REMOTE_ADDR");
        }

        this.candidateProcess = process;
        this.activeTimestamp = System.currentTimeMillis();
        this.startTimestamp  = this.activeTimestamp;
    }

    public String getPkgId()
    {
        return pkgId;
    }

    public void setPkgId(String pkgId)
    {
        this.pkgId = pkgId;
    }

    public long getActiveTimestamp()
    {
        return activeTimestamp;
    }

    public void setActiveTimestamp()
    {
        this.activeTimestamp = System.currentTimeMillis();
    }

    public void setActiveTimestamp(long timestamp)
    {
        this.activeTimestamp = timestamp;
    }

    public long getStartTimestamp()
    {
        return startTimestamp;
    }

    public String getWorkstationId()
    {
        return workstationId;
    }

    public void setWorkstationId(String workstationId)
    {
        this.workstationId = workstationId;
    }

    /**
     *  Returns the pending CIs for the candidate.
     *
     * @return pending CIs, or null if there are none
     */
    public ClientInstruction[] getInstruction()
    {
        ClientInstruction[] inst = null;
        // Returns null, not an empty array, when nothing is pending. The list is not cleared here,
        // so repeated calls return the same instructions.
        if (instList.size() > 0)
        {
            inst = new ClientInstruction[instList.size()];
            instList.toArray(inst);
        }
        return inst;
    } // getInstruction

    public void setInstruction(ClientInstruction[] instList)
    {
        // A non-null array appends to the instructions already pending rather than replacing them.
        // An empty array changes nothing.
        if (instList != null) // Pending CIs were supplied for this candidate
        {
            for (ClientInstruction inst : instList)
            {
                // Each Shutdown overwrites substatus, so when several are supplied the last one
                // wins.
                if (inst instanceof Shutdown)
                {
                    final Shutdown shutdownInst = (Shutdown)inst;
                    substatus = shutdownInst.getSubstatus();
                }
                this.instList.add(inst);
            }
        }
        else            
        {
            // No CIs supplied: clear the pending list.
            this.instList.clear();
        }
    } // setInstruction

    public ProcessIF getCandidateProcess()
    {
        return candidateProcess;
    }

    public void setCandidateProcess(ProcessIF candidateProcess)
    {
        this.candidateProcess = candidateProcess;
    }

    public String getCandidateId()
    {
        return candidateId;
    }

    public String getRegSysId()
    {
        return regSysId;
    }

    public int getSectionNumber()
    {
        return sectionNumber;
    }

    public void setSectionNumber(int sectionNumber)
    {
        this.sectionNumber = sectionNumber;
    }

    public long getCpuTime()
    {
        return cpuTime;
    }

    public void setCpuTime()
    {
        final ThreadMXBean tmb = ManagementFactory.getThreadMXBean();
        // If the JVM does not support current-thread CPU time, the earlier value (0 at first) is
        // kept. The reading is in nanoseconds for whichever thread calls this method, and per the
        // JDK it is -1 when measurement is disabled.
        if (tmb.isCurrentThreadCpuTimeSupported()) {
            this.cpuTime = tmb.getCurrentThreadCpuTime();
        }
    }

    public void shutdownTest(String reason)
    {
        // Queues a Shutdown whose message is prefixed to the reason and hidden from display.
        // Unlike setInstruction, this does not update substatus.
        final Shutdown inst = new Shutdown("Manual Instruction: " + reason, true);
        inst.setDisplayShutdownMessage(false);

        instList.add(inst);       
    } // shutdownTest

    public String getSubstatus() {
        return substatus;
    }

    public void setSubstatus(String substatus) {
        this.substatus = substatus;
    }

}
