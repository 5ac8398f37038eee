/*
 * Leaf component data for help: the constructor sets the id to "Help" and points the class name at
 * the Help controller component.
 */
package org.synorel.ibt.delivery.server.common.componentdata;

public class HelpData extends LeafCompDataBase{

	private static final long serialVersionUID = -2333440370903282439L;

	public HelpData(){
		super.setCompId("Help");
		super.setCompClassName("org.synorel.ibt.delivery.server.controller.component.Help"); 
	}
}
