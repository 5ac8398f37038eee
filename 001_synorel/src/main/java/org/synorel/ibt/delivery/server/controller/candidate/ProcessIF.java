/*
 * Declares the operations a serializable candidate process offers. These cover turning a server
 * instruction into client instructions, persisting test state by phase, and exposing start
 * parameters, registration, result access and server properties. It also covers removing state for
 * an id pair, activation and the XML-output flag.
 */
package org.synorel.ibt.delivery.server.controller.candidate;

import java.io.Serializable;

import org.synorel.ibt.delivery.common.componentdata.IbtStartParameters;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.server.controller.common.ServerPropertyData;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessTestSessionIF;

public interface ProcessIF extends Serializable {
	ClientInstruction[] processInstruction(ServerInstruction instruction);
	void persistTestState(int phase);
	IbtStartParameters getIbtStartParameter();
	RegistrationProcess getRegistrationProcess();
	Result1AccessTestSessionIF getResult1Access();
	ServerPropertyData getServerPropertyData();
	void removeAll(String ibtId, String serverId);
	void activation();
	boolean isWriteResultToXML();
}
