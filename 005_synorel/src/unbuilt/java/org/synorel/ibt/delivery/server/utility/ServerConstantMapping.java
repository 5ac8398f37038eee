/*
 * Holds three fixed sets of client UI factory class names and copies one of them into a Properties
 * object on request. The static block builds the sets once, under the keys 0, 1 and 2. Every set
 * uses the same three property names, shares the item-display factory, and differs only in its
 * toolbar and view-container factory classes. setUISchema is the only reader.
 */
package org.synorel.ibt.delivery.server.utility;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;

public class ServerConstantMapping implements Serializable {
	
	/**
	 * Filled once in the static block and never changed afterwards.
	 */
	private final static HashMap<Integer, HashMap<String, String>> uiSchemas;
	
	static {
		uiSchemas = new HashMap<Integer, HashMap<String, String>>();
		
		HashMap<String, String> ui1 = new HashMap<String, String>();
		ui1.put("org.synorel.ibt.delivery.client.view.itemDisplayView.factory.impl",    "org.synorel.isetviewer.ibt.ItemDisplayViewFactoryImpl");
		ui1.put("org.synorel.ibt.delivery.client.view.toolbarView.factory.impl",        "org.synorel.ibt.delivery.client.view.toefl.Scheme1ToolbarViewFactory");
		ui1.put("org.synorel.ibt.delivery.client.view.viewContainer.factory.impl",      "org.synorel.ibt.delivery.client.view.toefl.Scheme1ViewContainerFactory");
		uiSchemas.put(0, ui1);

		HashMap<String, String> ui2 = new HashMap<String, String>();
		ui2.put("org.synorel.ibt.delivery.client.view.itemDisplayView.factory.impl",    "org.synorel.isetviewer.ibt.ItemDisplayViewFactoryImpl");
		ui2.put("org.synorel.ibt.delivery.client.view.toolbarView.factory.impl",        "org.synorel.ibt.delivery.client.view.toefl.Scheme2ToolbarViewFactory");
		ui2.put("org.synorel.ibt.delivery.client.view.viewContainer.factory.impl",      "org.synorel.ibt.delivery.client.view.toefl.Scheme2ViewContainerFactory");
		uiSchemas.put(1, ui2);

		HashMap<String, String> ui3 = new HashMap<String, String>();
		ui3.put("org.synorel.ibt.delivery.client.view.itemDisplayView.factory.impl",    "org.synorel.isetviewer.ibt.ItemDisplayViewFactoryImpl");
		ui3.put("org.synorel.ibt.delivery.client.view.toolbarView.factory.impl",        "org.synorel.ibt.delivery.client.view.toefl.Scheme3ToolbarViewFactory");
		ui3.put("org.synorel.ibt.delivery.client.view.viewContainer.factory.impl",      "org.synorel.ibt.delivery.client.view.toefl.Scheme3ViewContainerFactory");
		uiSchemas.put(2, ui3);
	}
	
	
	
	/**
	 * Overwrites any existing values for the three property names and leaves all other properties
	 * untouched. An unknown scheme falls back to scheme 0. For example, setUISchema(5, props) sets
	 * the Scheme1 toolbar and view-container factories.
	 */
	public static void setUISchema(int uischeme, Properties properties) {
		HashMap<String, String> schemeMap = uiSchemas.get(uischeme);
		if (schemeMap == null)
			schemeMap = uiSchemas.get(0);
			
		
		// The cast has no effect here, because the key set is already typed as Set<String>.
		for (String property : (Set<String>) schemeMap.keySet())
			properties.setProperty(property, schemeMap.get(property));
	}
}
