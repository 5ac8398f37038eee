package org.synorel.ibt.delivery.admin.common;

/**
 * Interface for setting the state of IAS servers
 *
 */
public interface MultiIASIF {

    /**
     * The argument is the server that remains primary; returns whether the role change succeeded.
     */
    public boolean setAsSecondaryIASServer(CPInfo primaryIASInfo);

    /**
     * The argument is the server that remains secondary; returns whether the role change
     * succeeded.
     */
    public boolean setAsPrimaryIASServer(CPInfo secondaryIASInfo);

    public int getLiveSessionCount();

    public int getMaxCandidateLoad();

}
