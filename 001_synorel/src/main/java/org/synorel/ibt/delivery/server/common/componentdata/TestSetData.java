/*
 * Holds the data for a test set node: a session component id, a form mapping string, a
 * registration flag, one result object and a map from string keys to lists of CombAssignData. The
 * constructor fills the superclass component class name and selection algorithm name with fixed
 * class names and starts the map empty. Results are accepted only as TestSetResultData, so
 * getResultData returns either null or that type.
 */
package org.synorel.ibt.delivery.server.common.componentdata;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.common.paramdata.CombAssignData;
import org.synorel.ibt.delivery.server.model.common.ResultDataBase;
import org.synorel.ibt.delivery.server.model.common.TestSetResultData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestSetData extends NodeCompDataBase implements ResultIF
{
    private static final Logger Log = LoggerFactory.getLogger(TestSetData.class);
    private static final long serialVersionUID = -9029691545896984122L;
    
    private String sessionCompId;
    private String formMapping;
    private boolean isRegistered;
    private TestSetResultData testSetResultData;
    /**
     * Starts as an empty HashMap, but setFormCombMap can replace it with any map, including null.
     */
    private Map<String, List<CombAssignData>> formCombMap;
    
    public TestSetData()
    {
        formCombMap = new HashMap<>();
        super.setCompClassName("org.synorel.ibt.delivery.server.controller.component.TestSet");
        super.setSelAlgName("org.synorel.ibt.delivery.server.controller.algorithm.RandomSingle");
    }
    
    public String getSessionCompId()
    {
        return sessionCompId;
    }

    public void setSessionCompId(String sessionCompId)
    {
        this.sessionCompId = sessionCompId;
    }
    
    public String getFormMapping()
    {
        return formMapping;
    }

    /**
     * Returns the text before the first colon when that colon is past position 0, e.g. "A1:B2"
     * gives "A1". Null, blank, colon-free or colon-first values such as ":B2" come back unchanged.
     */
    public String getMSTFormCode() {
        if (formMapping != null && formMapping.trim().length() > 0) {
            int index = formMapping.indexOf(":");
            
            if (index > 0)
                return formMapping.substring(0, index);
        }
        
        return formMapping;
    }
    
    public void setFormMapping(String formMapping)
    {
        this.formMapping = formMapping;
    }
    
    @Override
    public void setResultData(ResultDataBase resultData) {
        // A null argument also fails instanceof, so it is logged and rejected the same way as a
        // wrong subtype.
        if (!(resultData instanceof TestSetResultData)) {
            Log.info("{} - result isn't the type of TestSetResultData", getCompId());
            throw new CandidateProcessException("TestSetData.setResultData(): result isn't the type of TestSetResultData");
        }
        
        testSetResultData = (TestSetResultData) resultData;
    }
    
    @Override
    public ResultDataBase getResultData()
    {
        return testSetResultData;
    }

    public boolean isRegistered()
    {
        return isRegistered;
    }

    public void setRegistered(boolean isRegistered)
    {
        this.isRegistered = isRegistered;
    }

    public Map<String, List<CombAssignData>> getFormCombMap()
    {
        return formCombMap;
    }

    public void setFormCombMap(Map<String, List<CombAssignData>> formCombMap)
    {
        this.formCombMap = formCombMap;
    }
}
