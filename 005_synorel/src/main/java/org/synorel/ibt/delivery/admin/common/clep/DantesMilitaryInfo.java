/*
 * Holds four military codes (funded civilian category, branch, pay grade, status) as strings set
 * in the constructor and read through getters.
 */
package org.synorel.ibt.delivery.admin.common.clep;

import java.io.Serializable;

/**
 * A data object to store DantesMilitaryInfo Information without dependency on the generated SOAP
 * web clients.
 */

public class DantesMilitaryInfo implements Serializable
{
    private static final long serialVersionUID = 6707955992454622594L;
    private String fundedCivilianCategory;
    private String branchCode;
    private String payGradeCode;
    private String statusCode;

    /**
     * Stores each argument as given, with no null or format checks. All four are Strings, so
     * argument order is not checked by the compiler.
     */
    public DantesMilitaryInfo(String fundedCivilianCategory, String branchCode, String payGradeCode, String statusCode)
    {
        super();
        this.fundedCivilianCategory = fundedCivilianCategory;
        this.branchCode = branchCode;
        this.payGradeCode = payGradeCode;
        this.statusCode = statusCode;
    }

    public String getFundedCivilianCategory()
    {
        return fundedCivilianCategory;
    }

    public String getBranchCode()
    {
        return branchCode;
    }

    public String getPayGradeCode()
    {
        return payGradeCode;
    }

    public String getStatusCode()
    {
        return statusCode;
    }
}
