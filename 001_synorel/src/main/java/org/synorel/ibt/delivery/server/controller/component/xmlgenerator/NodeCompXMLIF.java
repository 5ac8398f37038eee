package org.synorel.ibt.delivery.server.controller.component.xmlgenerator;

/**
 * NodeCompXMLIF is the interface representing nodal xml generator components
 * 
 * @see CompXMLIF
 */
public interface NodeCompXMLIF extends CompXMLIF {}
