package org.synorel.ibt.external.clients.cpr;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A center problem report (CPR) document: document/cprs/cpr with the attributes of the problem
 * (codes, date, problem, action) and the candidates it concerns, as CPRData writes it.
 */
@XmlRootElement(name = "document")
@XmlAccessorType(XmlAccessType.FIELD)
public class Document implements Serializable {

	private static final long serialVersionUID = 1L;
	private Cprs cprs;

	public Cprs getCprs() {
		return cprs;
	}

	public void setCprs(Cprs cprs) {
		this.cprs = cprs;
	}

	/** The cprs element. */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Cprs implements Serializable {

		private static final long serialVersionUID = 1L;
		private Cpr cpr;

		public Cpr getCpr() {
			return cpr;
		}

		public void setCpr(Cpr cpr) {
			this.cpr = cpr;
		}
	}

	/** The cpr element. */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Cpr implements Serializable {

		private static final long serialVersionUID = 1L;
		private Attributes attributes;
		private Candidates candidates;

		public Attributes getAttributes() {
			return attributes;
		}

		public void setAttributes(Attributes attributes) {
			this.attributes = attributes;
		}

		public Candidates getCandidates() {
			return candidates;
		}

		public void setCandidates(Candidates candidates) {
			this.candidates = candidates;
		}
	}

	/** The attributes element. */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Attributes implements Serializable {

		private static final long serialVersionUID = 1L;
		private String version;
		private CprCodes cpr_codes;
		private CprDate cpr_date;
		private String user;
		private String problem;
		private String action;

		public String getVersion() {
			return version;
		}

		public void setVersion(String version) {
			this.version = version;
		}

		public CprCodes getCpr_codes() {
			return cpr_codes;
		}

		public void setCpr_codes(CprCodes cpr_codes) {
			this.cpr_codes = cpr_codes;
		}

		public CprDate getCpr_date() {
			return cpr_date;
		}

		public void setCpr_date(CprDate cpr_date) {
			this.cpr_date = cpr_date;
		}

		public String getUser() {
			return user;
		}

		public void setUser(String user) {
			this.user = user;
		}

		public String getProblem() {
			return problem;
		}

		public void setProblem(String problem) {
			this.problem = problem;
		}

		public String getAction() {
			return action;
		}

		public void setAction(String action) {
			this.action = action;
		}
	}

	/** The cprCodes element. */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class CprCodes implements Serializable {

		private static final long serialVersionUID = 1L;
		private String code;
		private String center;
		private Integer type;

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public String getCenter() {
			return center;
		}

		public void setCenter(String center) {
			this.center = center;
		}

		public Integer getType() {
			return type;
		}

		public void setType(Integer type) {
			this.type = type;
		}
	}

	/** The cprDate element. */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class CprDate implements Serializable {

		private static final long serialVersionUID = 1L;
		private String month;
		private String day;
		private String year;
		private String time;

		public String getMonth() {
			return month;
		}

		public void setMonth(String month) {
			this.month = month;
		}

		public String getDay() {
			return day;
		}

		public void setDay(String day) {
			this.day = day;
		}

		public String getYear() {
			return year;
		}

		public void setYear(String year) {
			this.year = year;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}
	}

	/** The candidates element. */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Candidates implements Serializable {

		private static final long serialVersionUID = 1L;
		private Candidate[] candidate;

		public Candidate[] getCandidate() {
			return candidate;
		}

		public void setCandidate(Candidate[] candidate) {
			this.candidate = candidate;
		}
	}

	/** The candidate element. */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Candidate implements Serializable {

		private static final long serialVersionUID = 1L;
		private String firstname;
		private String middlename;
		private String lastname;
		private String appointmentId;
		private String funcCode;
		private String authNum;
		private String custId;

		public String getFirstname() {
			return firstname;
		}

		public void setFirstname(String firstname) {
			this.firstname = firstname;
		}

		public String getMiddlename() {
			return middlename;
		}

		public void setMiddlename(String middlename) {
			this.middlename = middlename;
		}

		public String getLastname() {
			return lastname;
		}

		public void setLastname(String lastname) {
			this.lastname = lastname;
		}

		public String getAppointmentId() {
			return appointmentId;
		}

		public void setAppointmentId(String appointmentId) {
			this.appointmentId = appointmentId;
		}

		public String getFuncCode() {
			return funcCode;
		}

		public void setFuncCode(String funcCode) {
			this.funcCode = funcCode;
		}

		public String getAuthNum() {
			return authNum;
		}

		public void setAuthNum(String authNum) {
			this.authNum = authNum;
		}

		public String getCustId() {
			return custId;
		}

		public void setCustId(String custId) {
			this.custId = custId;
		}
	}
}
