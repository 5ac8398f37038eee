/*
 * Holds a test state string under an id as a bean that JAXB maps to a teststate root element, with
 * the id and state getters each mapped to a child element.
 */
package org.synorel.ibt.rest.data;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "teststate")
public class HeartBeat {
    private String id;

    /**
     * JAXB needs this no-argument constructor to build the object before it fills the fields.
     */
    public HeartBeat() {
    }

    public HeartBeat(String id_, String state_) {
        id = id_;
        state = state_;
    }

    @XmlElement(name = "id")
    public String getId() {
        return id;
    }

    public void setId(String id_) {
        this.id = id_;
    }

    private String state;    

    @XmlElement(name = "state")
    public String getState() {
        return state;
    }

    public void setState(String state_) {
        this.state = state_;
    }
}
