/*
 * Builds a test's result record and writes test start, result and end through the candidate
 * manager's result writer. initializeResultData reuses an attached record but always resets its
 * logical name, PIN version code, SKM data version code and termination code "8". The test number
 * comes from process data only when the record is new. generateCompXMLStart builds a missing
 * record and marks it "9"; content and end write nothing when no record is attached.
 */
package org.synorel.ibt.delivery.server.controller.component.xmlgenerator;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.TestData;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;
import org.synorel.ibt.delivery.server.model.common.TestResultData;

public class TestXML extends NodeCompXMLBase  implements WriteResultIF {

	private static final long serialVersionUID = -6660075168453222363L;

	@Override
	public void compInitialization(CompIF parent,
			CandidateManagerProcessIF candidateManager,
			CompDataBase initTestData) {
		super.compInitialization(parent, candidateManager, initTestData);
	}
	
	@Override
	public void initializeResultData() {
		TestData testData = (TestData) this.getCompData();
		TestResultData testResultData = 
				(TestResultData)testData.getResultData();
		if(testResultData == null) {
		testResultData = new TestResultData(
				this.getProcessData().getCandidateId(),
				testData.getSessionCompId(),
				testData.getCompId(),
				this.getProcessData().getTestNumber(testData.getCompId()));
		}
		// A null or empty logical name is written as "NA", so "" becomes "NA".
		if(testData.getTstLogicName() != null && !testData.getTstLogicName().isEmpty()){
			testResultData.setSkmUnitLogicalName(testData.getTstLogicName());
		}else{
			testResultData.setSkmUnitLogicalName("NA");
		}
		testResultData.setPinCompCode(getProcessData().getCMPStartParameter().getPinVersionCode());
		testResultData.setSkmDataVersionCode(getProcessData().getPackageAdminData().getSkmCode());
		// default termination code
		testResultData.setTerminationCode("8"); 
		testData.setResultData(testResultData);
	}
	
	@Override
	public void generateCompXMLStart() {
		TestData testData = (TestData) this.getCompData();
		// Only a null record triggers initialization here; sections also check an initialized
		// flag.
		if(testData.getResultData() == null) {
			initializeResultData();
			// result data was not initialized before output
			TestResultData testResultData = 
					(TestResultData)testData.getResultData();
			// initializeResultData always attaches a record, so this reference is non-null.
			testResultData.setTerminationCode("9");
		}
		super.getCandidateManager().getResultWriter().writeTestStart();
	}

	@Override
	public void generateCompXMLContent() {
		TestData testData = (TestData) this.getCompData();
		TestResultData testResultData = (TestResultData) testData.getResultData();
		if(testResultData != null){
	    getCandidateManager().getResultWriter().writeTestResult(testResultData);	
		}
	}

	@Override
	public void generateCompXMLEnd() {
		TestData testData = (TestData)super.getCompData();
		TestResultData testResultData = (TestResultData) testData.getResultData();
		if(testResultData != null){
			super.getCandidateManager().getResultWriter().writeTestEnd();
		}
	}
}
