/*
 * Declares a component builder that can record component data under a component index.
 */
package org.synorel.ibt.delivery.server.controller.component.tsobuilder;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;

public interface NodeCompBuilderIF extends CompBuilderIF 
{
	public void setInstCompMap(int compIndex, CompDataBase compData);
}
