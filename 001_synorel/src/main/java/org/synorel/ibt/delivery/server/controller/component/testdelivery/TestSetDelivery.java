/*
 * Delivers a test set node. It builds the test set's result record from candidate, session and
 * appointment data. Initialization and event handling are left to the node base class, and each
 * event is preprocessed first.
 */
package org.synorel.ibt.delivery.server.controller.component.testdelivery;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.TestSetData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessMST;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;
import org.synorel.ibt.delivery.server.model.common.TestSetResultData;

/**
 * This class represents a component object. It controls the delivery process of the
 * component data.
 *
 */
public class TestSetDelivery extends NodeCompDeliveryBase implements InitialResultIF {


	/**
	 * The serialVersionUID.
	 */
	private static final long serialVersionUID = -2577266247346090198L;


	/**
 	* {@inheritDoc}
 	*/
	public void compInitialization(final CompIF parent, 
			final CandidateManagerProcessIF candidateManager, 
			final CompDataBase testSetData) {
		super.compInitialization(parent, candidateManager, testSetData);
	}


	/**
	 * {@inheritDoc}
	 */
	public void initializeResultData() {
		// The score-config version and form code are looked up in the appointment data by this
		// test set's component id. The record is attached to the test set data before the MST-only
		// fields are set, so those setters change the attached record.
		final TestSetData testSetData = (TestSetData)super.getCompData();
		final TestAppointmentData appointmentData = getCandidateManager().getTestAppointmentData();
		final TestSetResultData testSetResultData = new TestSetResultData(
					getProcessData().getCandidateId(), 
					testSetData.getSessionCompId(), 
					testSetData.getCompId());
		// Every new test set record starts with score report cancel code 2.
		testSetResultData.setScoreReportCancelCode(2);
		testSetResultData.setFieldScoreConfigVersion(
                appointmentData.getScoreConfigVersion(testSetData.getCompId()));
		testSetResultData.setFormCode(appointmentData.getFormCode(testSetData.getCompId()));
		testSetData.setResultData(testSetResultData);
		// Only the MST candidate manager adds the delivery template id and the delivery group id.
		if (getCandidateManager() instanceof CandidateManagerProcessMST) {
			testSetResultData.setDeliveryTemplateId(
					appointmentData.getDeliveryTemplateId(testSetResultData.getCompId()));
			testSetResultData.setDeliveryGroupId(
					getProcessData().getIbtParam().getDeliveryGroupId());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void processEvent(final DataBundleIF dataBundle) {
		// Base preprocessing runs before the base dispatch for every event.
		super.preProcessEvent(dataBundle);
		super.processEvent(dataBundle);
	}

}
