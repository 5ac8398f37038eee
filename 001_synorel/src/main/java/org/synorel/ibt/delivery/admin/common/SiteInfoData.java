package org.synorel.ibt.delivery.admin.common;

import java.io.Serializable;

/**
 * A test center (site): its codes, name, seats, time zone, contact and address.
 */
public class SiteInfoData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String siteCode;
    private String siteName;
    private String siteDesc;
    private String institutionCode;
    private String institutionName;
    private int seatCount;
    private String timeZoneId;
    private String timeZone;
    private String contactFirstName;
    private String contactLastName;
    private String email;
    private String contactPhone;
    private String streetAdd1;
    private String streetAdd2;
    private String streetAdd3;
    private String city;
    private String state;
    private String stateCode;
    private String zipCode;
    private String country;
    private String cacheProxyId;
    private String serverInstanceName;

    public SiteInfoData(String siteCode) {
        this.siteCode = siteCode;
    }

    public String getSiteCode() {
        return siteCode;
    }

    public void setSiteCode(String siteCode) {
        this.siteCode = siteCode;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getSiteDesc() {
        return siteDesc;
    }

    public void setSiteDesc(String siteDesc) {
        this.siteDesc = siteDesc;
    }

    public String getInstitutionCode() {
        return institutionCode;
    }

    public void setInstitutionCode(String institutionCode) {
        this.institutionCode = institutionCode;
    }

    public String getInstitutionName() {
        return institutionName;
    }

    public void setInstitutionName(String institutionName) {
        this.institutionName = institutionName;
    }

    public int getSeatCount() {
        return seatCount;
    }

    public void setSeatCount(int seatCount) {
        this.seatCount = seatCount;
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }

    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getContactFirstName() {
        return contactFirstName;
    }

    public void setContactFirstName(String contactFirstName) {
        this.contactFirstName = contactFirstName;
    }

    public String getContactLastName() {
        return contactLastName;
    }

    public void setContactLastName(String contactLastName) {
        this.contactLastName = contactLastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getStreetAdd1() {
        return streetAdd1;
    }

    public void setStreetAdd1(String streetAdd1) {
        this.streetAdd1 = streetAdd1;
    }

    public String getStreetAdd2() {
        return streetAdd2;
    }

    public void setStreetAdd2(String streetAdd2) {
        this.streetAdd2 = streetAdd2;
    }

    public String getStreetAdd3() {
        return streetAdd3;
    }

    public void setStreetAdd3(String streetAdd3) {
        this.streetAdd3 = streetAdd3;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStateCode() {
        return stateCode;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCacheProxyId() {
        return cacheProxyId;
    }

    public void setCacheProxyId(String cacheProxyId) {
        this.cacheProxyId = cacheProxyId;
    }

    public String getServerInstanceName() {
        return serverInstanceName;
    }

    public void setServerInstanceName(String serverInstanceName) {
        this.serverInstanceName = serverInstanceName;
    }

    @Override
    public String toString() {
        return "SiteInfoData[siteCode=" + siteCode + ", siteName=" + siteName + ", seats=" + seatCount + "]";
    }
}
