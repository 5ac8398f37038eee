package org.synorel.ibt.delivery.server.model.result1;

import java.sql.Timestamp;
import java.util.List;

import org.synorel.ibt.delivery.cacheproxy.server.SiteMessage;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.model.common.MsgData;
import org.synorel.ibt2.cloud.services.rds.domain.MessageSiteHist;

/**
 * Database access for site messages: listing them, acknowledging them, keeping their history, and
 * handling cache proxy commands.
 */
public interface Result1AccessSiteMessageIF {

	/**
	 * This method returns all the site messages from database for given site
	 * 
	 * @param siteCode
	 *            : site code of test center
	 * @return : List of site messages
	 * @throws DatabaseAccessException
	 */
	public List<SiteMessage> getSiteMessages(String siteCode)
			throws DatabaseAccessException;

	/**
	 * This method returns a site message from database
	 * 
	 * @param siteMessageId
	 *            : ID of the site message
	 * @return : SiteMessage object
	 * @throws DatabaseAccessException
	 */
	public SiteMessage getSiteMessage(String siteMessageId)
			throws DatabaseAccessException;

	/**
	 * return true if the specified message is acknowledged, otherwise false.
	 * 
	 * @param siteCode
	 *            site code of test center
	 * @param messageSeq
	 *            sequence number of site message
	 * @param candidateId
	 *            apptmt id of candidate
	 * @param systemId
	 *            reg sys id of candidate
	 * @return boolean
	 * @throws DatabaseAccessException
	 */
	public boolean isMessageAcknowledged(String siteCode, int messageSeq,
			String candidateId, String systemId) throws DatabaseAccessException;

	/**
	 * Inserts the record into history table for given message if acknowledged
	 * 
	 * @param siteMsgHist
	 *            msg history object
	 * @param messageTarget
	 *            type of target
	 * @throws DatabaseAccessException
	 */
	public void insertMsgHistory(MessageSiteHist siteMsgHist,
			String messageTarget) throws DatabaseAccessException;

	/**
	 * Acknowledge site message and insert its history record
	 * 
	 * @param messageTarget
	 *            type of target
	 * @param messageSeq
	 *            msg sequence
	 * @param candidateId
	 *            apptmt id of candidate
	 * @param systemId
	 *            regsys id of candidate
	 * @param ackUser
	 *            ack user
	 * @param ackStatus
	 *            msg status set on acknowledging
	 * @param ackNote
	 *            msg note set on acknowledging
	 *
	 * @throws DatabaseAccessException
	 */
	public void ackSiteMessage(String messageTarget, int messageSeq,
			String candidateId, String systemId, String ackUser,
			String ackTime, String ackStatus, String ackNote)
			throws DatabaseAccessException;

	/**
	 * Check commands for CP
	 * 
	 * @param latestTS
	 *            latest timestamp
	 * 
	 * @return boolean flag for command
	 */
	public boolean checkCommandsForCp(Timestamp latestTS);

	/**
	 * Stores one message and returns a long, which callers take as the result of the insert.
	 */
	public long insertSiteMessageData(MsgData msgData)throws DatabaseAccessException;
	
	/**
	 * Returns the site messages held as commands for the given cache proxy site id.
	 */
	public List<SiteMessage> getCacheProxyCommand(String cpSiteId);
	
	/**
	 * Reads the messages for one target that are to be handled.
	 */
	public List<MsgData> retrieveSiteMessagesFromNDC(String msgTarget);
	
	/**
	 * Marks a message as completed for the given target.
	 */
	public void updateMsgToCompleted(MsgData msgData, String messageTarget);

	/**
	 * Lists the messages for a target, sorted by the named field in ascending or descending order.
	 */
	public List<MsgData> getMsgList(String messageTarget, String sortField, boolean ascending) throws DatabaseAccessException;
	
	/**
	 * Sets or clears the disabled flag for every message record of a site.
	 */
	public void updateDisableFlag(String siteCode, boolean isDisabled) throws DatabaseAccessException;

}
