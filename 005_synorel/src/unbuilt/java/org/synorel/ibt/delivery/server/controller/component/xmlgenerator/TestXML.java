/*
 * Builds the test section of the candidate result output and keeps the per-test result record that
 * goes into it. initializeResultData creates a TestResultData from process data (candidate id,
 * test number, pin version, SKM unit code) and from the component's TestData, then stores it on
 * that TestData. generateCompXMLStart creates the record itself if none exists yet, then writes
 * the test start. generateCompXMLContent and generateCompXMLEnd write only when a record exists.
 * compInitialization must run first, because every other method reads its data through the
 * base-class getters.
 */
package org.synorel.ibt.delivery.server.controller.component.xmlgenerator;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.TestData;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;
import org.synorel.ibt.delivery.server.model.common.TestResultData;

/**
 * This class is responsible for generating Test part of the Candidate XML.
 * It is also responsible for Initializing the Test Result Data for the current Test.
 */
public class TestXML extends NodeCompXMLBase implements WriteResultIF {
	
	private static final long serialVersionUID = -6660075168453222363L;
	
	/**
	 * This method initializes the object
	 */
	public void compInitialization(CompIF pcomp, CandidateManagerProcessIF pCMP, CompDataBase ptestData) {
		
		// All setup is left to the base class; the methods below reach component, process and
		// candidate-manager data only through its getters.
		super.compInitialization(pcomp, pCMP, ptestData);
	}
	
	/* (non-Javadoc)
	 * @see org.synorel.ibt.delivery.server.controller.component.xmlgenerator.WriteResultIF#initializeResultData()
	 */
	public void initializeResultData()
	{
		// The cast assumes the component data is a TestData; any other subtype throws
		// ClassCastException here.
		TestData testData = (TestData) super.getCompData();
		// The test number is looked up in the process data by this test's component id.
		TestResultData resultData = new TestResultData(super.getProcessData().getCandidateId(),
				                                       testData.getSessionCompId(), testData.getCompId(),
				                                       super.getProcessData().getTestNumber(testData.getCompId()));
		// Falls back to "NA" when the test has no logical name
		if(testData.getTstLogicName()!=null)
			resultData.setSkmUnitLogicalName(testData.getTstLogicName());
		else
			resultData.setSkmUnitLogicalName("NA");

		resultData.setPinCompCode(super.getProcessData().getCMPStartParameter().getPinVersionCode());
		resultData.setSkmDataVersionCode(super.getProcessData().getPackageData().getSkmUnitCode());
		// Termination code starts as "8"; generateCompXMLStart replaces it with "9" when the
		// record is created there instead.
		resultData.setTerminationCode("8");
		// Storing the record on the TestData is what lets the later generate methods find it and
		// decide whether to write.
		testData.setResultData(resultData);
	}
	
	/* (non-Javadoc)
	 * @see org.synorel.ibt.delivery.server.controller.component.xmlgenerator.NodeCompXMLBase#generateCompXMLStart()
	 */
	public void generateCompXMLStart()
	{
		TestData testData = (TestData) super.getCompData();
		// A null record means initializeResultData has not yet run for this test.
		if(testData.getResultData()==null)
		{
			initializeResultData();
			((TestResultData)testData.getResultData()).setTerminationCode("9");
		}
		
		// The start is written unconditionally; since a record was just ensured, the end step's
		// null check normally passes and the end pairs with this start.
		super.getCandidateManager().getResultWriter().writeTestStart();
	}
	
	/* (non-Javadoc)
	 * @see org.synorel.ibt.delivery.server.controller.component.xmlgenerator.NodeCompXMLBase#generateCompXMLContent()
	 */
	public void generateCompXMLContent() 
	{
		TestData testData = (TestData) super.getCompData();
		TestResultData resultData = (TestResultData) testData.getResultData();
		if( resultData != null)
		{
			// With no result record nothing is written, so the content step is skipped silently.
			super.getCandidateManager().getResultWriter().writeTestResult(resultData);
		}
	}
	
	/* (non-Javadoc)
	 * @see org.synorel.ibt.delivery.server.controller.component.xmlgenerator.NodeCompXMLBase#generateCompXMLEnd()
	 */
	public void generateCompXMLEnd() 
	{
		TestData testData =  (TestData) super.getCompData();
		if((TestResultData)testData.getResultData() != null)
		{
			// The end is written only when a result record exists.
			super.getCandidateManager().getResultWriter().writeTestEnd();
		}	
	}
}
