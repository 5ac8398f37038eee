/*
 * Request that reports GET_CLEP_ROSTER (9030) as its type and carries a start and end Date plus
 * two boolean filters. All four values can be replaced through setters after construction.
 */
package org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction;

import java.io.Serializable;
import java.util.Date;

import org.synorel.ibt.delivery.admin.common.instruction.AdminInstructionTypes;

/**
 * GetClepRoster requests the roster between two different dates
 *
 */
public class GetClepRoster extends AdminServerInstructionBase implements Serializable
{
    /**
     * A fixed serialVersionUID keeps serialized instances readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 9073362012L;
    /**
     * These fields have package access, so other classes in this package can read or change them
     * without going through the setters.
     */
    Date startDate;
    Date endDate;
    boolean isComplete;
    boolean isscoreAvailable;
    
    /**
     * The dates are taken as given, with no check for null or for startDate falling before
     * endDate.
     */
    public GetClepRoster(Date startDate, Date endDate, boolean isComplete, boolean isscoreAvailable)
    {
        super();
        this.startDate = startDate;
        this.endDate = endDate;
        this.isComplete = isComplete;
        this.isscoreAvailable = isscoreAvailable;
    }
    
    public Date getStartDate()
    {
        return startDate;
    }

    public boolean isComplete()
    {
        return isComplete;
    }
    
    public void setComplete(boolean isComplete)
    {
        this.isComplete = isComplete;
    }
    
    public boolean isScoreAvailable()
    {
        return isscoreAvailable;
    }
    
    public void setscoreAvailable(boolean isscoreAvailable)
    {
        this.isscoreAvailable = isscoreAvailable;
    }

    public void setStartDate(Date startDate)
    {
        this.startDate = startDate;
    }

    public Date getEndDate()
    {
        return endDate;
    }
    
    public void setEndDate(Date endDate)
    {
        this.endDate = endDate;
    }
    
    @Override
    public String myAdminServerInstructionToString()
    {
        StringBuffer buffer = new StringBuffer();
        // The dates print through Date.toString (null prints as null), and isscoreAvailable is not
        // included.
        buffer.append("\tclepRoster startDate = ").append(startDate).append("\n").append(" endDate = ").append(endDate).append(" complete status =").append(isComplete);
        return buffer.toString();
    }

    public int getType()
    {
        return AdminInstructionTypes.GET_CLEP_ROSTER;
    }

}
