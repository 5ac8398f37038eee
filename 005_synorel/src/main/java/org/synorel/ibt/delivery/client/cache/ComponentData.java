/*
 * A serializable pair of a component id and its payload that Jackson can build from the
 * componentID and componentData properties. Its identity is the id alone.
 */
package org.synorel.ibt.delivery.client.cache;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * POJO class for caching components.
 *
 */
public class ComponentData  implements Serializable{
	
	
	private final String componentID;
	private final Object componentData;
	

    @JsonCreator
    public ComponentData(@JsonProperty("componentID") String componentID, @JsonProperty("componentData") Object componentData) {
        this.componentID = componentID;
        this.componentData = componentData;
    }

	public Object getComponentData() {
		return componentData;
	}

	public String getComponentID() {
		return componentID;
	}
	
	/**
	 * Only componentID counts, so two instances with the same id and different payloads are equal,
	 * and hashCode agrees with that.
	 */
	@Override
	public boolean equals(Object object) {
		return isEqualTo(object);
	}
	
	@Override
	public int hashCode() {
		return componentID == null ? 0 : componentID.hashCode();
	}
	
	
	public boolean isEqualTo(Object otherOne) {
		if (otherOne == null) {
			return false;
		}
		if (!(otherOne instanceof ComponentData)){
			return false;
		}
		ComponentData otherData = (ComponentData) otherOne;
		// A null id on the other object throws NullPointerException. A null id on this object
		// gives false.
		return otherData.componentID.equals(this.componentID);
	}
	
}
