/*
 * Lazily creates one Timer on the first call and returns that same Timer to every later caller.
 */
package org.synorel.ibt.cf.server;

import java.util.Timer;

public class CFSessionTimer
{
    private static Timer timer;
    
    
    public static Timer getTimer()
    {
        if (timer == null)
        {
            timer = new Timer();
        }
        return timer;
    }

}
