package org.synorel.ibt.delivery.admin.common.cpr;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "", propOrder = { "firstname", "middlename", "lastname", "appointmentId", "funcCode", "authNum",
		"custId" })
public class Candidate {

	private String firstname;
	private String middlename;
	private String lastname;

	private String appointmentId;
	private String funcCode;
	private String authNum;
	private String custId;

	/**
	 * @return the firstname
	 */
	public String getFirstname() {
		return firstname;
	}

	/**
	 * @param firstname
	 *            the firstname to set
	 */
	public void setFirstname(String firstname) {

		if(firstname==null)
		{
			this.firstname="";
		}
		else
		{
			this.firstname = firstname;
		}
		
	}

	/**
	 * @return the middlename
	 */
	public String getMiddlename() {
		return middlename;
	}

	/**
	 * @param middlename
	 *            the middlename to set
	 */
	public void setMiddlename(String middlename) {
		if(middlename==null)
		{
			this.middlename="";
		}
		else
		{
			this.middlename = middlename;
		}
	}

	/**
	 * @return the lastname
	 */
	public String getLastname() {
		return lastname;
	}

	/**
	 * @param lastname
	 *            the lastname to set
	 */
	public void setLastname(String lastname) {
		if(lastname==null)
		{
			this.lastname="";
		}
		else
		{
			this.lastname = lastname;
		}
	}

	/**
	 * @return the appointmentId
	 */
	@XmlElement(name = "appointment_id")
	public String getAppointmentId() {
		return appointmentId;
	}

	/**
	 * @param appointmentId
	 *            the appointmentId to set
	 */
	public void setAppointmentId(String appointmentId) {
		if(appointmentId==null)
		{
			this.appointmentId="";
		}
		else
		{
			this.appointmentId = appointmentId;
		}
	}

	/**
	 * @return the funcCode
	 */
	@XmlElement(name = "func_code")
	public String getFuncCode() {
		return funcCode;
	}

	/**
	 * @param funcCode
	 *            the funcCode to set
	 */
	public void setFuncCode(String funcCode) {

		if(funcCode==null)
		{
			this.funcCode="";
		}
		else
		{
			this.funcCode = funcCode;
		}
	}

	/**
	 * @return the authNum
	 */
	@XmlElement(name = "auth_num")
	public String getAuthNum() {
		return authNum;
	}

	/**
	 * @param authNum
	 *            the authNum to set
	 */
	public void setAuthNum(String authNum) {
		this.authNum = authNum;
	}

	/**
	 * @return the custId
	 */
	@XmlElement(name = "cust_id")
	public String getCustId() {
		return custId;
	}

	/**
	 * @param custId
	 *            the custId to set
	 */
	public void setCustId(String custId) {
		this.custId = custId;
	}

}
