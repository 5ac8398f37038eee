/*
 * Gives result objects a termination code that starts at "9", a backup code that starts at "0",
 * and a clone built by a reflective copy. setTerminationCode moves the outgoing code into the
 * backup unless it is "9" or "8". Tracing it: setting "3" from the initial "9" leaves the backup
 * at "0", then setting "5" moves "3" into the backup.
 */
package org.synorel.ibt.delivery.server.model.common;

import java.io.Serializable;

import org.synorel.util.classutil.ReflectionUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ResultDataBase is the base class of test result objects.
 */

public abstract class ResultDataBase implements Serializable, Cloneable
{
    private static final Logger logger = LoggerFactory.getLogger(ResultDataBase.class);
    private static final long serialVersionUID = 880380981908821381L;

    private String              terminationCode = "9";
    private String              backupTermCode  = "0";

    @Override
    public Object clone()
    {
        try
        {
            // On any exception the error is logged and this same instance is returned, so the
            // caller gets no separate copy.
            return ReflectionUtil.clone(this);
        }
        catch (Exception e)
        {
            logger.error("clone failed", e);
            return this;
        }
    }

    public String getTerminationCode()
    {
        return this.terminationCode;
    }

    public void setTerminationCode(String code)
    {
        // codes "9" and "8" are not kept as the backup code
        if (!(this.terminationCode.equals("9")) &&
            !(this.terminationCode.equals("8")))
        {
            this.backupTermCode = this.terminationCode;
        }

        this.terminationCode = code;
    }

    public String getBackupTerminationCode()
    {
        return this.backupTermCode;
    }
}
