/*
 * JAXB-mapped CPR code block holding a code, a center and a type. The two-argument constructor
 * derives the code from the center and the current time. The no-argument constructor and setters
 * let JAXB fill an instance without generating a code.
 */
package org.synorel.ibt.delivery.admin.common.cpr;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "", propOrder = {
    "code",
    "center",
    "type"
})
public class CPRCodes {

    private String code;
    private String center;
    private Integer type;
    
    public CPRCodes () {
        
    }
    
    // center must be non-null and at least three characters long, or generateCode throws. For
    // center "ABC1234", code is "1234" followed by a 12-digit yyMMddhhmmss timestamp and then "1".
    public CPRCodes (String center, Integer type) {
        
        this.center = center;
        this.type = type;
        this.code = this.generateCode() + "1";
    }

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
    
    private String generateCode() {
        
        // Center without its first three characters, followed by a timestamp.
        // "1" is added to the end when the code is used.
        String code = center.substring(3);
        Date date = new Date();
        // hh is the 12-hour clock with no AM/PM marker, so the same time morning and evening gives
        // the same digits. Two codes made for one center within the same second are equal.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyMMddhhmmss");
        return code +  dateFormatter.format(date);
    }
    
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer("CPRCode:\n");        
        buffer.append("\tcode = " + code + " \n");
        buffer.append("\tday = " + center + " \n");
        buffer.append("\ttime = " + type + " \n");
        
        return (buffer.toString());
    }

    
}
