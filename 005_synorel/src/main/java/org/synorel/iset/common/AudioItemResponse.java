/*
 * Holds an audio response as an id plus a length, and stamps its creation time when built with
 * both values. Equality and hashing rest on the id alone, so two responses with the same id but
 * different lengths or times are equal. Every instance reports itself answered and never partially
 * answered.
 */
package org.synorel.iset.common;

public class AudioItemResponse extends ItemResponse {
  
  private Object id;
  private long lengthOfResponse;
  
  public AudioItemResponse(Object id, long lengthOfResponse) {
    this.id = id;
    this.lengthOfResponse = lengthOfResponse;
    // Only this constructor stamps the creation time itself; the no-argument one sets no fields
    // here.
    setTimeCreated(System.currentTimeMillis());
  }
  
  public AudioItemResponse() {
    
  }
  
  public Object getId() {
    return id;
  }
  
  public int getResponseClass() {

    return 3;
  }

  public int getResponseType() {

    return 21;
  }
  
  /**
   * Two audio responses are equal when their ids match, both null counting as a match; any object
   * that is not an AudioItemResponse compares unequal.
   */
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    
    if (obj instanceof AudioItemResponse) {
      if ((this.id != null ? !this.id.equals(((AudioItemResponse) obj).getId()) : ((AudioItemResponse) obj).getId() != null))
      {
        return false;
      }
      return true;
    }
    return false;
  }

  /**
   * Hashes the id only, matching equals.
   */
  public int hashCode() {
    return this.id != null ? this.id.hashCode() : 0;
  }

  public String toString() {

    // Shows the inherited component ID rather than this class's id or length.
    return "AudioResponse Component ID = "+ getComponentID() + "time created = " + getFormattedTimeCreated();
  }

  public long getLengthOfResponse() {
    return this.lengthOfResponse;
  }

  public String getDescription() {

    return "AudioResponse -> id = " + this.id + "\nLength = " + this.lengthOfResponse 
            + "\nComponent ID = "+ getComponentID() + "\ntime created = " + getFormattedTimeCreated();
  }
  
  /**
   * True whatever the id or length holds, even a length of zero.
   */
  public boolean isAnswered() {
    return true;
  }

  public boolean isPartiallyAnswered() {
    return false;
  }
}
