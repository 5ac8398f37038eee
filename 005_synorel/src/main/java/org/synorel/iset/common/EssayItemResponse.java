package org.synorel.iset.common;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Essay response holding a complete text, a partial essay delta, or both.
 */
public class EssayItemResponse extends ItemResponse implements Serializable {
    /**
     * Null only when created by the no-argument or delta constructor. The text constructor stores
     * "" in place of null.
     */
    private String completeText;

    private EssayDelta essayDelta;
    
    private boolean isPart; 
    
    private static final Logger logger = LoggerFactory.getLogger(EssayItemResponse.class);

    /**
     * Instantiate an essay response that holds a complete text
     * 
     * @param completeText
     */
    public EssayItemResponse(String completeText) {
        setTimeCreated(System.currentTimeMillis());
        
        // a null text is stored as an empty string
        if (completeText != null) {
            this.completeText = completeText;
        } else {
            this.completeText = "";
        }
    }
    
    public EssayItemResponse() {
    	super();
    }

    /**
     * Instantiate an essay response that holds an essay delta
     * 
     * @param deltas
     */
    public EssayItemResponse(EssayDelta deltas) {
        setTimeCreated(System.currentTimeMillis());
        this.essayDelta = deltas;
    }

    /**
     * Instantiate an essay response that holds a complete text and a list of
     * deltas
     */
    public EssayItemResponse(String completeText, EssayDelta deltas) {
        // Chains to the text constructor so the creation time and the null-to-empty handling are
        // applied.
        this(completeText);
        this.essayDelta = deltas;
    }

    public int getResponseClass() {
        return 3;
    }

    public int getResponseType() {
        return 6;
    }

    /**
     * Return true if the response contains a delta. NOTE: it's possible for the
     * this response to hold a complete text AND a delta
     */
    public boolean isPartial() {

        return essayDelta != null;
    }

    public String getCompleteText() {

        return completeText;
    }

    public void setCompleteText(String completeText) {

        this.completeText = completeText;
    }

    public EssayDelta getEssayDelta() {

        return essayDelta;
    }

    /**
     * reconstruct EssayResponse object. Returned EssayResponse will hold a
     * complete text
     * 
     * @param initialEssay
     * @param deltas
     *            Must be in order of sequentcial number
     */
    public static EssayItemResponse reconstructEssay(String initialEssay, EssayDelta[] deltas) throws Exception {
        String constructedEssay = initialEssay;
        for (int i = 0; i < deltas.length; i++) {
        	
        	// Deltas must have consecutive sequence numbers starting from the first one; for
        	// example, 5,6,7 passes and 5,7 throws.
        	int first = deltas[0].getSequenceNumber();
        	int compare = deltas[i].getSequenceNumber();
        	if (compare != (first + i)){
        		throw new RuntimeException ("Sequence number mismatch ,Essay Deltas are not in order");
        	}
            List<?> ed = deltas[i].getEssayDeltas();
            try {
                // Each delta is applied to the output of the previous one, starting from
                // initialEssay.
                constructedEssay = applyDeltas(ed, constructedEssay);
            } catch (Exception aiobe) {
                throw new Exception("failed to execute sequence number " + compare, aiobe);
            }
        }
        return new EssayItemResponse(constructedEssay);
    }

    /**
     * Rebuilds the text from a list whose items are either int[]{offset,length}, meaning copy that
     * range from the previous text, or a String to insert literally. Items of any other type are
     * ignored.
     */
    private static String applyDeltas(List<?> essayDelatList, String preValue) throws Exception {
        String temp = "";
        
        for (Object ob : essayDelatList) {
            if (ob instanceof int[]) {
                int[] intArr = (int[]) ob;
                
                if(preValue == null) 
                    throw new Exception ("Previous response is null required : from index = " + intArr[0]
                              + " to " + (intArr[0] + intArr[1]));
                
                // The range is checked against the previous text's length; for example, {3,4}
                // needs a length of at least 7.
                if (preValue.length() < (intArr[0] + intArr[1])) {
                    throw new Exception("Previous response's length  " + preValue.length()
                        + " is less than " + (intArr[0] + intArr[1]) + " required : "
                        + "from index = "+ intArr[0] + " to " + (intArr[0] + intArr[1]));
                }
                temp += preValue.substring(intArr[0], (intArr[0] + intArr[1]));
            }
            if (ob instanceof String) {
                temp += ((String) ob);
            }
        }
        return temp;
    }

    /**
     * @return the partial response in the form of a byte array
     */
    public byte[] getPartialResponseData() {
        try {
            logger.debug("EssayItemResponse:getPartialResponseData()");
            // Serializes a new response holding only the delta, so the complete text is left out.
            EssayItemResponse ep = new EssayItemResponse(essayDelta);
            return IsetUtil.serializeObject(ep);
        } catch (IOException e) {
            throw new RuntimeException("Unable to create partial response ", e);
        }
    }

    /**
     * @return the complete response in the form of a byte array
     */
    public byte[] getCompleteResponseData() {
        try {
            logger.debug("EssayItemResponse:getCompleteResponseData()");
            // Serializes a new response holding only the text, with a null text becoming "".
            EssayItemResponse ep = new EssayItemResponse(completeText);
            return IsetUtil.serializeObject(ep);
        } catch (IOException e) {
            throw new RuntimeException("Unable to create complete response ", e);
        }
    }

    public String toString() {
        String responseType = "";
        if (isPartial())
            responseType = "Partial Essay Response";
        else
            responseType = "Complete Essay Response";

        return responseType + "Component ID = " + getComponentID()
                + "time created = " + getFormattedTimeCreated();
    }

    /**
     * Compares the text and the delta, both null counting as a match. Any non-essay object
     * compares unequal, and the creation time is ignored.
     */
    public boolean equals(Object another) {

        if(another == null)
            return false;

        if(this == another)
            return true;

        String anotherText;
        EssayDelta anotherDelta;

        if(another instanceof EssayItemResponse) {
            EssayItemResponse anotherER = (EssayItemResponse)another;
            anotherText = anotherER.getCompleteText();
            anotherDelta = anotherER.getEssayDelta();

            if(completeText != null ? !completeText.equals(anotherText) : anotherText != null)
                return false;

            if(essayDelta != null ? !essayDelta.equals(anotherDelta) : anotherDelta != null)
                        return false;
            return true;
        }

        return false;
      }

    public int hashCode() {
        // Hashes the text and the delta, the same fields that equals compares.
        int result = completeText != null ? completeText.hashCode() : 0;
        return 31 * result + (essayDelta != null ? essayDelta.hashCode() : 0);
      }

    /**
     * If the response is partial, it displays all of the deltas. Otherwise
     * it returns the complete text
     */
    public String getDescription() {

        String description = "";
        // A response that holds both a delta and a text describes only the delta.
        if(isPartial())
          description = "time created = " + getFormattedTimeCreated() + "\n"+ "\n<-Partial Response ->\n" + essayDelta;
        else
        	description = "time created = " + getFormattedTimeCreated() + "\n"+ "\n<-Complete Response->\n" + completeText;
        return description;
      }

    public boolean isAnswered() {
    
    	// A response that holds only a delta counts as unanswered.
    	return completeText != null && completeText.length() != 0;
    }

    public boolean isPartiallyAnswered() {
    	
    	return false;
    }

    /**
     * Container class for the lists of edits
     */
    public static class EssayDelta implements Serializable {
        private int sequenceNumber;

        private List<?> essayDeltas;

        public EssayDelta(int sequenceNumber, List<?> essayDelta) {
            this.sequenceNumber = sequenceNumber;
            this.essayDeltas = essayDelta;
        }

        public int getSequenceNumber() {
            return sequenceNumber;
        }

        public List<?> getEssayDeltas() {
            return essayDeltas;
        }

        /**
         * This text also drives equals and hashCode, so two deltas are equal when their rendered
         * offsets, lengths and strings match.
         */
        public String toString() {

            StringBuffer str = new StringBuffer(200);
            str.append(" Sequence Number = ").append(sequenceNumber).append("\n");
            if (essayDeltas != null) {
                str.append(" Essay delta list contains ").append(essayDeltas.size()).append(
                        " delta(s)\n");
            } else {
                str.append(" Essay delta list is empty\n");
                return str.toString();
            }
            int count = 0;
            for (Object object : essayDeltas) {
                str.append("Delta[").append(count).append("]:");
                // String items print their value, but any other non-int[] object prints through
                // its own toString.
                if (object instanceof int[]) {
                    int[] intArr = (int[]) object;
                    str.append(" offset = ").append(intArr[0]).append(", length = ").append(intArr[1])
                            .append("\n");
                } else {
                    str.append(" string = ").append(object).append("\n");
                }
                count++;
            }
            return str.toString();
        }

        public boolean equals(Object another) {

          if(another == null)
              return false;

          if(this == another)
              return true;

          if(another instanceof EssayDelta)
          {
              EssayDelta anotherDelta = (EssayDelta)another;
              if(toString().equals(anotherDelta.toString()))
                        return true;
          }
          return false;
        }

        public int hashCode() {
            return toString().hashCode();
        }
    }

	public void setPart(boolean isPart) {
		this.isPart = isPart;
	}

	public boolean isPart() {
		return isPart;
	}
}
