/*
 * Keeps each user's PIN in memory, keyed by the upper-cased user id, and checks submitted PINs
 * through the single shared instance. When this proxy is reported as not primary, validatePin
 * forwards the request to the primary proxy instead. A local check counts wrong PINs in a row per
 * user, and reaching the limit drops the user from memory and asks the regional service to delete
 * the stored entry.
 */
package org.synorel.ibt.delivery.cacheproxy.client;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.synorel.ibt.delivery.admin.common.communication.IASCFException;
import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.ValidatePinSynchronous;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.ValidatePinSynchronousResponse;
import org.synorel.ibt.delivery.admin.station.communication.SynchCommHandler;
import org.synorel.ibt.delivery.common.ValidatePinResponse;
import org.synorel.ibt.delivery.server.auth.UserPinEntry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class cache the pin per user id in memory
 * 
 *
 */
public class PinCache implements Serializable
{
	private static final long serialVersionUID = 1L;
	private static final Logger LOG = LoggerFactory.getLogger(PinCache.class);
	private static PinCache instance = new PinCache();

	/**
	 * With the value 10 a user is evicted on the tenth wrong PIN in a row: failures one to nine
	 * raise the counter from 0 to 9, and the tenth finds 9 not below 9.
	 */
	public static int MAX_RETRY_CACHE = 10;

	private Map<String, String> cache = new HashMap<>();

	/**
	 * Count of wrong PINs in a row per cached user, reset to 0 on every store and every correct
	 * PIN; transient, so it is left out when the object is serialized.
	 */
	private transient Map<String, Integer> retryMap = new HashMap<>();

	/**
	 * Built once; the same response objects are returned to every caller.
	 */
	private static ValidatePinSynchronousResponse SUCCESS_RESPONSE = createValidateResponse(true, null);
	private static ValidatePinSynchronousResponse FAIL_RESPONSE = createValidateResponse(false, "PIN entered does not match the record");
	private static ValidatePinSynchronousResponse NOCACHE_RESPONSE = createValidateResponse(false, "PIN not found in the Cache");

	private SynchCommHandler commHandler = null;

	private PinCache()
	{

	}

	public static PinCache getInstance()
	{
		return instance;
	}

	private static ValidatePinSynchronousResponse createValidateResponse(boolean success, String reasonString)
	{
		ValidatePinSynchronousResponse userResponse = new ValidatePinSynchronousResponse();
		ValidatePinResponse response = new ValidatePinResponse(success);
		response.setReasonString(reasonString);
		userResponse.setValidateResponse(response);
		return userResponse;

	}

	public ValidatePinSynchronousResponse validatePin(ValidatePinSynchronous inst) throws Exception
	{

		//if this is not primary, then forward to the primary
		if (CacheProxyMode5.getInstance().isPrimary() != null && !CacheProxyMode5.getInstance().isPrimary())
			return validateFromPrimaryCP(inst);

		// Upper-casing here and in addUserPin makes ids such as abc and ABC share one entry.
		String userId = inst.getUserId();
		if (userId != null)
			userId = userId.toUpperCase();
		String pin = inst.getPin();
		if (inst.isAddToCacheOnly())
		{
			LOG.info("adding user pin for user {}", userId);

			// Passing SUCCESS_RESPONSE makes addUserPin store the PIN even for a user not yet
			// cached; a null id is skipped there, but success is still returned.
			addUserPin(userId, pin, SUCCESS_RESPONSE);

			return SUCCESS_RESPONSE;
		}
		else if (userId == null)
			return NOCACHE_RESPONSE;
		else
		{
			synchronized (this)
			{
				if (!cache.containsKey(userId))
					return NOCACHE_RESPONSE;
				if (cache.get(userId).equals(pin))
				{
					retryMap.put(userId, 0);
					return SUCCESS_RESPONSE;
				}
				// check is we exceed the max limit
				if (retryMap.get(userId) < MAX_RETRY_CACHE - 1)
				{
					// Below the limit the counter grows and the user stays cached; otherwise
					// control leaves the lock and goes on to eviction.
					retryMap.put(userId, retryMap.get(userId) + 1);
					return FAIL_RESPONSE;
				}
			}
			// delete user pin from the database as well
			removeUserPin(userId);
			return FAIL_RESPONSE;
		}
	}

	/**
	 * Creates the handler once from the primary proxy's URL and reuses it on later calls; returns
	 * null if creation or sending fails.
	 */
	private ValidatePinSynchronousResponse validateFromPrimaryCP(ValidatePinSynchronous inst)
	{
		if (commHandler == null && commHandler == null)
			try
			{
				commHandler = new SynchCommHandler(null, CacheProxyMode5.getInstance().getCPFinder().getPrimaryCP().getUrl());
			}
			catch (Exception e)
			{

				LOG.error("error creating command handler", e);
				return null;
			}
		try
		{
			LOG.info("forward Pin validate request to Primary CP for user {}", inst.getUserId());
			return (ValidatePinSynchronousResponse) commHandler.sendInstruction(inst);

		}
		catch (IASCFException e)
		{
			LOG.error("error send  to primary CP", e);
		}
		return null;
	}

	/**
	 * Both maps are cleared under the lock before the remote delete, whose failure is only logged,
	 * so the memory copy is gone either way.
	 */
	private void removeUserPin(String userId)
	{
		synchronized (this)
		{
			cache.remove(userId);
			retryMap.remove(userId);
		}
		try
		{
			//remove from the database as well
			UserPinEntry entry = new UserPinEntry();
			entry.setUserId(userId);
			entry.setSitecode(CacheProxyMode5.getInstance().getSitecode());

			CacheProxyMode5 cp = CacheProxyMode5.getInstance();
			cp.getCommunicationCentral().getStateCommunication().getLSService().deleteUserPin(entry);
		}
		catch (Exception e)
		{
			LOG.error("could not delete user pin entry from regional for:" + userId, e);
		}
		LOG.info("Cached pin removed for user {} due to too many failed attempts", userId);
	}

	public void clear(String userId)
	{
		synchronized (this)
		{
			cache.clear();
			retryMap.clear();
		}
	}

	public void addUserPin(String userId, String pin, ValidatePinSynchronousResponse response)
	{
		LOG.info("adding credential for user {}", userId);
		if (userId == null)
			return;

		userId = userId.toUpperCase();
		// A failed response only replaces the PIN of a user already cached and is ignored for a
		// new user.
		if (!cache.containsKey(userId))
		{
			if (response.getValidatePinResponse().isSuccess() == false)
				return;
		}
		synchronized (this)
		{
			cache.put(userId, pin);
			retryMap.put(userId, 0);
		}
	}

}
