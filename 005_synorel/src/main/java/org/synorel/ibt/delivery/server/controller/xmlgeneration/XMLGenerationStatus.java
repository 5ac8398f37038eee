package org.synorel.ibt.delivery.server.controller.xmlgeneration;

import org.synorel.util.classutil.ConstantObject;

/**
 * <p>
 * <b>Description:</b>
 * </p>
 * <p>
 * <code>XMLGenerationStatus</code> represents the status of the XML Generation JMS Thread.
 * </p>
 */
public final class XMLGenerationStatus extends ConstantObject {

	/**
	 * The XML Generation Thread is stopped.
	 */
	public static final XMLGenerationStatus STOPPED = new XMLGenerationStatus(
			"STOPPED");

	/**
	 * The XML Generation Thread is started.
	 */
	public static final XMLGenerationStatus STARTED = new XMLGenerationStatus(
			"STARTED");

	/**
	 * The XML Generation Thread is idle and not currently processing any request.
	 */
	public static final XMLGenerationStatus IDLE = new XMLGenerationStatus(
			"IDLE");

	/**
	 * The XML Generation Thread is retrieving the appointment list from the database.
	 */
	public static final XMLGenerationStatus RETRIEVING_APPT_LIST = new XMLGenerationStatus(
			"RETRIEVING_APPT_LIST");
	/**
	 * The XML Generation Thread is generating XML.
	 */
	public static final XMLGenerationStatus GENERATING_XML = new XMLGenerationStatus(
			"GENERATING_XML");

	/**
	 * Serial Version UID.
	 */
	private static final long serialVersionUID = 6550570056029111381L;

	/**
	 * Private constructor to disallow creating instances and only allow static instances instead.
	 *
	 * @param label
	 *            the constant this constant object represents
	 */
	private XMLGenerationStatus(String label) {
		// Labels are passed to ConstantObject, so each instance is identified by its label.
		super(label);
	}

}
