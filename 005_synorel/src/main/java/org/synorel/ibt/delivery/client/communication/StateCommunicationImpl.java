package org.synorel.ibt.delivery.client.communication;

import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.SecretKey;

import org.synorel.ibt.cf.client.CFClientSession;
import org.synorel.ibt.cf.client.CFClientSessionFactory;
import org.synorel.ibt.cf.common.CFAppException;
import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.Authenticate;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientEnded;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientStarted;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.SendBatch;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.TestCompleted;
import org.synorel.ibt.resultscollector.client.ResultsCollectorClientInterface;
import org.synorel.ibt.resultscollector.common.ResultsCollectorService;
import org.synorel.ibt.resultscollector.common.StateResultData;
import org.synorel.util.encryption.EncryptionHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**Communications layer used by the test state delivery client to communicate
 * with the test delivery server.  State is sent via the CF client session, or
 * saved to the local results collector (LRC) when the server cannot be reached.
 *
 */
public class StateCommunicationImpl implements StateCommunication
{
  /** Logger */
  private static final Logger log = LoggerFactory.getLogger(StateCommunicationImpl.class);

  /*
   * A local variable used to keep track of the current
   * sequence number as a convenience.  It is incremented for each result
   * saved to the local results collector.
   */
  private int nextResultSequenceNumber = 1;

  /**
   * This central keeps track of the server URL, etc.
   */
  private CommunicationCentral communicationCentral;

  /**
   * The communication mechanism used to actually send the requests.  This
   * is based on the CF framework.
   */
  private CFClientSession cfSession;

  /**
   * While null, getSecretKey() asks the communication central for the key on every call.
   */
  private javax.crypto.SecretKey secretKey;

  /**
   * Keeps all of the results on the client side to avoid information
   * delivery issues.
   */
  private ResultsCollectorClientInterface resultsCollector;

  /**
   * The next batch sequence number that will be sent up to the server.
   */
  private int nextBatchSequenceNumber = -1;

  /**
   * Buffer used to maintain information about the <b>some</b>
   * previous batch calls that were made.  This is used in the event
   * of a failed call, when the buffered batches are saved to the local
   * results collector.
   */
  private LinkedBlockingQueue batchBuffer;

  /**
   * Mechanism for locking retained batches when sending directly to the LRC
   * in a separate thread.
   */
  private ReentrantLock batchLock = new ReentrantLock();

  /**
   * If the first attempt to save to the local results collector fails, then
   * we set this flag to ensure no additional attempts to save to the LRC are
   * are attempted.
   */
  private AtomicBoolean resultsCollectorFailed = new AtomicBoolean(false);

  /**
   * Constructor
   */
  public StateCommunicationImpl(CommunicationCentral communicationCentral)
  {
    this.communicationCentral = communicationCentral;
  }

  /**
   * Initializes the batch buffering system.
   *
   * @param batchSize the maximum number of batches to
   * retain in the buffer.
   *
   * @param startSequenceNumber The sequence number to start buffering
   * batches at.
   */
  public void initializeBatchBuffering(int batchSize, int startSequenceNumber) throws CommunicationException
  {
    // The capacity bounds how many sent batches are kept, e.g. a size of 5 keeps only the last 5;
    // bufferBatch drops the oldest to make room.
    this.batchBuffer = new LinkedBlockingQueue(batchSize);
    log.info("Setting next batch sequence number (nextBatchSequenceNumber) = " + startSequenceNumber);
    // Non-empty batches are numbered from this value upward, one per send.
    this.nextBatchSequenceNumber = startSequenceNumber;
  }

  /**
   * Retrieves the results collector client.  If the results collector client
   * needs to be created, then it is obtained from the communication central.
   * 
   * @return the ResultsCollectorClientInterface used by this communication layer.
   * @throws IOException if there was an error connecting to the local results collector.
   */
  ResultsCollectorService getResultsCollector() throws IOException
  {
    // Connects lazily on first use and reuses the client after that; shutdown() clears it so a
    // later call reconnects.
    if (resultsCollector == null)
    {
      resultsCollector = this.communicationCentral.connectToLRC();
    }
    return resultsCollector;
  }

  void setResultsCollector(ResultsCollectorClientInterface resultsCollector)
  {
    this.resultsCollector = resultsCollector;
  }

  /**
 	 * Retrieves the CFClientSession that this communication layer uses.  If one has not already 
	 * been created, this method creates one for the server URL of the communication central.
	 */
  CFClientSession getCfSession() throws IOException
  {
    if (cfSession == null)
    {
      log.debug("Creating cf client session");
      // Created on first use and again after saveToLrc or shutdown clears the field.
      cfSession = CFClientSessionFactory.createSession(communicationCentral.getServerURL(), true);
      cfSession.setInactivityTimeout(AppCentral.getProperties().getHeartbeatInactivityTimeout());
    }
    return cfSession;
  }

 /**
 	 * This method allows the CFClientSession used by this communication layer to be
	 * injected.  Normally, the CFClientSession is created in the method
	 * {@link #getCfSession()} if one has not already been created.
	 */
  void setCfSession(CFClientSession cfSession)
  {
    this.cfSession = cfSession;
  }

  /**
   * Closes any resources that have been opened.  In particular, closes
   * the CFClientSession.
   */
  public void shutdown()
  {
    if (cfSession != null)
    {
      try
      {
        // Tells the server the client is ending before the session is closed; a failure is only
        // logged so that close still runs.
        cfSession.sendRequest(new ClientEnded());
      }
      catch (Exception e)
      {
        log.error("Error sending ClientEnded instruction via cf session during shutdown", e);
      }
      try
      {
        cfSession.close();
      }
      catch (Exception e)
      {
        log.error("Error closing cf session during shutdown", e);
      }
      finally
      {
        // Cleared even when close throws, so a later send creates a new session.
        cfSession = null;
      }
    }

    if (resultsCollector != null)
    {
      resultsCollector.close();
      resultsCollector = null;
    }

    if (batchBuffer != null)
    {
      batchBuffer = null;
    }
    communicationCentral = null;
  }

  SecretKey getSecretKey()
  {
    if (secretKey == null)
    {
      return communicationCentral.getEncryptionPassword();
    }
    return secretKey;
  }

  int getNextBatchSequenceNumber()
  {
    return nextBatchSequenceNumber;
  }

  LinkedBlockingQueue getBatchBuffer()
  {
    return batchBuffer;
  }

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
  public Object sendState(ServerInstruction instruction) throws CommunicationException
  {
    try
    {
      instruction.setTimestampIfNotAlreadySet();
      // When the central says to use the LRC, the server is never contacted and the state goes
      // straight to local storage.
      if (communicationCentral.isUseLRC())
      {
        return saveToLrc(instruction);
      }
      else
      {
        try
        {
          return sendViaCf(instruction);
        }
        catch (IOException e)
        {
          // An IOException switches this one send over to the LRC. Other failures from the server
          // are not saved locally; they become a CommunicationException.
          communicationCentral.notifyCommunicationFailure(e);
          return saveToLrc(instruction);
        }
      }
    }
    catch (Exception e)
    {
      // Any failure, including a failed LRC save, comes back as a CommunicationException.
      throw new CommunicationException("Failed to send state to the server", e);
    }
  }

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
  public Object sendAuthenticate(Authenticate instruction) throws CommunicationException, Authenticate.AuthenticateException
  {
    try
    {
      instruction.setTimestampIfNotAlreadySet();
      return sendViaCf(instruction);
    } catch(org.synorel.ibt.delivery.common.instruction.serverinstruction.Authenticate.AuthenticateException e)
    {
      // Rethrown unwrapped so callers can tell a rejected authentication apart from a
      // communication failure.
      throw e;
    }
    catch (Exception e)
    {
      throw new CommunicationException("Failed to send authenticate instruction.", e);
    }
  }

  /**
   * Sends a ClientStarted instruction. Exceptions are thrown if the ClientStarted instruction
   * was not sent for some reason.
   *
   * @param clientStartedInstruction the ClientStarted instruction to send
   * @return Object The result of sending the ClientStarted instruction
   * @throws CommunicationException if an error occurred while sending the ClientStarted instruction;
   */
  public Object sendClientStarted(ClientStarted clientStartedInstruction) throws CommunicationException
  {
    // This goes only through CF; there is no LRC fallback for ClientStarted.
    try {
      clientStartedInstruction.setTimestampIfNotAlreadySet();
      //We are multiplying the request timeout since clientStartedInstruction will typically come
      //back much later compared to the other methods even when things are working fine.
      return sendViaCfWithTimeout(clientStartedInstruction, this.getCfSession().getDefaultRequestTimeout()*4L);
    }
    catch(Exception e)
    {
      throw new CommunicationException("Failed to send client started instruction.", e);
    }
  }

  /**
   * Custom method for sending a batch of state information to the server.
   *
   * @param batchInstruction The SendBatch instruction object to
   * send to the server.
   * @return The return value from the method.
   * @throws CommunicationException if the instruction could not be sent.
   */
  public Object sendState(SendBatch batchInstruction)
      throws CommunicationException
  {
    if (!batchInstruction.isEmpty())
    {

      // The check applies only once a batch has succeeded; saveToLrc resets the value to -1, which
      // turns the check off again.
      if(lastSuccessfulBatchSeqNum > -1)
      {
        /**
         * If we've sent at least one batch before, then we need to ensure that the
         * current batch instruction we are sending is one more than the last successful one
         */
        if(nextBatchSequenceNumber != (lastSuccessfulBatchSeqNum + 1))
        {
          /* We've called sendState out of order, as an earlier attempt to send a batch has failed.
          To avoid sending a future batch, we will throw an exception.  */
          log.info("Failed check for proper batch sequence number.  nextBatchSequenceNumber = {};lastSuccessfulBatchSeqNum ={}",
            nextBatchSequenceNumber, lastSuccessfulBatchSeqNum);
          throw new CommunicationException("Attempt to send batch out of order");
        }
      }
      // Checked before the sequence number is used up, so a batch that fails this check does not
      // consume a number.
      if (getBatchBuffer() == null)
      {
        throw new CommunicationException("Batch buffering must be initialized before any batches can be sent.");
      }
      log.info("StateCommunicationImpl: setting batch sequence number to: {}", nextBatchSequenceNumber);
      // The number is used up even if the send below fails, and that is what makes the next call
      // fail the order check.
      batchInstruction.setSequenceNumber(this.nextBatchSequenceNumber++);
    }
    // Empty batches get no sequence number and are not buffered, but they are still sent.
    batchInstruction.setTimestampIfNotAlreadySet();
    Object response = sendState((ServerInstruction) batchInstruction);
    // Reached only when sendState did not throw; an LRC save also counts as a success here.
    this.lastSuccessfulBatchSeqNum = batchInstruction.getSequenceNumber();
    log.info("Successfully sent batch sequence number : {}", lastSuccessfulBatchSeqNum);
    return response;
  }

  private Object sendViaCf(ServerInstruction instruction) throws ClassNotFoundException,
      IOException,
      CFAppException, CommunicationException
  {
    long timeout = getCfSession().getDefaultRequestTimeout();
    return sendViaCfWithTimeout(instruction,timeout);
  }

  /*
   * Sends the given instruction to the server using the cf 
   * client session.  If the session is null, this method creates
   * a new one (see getCfSession).  Otherwise, it uses the existing cf client session.
   * Non-empty batches that were sent are kept in the batch buffer.
   */
  private Object sendViaCfWithTimeout(ServerInstruction instruction, long timeout) throws ClassNotFoundException,
      IOException,
      CFAppException, CommunicationException
  {
    Object response = null;
    try
    {
      response = getCfSession().sendRequest(instruction,timeout);
    }
    catch (IOException e)
    {
      // Closes the session after an I/O failure and clears the reference, so the next send
      // creates a new session.
      try
      {
        getCfSession().close();
      }
      finally
      {
        setCfSession(null);
      }
      throw e;
    }
    if (instruction instanceof SendBatch)
    {
      // Only batches the server accepted are buffered, so that they can be replayed to the LRC
      // later.
      if (!((SendBatch) instruction).isEmpty())
      {
        bufferBatch((SendBatch) instruction);
      }
    }
    return response;
  }

  private void bufferBatch(SendBatch batchInstruction)
      throws CommunicationException
  {
    try
    {
      batchLock.lockInterruptibly();
      if (getBatchBuffer() == null)
      {
        throw new CommunicationException("Batch buffering must be initialized before any batches can be sent.");
      }
      // The queue is bounded, so when it is full the oldest batch is removed first; put then
      // cannot block.
      if (getBatchBuffer().remainingCapacity() == 0)
      {
        getBatchBuffer().take();
      }
      getBatchBuffer().put(batchInstruction);
    } 
    catch (InterruptedException e)
    {
      throw new CommunicationException("Error during batch buffering.", e);
    } 
    finally
    {
      // lockInterruptibly may throw before the lock is taken, so unlock is called only if this
      // thread actually holds it.
      if (batchLock.getHoldCount() != 0)
      {
        batchLock.unlock();
      }
    }
  }

  private Object saveToLrc(ServerInstruction instruction) throws Exception
  {
    if (cfSession != null)
    {
      log.info("Closing cf client session due to LRC switchover.");
      try
      {
        cfSession.close();
      } catch(Exception e)
      {
        //Just catching the exception since the session will be re-intialized during the next communication.
      }

      // Clearing the session means a later CF send starts a new session.
      setCfSession(null);
    }

    log.info("Resetting last batch sequence number (lastSuccessfulBatchSeqNum) to -1");
    // After falling back to the LRC, the order check starts over with the next successful batch.
    this.lastSuccessfulBatchSeqNum = -1;
    try
    {
      batchLock.lockInterruptibly();
      // Buffered batches are saved before the current instruction, so the LRC sequence numbers
      // follow the send order.
      while (getBatchBuffer().size() > 0)
      {
        SendBatch b = (SendBatch) getBatchBuffer().take();
        log.info("Saving buffered batch to local results collector ({})", b);
        // The number is consumed even when the save fails.
        saveResult(new StateResultData(nextResultSequenceNumber++, communicationCentral
          .getCandidateID(), communicationCentral.getRegistrationSystemId(), communicationCentral
          .getPackageCode(), encryptInstruction(b)));
      }
    } 
    catch (InterruptedException e)
    {
      throw new CommunicationException("Error saving buffered batches to local results collector.", e);
    } 
    finally
    {
      if (batchLock.getHoldCount() != 0)
      {
        batchLock.unlock();
      }
    }

    log.info("Saving state to local results collector ({})", instruction);
    StateResultData stateResultData = new StateResultData(nextResultSequenceNumber++, 
                                                          communicationCentral.getCandidateID(),
                                                          communicationCentral.getRegistrationSystemId(), 
                                                          communicationCentral.getPackageCode(),
                                                          encryptInstruction(instruction));
    // A TestCompleted instruction marks the final result and carries along the
    // ibt.testlaunch.param.* system properties.
    if (instruction instanceof TestCompleted)
    {
      log.info("Setting test completed flag on last state result data object.");
      stateResultData.setTestComplete(true);
      Properties testLaunchParams = new Properties();
      Enumeration propertyNames = System.getProperties().keys();
      while (propertyNames.hasMoreElements())
      {
        Object obj = propertyNames.nextElement();
        if (obj instanceof String)
        {
          String propertyName = (String) obj;
          if (propertyName.startsWith("ibt.testlaunch.param."))
          {
            String propertyValue = System.getProperty(propertyName);
            if (propertyValue instanceof String)
            {
              testLaunchParams.setProperty(propertyName, propertyValue);
            }
          }
        }
      }
      stateResultData.setSessionProperties(testLaunchParams);
    }
    saveResult(stateResultData);
    // Returns an empty instruction array because there is no server reply when saving locally.
    return new ClientInstruction[0];
  }

  /**
   * After the first failure, every later save fails at once without contacting the LRC.
   */
  private void saveResult(StateResultData data) throws Exception
  {
    if (!resultsCollectorFailed.get())
    {
      try
      {
        getResultsCollector().saveResult(data);
      } catch (Exception e)
      {
        resultsCollectorFailed.set(true);
        throw e;        
      }
    } else
    {
      throw new CommunicationException("Data not sent to LRC due to previous failure, see log for details");
    }    
  }

  private Serializable encryptInstruction(ServerInstruction instruction) throws Exception
  {
    return EncryptionHelper.encryptObject(instruction, getSecretKey());
  }

  /**
   * Has no effect.
   * @param verbose ignored
   */
  public void setVerboseLogging(boolean verbose)
  {
  }


  /**
   * The sequence number of the last batch that was successfully sent to the server.
   * This is used to ensure we successfully avoid sending a future batch to the server
   * which might cause data to be sent out of order.
   * */
  private int lastSuccessfulBatchSeqNum = -1;

  /**
   * Returns -1 before any batch has been sent and after an LRC switchover.
   */
  public int getLastSuccessfulBatchSeqNum() {
    return lastSuccessfulBatchSeqNum;
  }
}
