package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;

/**
 * TestSessionData is the bean class that carries session data. It contains information such as delta type, time stamp, sequence number, data
 * from LRC, last batch sequence, isCorrupted.
 */
public class TestSessionData implements Serializable
{
   /** Initial candidate manager process id. */
   public static final int INITIAL_CANDIDATE_MANAGER_PROCESS = 1;

   /** Updated candidate manager process id. */
   public static final int UPDATED_CANDIDATE_MANAGER_PROCESS = 2;

   /** Synchronization instruction delta id. */
   public static final int SYNCHRONIZATION_INSTRUCTION = 3;

   /** Initial parameters id. */
   public static final int INITIAL_PARAMETERS = 4;

   /** Client properties id. */
   public static final int CLIENT_PROPERTIES = 5;

   /** Test launch token id. */
   public static final int TEST_LAUNCH_TOKEN = 6;

   /** Encrypted LRC instruction id. */
   public static final int ENCRYPTED_LRC_INSTRUCTION = 7;

   /** Backup encrypted LRC instruction id. */
   public static final int BACKUP_ENCRYPTED_LRC_INSTRUCTION = 8;

   /** Backup synchronization instruction id. */
   public static final int BACKUP_SYNCHRONIZATION_INSTRUCTION = 9;

   /** Synchronization instruction sequence id. */
   public static final int SYNCHRONIZATION_INSTRUCTION_SEQUENCE = 10;

   /** History id. */
   public static final int HISTORY = 100;

   /** Start sequence non delta id. */
   public static final int START_SEQ_NON_DELTA = 1000;

   private static final long serialVersionUID = -8384870428289881576L;

   private String candidateId;

   private String regSysId;

   /**
    * Expected to hold one of the id constants above, though any int is accepted.
    */
   private int dataType;

   private int recordSeq;

   private Timestamp timestamp;

   private int compressedSize;

   private int uncompressedSize;

   private byte[] deltaData;

   private int lastBatchSeq;

   private boolean isLRC;

   /**
    * The array is held as given, not copied, so later changes by the caller show through.
    */
   private ServerInstruction[] instructionList;

   private String fileName;

   private boolean isCorrupted;

   /**
    * Constructor that takes candidate id, registration system id, data type, and record sequence as arguments.
    * @param candidateId - candidate id
    * @param regSysId - registration system id
    * @param dataType - data type
    * @param recordSeq - record sequence
    */
   public TestSessionData(String candidateId, String regSysId, int dataType, int recordSeq)
   {
      this.candidateId = candidateId;
      this.regSysId = regSysId;
      this.dataType = dataType;
      this.recordSeq = recordSeq;
   }

   /**
    * Gets the candidate Id.
    * @return the candidate id
    */
   public String getCandidateId()
   {
      return candidateId;
   }

   /**
    * Sets the candidate id.
    * @param candidateId the candidate id to set
    */
   public void setCandidateId(String candidateId)
   {
      this.candidateId = candidateId;
   }

   /**
    * Gets the registration system id.
    * @return the registration system id
    */
   public String getRegistrationSystemId()
   {
      return regSysId;
   }

   /**
    * Gets the data type.
    * @return the data type
    */
   public int getDataType()
   {
      return dataType;
   }

   /**
    * Sets the data type.
    * @param dataType the data type to set
    */
   public void setDataType(int dataType)
   {
      this.dataType = dataType;
   }

   /**
    * Gets the data type string.
    * @return the data type string
    */
   public String getDataTypeString()
   {
      // Only some of the data type constants have a label; any other value, including the backup
      // synchronization and client properties ids, returns an empty string.
      switch (dataType)
      {
         case INITIAL_CANDIDATE_MANAGER_PROCESS:
            return "Initial CandidateManager";
         case UPDATED_CANDIDATE_MANAGER_PROCESS:
            return "Updated CandidateManager";
         case SYNCHRONIZATION_INSTRUCTION:
            return "Instruction Delta";
         case INITIAL_PARAMETERS:
            return "Initial Parameter from TSO";
         case TEST_LAUNCH_TOKEN:
            return "Test Launch Token";
         case ENCRYPTED_LRC_INSTRUCTION:
            return "Encrypted Batch from LRC";
         case BACKUP_ENCRYPTED_LRC_INSTRUCTION:
            return "Backup Encrypted Batch from LRC";
         default:
            return "";
      }
   }

   /**
    * Gets the compressed size.
    * @return the compressed size
    */
   public int getCompressedSize()
   {
      return compressedSize;
   }

   /**
    * Sets the compressed size.
    * @param compressedSize the compressed size to set
    */
   public void setCompressedSize(int compressedSize)
   {
      this.compressedSize = compressedSize;
   }

   /**
    * Gets the uncompressed size.
    * @return the uncompressed size
    */
   public int getUncompressedSize()
   {
      return uncompressedSize;
   }

   /**
    * Sets the uncompressed size.
    * @param uncompressedSize the uncompressed size to set
    */
   public void setUncompressedSize(int uncompressedSize)
   {
      this.uncompressedSize = uncompressedSize;
   }

   /**
    * Gets the delta data.
    * @return the delta data
    */
   public byte[] getDeltaData()
   {
      return deltaData;
   }

   /**
    * Sets the recovery data.
    * @param deltaData set recovery data
    * @param uncompressedSize the uncompressed size to set
    */
   public void setRecoveryData(byte[] deltaData, int uncompressedSize)
   {
      // Leaves compressedSize unchanged, so a size from an earlier call or the default 0 remains.
      this.deltaData = deltaData;
      this.uncompressedSize = uncompressedSize;
   }

   /**
    * Sets the recovery data.
    * @param deltaData set recovery data
    * @param uncompressedSize the uncompressed size to set
    * @param compressedSize the compressed size to set
    */
   public void setRecoveryData(byte[] deltaData, int uncompressedSize, int compressedSize)
   {
      this.deltaData = deltaData;
      this.uncompressedSize = uncompressedSize;
      this.compressedSize = compressedSize;
   }

   /**
    * Gets the time stamp.
    * @return the time stamp
    */
   public Timestamp getTimestamp()
   {
      return timestamp;
   }

   /**
    * Sets the time stamp.
    * @param timestamp the time stamp to set
    */
   public void setTimestamp(Timestamp timestamp)
   {
      this.timestamp = timestamp;
   }

   /**
    * Gets the record sequence.
    * @return the record sequence
    */
   public int getRecordSeq()
   {
      return recordSeq;
   }

   /**
    * Sets the record sequence.
    * @param recordSeq the record sequence to set
    */
   public void setRecordSeq(int recordSeq)
   {
      this.recordSeq = recordSeq;
   }

   /**
    * Gets the last batch sequence.
    * @return the last batch sequence number
    */
   public int getLastBatchSeq()
   {
      return lastBatchSeq;
   }

   /**
    * Sets the last batch sequence.
    * @param lastBatchSeq the last batch sequence number to set
    */
   public void setLastBatchSeq(int lastBatchSeq)
   {
      this.lastBatchSeq = lastBatchSeq;
   }

   /**
    * Checks if the data is from LRC.
    * @return true if the data is from LRC
    */
   public boolean isLRC()
   {
      return isLRC;
   }

   /**
    * Sets whether the data is from LRC.
    * @param flag sets the value of the flag
    */
   public void setLRC(boolean flag)
   {
      this.isLRC = flag;
   }

   /**
    * Gets the instruction list.
    * @return the instruction list
    */
   public ServerInstruction[] getInstructionList()
   {
      return instructionList;
   }

   /**
    * Sets the instruction list.
    * @param instructionList instruction list to set
    */
   public void setInstructionList(ServerInstruction[] instructionList)
   {
      this.instructionList = instructionList;
   }

   /**
    * Gets the file name.
    * @return the file name
    */
   public String getFileName()
   {
      return fileName;
   }

   /**
    * Sets the file name.
    * @param fileName the file name to set
    */
   public void setFileName(String fileName)
   {
      this.fileName = fileName;
   }

   /**
    * Checks if the data is corrupted or not.
    * @return true if the data is corrupted
    */
   public boolean isCorrupted()
   {
      return isCorrupted;
   }

   /**
    * Sets the corrupted value.
    * @param isCorrupted value to set
    */
   public void setCorrupted(boolean isCorrupted)
   {
      this.isCorrupted = isCorrupted;
   }

   /** {@inheritDoc} */
   @Override
   public String toString()
   {
      // A corrupted record is described by file name alone, and timestamp is not read, so it may
      // be null here; a null file name prints as "null - Corrupted".
      if (isCorrupted)
      {
         return fileName + " - Corrupted";
      }
      String rl = " ";
      // The backup and LRC data types take precedence over the isLRC flag, which only labels
      // records of any other type.
      if (dataType == BACKUP_SYNCHRONIZATION_INSTRUCTION)
      {
         rl = " Backup ";
      }
      else if (dataType == ENCRYPTED_LRC_INSTRUCTION)
      {
         rl = " LRC ";
      }
      else if (dataType == BACKUP_ENCRYPTED_LRC_INSTRUCTION)
      {
         rl = " LRC Backup ";
      }
      else if (isLRC)
      {
         rl = " LRC Converted ";
      }

      // Throws NullPointerException when timestamp has not been set, because the constructor
      // leaves it null.
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(new Date(timestamp.getTime()));
      // Formats in the default time zone; a new formatter is made on every call because
      // SimpleDateFormat is not thread-safe.
      SimpleDateFormat fmt = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss:SSS");
      if (fileName != null)
      {
         return fileName + rl + "(" + fmt.format(calendar.getTime()) + ")";
      }
      else
      {
         // Without a file name the record is named by its sequence, for example "Delta 12 LRC
         // (01/02/2024 13:05:09:007)".
         return "Delta " + recordSeq + rl + "(" + fmt.format(calendar.getTime()) + ")";
      }
   }

   /***
    * Gets the data content using the StringBuffer.
    * @return - returns the data content string
    */
   public String toDataContentString()
   {
      // Like toString, this needs timestamp to be set, or it throws NullPointerException.
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(new Date(timestamp.getTime()));
      SimpleDateFormat fmt = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss:SSS");

      StringBuffer stringBuffer = new StringBuffer();
      // Shows an empty delta type for CLIENT_PROPERTIES, BACKUP_SYNCHRONIZATION_INSTRUCTION,
      // SYNCHRONIZATION_INSTRUCTION_SEQUENCE, HISTORY and START_SEQ_NON_DELTA, since
      // getDataTypeString has no case for them.
      stringBuffer.append("Delta Type = ").append(getDataTypeString());
      stringBuffer.append("\nTimestamp = ").append(fmt.format(calendar.getTime()));
      stringBuffer.append("\nUncompressed Size = ").append(uncompressedSize);
      stringBuffer.append("\nCompressed Size = ").append(compressedSize);
      stringBuffer.append("\nSequence = ").append(recordSeq);
      stringBuffer.append("\nData Converted from LRC = ").append(isLRC);
      stringBuffer.append("\nLast Batch Sequence = ").append(lastBatchSeq);

      return stringBuffer.toString();
   }
}
