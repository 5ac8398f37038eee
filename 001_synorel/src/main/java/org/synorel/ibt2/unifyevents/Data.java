/*
 * Holds one appointment record as a serializable bean that Jackson maps to and from JSON, one
 * property per field, with the JSON name always equal to the Java field name. Nineteen data fields
 * are read and written only through plain getters and setters, and nothing here checks or converts
 * their values. toString, hashCode and equals each cover all nineteen fields. Adding or renaming a
 * field therefore means updating the field list, the property order list, the accessor pair,
 * toString, hashCode and equals together, or equal objects will start hashing or printing
 * differently.
 */
package org.synorel.ibt2.unifyevents;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;
import java.util.List;

import javax.validation.constraints.Size;

/**
 * NON_NULL drops every null field from the written JSON, so a reader cannot tell an unset field
 * from one that was never sent. The property order fixes the key order on output and puts
 * appointmentSubStatusDetails between deviceId and ipAddress, which matches toString but not the
 * order in which the fields are declared.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "appointmentId",
    "candidateId",
    "testCenterId",
    "remoteProctored",
    "appointmentDate",
    "firstName",
    "lastName",
    "registrationSystemId",
    "appointmentStatus",
    "appointmentSubStatus",
    "packageAdminCode",
    "testLaunchDateTime",
    "stnAdminId",
    "apId",
    "deviceId",
    "appointmentSubStatusDetails",
    "ipAddress",
    "vendorId",
    "formCode"
})
public class Data implements Serializable
{

    // Each field carries the same @JsonProperty name as its accessors, so Jackson binds the field
    // and its getter and setter to the one JSON key.
    @JsonProperty("appointmentId")
    @JsonPropertyDescription("Appointment Number")
    private String appointmentId;
    @JsonProperty("candidateId")
    @JsonPropertyDescription("ETS Candidate ID or College Board ID")
    private String candidateId;
    @JsonProperty("testCenterId")
    @JsonPropertyDescription("ETS Test Center ID")
    private String testCenterId;
    // A Boolean wrapper rather than a primitive, so there are three states: true, false and null.
    // When null, the key is left out of the JSON. equals treats null and false as different.
    @JsonProperty("remoteProctored")
    @JsonPropertyDescription("Whether the appointment is Remote Proctored")
    private Boolean remoteProctored;
    // Kept as raw text; no date parsing, time zone handling or format check happens in this class.
    // Any string, including an empty one, is stored as given.
    @JsonProperty("appointmentDate")
    @JsonPropertyDescription("Appointment Date in UTC ")
    private String appointmentDate;
    @JsonProperty("firstName")
    @JsonPropertyDescription("First Name of the Test Taker")
    private String firstName;
    @JsonProperty("lastName")
    @JsonPropertyDescription("Last Name of the test taker")
    private String lastName;
    @JsonProperty("registrationSystemId")
    @JsonPropertyDescription("Registration Id of the test ")
    private String registrationSystemId;
    // An Integer, so an absent status stays null instead of becoming 0. Status codes are stored
    // and compared as plain numbers and are not interpreted here.
    @JsonProperty("appointmentStatus")
    @JsonPropertyDescription("Appointment status")
    private Integer appointmentStatus;
    // Unlike appointmentStatus, the sub status is free text, and no link between the two values is
    // enforced.
    @JsonProperty("appointmentSubStatus")
    @JsonPropertyDescription("Appointment substatus")
    private String appointmentSubStatus;
    @JsonProperty("packageAdminCode")
    @JsonPropertyDescription("IBIS admin code")
    private String packageAdminCode;
    // Like appointmentDate, this is stored as an unparsed string, so comparisons between the two
    // dates must be done by the caller.
    @JsonProperty("testLaunchDateTime")
    @JsonPropertyDescription("Appointment date and test launch date in UTC")
    private String testLaunchDateTime;
    @JsonProperty("stnAdminId")
    @JsonPropertyDescription("Scheduling admin")
    private String stnAdminId;

    @JsonProperty("apId")
    @JsonPropertyDescription("Ap Candidate Number")
    private String apId;
    @JsonProperty("deviceId")
    @JsonPropertyDescription("Candidate Machine id")
    private String deviceId;
    
    @JsonProperty("ipAddress")
    @JsonPropertyDescription("IP Address")
    private String ipAddress;
    
    @JsonProperty("vendorId")
    @JsonPropertyDescription("vendorId")
    private String vendorId;
    
    @JsonProperty("formCode")
    @JsonPropertyDescription("Form Code")
    private String formCode;
    
    // @Size(max = 5) is a Bean Validation constraint and only takes effect when a validator checks
    // this object; Jackson reads lists of any length without complaint. Under Bean Validation a
    // null list passes @Size.
    @JsonProperty("appointmentSubStatusDetails")
    @JsonPropertyDescription("The details of the substatus such as rogue proces list or other relevant details")
    @Size(max = 5)
    private List<String> appointmentSubStatusDetails;
    // Fixes the serialization identity, so Java-serialized instances stay readable while the UID
    // is unchanged, even if the field set changes.
    private final static long serialVersionUID = -749343784527320645L;

    @JsonProperty("appointmentId")
    public String getAppointmentId() {
        return appointmentId;
    }

    @JsonProperty("appointmentId")
    public void setAppointmentId(String appointmentId) {
        // Setters store the argument as is, with no trimming, null check or validation.
        this.appointmentId = appointmentId;
    }

    @JsonProperty("candidateId")
    public String getCandidateId() {
        return candidateId;
    }

    @JsonProperty("candidateId")
    public void setCandidateId(String candidateId) {
        this.candidateId = candidateId;
    }

    @JsonProperty("testCenterId")
    public String getTestCenterId() {
        return testCenterId;
    }

    @JsonProperty("testCenterId")
    public void setTestCenterId(String testCenterId) {
        this.testCenterId = testCenterId;
    }

    @JsonProperty("remoteProctored")
    public Boolean getRemoteProctored() {
        return remoteProctored;
    }

    @JsonProperty("remoteProctored")
    public void setRemoteProctored(Boolean remoteProctored) {
        this.remoteProctored = remoteProctored;
    }

    @JsonProperty("appointmentDate")
    public String getAppointmentDate() {
        return appointmentDate;
    }

    @JsonProperty("appointmentDate")
    public void setAppointmentDate(String appointmentDate) {
        this.appointmentDate = appointmentDate;
    }

    @JsonProperty("firstName")
    public String getFirstName() {
        return firstName;
    }

    @JsonProperty("firstName")
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    @JsonProperty("lastName")
    public String getLastName() {
        return lastName;
    }

    @JsonProperty("lastName")
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    @JsonProperty("registrationSystemId")
    public String getRegistrationSystemId() {
        return registrationSystemId;
    }

    @JsonProperty("registrationSystemId")
    public void setRegistrationSystemId(String registrationSystemId) {
        this.registrationSystemId = registrationSystemId;
    }

    @JsonProperty("appointmentStatus")
    public Integer getAppointmentStatus() {
        return appointmentStatus;
    }

    @JsonProperty("appointmentStatus")
    public void setAppointmentStatus(Integer appointmentStatus) {
        this.appointmentStatus = appointmentStatus;
    }

    @JsonProperty("appointmentSubStatus")
    public String getAppointmentSubStatus() {
        return appointmentSubStatus;
    }

    @JsonProperty("appointmentSubStatus")
    public void setAppointmentSubStatus(String appointmentSubStatus) {
        this.appointmentSubStatus = appointmentSubStatus;
    }

    @JsonProperty("packageAdminCode")
    public String getPackageAdminCode() {
        return packageAdminCode;
    }

    @JsonProperty("packageAdminCode")
    public void setPackageAdminCode(String packageAdminCode) {
        this.packageAdminCode = packageAdminCode;
    }

    @JsonProperty("testLaunchDateTime")
    public String getTestLaunchDateTime() {
        return testLaunchDateTime;
    }

    @JsonProperty("testLaunchDateTime")
    public void setTestLaunchDateTime(String testLaunchDateTime) {
        this.testLaunchDateTime = testLaunchDateTime;
    }

    @JsonProperty("stnAdminId")
    public String getStnAdminId() {
        return stnAdminId;
    }

    @JsonProperty("stnAdminId")
    public void setStnAdminId(String stnAdminId) {
        this.stnAdminId = stnAdminId;
    }

    @JsonProperty("apId")
    public String getApId() {
        return apId;
    }

    @JsonProperty("apId")
    public void setApId(String apId) {
        this.apId = apId;
    }

    // The getters for deviceId, ipAddress, vendorId and formCode come before their setters.
    // Jackson pairs accessors by the @JsonProperty name, so where they sit in the file does not
    // matter.
    @JsonProperty("deviceId")
    public String getDeviceId() {
        return deviceId;
    }
    
    @JsonProperty("ipAddress")
    public String getIpAddress() {
        return ipAddress;
    }
    
    @JsonProperty("vendorId")
    public String getVendorId() {
        return vendorId;
    }
    
    @JsonProperty("formCode")
    public String getFormCode() {
        return formCode;
    }

    @JsonProperty("deviceId")
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
    
    @JsonProperty("ipAddress")
    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }
    
    @JsonProperty("vendorId")
    public void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }
    
    @JsonProperty("formCode")
    public void setFormCode(String formCode) {
        this.formCode = formCode;
    }

    @JsonProperty("appointmentSubStatusDetails")
    public List<String> getAppointmentSubStatusDetails() {
        return appointmentSubStatusDetails;
    }

    @JsonProperty("appointmentSubStatusDetails")
    public void setAppointmentSubStatusDetails(List<String> appointmentSubStatusDetails) {
        // The caller's list reference is kept without a copy. Later changes to that list show up
        // in this object, in toString, and in hashCode and equals, which can move the object's
        // hash while it sits in a hash-based collection.
        this.appointmentSubStatusDetails = appointmentSubStatusDetails;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The prefix is the class name, '@', and the identity hash in hex, for example
        // "org.synorel.ibt2.unifyevents.Data@1b6d3586[". It identifies the instance, not its
        // contents, so two equal objects still print different prefixes.
        sb.append(Data.class.getName()).append('@').append(Integer.toHexString(System.identityHashCode(this))).append('[');
        sb.append("appointmentId");
        sb.append('=');
        // A null field prints as "<null>", and a non-null value prints through its own toString.
        // This is the same pattern for every field below.
        sb.append(((this.appointmentId == null)?"<null>":this.appointmentId));
        sb.append(',');
        sb.append("candidateId");
        sb.append('=');
        sb.append(((this.candidateId == null)?"<null>":this.candidateId));
        sb.append(',');
        sb.append("testCenterId");
        sb.append('=');
        sb.append(((this.testCenterId == null)?"<null>":this.testCenterId));
        sb.append(',');
        sb.append("remoteProctored");
        sb.append('=');
        sb.append(((this.remoteProctored == null)?"<null>":this.remoteProctored));
        sb.append(',');
        sb.append("appointmentDate");
        sb.append('=');
        sb.append(((this.appointmentDate == null)?"<null>":this.appointmentDate));
        sb.append(',');
        sb.append("firstName");
        sb.append('=');
        sb.append(((this.firstName == null)?"<null>":this.firstName));
        sb.append(',');
        sb.append("lastName");
        sb.append('=');
        sb.append(((this.lastName == null)?"<null>":this.lastName));
        sb.append(',');
        sb.append("registrationSystemId");
        sb.append('=');
        sb.append(((this.registrationSystemId == null)?"<null>":this.registrationSystemId));
        sb.append(',');
        sb.append("appointmentStatus");
        sb.append('=');
        sb.append(((this.appointmentStatus == null)?"<null>":this.appointmentStatus));
        sb.append(',');
        sb.append("appointmentSubStatus");
        sb.append('=');
        sb.append(((this.appointmentSubStatus == null)?"<null>":this.appointmentSubStatus));
        sb.append(',');
        sb.append("packageAdminCode");
        sb.append('=');
        sb.append(((this.packageAdminCode == null)?"<null>":this.packageAdminCode));
        sb.append(',');
        sb.append("testLaunchDateTime");
        sb.append('=');
        sb.append(((this.testLaunchDateTime == null)?"<null>":this.testLaunchDateTime));
        sb.append(',');
        sb.append("stnAdminId");
        sb.append('=');
        sb.append(((this.stnAdminId == null)?"<null>":this.stnAdminId));
        sb.append(',');
        sb.append("apId");
        sb.append('=');
        sb.append(((this.apId == null)?"<null>":this.apId));
        sb.append(',');
        sb.append("deviceId");
        sb.append('=');
        sb.append(((this.deviceId == null)?"<null>":this.deviceId));
        sb.append(',');
        sb.append("appointmentSubStatusDetails");
        sb.append('=');
        // A list prints through List.toString, for example "[a, b]", and a null list prints as
        // "<null>".
        sb.append(((this.appointmentSubStatusDetails == null)?"<null>":this.appointmentSubStatusDetails));
        sb.append(',');
        sb.append("ipAddress");
        sb.append('=');
        sb.append(((this.ipAddress == null)?"<null>":this.ipAddress));
        sb.append(',');
        sb.append("vendorId");
        sb.append('=');
        sb.append(((this.vendorId == null)?"<null>":this.vendorId));
        sb.append(',');
        sb.append("formCode");
        sb.append('=');
        sb.append(((this.formCode == null)?"<null>":this.formCode));
        // Each field appends a trailing comma so that every block has the same shape; the last
        // comma is fixed up below.
        sb.append(',');
        
        // Every field block above ends with ',', so this branch always runs: "...formCode=F1,"
        // becomes "...formCode=F1]". The else branch would only run if no field blocks were
        // appended.
        if (sb.charAt((sb.length()- 1)) == ',') {
            sb.setCharAt((sb.length()- 1), ']');
        } else {
            sb.append(']');
        }
        
        return sb.toString();
    }

    @Override
    public int hashCode() {
        // Starts at 1 and, for each field, multiplies by 31 and adds that field's hash, with null
        // adding 0. Int overflow simply wraps around. The field order matters: swapping the values
        // of lastName and firstName gives a different hash, because earlier terms are multiplied
        // by 31 more times.
        int result = 1;
        result = ((result* 31)+((this.lastName == null)? 0 :this.lastName.hashCode()));
        result = ((result* 31)+((this.testCenterId == null)? 0 :this.testCenterId.hashCode()));
        result = ((result* 31)+((this.appointmentStatus == null)? 0 :this.appointmentStatus.hashCode()));
        result = ((result* 31)+((this.testLaunchDateTime == null)? 0 :this.testLaunchDateTime.hashCode()));
        result = ((result* 31)+((this.registrationSystemId == null)? 0 :this.registrationSystemId.hashCode()));
        result = ((result* 31)+((this.firstName == null)? 0 :this.firstName.hashCode()));
        result = ((result* 31)+((this.stnAdminId == null)? 0 :this.stnAdminId.hashCode()));
        result = ((result* 31)+((this.apId == null)? 0 :this.apId.hashCode()));
        result = ((result* 31)+((this.deviceId == null)? 0 :this.deviceId.hashCode()));
        // The list's hash comes from List.hashCode, which depends on its elements and their order,
        // so reordering the details changes the result.
        result = ((result* 31)+((this.appointmentSubStatusDetails == null)? 0 :this.appointmentSubStatusDetails.hashCode()));
        result = ((result* 31)+((this.packageAdminCode == null)? 0 :this.packageAdminCode.hashCode()));
        result = ((result* 31)+((this.appointmentId == null)? 0 :this.appointmentId.hashCode()));
        result = ((result* 31)+((this.remoteProctored == null)? 0 :this.remoteProctored.hashCode()));
        result = ((result* 31)+((this.candidateId == null)? 0 :this.candidateId.hashCode()));
        result = ((result* 31)+((this.appointmentDate == null)? 0 :this.appointmentDate.hashCode()));
        result = ((result* 31)+((this.appointmentSubStatus == null)? 0 :this.appointmentSubStatus.hashCode()));
        result = ((result* 31)+((this.ipAddress == null)? 0 :this.ipAddress.hashCode()));
        result = ((result* 31)+((this.vendorId == null)? 0 :this.vendorId.hashCode()));
        result = ((result* 31)+((this.formCode == null)? 0 :this.formCode.hashCode()));
        // Uses the same nineteen fields that equals compares, so objects that are equal always
        // have the same hash.
        return result;
    }

    @Override
    public boolean equals(Object other) {
        // Same reference: the objects are equal without comparing any fields.
        if (other == this) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false. A subclass instance still
        // passes this check.
        if ((other instanceof Data) == false) {
            return false;
        }
        Data rhs = ((Data) other);
        // Each field matches when both sides hold the same reference, including both null;
        // otherwise this side must be non-null and equal to the other. A null here against a
        // non-null value there fails. Lists compare element by element and in order, so ["a","b"]
        // does not equal ["b","a"].
        return ((this.lastName == rhs.lastName)||((this.lastName!= null)&&this.lastName.equals(rhs.lastName)))
                &&((this.testCenterId == rhs.testCenterId)||((this.testCenterId!= null)&&this.testCenterId.equals(rhs.testCenterId)))
                &&((this.appointmentStatus == rhs.appointmentStatus)||((this.appointmentStatus!= null)&&this.appointmentStatus.equals(rhs.appointmentStatus)))
                &&((this.testLaunchDateTime == rhs.testLaunchDateTime)||((this.testLaunchDateTime!= null)&&this.testLaunchDateTime.equals(rhs.testLaunchDateTime)))
                &&((this.registrationSystemId == rhs.registrationSystemId)||((this.registrationSystemId!= null)&&this.registrationSystemId.equals(rhs.registrationSystemId)))
                &&((this.firstName == rhs.firstName)||((this.firstName!= null)&&this.firstName.equals(rhs.firstName)))
                &&((this.stnAdminId == rhs.stnAdminId)||((this.stnAdminId!= null)&&this.stnAdminId.equals(rhs.stnAdminId)))
                &&((this.apId == rhs.apId)||((this.apId!= null)&&this.apId.equals(rhs.apId)))
                &&((this.deviceId == rhs.deviceId)||((this.deviceId!= null)&&this.deviceId.equals(rhs.deviceId)))
                &&((this.appointmentSubStatusDetails == rhs.appointmentSubStatusDetails)||((this.appointmentSubStatusDetails!= null)&&this.appointmentSubStatusDetails.equals(rhs.appointmentSubStatusDetails)))
                &&((this.packageAdminCode == rhs.packageAdminCode)||((this.packageAdminCode!= null)&&this.packageAdminCode.equals(rhs.packageAdminCode)))
                &&((this.appointmentId == rhs.appointmentId)||((this.appointmentId!= null)&&this.appointmentId.equals(rhs.appointmentId)))
                &&((this.remoteProctored == rhs.remoteProctored)||((this.remoteProctored!= null)&&this.remoteProctored.equals(rhs.remoteProctored)))
                &&((this.candidateId == rhs.candidateId)||((this.candidateId!= null)&&this.candidateId.equals(rhs.candidateId)))
                &&((this.appointmentDate == rhs.appointmentDate)||((this.appointmentDate!= null)&&this.appointmentDate.equals(rhs.appointmentDate)))
                &&((this.appointmentSubStatus == rhs.appointmentSubStatus)||((this.appointmentSubStatus!= null)&&this.appointmentSubStatus.equals(rhs.appointmentSubStatus)))
                &&((this.ipAddress == rhs.ipAddress)||((this.ipAddress!= null)&&this.ipAddress.equals(rhs.ipAddress)))
                &&((this.vendorId == rhs.vendorId)||((this.vendorId!= null)&&this.vendorId.equals(rhs.vendorId)))
                &&((this.formCode == rhs.formCode)||((this.formCode!= null)&&this.formCode.equals(rhs.formCode)));
    }

}
