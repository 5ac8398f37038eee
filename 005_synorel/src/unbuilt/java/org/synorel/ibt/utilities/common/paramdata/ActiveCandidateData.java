/*
 * Holds the server-side record of one active candidate: its ids, workstation, timing, CPU time and
 * a queue of client instructions waiting to be sent. Other code adds instructions with
 * setInstruction or shutdownTest and reads them back with getInstruction. Reading the queue does
 * not empty it; only setInstruction(null) clears it.
 */
package org.synorel.ibt.utilities.common.paramdata;

import java.io.Serializable;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.Arrays;

import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.Shutdown;
import org.synorel.ibt.delivery.server.controller.candidate.ProcessIF;
import org.synorel.util.lang.ThreadContext;

/**
 * This class will be used to store the active candidate data, so we can send
 * any instruction to candidate if needed.
 */
public class ActiveCandidateData implements Serializable
{
    private static final long serialVersionUID = -2119716711859737188L;
    private String candidateId;
    private String regSysId;
    private String pkgId;
    private long activeTimestamp;
    private String workstationId;
    /**
     * Pending instructions in the order they were added, shared by getInstruction, setInstruction
     * and shutdownTest.
     */
    private ArrayList<ClientInstruction> instList = new ArrayList<ClientInstruction>();
    private ProcessIF candidateProcess;
    private int sectionNumber;
    private long startTimestamp;
    private long cpuTime;

    public ActiveCandidateData(String candidateId, String regSysId, String pkgId)
    {
        this.candidateId = candidateId;
        this.regSysId = regSysId;
        this.pkgId = pkgId;        
        // The workstation id comes from the calling thread's ThreadContext, so it is only filled
        // when that thread has stored the remote address under this key.
        workstationId = (String) ThreadContext.get("CFReqRemoteAddr");
        activeTimestamp = System.currentTimeMillis();
        // Both timestamps start from the same clock reading; startTimestamp has no setter and
        // keeps it, while activeTimestamp can be refreshed later.
        startTimestamp = activeTimestamp;
    }
    
    public ActiveCandidateData(String candidateId, String regSysId, String pkgId, ProcessIF candidateProcess)
    {
        this.candidateId = candidateId;
        this.regSysId = regSysId;
        this.pkgId = pkgId; 
        workstationId = (String) ThreadContext.get("CFReqRemoteAddr");
        this.candidateProcess = candidateProcess;
        activeTimestamp = System.currentTimeMillis();
        startTimestamp = activeTimestamp;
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
    
    public void setActiveTimestamp(long activeTimestamp)
    {
        this.activeTimestamp = activeTimestamp;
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

    public ClientInstruction[] getInstruction()
    {
        ClientInstruction[] retValue = null;
        // An empty queue returns null rather than an empty array, so callers must check for null.
        if (instList.size() > 0)
        {
            retValue = new ClientInstruction[instList.size()];
            instList.toArray(retValue);
        }
        return retValue;
    }

    public void setInstruction(ClientInstruction[] inputList)
    {
        if (inputList != null)
        {
            // A non-null array is appended, not swapped in: a queue of 1 plus an array of 2 leaves
            // 3 entries.
            instList.addAll(Arrays.asList(inputList));
        } else
        {
            instList.clear();
        }
    }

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
        ThreadMXBean bean = ManagementFactory.getThreadMXBean();
        if (bean.isCurrentThreadCpuTimeSupported())
        {
            // The value is the current thread's CPU time in nanoseconds, and -1 if measurement is
            // turned off; when unsupported, the previous value (initially 0) stays.
            this.cpuTime = bean.getCurrentThreadCpuTime();
        }
    }
    
    /**
     * Queues a Shutdown instruction for the candidate.
     * @param message message to display to candidate
     */
    public void shutdownTest(String message)
    {
        Shutdown shutdown = new Shutdown("Manual Instruction: " + message, true);
        // The message is kept in the instruction but marked not to be displayed.
        shutdown.setDisplayShutdownMessage(false);        
        // The shutdown is only queued; it goes out when the queue is next read through
        // getInstruction.
        instList.add(shutdown);
    }
}
