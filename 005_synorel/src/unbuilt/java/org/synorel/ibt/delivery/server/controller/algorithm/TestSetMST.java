/*
 * Selects the one test form whose base form template matches the candidate's delivery template id,
 * ignoring case. With no template id or no child components it selects nothing. When no child
 * matches, it throws CandidateProcessException.
 */
package org.synorel.ibt.delivery.server.controller.algorithm;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.TestData;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;

public class TestSetMST extends AlgorithmBase {

    private static final long serialVersionUID = 4566891129543194099L;

    @Override
    public void createSelectionList() {

        String basedTemplate =
                getCandidateManager().getDeliveryTemplateProcess()
                        .getDeliveryTemplateData().getDelTempId();
        CompDataBase[] compList = getCompData().getCompList();
        if (basedTemplate == null) {
            return;
        }
        
        if (compList == null || compList.length == 0) {
            return;
        }

        int templateNum = 0;
        // Takes the first TestData child that matches; children of other types are skipped.
        while (templateNum < compList.length) {
            if (compList[templateNum] instanceof TestData) {
                if (((TestData) compList[templateNum]).getBaseFormTemplate()
                        .equalsIgnoreCase(basedTemplate)) {
                    break;
                }
            }
            templateNum++;
        }

        if (templateNum < compList.length) {
            int[] itemList = new int[1];
            itemList[0] = templateNum;
            // sortCompList receives just the single matching index.
            super.sortCompList(itemList);
        } else {
            throw new CandidateProcessException(
                    "createSelectionList(): no matched delivery template - " +
                    basedTemplate);
        }
    }

}
