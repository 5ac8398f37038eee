package org.synorel.ibt.delivery.grepractice;

/**
 * Mac entry point. Constructing it runs Launcher.main with the same arguments.
 */
public class MacLauncher
{
	public MacLauncher(final String args[])
            throws Throwable
	{
		// Will call main in the base launcher
		Launcher.main(args);
	}

    public static void main(String[] args) throws Throwable
    {
        new MacLauncher(args);
    }
}
