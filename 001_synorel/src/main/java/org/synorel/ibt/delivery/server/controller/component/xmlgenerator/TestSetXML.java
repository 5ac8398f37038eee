/*
 * Builds a test set's result record and writes it, preceded by any test scores, through the
 * candidate manager's result writer. initializeResultData creates a record only when none is
 * attached. generateCompXMLStart creates a missing record but sets no termination code.
 * generateCompXMLContent relies on that record existing, so start must run before content.
 */
package org.synorel.ibt.delivery.server.controller.component.xmlgenerator;

import java.util.List;

import org.synorel.ibt.delivery.common.componentdata.SKMScoreData;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.TestSetData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessMST;
import org.synorel.ibt.delivery.server.controller.component.CompIF;
import org.synorel.ibt.delivery.server.model.common.TestSetResultData;

public class TestSetXML extends NodeCompXMLBase implements WriteResultIF {

	private static final long serialVersionUID = -5863149725448674856L;


	@Override
	public void compInitialization(CompIF parent,
			CandidateManagerProcessIF candidateManager,
			CompDataBase initTestSetData) {
		super.compInitialization(parent, candidateManager, initTestSetData);
	}
	
	@Override
	public void initializeResultData() {
		TestSetData testSetData = (TestSetData)this.getCompData();
		TestSetResultData testSetResultData = (TestSetResultData)testSetData.getResultData();
		if(testSetResultData==null) {
			// Appointment data is fetched only when a new record is needed; both lookups below are
			// keyed by this test set's comp id.
			TestAppointmentData appointmentData = this.getCandidateManager().getTestAppointmentData();
			testSetResultData = new TestSetResultData(
					this.getProcessData().getCandidateId(),
					testSetData.getSessionCompId(),
					testSetData.getCompId());
			testSetResultData.setFieldScoreConfigVersion(appointmentData.getScoreConfigVersion(testSetData.getCompId()));
			testSetResultData.setFormCode(appointmentData.getFormCode(testSetData.getCompId()));
			testSetData.setResultData(testSetResultData);
		}
	}

	@Override
	public void generateCompXMLStart() {
		TestSetData testSetData = (TestSetData)this.getCompData();
		if(testSetData.getResultData()==null) {
			this.initializeResultData();
		}
		getCandidateManager().getResultWriter().writeTestSetStart(); 
	}

	@Override
	public void generateCompXMLContent() {
		TestSetData testSetData = (TestSetData)this.getCompData();
		TestSetResultData testSetResultData = (TestSetResultData)testSetData.getResultData();
		List<SKMScoreData> testScores = this.getProcessData().getTestScore(testSetData.getCompId());
		// A null score list skips the score block; an empty list still writes the score start and
		// end with nothing between them.
		if(testScores!=null) {
			getCandidateManager().getResultWriter().writeTestScoreStart();
			for(SKMScoreData skm : testScores) {
				getCandidateManager().getResultWriter().writeTestScoreResult(skm);
			}
			getCandidateManager().getResultWriter().writeTestScoreEnd();
		}
		// Delivery template and group ids are set only for an MST candidate manager, just before
		// the record is written, so they take the values current at output time.
		if(this.getCandidateManager() instanceof CandidateManagerProcessMST){
			TestAppointmentData appointmentData=getCandidateManager().getTestAppointmentData();
			testSetResultData.setDeliveryTemplateId(appointmentData.getDeliveryTemplateId(testSetResultData.getCompId()));
			testSetResultData.setDeliveryGroupId(getProcessData().getIbtParam().getDeliveryGroupId());
		}			
		getCandidateManager().getResultWriter().writeTestSetResult(testSetResultData); 
	}

	@Override
	public void generateCompXMLEnd() {
		super.getCandidateManager().getResultWriter().writeTestSetEnd();
	}	
}
