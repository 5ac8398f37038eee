/*
 * Carries the parameters for one test set: an id fixed by the constructor, plus a prebuilt object
 * id and a form code that can be set afterwards. The class is serializable and toString prints all
 * three values.
 */
package org.synorel.ibt.delivery.common.componentdata;

import java.io.Serializable;

public class TestSetParam implements Serializable {
    private static final long serialVersionUID = -7773476662591386753L;

    /**
     * Assigned only in the constructor, since no setter exists, and it may be null if null is
     * passed in.
     */
    private String testSetId;
    /**
     * Defaults to 0 until setPrebuiltObjId is called; the form code defaults to null.
     */
    private int prebuiltObjId;
    private String prebuiltObjFormCode;

    public TestSetParam(String testSetId) {
        this.testSetId = testSetId;
    }

    public String getTestSetId() {
        return testSetId;
    }

    /**
     * @return Returns the prebuiltObjId.
     */
    public int getPrebuiltObjId() {
        return prebuiltObjId;
    }

    /**
     * @param prebuiltObjId
     *            The prebuiltObjId to set.
     */
    public void setPrebuiltObjId(int prebuiltObjId) {
        this.prebuiltObjId = prebuiltObjId;
    }

    /**
     * @return Returns the prebuiltObjFormCode.
     */
    public String getPrebuiltObjFormCode() {
        return prebuiltObjFormCode;
    }

    /**
     * @param prebuiltObjFormCode
     *            The prebuiltObjFormCode to set.
     */
    public void setPrebuiltObjFormCode(String prebuiltObjFormCode) {
        this.prebuiltObjFormCode = prebuiltObjFormCode;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {

        // Unlike the other toString methods here, no header line is written, only three
        // tab-indented lines. For example, new TestSetParam("T1") gives "\ttestSetId =
        // T1\n\tprebuiltObjId = 0\n\tprebuiltObjFormCode = null\n".
        StringBuffer buffer = new StringBuffer();

        buffer.append("\ttestSetId = ").append(this.testSetId).append("\n");
        buffer.append("\tprebuiltObjId = ").append(this.prebuiltObjId)
                .append("\n");
        buffer.append("\tprebuiltObjFormCode = ")
                .append(this.prebuiltObjFormCode).append("\n");

        return buffer.toString();
    }

}
