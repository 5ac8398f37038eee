/*
 * Copies demographic answers from a SetDemographicResponse into appointment metadata entries on a
 * CustomerRecord result. It adds one entry per listed field name, with the value looked up in the
 * response's Properties. createMetaDataEntry appends each entry to the result's ApntmtMetaData
 * container in list order and creates the container on first use.
 */
package org.synorel.ibt.delivery.server.model.xmlwriter;

import java.util.Properties;

import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetDemographicResponse;
import org.synorel.ibt.delivery.server.common.exception.XMLWriterException;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.ApntmtMetaDataFieldType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.CustomerRecord;
import org.synorel.ibt.registration.RegistrationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TOEFLMetaDataFields {
	private static final Logger LOG = LoggerFactory
			.getLogger(TOEFLMetaDataFields.class);
	private CustomerRecord.CustomerResultData results;
	private SetDemographicResponse setDemographicResponse;
	
	public static final String TOEFL_NATIVE_LANGUAGE = "NativeLanguageCode";
	public static final String TOEFL_COUNTRY_OF_BIRTH = "CountryOfBirth";
	public static final String TOEFL_TEST_REASON = "TestReason";
	public static final String TOEFL_COUNTRY_OF_STUDY = "CountryOfStudy";

	public TOEFLMetaDataFields(CustomerRecord.CustomerResultData results,
			SetDemographicResponse setDemographicResponse) {
		super();
		this.results = results;
		this.setDemographicResponse = setDemographicResponse;
	}

	public void generateToeflMetaData() throws XMLWriterException,
			RegistrationException {

		// A null fields array throws NullPointerException at the loop, outside the wrapping done
		// in createMetaDataEntry.
		String fields[] = setDemographicResponse.getFields();
		Properties values = setDemographicResponse.getDemographicValues();
	
		// A name with no property gets null from getProperty and is skipped, so fields {A, B} with
		// only A set add one entry. A repeated name adds a duplicate entry.
		for (int iCount = 0; iCount < fields.length; iCount++)
			createMetaDataEntry(fields[iCount],
					values.getProperty(fields[iCount]));
	}

	public void createMetaDataEntry(String fieldName, String fieldValue)
			throws XMLWriterException {
		// Null names or values are skipped, and any Throwable from building the entry is logged
		// and rethrown as XMLWriterException.
		if (fieldName != null && fieldValue != null) {
			try {
				CustomerRecord.CustomerResultData.ApntmtMetaData amd = results.getApntmtMetaData();
				if (amd == null) {
					amd = new CustomerRecord.CustomerResultData.ApntmtMetaData();
				}
				ApntmtMetaDataFieldType md = new ApntmtMetaDataFieldType();
				md.setApntmtMetaDataFieldName(fieldName);
				md.setApntmtMetaDataFieldValue(fieldValue);
				amd.getApntmtMetaDataField().add(md);
				results.setApntmtMetaData(amd);
			} catch (Throwable thr) {
				LOG.info("Exception", thr);
				throw new XMLWriterException(
						"Error creating the CLEp metadata entry for "
								+ fieldName, thr);
			}
		}
	}
}
