package org.synorel.ibt.delivery.admin.common.cpr;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import org.synorel.ibt.delivery.admin.common.STNCandidate;
import org.synorel.ibt.delivery.admin.common.TCAProfile;
import org.synorel.ibt.delivery.admin.common.ui.CPRTypeConstants;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@XmlRootElement(name = "cpr")
public class CPRData implements Serializable{
	
	private static final Logger logger = LoggerFactory
	.getLogger(CPRData.class);

	private static final long serialVersionUID = -8280551849411921298L;
	
	private List<Candidate> candidates;

	private Attributes attributes;



	public CPRData() {
	}


	public CPRData(CPRTypeConstants cprTypeConstants,
			String attr1, String attr2, String attr3, STNCandidate stnCandidate) {

		if (stnCandidate != null) // if stnCandidate doesn't exist, create an
									// empty Candidate
		{
			this.setCandidate(stnCandidate);
		} else {
			this.setEmptyCandidate(); // add an empty Candidate
		}

		this.attributes = new Attributes(cprTypeConstants.getTypeCode(), attr1, attr2,
				attr3);



	}
	
	public CPRData(Integer typeCode, String attr1, String attr2, String attr3,
			STNCandidate stnCandidate) {
		
		if (stnCandidate != null) // if stnCandidate doesn't exist, create an
									// empty Candidate
		{
			this.setCandidate(stnCandidate);
		} else {
			this.setEmptyCandidate(); // add an empty Candidate
		}
		
		this.attributes = new Attributes(typeCode, attr1, attr2,
				attr3);

	}

	public CPRData(Integer typeCode, String attr1, String attr2, String attr3,
			List<STNCandidate> stnCandidates) {

		if (stnCandidates != null && stnCandidates.size() > 0)
		{
			this.setCandidates(stnCandidates);
		}

		this.attributes = new Attributes(typeCode, attr1, attr2,
				attr3);

	}

	/**
	 * A CPR reported by a member of the test center staff, who is named as its user.
	 */
	public CPRData(Integer typeCode, String attr1, String attr2, String attr3,
			List<STNCandidate> stnCandidates, TCAProfile reporter) {
		this(typeCode, attr1, attr2, attr3, stnCandidates);
		if (reporter != null) {
			this.attributes.setUser(reporter.getStnUsername());
		}
	}

	@XmlElementWrapper()
	@XmlElement(name = "candidate")
	public List<Candidate> getCandidates() {
		return this.candidates;
	}



	public void setCandidates(List<STNCandidate> stnCandidates) {


		List<Candidate> candidates = new ArrayList();
		
		for(STNCandidate s : stnCandidates){
			
			Candidate c = new Candidate();

			c.setAppointmentId(s.getApptNum());
			c.setFirstname(s.getFirstName());
			c.setLastname(s.getLastName());
			c.setMiddlename(s.getMiddleName());
			c.setAuthNum("0000000000000000");
			c.setCustId("0000000000000000");
			c.setFuncCode(s.getFunctionCode());
			candidates.add(c);
		}

		this.candidates = candidates;
		
		
	}
	
	public void setCandidate(STNCandidate stnCandidate){

		List<Candidate> candidates = new ArrayList();

			
			Candidate c = new Candidate();

			c.setAppointmentId(stnCandidate.getApptNum());
			c.setFirstname(stnCandidate.getFirstName());
			c.setLastname(stnCandidate.getLastName());
			c.setMiddlename(stnCandidate.getMiddleName());
			c.setAuthNum("0000000000000000");
			c.setCustId("0000000000000000");
			c.setFuncCode(stnCandidate.getFunctionCode());
			candidates.add(c);
		

		this.candidates = candidates;
		
		
	}

	public void setEmptyCandidate() {
		List<Candidate> candidates = new ArrayList();
		Candidate c = new Candidate();
		candidates.add(c);
		this.candidates = candidates;
	}

	@XmlElement(required = true)
	public Attributes getAttributes() {
		return attributes;
	}

	public void setAttributes(Attributes attributes) {
		this.attributes = attributes;
	}

	public String toXML() {

		String cprData = "";
		try {
			JAXBContext jaxbContext = JAXBContext.newInstance(CPRData.class);

			Marshaller jaxbMarshaller = jaxbContext.createMarshaller();

			jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			ByteArrayOutputStream byArrOutputStream = new ByteArrayOutputStream(
					2048);
			jaxbMarshaller.marshal(this, byArrOutputStream);
			cprData = byArrOutputStream.toString();
		} catch (JAXBException jaxbx) {
			logger.error("CPRData toXML(): JAXBException", jaxbx);
		}

		String tmp = cprData.substring(cprData.indexOf("<cpr>")); // get rid
																	// of xml
																	// header

		StringBuffer buf = new StringBuffer("<document><cprs>").append(tmp)
				.append(new StringBuffer("</cprs></document>"));

		/* Remove empty <candidate> */
		String strToRemove = "<candidates><candidate></candidate></candidates>";
		String strToAdd = "<candidates/>";
		if (buf.toString().contains(strToRemove)) {
			buf.replace(tmp.indexOf(strToRemove), tmp.indexOf(strToRemove)
					+ strToRemove.length(), strToAdd);
		}

		/* Remove empty <candidate/> */
		String strToRemoveTwo = "<candidates><candidate/></candidates>";
		String strToAddTwo = "<candidates/>";
		if (buf.toString().contains(strToRemoveTwo)) {
			buf.replace(tmp.indexOf(strToRemoveTwo), tmp.indexOf(strToRemoveTwo)
					+ strToRemoveTwo.length(), strToAddTwo);
		}

		return buf.toString();

	}

	/**
	 * The XML of a CPR document (a JAXB object) as it is written to the log and to alerts.
	 */
	public static String getXMLForLogging(Object document) {
		try {
			Marshaller marshaller = JAXBContext.newInstance(document.getClass()).createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			ByteArrayOutputStream out = new ByteArrayOutputStream(2048);
			marshaller.marshal(document, out);
			return out.toString();
		} catch (Exception e) {
			logger.error("CPRData getXMLForLogging(): cannot marshal the document", e);
			return String.valueOf(document);
		}
	}

}
