/*
 * Declares the operations a result writer offers for writing an appointment's results level by
 * level: appointment, test set, session, test, section, item, item response, test score and event
 * log. Each level has a start method, an end method and a method that writes that level's data,
 * while writeHeader stands alone. Every abstract method declares ResultWriteException, and
 * getCustomerResults is the only method with a body.
 */
package org.synorel.ibt.delivery.server.model.xmlwriter;

import org.synorel.ibt.delivery.common.componentdata.SKMScoreData;
import org.synorel.ibt.delivery.server.common.exception.ResultWriteException;
import org.synorel.ibt.delivery.server.common.exception.XMLTimingCalcException;
import org.synorel.ibt.delivery.server.common.exception.XMLValidationException;
import org.synorel.ibt.delivery.server.common.exception.XMLWriterFileAccessException;
import org.synorel.ibt.delivery.server.common.paramdata.AppointmentData;
import org.synorel.ibt.delivery.server.common.paramdata.LogData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.model.common.ItemResponseData;
import org.synorel.ibt.delivery.server.model.common.ItemResultData;
import org.synorel.ibt.delivery.server.model.common.SectionResultData;
import org.synorel.ibt.delivery.server.model.common.SessionResultData;
import org.synorel.ibt.delivery.server.model.common.TestResultData;
import org.synorel.ibt.delivery.server.model.common.TestSetResultData;
import org.synorel.ibt.external.clients.crds.CRDSWebService;

public interface ResultWriterIF {
	public void writeHeader() throws ResultWriteException;

	public void writeAppointmentStart() throws ResultWriteException;

	/**
	 * Apart from getCustomerResults, this is the only method that returns a value. Implementations
	 * hand back a CRDSWebService when the appointment ends.
	 */
	public CRDSWebService writeAppointmentEnd() throws ResultWriteException;

	public void writeAppointment(AppointmentData app,
			TestAppointmentData testApp) throws ResultWriteException;

	public void writeTestSetStart() throws ResultWriteException;

	/**
	 * Test set and session ends also declare timing-calculation and validation exceptions, which
	 * the test, section and item ends do not.
	 */
	public void writeTestSetEnd() throws ResultWriteException,
			XMLTimingCalcException, XMLValidationException;

	public void writeTestSetResult(TestSetResultData phaseResult)
			throws ResultWriteException;

	public void writeSessionStart() throws ResultWriteException;

	public void writeSessionEnd() throws ResultWriteException,
			XMLTimingCalcException, XMLValidationException;

	public void writeSessionResult(SessionResultData phaseResult)
			throws ResultWriteException;

	public void writeTestStart() throws ResultWriteException;

	public void writeTestEnd() throws ResultWriteException;

	public void writeTestResult(TestResultData testResult)
			throws ResultWriteException;

	public void writeSectionStart() throws ResultWriteException;

	public void writeSectionEnd() throws ResultWriteException;

	public void writeSectionResult(SectionResultData sectionResult)
			throws ResultWriteException;

	public void writeItemStart() throws ResultWriteException;

	public void writeItemEnd() throws ResultWriteException;

	/**
	 * Item results alone may also fail with a file-access exception.
	 */
	public void writeItemResult(ItemResultData itemResult)
			throws ResultWriteException, XMLWriterFileAccessException;

	public void writeItemResponseStart() throws ResultWriteException;

	public void writeItemResponseEnd() throws ResultWriteException;

	public void writeItemResponseResult(ItemResponseData response)
			throws ResultWriteException;

	public void writeTestScoreStart() throws ResultWriteException;

	public void writeTestScoreEnd() throws ResultWriteException;

	public void writeTestScoreResult(SKMScoreData response)
			throws ResultWriteException;

	public void writeEventLogStart() throws ResultWriteException;

	public void writeEventLogEnd() throws ResultWriteException;

	/**
	 * Takes the whole event log as one array and may also throw XMLTimingCalcException.
	 */
	public void writeEventLog(LogData[] eventLog) throws ResultWriteException,
			XMLTimingCalcException;
	
	/**
	 * Gets the customer results
	 * 
	 * @return CustomerResults
	 */
	default CustomerResults getCustomerResults(){
		// Implementations that do not override this return null, so callers must handle a null
		// result.
		return null;
	}
}
