/*
 * Remote EJB contract through which a client drives one candidate's test: initialize, then
 * startTest (the start-parameter overload of initialize already calls it), sendInstruction for
 * each exchange, and remove or clear at the end.
 */
package org.synorel.ibt.delivery.server.controller.candidate;

import java.rmi.RemoteException;

import javax.ejb.Remote;

import org.synorel.ibt.delivery.common.componentdata.IbtStartParameters;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.server.common.exception.CMPNotExistException;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.common.exception.ShutdownException;
import org.synorel.ibt.registration.RegData;

@Remote
public interface CandidateManagerIF {
    
    public void initialize (final RegData registrationData);
    /**
     * startOption 8 makes startTest build a regular process without consulting recovery.
     */
    public void initialize (final IbtStartParameters param, final int startOption);
    
    public void remove (final String subStatus, final String subStatusDetail);
    
    public void startTest (IbtStartParameters iTestStartData) 
        throws RemoteException, ShutdownException, DatabaseAccessException;
    
    /**
     * Throws CMPNotExistException when no process exists, because none was created or it was
     * removed.
     */
    public ClientInstruction[] sendInstruction (ServerInstruction iServerInst) 
        throws RemoteException, ShutdownException, DatabaseAccessException, CMPNotExistException;
    
    public ProcessIF getProcessImpl() throws RemoteException;
 
    public void clear() throws RemoteException;
}
