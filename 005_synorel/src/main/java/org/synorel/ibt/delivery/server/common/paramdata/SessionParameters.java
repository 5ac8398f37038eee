package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;
import java.util.Calendar;

import org.synorel.ibt.plugin.client.InputTextLocale;

/**
 * Data object for the session parameters data. 
 * It has fields such as the administration code, 
 * administration start date and end date, and package code.
 */
public class SessionParameters implements Serializable
{
	private static final long serialVersionUID = -6165138118644767547L;
	private int uiSchema;
	private boolean isIMERequired;
	/**
	 * All fields start unset: null for objects, zero for numbers and false for flags until a
	 * setter runs.
	 */
	private String adminCode;
	private String adminDesc;
	/**
	 * The calendars are stored and returned by reference, so a caller that changes one changes
	 * this object's dates.
	 */
	private Calendar adminStartDate;
	private Calendar adminEndDate;
	/**
	 * The package code is an int, so a caller holding it as text must parse it before setting.
	 */
	private int pkgCode;
	private String pkgDesc;
	private String baseFormTemplate;
	private String formMapping;
	private boolean demoScript;
	/**
	 * The locale may stay null when no setter has been called; callers must allow for that.
	 */
	private InputTextLocale inputLocale;
    
	/**
	 * @return the uiSchema
	 */
	public int getUISchema()
	{
		return uiSchema;
	}
	
	/**
	 * @param uiSchema the uiSchema to set
	 */
	public void setUISchema(int uiSchema)
	{
		this.uiSchema = uiSchema;
	}
	
	/**
	 * @return the isIMERequired
	 */
	public boolean isIMERequired()
	{
		return isIMERequired;
	}
	
	/**
	 * @param isIMERequired the isIMERequired to set
	 */
	public void setIMERequired(boolean isIMERequired)
	{
		this.isIMERequired = isIMERequired;
	}
	
	/**
	 * @return the adminCode
	 */
	public String getAdminCode()
	{
		return adminCode;
	}
	
	/**
	 * @param adminCode the adminCode to set
	 */
	public void setAdminCode(String adminCode)
	{
		this.adminCode = adminCode;
	}
	
	/**
	 * @return the adminDesc
	 */
	public String getAdminDesc()
	{
		return adminDesc;
	}
	
	/**
	 * @param adminDesc the adminDesc to set
	 */
	public void setAdminDesc(String adminDesc)
	{
		this.adminDesc = adminDesc;
	}
	
	/**
	 * @return the adminStartDate
	 */
	public Calendar getAdminStartDate()
	{
		return adminStartDate;
	}
	
	/**
	 * @param adminStartDate the adminStartDate to set
	 */
	public void setAdminStartDate(Calendar adminStartDate)
	{
		this.adminStartDate = adminStartDate;
	}
	
	/**
	 * @return the adminEndDate
	 */
	public Calendar getAdminEndDate()
	{
		return adminEndDate;
	}
	
	/**
	 * @param adminEndDate the adminEndDate to set
	 */
	public void setAdminEndDate(Calendar adminEndDate)
	{
		this.adminEndDate = adminEndDate;
	}
	
	/**
	 * @return the pkgCode
	 */
	public int getPkgCode()
	{
		return pkgCode;
	}
	
	/**
	 * @param pkgCode the pkgCode to set
	 */
	public void setPkgCode(int pkgCode)
	{
		this.pkgCode = pkgCode;
	}
	
	/**
	 * @return the pkgDesc
	 */
	public String getPkgDesc()
	{
		return pkgDesc;
	}
	
	/**
	 * @param pkgDesc the pkgDesc to set
	 */
	public void setPkgDesc(String pkgDesc)
	{
		this.pkgDesc = pkgDesc;
	}
	
	/**
	 * @return the baseFormTemplate
	 */
	public String getBaseFormTemplate()
	{
		return baseFormTemplate;
	}
	
	/**
	 * @param baseFormTemplate the baseFormTemplate to set
	 */
	public void setBaseFormTemplate(String baseFormTemplate)
	{
		this.baseFormTemplate = baseFormTemplate;
	}
	
	/**
	 * @return the formMapping
	 */
	public String getFormMapping()
	{
		return formMapping;
	}
	
	/**
	 * @param formMapping the formMapping to set
	 */
	public void setFormMapping(String formMapping)
	{
		this.formMapping = formMapping;
	}
	
	/**
	 * @return the demoScript
	 */
	public boolean isDemoScript()
	{
		return demoScript;
	}
	
	/**
	 * @param demoScript the demoScript to set
	 */
	public void setDemoScript(boolean demoScript)
	{
		this.demoScript = demoScript;
	}
    
	/**
	 * @return the inputTextLocale
	 */
	public InputTextLocale getInputTextLocale() {
		return this.inputLocale;
	}
	
	/**
	 * @param inputLocale the inputTextLocale to set
	 */
	public void setInputTextLocale(InputTextLocale inputLocale) {
		this.inputLocale = inputLocale;
	}
}
