/*
 * Applies a batch of JVM system property changes from the instruction. Each entry of the
 * properties-to-set collection is put into System properties, then each key of the
 * properties-to-remove collection is removed. Because removal runs second, a key in both
 * collections ends up absent. Null or empty collections are only logged.
 */
package org.synorel.ibt.delivery.client.command;

import java.util.Enumeration;
import java.util.Properties;

import org.synorel.ibt.delivery.common.instruction.clientinstruction.SetSystemProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SetSystemPropertiesCommand extends ClientCommand {

	private static final Logger logger = LoggerFactory.getLogger(SetSystemPropertiesCommand.class);
	
	public SetSystemPropertiesCommand(SetSystemProperties instruction) {
		super(instruction);
	}

	@Override
	protected void doFinalMove() {
		// not needed
	}

	protected void commandSpecificExecute() throws Exception {
		SetSystemProperties ssp = (SetSystemProperties)getInstruction();

		Properties props = ssp.getPropertiesToSet();
		
		if (props != null && props.size() > 0) {
			Object key, value;
			
			// props.keys() and props.get come from Hashtable, so only entries held directly in
			// props are copied and any defaults behind it are skipped.
			for (Enumeration<Object> e = props.keys(); e.hasMoreElements();) {
				key = e.nextElement();
				value = props.get(key);
				logger.debug("SetSystemPropertiesCommand: setting property, key = " + key + " value = " + value);
				System.getProperties().put(key, value);
			}			
		} else {
			logger.debug("SetSystemPropertiesCommand: properties to set are null or empty");
		}

		props = ssp.getPropertiesToRemove();

		if (props != null && props.size() > 0) {
			Object key;
			
			for (Enumeration<Object> e = props.keys(); e.hasMoreElements();) {
				key = e.nextElement();
				logger.debug("SetSystemPropertiesCommand: removing property, key = " + key);
				System.getProperties().remove(key);
			}			
		} else {
			logger.debug("SetSystemPropertiesCommand: properties to remove are null or empty");
		}
	}
}
