package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;

/**
 * TestSessionData
 */
public class TestSessionData implements Serializable {
	private static final long serialVersionUID = -8384870428289881576L;
	/**
	 * Data type codes for a record; getDataTypeString and toString map these to labels.
	 */
	public static final int INITIAL_CANDIDATE_MANAGER_PROCESS = 1;
	public static final int UPDATED_CANDIDATE_MANAGER_PROCESS = 2;
	public static final int SYNCHRONIZATION_INSTRUCTION = 3;
	public static final int INITIAL_PARAMETERS = 4;
	public static final int CLIENT_PROPERTIES = 5;
	public static final int TEST_LAUNCH_TOKEN = 6;
	public static final int ENCRYPTED_LRC_INSTRUCTION = 7;
	public static final int BACKUP_ENCRYPTED_LRC_INSTRUCTION = 8;
	public static final int BACKUP_SYNCHRONIZATION_INSTRUCTION = 9;
	/**
	 * Not a data type; a sequence starting value kept alongside the type codes.
	 */
	public static final int START_SEQ_NON_DELTA = 1000;

	private String candidateId;
	private String regSysId;
	private int dataType;
	private int recordSeq;
	private Timestamp timestamp;
	private int compressedSize;
	private int uncompressedSize;
	private byte[] deltaData;
	private int lastBatchSeq;
	private boolean isLRC;
	private ServerInstruction[] instructionList;

	/**
	 * Constructor
	 *
	 * @param tempCandidateId
	 * @param tempRegSysId
	 * @param tempDataType
	 * @param tempRecordSeq
	 */
	public TestSessionData(String tempCandidateId, String tempRegSysId, int tempDataType, int tempRecordSeq) {
		// Timestamp stays null here, and toString and toDataContentString both dereference it, so
		// set it before calling either.
		candidateId = tempCandidateId;
		regSysId = tempRegSysId;
		dataType = tempDataType;
		recordSeq = tempRecordSeq;
	}

	/**
	 * Get the candidate id.
	 *
	 * @return candidateId
	 */
	public String getCandidateId() {
		return candidateId;
	}

	/**
	 * Set the candidate id.
	 *
	 * @param tempCandidateId
	 *            String
	 */
	public void setCandidateId(String tempCandidateId) {
		candidateId = tempCandidateId;
	}

	/**
	 * Get the regSysId
	 *
	 * @return regSysId
	 */
	public String getRegistrationSystemId() {
		return regSysId;
	}

	/**
	 * Get the data type.
	 *
	 * @return dataType
	 */
	public int getDataType() {
		return dataType;
	}

	/**
	 * Set the recovery data type.
	 *
	 * @param tempDataType
	 *            int
	 */
	public void setDataType(int tempDataType) {
		dataType = tempDataType;
	}

	/**
	 * Get the data type String value
	 *
	 * @return String - string representation of data Type
	 */
	public String getDataTypeString() {
		String strDataType = "";
		// CLIENT_PROPERTIES and BACKUP_SYNCHRONIZATION_INSTRUCTION have no label and fall to the
		// empty string, as does any unknown code.
		switch (dataType) {
		case INITIAL_CANDIDATE_MANAGER_PROCESS:
			strDataType = "Initial CandidateManager";
			break;
		case UPDATED_CANDIDATE_MANAGER_PROCESS:
			strDataType = "Updated CandidateManager";
			break;
		case SYNCHRONIZATION_INSTRUCTION:
			strDataType = "Instruction Delta";
			break;
		case INITIAL_PARAMETERS:
			strDataType = "Initial Parameter from TSO";
			break;
		case TEST_LAUNCH_TOKEN:
			strDataType = "Test Launch Token";
			break;
		case ENCRYPTED_LRC_INSTRUCTION:
			strDataType = "Encrypted Batch from LRC";
			break;
		case BACKUP_ENCRYPTED_LRC_INSTRUCTION:
			strDataType = "Backup Encrypted Batch from LRC";
			break;
		default:
			strDataType = "";
		}

		return strDataType;
	}

	/**
	 * Get the compressed size.
	 *
	 * @return compressedSize
	 */
	public int getCompressedSize() {
		return compressedSize;
	}

	/**
	 * Set the compressed size
	 *
	 * @param tempCompressedSize
	 *            int
	 */
	public void setCompressedSize(int tempCompressedSize) {
		compressedSize = tempCompressedSize;
	}

	/**
	 * Get the uncompressed size
	 *
	 * @return uncompressedSize
	 */
	public int getUncompressedSize() {
		return uncompressedSize;
	}

	/**
	 * Set the uncompressed size
	 *
	 * @param tempUncompressedSize
	 *            int
	 */
	public void setUncompressedSize(int tempUncompressedSize) {
		uncompressedSize = tempUncompressedSize;
	}

	/**
	 * Get the delta data.
	 *
	 * @return deltaData
	 */
	public byte[] getDeltaData() {
		return deltaData;
	}

	/**
	 * Set the recovery data and it's uncompressed size
	 *
	 * @param tempDeltaData
	 *            byte[]
	 * @param tempUncompressedSize
	 *            int
	 */
	public void setRecoveryData(byte[] tempDeltaData, int tempUncompressedSize) {
		// Compressed size is left as it was; use the three-argument form to set all three
		// together.
		deltaData = tempDeltaData;
		uncompressedSize = tempUncompressedSize;
	}

	/**
	 * Set the recovery data , uncompressed size and compressed size
	 *
	 * @param tempDeltaData
	 *            byte[]
	 * @param tempUncompressedSize
	 *            int
	 * @param tempCompressedSize
	 *            int
	 */
	public void setRecoveryData(byte[] tempDeltaData, int tempUncompressedSize, int tempCompressedSize) {
		deltaData = tempDeltaData;
		uncompressedSize = tempUncompressedSize;
		compressedSize = tempCompressedSize;
	}

	/**
	 * Get the delta timestamp.
	 *
	 * @return timestamp
	 */
	public Timestamp getTimestamp() {
		return timestamp;
	}

	/**
	 * Set the delta timestamp.
	 *
	 * @param tempTimestamp
	 *            Timestamp
	 */
	public void setTimestamp(Timestamp tempTimestamp) {
		timestamp = tempTimestamp;
	}

	/**
	 * Get the record sequence number.
	 *
	 * @return recordSeq
	 */
	public int getRecordSeq() {
		return recordSeq;
	}

	/**
	 * Set the record sequence number.
	 *
	 * @param tempRecordSeq
	 *            int
	 */
	public void setRecordSeq(int tempRecordSeq) {
		recordSeq = tempRecordSeq;
	}

	/**
	 * Get the latest batch sequence number.
	 *
	 * @return lastBatchSeq
	 */
	public int getLastBatchSeq() {
		return lastBatchSeq;
	}

	/**
	 * Set the latest batch sequence number.
	 *
	 * @param tempLastBatchSeq
	 *            int
	 */
	public void setLastBatchSeq(int tempLastBatchSeq) {
		lastBatchSeq = tempLastBatchSeq;
	}

	/**
	 * Check if it's the recovery data from LRC.
	 *
	 * @return isLRC
	 */
	public boolean isLRC() {
		return isLRC;
	}

	/**
	 * Set whether it's the recovery data from LRC.
	 *
	 * @param tempIsLRCData
	 *            boolean
	 */
	public void setLRC(boolean tempIsLRCData) {
		isLRC = tempIsLRCData;
	}

	/**
	 * Get the list of instructions.
	 *
	 * @return instructionList
	 */
	public ServerInstruction[] getInstructionList() {
		return instructionList;
	}

	/**
	 * Set the list of instruction.
	 *
	 */
	public void setInstructionList(ServerInstruction[] tempInstructionList) {
		instructionList = tempInstructionList;
	}

	/**
	 * Override to give a textual representation of the object
	 *
	 * @return String
	 */
	@Override
	public String toString() {
		String type = " ";
		// The data type check comes first, so isLRC only adds " LRC Converted " for types not
		// listed above.
		if (dataType == BACKUP_SYNCHRONIZATION_INSTRUCTION)
			type = " Backup ";
		else if (dataType == ENCRYPTED_LRC_INSTRUCTION)
			type = " LRC ";
		else if (dataType == BACKUP_ENCRYPTED_LRC_INSTRUCTION)
			type = " LRC Backup ";
		else if (isLRC)
			type = " LRC Converted ";

		// Formats in the JVM default time zone; throws NullPointerException when no timestamp has
		// been set.
		Calendar tempCalendar = Calendar.getInstance();
		tempCalendar.setTime(new Date(timestamp.getTime()));
		// A new SimpleDateFormat per call, since that class is not thread-safe to share.
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss:SSS");
		return "Delta " + recordSeq + type + "(" + sdf.format(tempCalendar.getTime()) + ")";
	}

	/**
	 * Dump the content of this data record.
	 *
	 * @return String
	 */
	public String toDataContentString() {
		// Same null timestamp rule as toString; the output lists one field per line.
		Calendar tempCalendar = Calendar.getInstance();
		tempCalendar.setTime(new Date(timestamp.getTime()));
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss:SSS");

		StringBuffer logMsg = new StringBuffer();
		logMsg.append("Delta Type = ").append(getDataTypeString());
		logMsg.append("\nTimestamp = ").append(sdf.format(tempCalendar.getTime()));
		logMsg.append("\nUncompressed Size = ").append(uncompressedSize);
		logMsg.append("\nCompressed Size = ").append(compressedSize);
		logMsg.append("\nSequence = ").append(recordSeq);
		logMsg.append("\nData Converted from LRC = ").append(isLRC);
		logMsg.append("\nLast Batch Sequence = ").append(lastBatchSeq);

		return logMsg.toString();
	}
}
