/*
 * Round-trips instruction objects through Jackson JSON to test that they survive serialization.
 * Each object is written as pretty-printed JSON, logged at warn level, then read back into its own
 * class. One static mapper, set up to use fields of any visibility and to ignore getters and
 * setters, handles both directions. Callers get the deserialized copy when the round trip works
 * and otherwise the object they passed in.
 */
package org.synorel.ibt.delivery.common.JSONUtil;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.map.ObjectMapper;
import org.synorel.ibt.delivery.common.componentdata.ClientAuthenticatedResponse;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JSONConverter {

	/**
	 * Shared by every method and configured once in the static block below, before any method can
	 * run.
	 */
	static final ObjectMapper MAPPER;

	static {
	  MAPPER = new ObjectMapper();

	  // serialize fields only, ignoring getters and setters
		MAPPER.setVisibility(JsonMethod.FIELD, JsonAutoDetect.Visibility.ANY);
	    // With getter and setter detection off, only fields shape the JSON, so a field with no
	    // getter is still written and a computed getter adds nothing.
	    MAPPER.setVisibility(JsonMethod.GETTER, JsonAutoDetect.Visibility.NONE);
	    MAPPER.setVisibility(JsonMethod.IS_GETTER, JsonAutoDetect.Visibility.NONE);
	    MAPPER.setVisibility(JsonMethod.SETTER, JsonAutoDetect.Visibility.NONE);

	}
	
	private static final Logger LOG = LoggerFactory.getLogger(JSONConverter.class);

	/**
	 * If writing fails, jsonInString stays null, so the later read also throws and the method
	 * falls back to si.
	 */
	public static ServerInstruction testJSONConversionServer(ServerInstruction si) {

		String jsonInString = null;

		try {
			jsonInString = MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(si);
			LOG.warn("JSON ServerInstruction:\n" + jsonInString);
		} catch (Throwable e) {
			LOG.warn(e.getMessage());
			LOG.warn("JSON Serialization failed:" + si.toString());
		}

		ServerInstruction deSerializeServerInstruction = null;
		try {
			deSerializeServerInstruction = MAPPER.readValue(jsonInString, ServerInstruction.class);
		} catch (Throwable e) {
			LOG.warn("JSON server De-Serialization failed:" + e.getMessage());
		}

		LOG.warn("------------------------------------------------------------------------------");

		// A failed read leaves the copy null, so the caller gets the original instruction back.
		return deSerializeServerInstruction == null ? si : deSerializeServerInstruction;

	}

	/**
	 * Takes a ClientInstruction array, a single ClientInstruction or a
	 * ClientAuthenticatedResponse, and returns any other type untouched.
	 */
	public static Object testJSONConversionClient(Object o) {
		String jsonInString = null;

		boolean success = true;

		if (o instanceof ClientInstruction[]) {
			ClientInstruction[] ciArr = (ClientInstruction[]) o;
			ClientInstruction[] deSerializeClientInstructionArr = new ClientInstruction[ciArr.length];
			// Each element is converted on its own, and a failure only clears success, so the loop
			// still processes the remaining elements.
			for (int i = 0; i < ciArr.length; i++) {
				try {
					jsonInString = MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(ciArr[i]);

					LOG.warn("JSON ClientInstruction String:\n" + jsonInString);
					LOG.warn("------------------------------------------------------------------------------");

				} catch (Throwable e) {
					LOG.error("Serialization failed:\n", e);
					LOG.warn("JSON Serialization failed:" + ciArr[i].toString());
					success = false;
				}

				ClientInstruction deSerializeClientInstruction = null;
				try {
					deSerializeClientInstructionArr[i] = MAPPER.readValue(jsonInString, ClientInstruction.class);
				} catch (Throwable e) {
					LOG.warn("JSON client De-Serialization failed:" + e.getMessage());
					success = false;
				}
			}

			// For example, with three elements where the second fails to read back, the caller
			// gets the original array rather than a partly filled copy.
			return success ? deSerializeClientInstructionArr : o;

		} else if (o instanceof ClientInstruction) {
			try {
				jsonInString = MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(o);

				LOG.warn("JSON ClientInstruction String:\n" + jsonInString);
				LOG.warn("------------------------------------------------------------------------------");

			} catch (Throwable e) {
				LOG.error("Serialization failed:\n", e);
				LOG.warn("JSON Serialization failed:" + o.toString());
				// Unlike the array branch, a write failure here returns at once without trying to
				// read.
				return o;
			}

			ClientInstruction deSerializeClientInstruction = null;
			try {
				deSerializeClientInstruction = MAPPER.readValue(jsonInString, ClientInstruction.class);
			} catch (Throwable e) {
				LOG.warn("JSON client De-Serialization failed:" + e.getMessage());
				success = false;
			}

			return deSerializeClientInstruction == null ? o : deSerializeClientInstruction;
		} else if (o instanceof ClientAuthenticatedResponse) {
			try {
				jsonInString = MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(o);

				LOG.warn("JSON ClientInstruction String:\n" + jsonInString);
				LOG.warn("------------------------------------------------------------------------------");

			} catch (Throwable e) {
				LOG.error("Serialization failed:\n", e);
				LOG.warn("JSON Serialization failed:" + o.toString());
			}

			ClientAuthenticatedResponse deSerializeClientInstruction = null;
			try {
				deSerializeClientInstruction = MAPPER.readValue(jsonInString, ClientAuthenticatedResponse.class);
				// Returning inside the try means any read failure, including one caused by a
				// failed write, falls through to return o.
				return deSerializeClientInstruction;
			} catch (Throwable e) {
				LOG.warn("JSON client De-Serialization failed:" + e.getMessage());
				return o;
			}

		} else {
			return o;
		}
	}

}
