package org.synorel.ibt.delivery.server.model.common;

import java.sql.Timestamp;

/**
 * Plain holder for upload and client details collected for one payload, with one getter and setter
 * per field.
 */
public class CollectorUtilData {
	private String reg_sys_id;
	private String apnt_num;
	/**
	 * Client-side time of the upload, kept apart from upload_dtm below.
	 */
	private Timestamp client_dtm;
	private String client_ip_adr; 
	private String client_mac_adr;
	private String client_host_name;
	private String rcvd_ip_adr;
	private Timestamp upload_dtm;
	private String ibt_server_name;
	private String nas_dir_path;
	private String payld_obj_id;
	private String payld_typ_code;
	private String payld_typ_name;
	private String sitecode;
	/**
	 * Primitive int, so an unset value reads as 0, never null.
	 */
	private int payload_seq;
	private String emailAddress;
	private String awsRegion;
	/**
	 * @return the reg_sys_id
	 */
	public String getReg_sys_id() {
		return reg_sys_id;
	}
	/**
	 * @param reg_sys_id the reg_sys_id to set
	 */
	public void setReg_sys_id(String reg_sys_id) {
		this.reg_sys_id = reg_sys_id;
	}
	/**
	 * @return the apnt_num
	 */
	public String getApnt_num() {
		return apnt_num;
	}
	/**
	 * @param apnt_num the apnt_num to set
	 */
	public void setApnt_num(String apnt_num) {
		this.apnt_num = apnt_num;
	}
	/**
	 * @return the client_dtm
	 */
	public Timestamp getClient_dtm() {
		return client_dtm;
	}
	/**
	 * @param client_dtm the client_dtm to set
	 */
	public void setClient_dtm(Timestamp client_dtm) {
		this.client_dtm = client_dtm;
	}
	/**
	 * @return the client_ip_adr
	 */
	public String getClient_ip_adr() {
		return client_ip_adr;
	}
	/**
	 * @param client_ip_adr the client_ip_adr to set
	 */
	public void setClient_ip_adr(String client_ip_adr) {
		this.client_ip_adr = client_ip_adr;
	}
	/**
	 * @return the client_mac_adr
	 */
	public String getClient_mac_adr() {
		return client_mac_adr;
	}
	/**
	 * @param client_mac_adr the client_mac_adr to set
	 */
	public void setClient_mac_adr(String client_mac_adr) {
		this.client_mac_adr = client_mac_adr;
	}
	/**
	 * @return the client_host_name
	 */
	public String getClient_host_name() {
		return client_host_name;
	}
	/**
	 * @param client_host_name the client_host_name to set
	 */
	public void setClient_host_name(String client_host_name) {
		this.client_host_name = client_host_name;
	}
	/**
	 * @return the rcvd_ip_adr
	 */
	public String getRcvd_ip_adr() {
		return rcvd_ip_adr;
	}
	/**
	 * @param rcvd_ip_adr the rcvd_ip_adr to set
	 */
	public void setRcvd_ip_adr(String rcvd_ip_adr) {
		this.rcvd_ip_adr = rcvd_ip_adr;
	}
	/**
	 * @return the upload_dtm
	 */
	public Timestamp getUpload_dtm() {
		return upload_dtm;
	}
	/**
	 * @param upload_dtm the upload_dtm to set
	 */
	public void setUpload_dtm(Timestamp upload_dtm) {
		this.upload_dtm = upload_dtm;
	}
	/**
	 * @return the ibt_server_name
	 */
	public String getIbt_server_name() {
		return ibt_server_name;
	}
	/**
	 * @param ibt_server_name the ibt_server_name to set
	 */
	public void setIbt_server_name(String ibt_server_name) {
		this.ibt_server_name = ibt_server_name;
	}
	/**
	 * @return the nas_dir_path
	 */
	public String getNas_dir_path() {
		return nas_dir_path;
	}
	/**
	 * @param nas_dir_path the nas_dir_path to set
	 */
	public void setNas_dir_path(String nas_dir_path) {
		this.nas_dir_path = nas_dir_path;
	}
	/**
	 * @return the payld_obj_id
	 */
	public String getPayld_obj_id() {
		return payld_obj_id;
	}
	/**
	 * @param payld_obj_id the payld_obj_id to set
	 */
	public void setPayld_obj_id(String payld_obj_id) {
		this.payld_obj_id = payld_obj_id;
	}
	/**
	 * @return the payld_typ_code
	 */
	public String getPayld_typ_code() {
		return payld_typ_code;
	}
	/**
	 * @param payld_typ_code the payld_typ_code to set
	 */
	public void setPayld_typ_code(String payld_typ_code) {
		this.payld_typ_code = payld_typ_code;
	}
	/**
	 * @return the sitecode
	 */
	public String getSitecode() {
		return sitecode;
	}
	/**
	 * @param sitecode the sitecode to set
	 */
	public void setSitecode(String sitecode) {
		this.sitecode = sitecode;
	}
	
	
	/**
	 * @return the payload_seq
	 */
	public int getPayload_seq() {
		return payload_seq;
	}
	/**
	 * @param payload_seq the payload_seq to set
	 */
	public void setPayload_seq(int payload_seq) {
		this.payload_seq = payload_seq;
	}
	/**
	 * @return the payld_typ_name
	 */
	public String getPayld_typ_name() {
		return payld_typ_name;
	}
	/**
	 * @param payld_typ_name the payld_typ_name to set
	 */
	public void setPayld_typ_name(String payld_typ_name) {
		this.payld_typ_name = payld_typ_name;
	}
	/**
	 * @return the emailAddress
	 */
	public String getEmailAddress() {
		return emailAddress;
	}
	/**
	 * @param emailAddress the emailAddress to set
	 */
	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}
	/**
	 * @return the awsRegion
	 */
	public String getAwsRegion() {
		return awsRegion;
	}
	/**
	 * @param awsRegion the awsRegion to set
	 */
	public void setAwsRegion(String awsRegion) {
		this.awsRegion = awsRegion;
	}
	
}
