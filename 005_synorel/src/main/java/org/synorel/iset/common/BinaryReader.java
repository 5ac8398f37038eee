package org.synorel.iset.common;

/**
 * Reader of Byte binary stream with abstraction of different position and size functions
 *
 */
public class BinaryReader {
	/**
	 * Cursor used by the no-argument readers; each one advances it by the number of bytes it
	 * consumed.
	 */
	private int position;
	private byte buffer[];
	private int length;
	
	/**
	 * Constructor of given input byte array
	 * @param b
	 */
	public BinaryReader(byte[]b){
	    buffer = b;
	    length = buffer.length;
	}

	/**
	 * Get a string from buffer that has the given string length
	 * @param start 		start index of buffer
	 * @param strLength 	string length
	 * @return String that has the given string length
	 */
	public String getString(int start, int strLength) {
	    int i;
	    // Stops at the first zero byte, so the string may be shorter than strLength. Each byte is
	    // widened to a char without charset decoding.
	    char parsedChar[] = new char[strLength];
	   
	    for(i=0; i<strLength; i++)
	    {
	        if((char)(buffer[start+i])=='\0') 
	          break;
	        
	        char rChar = (char)buffer[start+i];
	        switch (rChar){
	          case '\"':
	          rChar = '-';  //replace " by - char
	        }
	        parsedChar[i] = rChar;
	    }
	    return new String(parsedChar, 0, i);
	}

	public char[] getChars(int start, int strLength) {

	    int i;
	    // Unlike getString, the full strLength array is returned, so slots after a zero byte stay
	    // '\0'.
	    char parsedChar[] = new char[strLength];

	    for(i=0; i<strLength; i++)
	    {
	      if((char)(buffer[start+i])=='\0'){
	          break;
	      }
	      char rChar = (char)(buffer[start+i]);
	          switch (rChar){
	            case '\"':
	            rChar = '-';  //replace " by - char
	          }
	      parsedChar[i] = rChar;
	    }
	    return parsedChar;
	  }

	public char[] getChars(int strLength) {

	    char[] s = getChars(position, strLength);
	    // Advances by the full strLength even when a zero byte ended the string early, so
	    // fixed-width fields stay aligned.
	    position += strLength;
	    
	    return s;
	}

	public String getString(int strLength) {
	    String s = getString(position, strLength);
	    position += strLength;
	    
	    return s;
	}
	
	public int getUnsignedByte(int start) {
	  
	    return 0x00FF & buffer[start];
	}

	public int getUnsignedByte() {

	    int s = getUnsignedByte(position);
	    ++position;
	    
	    return s;
	}

	public boolean getBoolean(int start) {

	    // A boolean is a two-byte little-endian short. Only positive values are true, so 0x8000
	    // and above read as false.
	    return( (getShort(start) > 0? true: false));
	}

	public boolean getBoolean() {

	    boolean b = getBoolean(position);
	    position +=2;
	    
	    return b;
	}
	
	/**
	 * Get the current reading position
	 */
	public int getCurPos() {
		
		return position;
	}

	/**
	 * Get the current reading position
	 */
	public int getPosition() {

	    return position;
	}

	/**
	 * Get length of byte buffer
	 */
	public int getLength() {

	    return length;
	}

	/**
	 * Get a bit value from the byte at the start
	 * @param start Index of byte in buffer
	 * @param bit Bit position in given byte
	 */
	public boolean getBitFromByte(int start, int bit)
	{
		// Bit 0 is the least significant bit of the byte.
		if (bit <=7 && bit >=0)
		{
	    	byte b = getByte(start);
	    	return ((( b & (1<<bit)) > 0)? true: false);
		}
		else
		{
			throw new IllegalArgumentException("Bit position must be between 0 and 7");
		}
	}

	/**
	 * Get a bit value from the 2 bytes at the start
	 * @param start Index of bytes in buffer
	 * @param bit Bit position in given 2 bytes
	 */
	public boolean getBitFromWord(int start, int bit)
	{
	  if (bit <=15 && bit >=0)
	  {
	      int w = getWord(start);
	      return (((w & (1<<bit)) > 0)? true: false);
	  }
	  else
	  {
	    throw new IllegalArgumentException("Bit position must be between 0 and 15");
	  }
	}

	/**
	 * Get one byte from the buffer
	 */
	public byte getByte(int start) {

	    return buffer[start];
	}

	public byte getByte() {

	    byte b = getByte(position);
	    ++position;
	    
	    return b;
	}

	public short getShort() {

	    // All multi-byte values are little-endian: the low byte comes first.
	    short s = getShort(position);
	    position +=2;
	    
	    return s;
	}

	public short getShort(int start) {

	    // Signed result: bytes 0xFF,0xFF give -1.
	    return (short)(0| (buffer[start+1]&0xFF)<<8 | (buffer[start]&0xFF));
	}

	public int getWord() {

	    int s = getWord(position);
	    position +=2;
	    
	    return s;
	}

	public int getWord(int start) {

	    // Unsigned result: bytes 0xFF,0xFF give 65535.
	    return 0| (buffer[start+1]&0xFF)<<8 | (buffer[start]&0xFF);
	}

	public int getInt(int start) {

	    // Signed 32-bit value; bytes 0xFF,0xFF,0xFF,0xFF give -1.
	    return (buffer[start+3]&0xFF)<<24 | (buffer[start+2]&0xFF)<<16 | (buffer[start+1]&0xFF)<<8 | (buffer[start]&0xFF);
	}

	public int getInt() {

	    int s = getInt(position);
	    position +=4;
	    
	    return s;
	}

	public long getDWord(int start) {

	    // Each byte is widened to long before shifting, so the result is unsigned;
	    // 0xFF,0xFF,0xFF,0xFF gives 4294967295.
	    return (((long)(buffer[start+3]&0xFF)<<24) + ((long)(buffer[start+2]&0xFF)<<16) + ((long)(buffer[start+1]&0xFF)<<8) 
	          + (buffer[start]&0xFF));
	}

	public long getDWord() {
		
	    long s = getDWord(position);
	    position +=4;
	    
	    return s;
	}

	public byte[] getBytes(int pos, int len) throws Exception {
		// The bounds check uses the given pos, not the cursor.
		if (pos+len > length){
	      throw new Exception ("ByteStream: Reading beyond the byte buffer, pos " + pos + " len " + length);
	    }	
		byte[] b = new byte[len];
		System.arraycopy (buffer,pos, b, 0, len);
	    return b;
	}

	public void getBytes(byte[] b) throws Exception {
		int len = b.length;
		if (position+len > length){
			throw new Exception ("ByteStream: Reading beyond the byte buffer, pos " + position + " len " + length);
		}
		System.arraycopy (buffer, position, b, 0, len);
		position+=len;		    
	}

	public byte[] getBytes(int len) throws Exception {

	    byte[] b = getBytes(position, len);
	    position += len;
	    
	    return b;
	}

	public BinaryReader getBinaryReader(int pos, int len) 
	{
		// The sub-reader gets its own copy of the bytes and starts at position 0.
		byte[] newBuff = new byte[len];
		System.arraycopy(buffer, pos, newBuff, 0, len);
		
	    return new BinaryReader(newBuff);
	}

	public BinaryReader getBinaryReader(int len) {

	    BinaryReader b = getBinaryReader(position,len);
	    position += len;
	    
	    return b;
	}

	/**
	 * Set reading position to the given postion
	 * @param pos 	The given position to set to
	 */
	public void seek(int pos) throws Exception {
		// Seeking to exactly length is rejected, even though that is the end-of-data position.
		if (pos >=0 && pos <length)
			position = pos;
		else 
	      throw new Exception("Seeking beyond the byte buffer, pos " + pos + " len " + length);	
	}

	/**
	 * Skip the number of positions forward
	 * @param skip 	Number of positions skipping
	 */
	public void skip(int skip) throws Exception {

	    // The cursor may not land on length, so skipping the last remaining bytes throws.
	    if(position + skip >= length) {
	      throw new Exception("Skipping beyond the byte buffer, pos " + skip + " len " + length);
	    }
	    
	    position += skip;
	}

	/**
	 * Whether there is data remaining
	 * @return When the reading position is less than the length of byte array, return true, otherwise return false;
	 */
	public boolean hasData() {

	    if(position < length)
	            return true;
	      
	    return false;
	}

	/**
	 * Returns the raw data associated with the byte reader.
	 */
	public byte[] getBuffer() {

	    return buffer;
	}

	 public boolean hasData(int nBytes) {
		    // True when at least nBytes bytes remain, so exactly nBytes still counts.
		    if(position + nBytes <= length)
		        return true;
		    return false;
		  }
}
