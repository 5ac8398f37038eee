/*
 * Section variant that replaces the component class and selection algorithm names; its constructor
 * runs after SectionData's and overwrites both.
 */
package org.synorel.ibt.delivery.server.common.componentdata;

public class SectionMSTData extends SectionData
{

    private static final long serialVersionUID = -4641298804926013813L;

    public SectionMSTData() {
        super.setCompClassName("org.synorel.ibt.delivery.server.controller.component.SectionMST");
        super.setSelAlgName("org.synorel.ibt.delivery.server.controller.algorithm.SectionMST");
    }
}
