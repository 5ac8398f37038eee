/*
 * Subclass that inherits all startup, shutdown and property loading unchanged.
 */
package org.synorel.ibt.system.server.startup;

public class SystemStartupInitializerLocalServer extends SystemStartupInitializer
{
}
