/*
 * Declares the section-level algorithm contract: operational and pretest counts, plus building the
 * component list from section tree nodes or an item table.
 */
package org.synorel.ibt.delivery.server.controller.algorithm;

import org.synorel.ibt.delivery.server.common.componentdata.ItemTableData;
import org.synorel.ibt.delivery.server.common.paramdata.SectionTreeData;

public interface SectionAlgorithmIF extends AlgorithmIF
{
    int getTotalOperational();

    int getTotalPretest();

    void buildCompList(SectionTreeData[] subTreeNode);

    void buildCompList(ItemTableData[] itemTable);
}
