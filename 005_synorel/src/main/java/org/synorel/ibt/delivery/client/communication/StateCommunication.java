package org.synorel.ibt.delivery.client.communication;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.Authenticate;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientStarted;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.SendBatch;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.plugin.client.Service;

/**
 * Interface for the classes that take care of sending state information 
 * to the server.
 * 
 */
public interface StateCommunication extends Service
{
	/**
	 * Initializes the batch buffering system.
	 *
	 * @param batchSize the maximum number of batches to
	 * retain in the buffer.
	 *
	 * @param sequenceNumber The sequence number to start buffering
	 * batches at.  
	 */
	public void initializeBatchBuffering(int batchSize, int sequenceNumber) throws CommunicationException;

	/**
	 * Send a ServerInstruction to the server.  This call will send the specified instruction to the server
   * and will return a list of ClientInstruction objects sent back from the server.
	 * 
	 * @param instruction
	 *          The instruction to be sent to the server.
	 * @return Object the result from the server.  If the communication layer
	 *          failed to communicate with the server, or if the server returns
	 *          an error, then this method throws an exception.
	 * @exception CommunicationException if the communication layer failed to send the message for any reason
	 * 
	 */
	public Object sendState(ServerInstruction instruction) throws CommunicationException;

	/**
	 * Send authentication details to the server.  This method
	 * throws an exception if the server rejects the authentication 
	 * request or if the authenticate instruction could not be sent
	 * for some other reason.
	 * 
	 * @param instruction the Authenticate instruction to send
	 * @return Object the result of sending the Authenticate instruction
	 * @exception CommunicationException if the authentication request fails or is rejected.
	 * 
	 */
	public Object sendAuthenticate(Authenticate instruction) throws CommunicationException, Authenticate.AuthenticateException;

  /**
   * Sends a ClientStarted instruction. Exceptions are thrown if the ClientStarted instruction
   * was not sent for some reason.
   *
   * @param instruction the ClientStarted instruction to send
   * @return Object The result of sending the ClientStarted instruction
   *
   * @throws CommunicationException if an error occurred while sending the ClientStarted instruction;
   */
  public Object sendClientStarted(ClientStarted instruction) throws CommunicationException;

  /**
	 * Sets or unsets the verbosity of logging.
	 * 
	 * @param verbose true if verbosity is to be turned on. False, otherwise.
	 */
	public void setVerboseLogging(boolean verbose);
	
	/**
	 * Custom method for sending a batch of state information to the server.
	 * 
	 * @param batchInstruction The SendBatch instruction object to 
	 * send to the server.
	 * @return The return value from the method.
	 * @throws CommunicationException if the instruction could not be sent.
	 */
	public Object sendState(SendBatch batchInstruction) throws CommunicationException;
}
