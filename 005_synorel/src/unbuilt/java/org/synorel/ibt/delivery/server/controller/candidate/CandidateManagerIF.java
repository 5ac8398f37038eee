/*
 * Remote EJB contract for a per-candidate manager. A caller initializes it, starts the test,
 * forwards each server instruction to get client instructions back, and finally removes it.
 * sendInstruction needs a process built by startTest first; without one it throws
 * CMPNotExistException.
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

	/**
	 * In CandidateManagerEJBImpl this only stores the registration data and resets the process and
	 * start option; no test is started.
	 */
	void initialize(RegData regData);

	/**
	 * In CandidateManagerEJBImpl this also calls startTest, and a startOption of 8 takes the
	 * cache-only start path there.
	 */
	void initialize(IbtStartParameters startParameter, int startOption);

	void remove();

	/**
	 * Test Start-up Process.
	 * 
	 * @param startParameter
	 *            IbtStartParameters
	 */
	void startTest(IbtStartParameters startParameter) throws RemoteException,
			ShutdownException, DatabaseAccessException;

	/**
	 * 
	 * @param instruction
	 *            ServerInstruction
	 */
	ClientInstruction[] sendInstruction(ServerInstruction instruction)
			throws RemoteException, ShutdownException, DatabaseAccessException,
			CMPNotExistException;

	/**
	 * 
	 * 
	 * @return ProcessIF
	 * @throws RemoteException
	 */
	ProcessIF getProcessImpl() throws RemoteException;

	/**
	 * The EJB implementation also drops its second, dual-mode CMP process here.
	 */
	public void clear() throws RemoteException;

}
