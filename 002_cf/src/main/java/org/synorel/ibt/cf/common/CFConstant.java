/*
 * Shared string keys and a four-byte marker array; any implementing class inherits them as
 * implicitly public static final fields.
 */
package org.synorel.ibt.cf.common;

public interface CFConstant {

	String CLOSE_COMMAND = "CF_CLOSE_COMMAND";
	String CLOSE_COMMAND_ACK = "CF_CLOSE_COMMAND_ACK";

	// which is the magic number for CF
	byte[] MAGIC_CF_MARKER = { 123, -14, -120, -61 };

	String CF_TRAFFIC_MONITOR_ON = "cf.traffic.monitor.on";
	String CF_SESSION_TIME_OUT = "ibt.cf.session.timeout";
	String IBTROUTE = "ibt_route";
	String IS_LOADBALANCER_F5 = "ibt.server.loadbalancer.F5";

}
