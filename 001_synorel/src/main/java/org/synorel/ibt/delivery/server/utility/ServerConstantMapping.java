/*
 * Holds a fixed table of three client UI schemes, ids 0 to 2, and copies one of them into a
 * client's Properties. Each scheme maps the same three client view-factory property names to
 * implementation class names. The schemes share the item display factory and differ in their
 * toolbar and view container factories.
 */
package org.synorel.ibt.delivery.server.utility;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Properties;

public class ServerConstantMapping implements Serializable
{
	 /**
	  * Filled once in the static block and only read afterwards.
	  */
	 private static final HashMap<Integer,HashMap<String,String>> UI_SCHEMA= new HashMap <Integer,HashMap<String,String>>();
	 
	 static{
		 
		 HashMap<String,String> propertyMap = new HashMap <String,String>();
		 propertyMap.put("org.synorel.ibt.delivery.client.view.itemDisplayView.factory.impl", "org.synorel.isetviewer.ibt.ItemDisplayViewFactoryImpl");
		 propertyMap.put("org.synorel.ibt.delivery.client.view.toolbarView.factory.impl", "org.synorel.ibt.delivery.client.view.toefl.Scheme1ToolbarViewFactory");
		 propertyMap.put("org.synorel.ibt.delivery.client.view.viewContainer.factory.impl", "org.synorel.ibt.delivery.client.view.toefl.Scheme1ViewContainerFactory");
		 UI_SCHEMA.put(0, propertyMap);
		 
		
		 propertyMap = new HashMap <String,String>();
		 propertyMap.put("org.synorel.ibt.delivery.client.view.itemDisplayView.factory.impl", "org.synorel.isetviewer.ibt.ItemDisplayViewFactoryImpl");
		 propertyMap.put("org.synorel.ibt.delivery.client.view.toolbarView.factory.impl", "org.synorel.ibt.delivery.client.view.toefl.Scheme2ToolbarViewFactory");
		 propertyMap.put("org.synorel.ibt.delivery.client.view.viewContainer.factory.impl", "org.synorel.ibt.delivery.client.view.toefl.Scheme2ViewContainerFactory");
		 UI_SCHEMA.put(1, propertyMap);

		 
		 propertyMap = new HashMap <String,String>();
		 propertyMap.put("org.synorel.ibt.delivery.client.view.itemDisplayView.factory.impl", "org.synorel.isetviewer.ibt.ItemDisplayViewFactoryImpl");
		 propertyMap.put("org.synorel.ibt.delivery.client.view.toolbarView.factory.impl", "org.synorel.ibt.delivery.client.view.toefl.Scheme3ToolbarViewFactory");
		 propertyMap.put("org.synorel.ibt.delivery.client.view.viewContainer.factory.impl", "org.synorel.ibt.delivery.client.view.toefl.Scheme3ViewContainerFactory");
		 UI_SCHEMA.put(2, propertyMap);
		 
	 }
	 
	 
	 public static  void setUISchema(int schemaId, Properties clientProp)
	 {
		 // An unknown id falls back to scheme 0, so id 7 gets the scheme-0 factories.
		 HashMap<String,String> schemaData = UI_SCHEMA.get(schemaId);
		 if(schemaData==null)
		 {
		    schemaData = UI_SCHEMA.get(0);
		 }

		 // Each scheme key overwrites any value already in clientProp, and other keys are left as
		 // they are.
		 for(String key:schemaData.keySet())
		 {
			 clientProp.setProperty(key, schemaData.get(key));
		 }
	 }
}
