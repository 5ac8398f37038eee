/*
 * Turns a run of respCount raw response strings starting at startPos into source,target response
 * strings for complex table scoring, after which the constructor calls setOmitAndNotSeen.
 */
package org.synorel.skm.itemcache;

public class ComplexTableScoringResponseImpl extends ScoringResponseImpl {

    public ComplexTableScoringResponseImpl (int startPos, int respCount, String[] responseInfo){
        super(startPos, respCount,responseInfo);
        setOmitAndNotSeen();
    }
        
    /**
     * Five values a, b, c, d, e give a,b then c,d then e with a count of 3; four values give a,b
     * and c,d with a count of 2.
     */
    protected void storeResponses(int startPos, int respCount, String[] responseInfo){

        if (respCount == 0) {
            this.iResponseCount = new Integer(respCount);
            this.strarrResponse = new String[respCount];
        } else if ((responseInfo[startPos]!=null) && (responseInfo[startPos].indexOf(",")>0)) {
            this.iResponseCount = new Integer(respCount);
            this.strarrResponse = new String[iResponseCount.intValue()];
            for (int x = 0; x < iResponseCount.intValue(); x++) {
                this.strarrResponse[x] = responseInfo[startPos];
                startPos++;
            }
        } else if (respCount == 1) {
            this.iResponseCount = new Integer(respCount);
            this.strarrResponse = new String[respCount];
            this.strarrResponse[0] = responseInfo[startPos];
        } else if (respCount%2 == 0) {
            this.iResponseCount = new Integer(respCount/2);
            this.strarrResponse = new String[iResponseCount.intValue()];
            for (int x = 0; x < iResponseCount.intValue(); x++) {
                this.strarrResponse[x] = responseInfo[startPos] + "," + responseInfo[startPos+1];
                startPos++;
                startPos++;
            }
        } else {
            // Odd count: respCount/2 joined pairs plus the last lone value, which the loop leaves
            // for the final slot.
            this.iResponseCount = new Integer(respCount/2 +1);
            this.strarrResponse = new String[iResponseCount.intValue()];
            int x=0;
            for (x = 0; x < iResponseCount.intValue()-1; x++) {
                this.strarrResponse[x] = responseInfo[startPos] + "," + responseInfo[startPos+1];
                startPos++;
                startPos++;
            }
            strarrResponse[x]=responseInfo[startPos];
        }
    }
}
