/*
 * Runs the verification tool for a ZoomText check and keeps a single pass/fail flag.
 * runZTVerificationCheck minimizes the view and starts a worker thread that waits on a shared
 * monitor. Once that thread is waiting, it opens the tool with the same monitor. When the worker
 * wakes, it restores the view, collects the results, marks the check passed only if every result
 * passed, and saves the flag to ZTInfo.xml in the install directory. The constructor reads that
 * file, so an earlier outcome is known before any new check.
 */
package org.synorel.ibt.delivery.grepractice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.synorel.ibt.delivery.client.verification.BaseTest;
import org.synorel.ibt.delivery.client.verification.VerificationTool;
import org.synorel.ibt.delivery.common.componentdata.CandidateKey;
import org.synorel.ibt.delivery.common.componentdata.CandidateKeyFactory;
import org.synorel.ibt.delivery.grepractice.view.View;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VTool implements Serializable
{
    private static final Logger logger = LoggerFactory.getLogger(VTool.class);

    /**
     * Set when a check starts and cleared only by the worker thread after the results are stored;
     * it blocks a second check from starting while one is running.
     */
    private transient boolean running;
    private transient View view;
    private transient String appointmentNumber;
    /**
     * The only non-transient field, so it is the one value written to ZTInfo.xml and read back
     * from it.
     */
    private boolean bPassedVerification;

    public VTool(View ztParent)
    {
        this.view = ztParent;
        this.appointmentNumber = ztParent.getRegistration().getAppointmentNumber();

        loadFromFile();
    }

    /**
     * A repeated call during a check returns true at once, not a verification result. When
     * waitForResult is false, the return value is the stored flag from before this run, because
     * the worker has not stored anything yet.
     */
    public boolean runZTVerificationCheck(boolean waitForResult) throws Exception
    {
        if (running)
        {
            logger.warn("ZoomText verification called but is already running.");
            return true;
        }
        running = true;

        String schoolCode = "SchoolCode"; 

        CandidateKey key = CandidateKeyFactory.buildKey(appointmentNumber, schoolCode, Registration.REG_SYS_ID, CandidateKeyFactory.Type.STANDALONE_VTOOL);


        view.setExtendedState(JFrame.ICONIFIED);

        // Do not use Locks since they can be owned by only one thread. And these locks are locked and unlocked in
        // different threads.
        final Object lock = new Object();

        // The worker blocks in lock.wait(). The finally block runs whether the wait ends normally
        // or with an exception, so the view is restored, results are stored and running is cleared
        // in both cases.
        Thread t = new Thread()
        {
            public void run()
            {
                synchronized(lock)
                {
                    try
                    {
                        lock.wait();
                    }
                    catch (Throwable e)
                    {
                        e.printStackTrace();
                    }
                    finally
                    {
                        view.setBusy(true);
                        view.setExtendedState(JFrame.NORMAL);

                        BaseTest.Result[] results = VerificationTool.getStandaloneResults();
                        storeResults(results);

                        running = false;
                    }
                }
            }
        };
        t.start();
        // Spins until the worker is in WAITING state (or has died) before the tool is shown. A
        // notify on lock that came before the wait would be lost and leave the worker blocked.
        while (t.getState() != Thread.State.WAITING && t.isAlive())
        {
            Thread.yield();
        }

        String[] extraArgs = new String[]{"optvideo","ada"};
        new VerificationTool(true, null, VerificationTool.OpMode.MANUAL, key, extraArgs, lock).setVisible(true);

        if (waitForResult)
        {
            // Joining the worker makes the return value reflect this run's stored results.
            t.join();
        }

        return bPassedVerification;
    }

    /**
     * Combines all results with AND. For example true, false, true gives false, and an empty array
     * gives true. A failure also shows an error dialog.
     */
    private void storeResults(BaseTest.Result[] results)
    {
        logger.debug("Verification Tool results found, storing : ");
        logger.debug(results.toString());

        // passed only if every single test passed
        bPassedVerification=true;

        for(BaseTest.Result res: results)
        {
            bPassedVerification &= res.isPassed();
        }

        try
        {
            // Saves the flag and then reloads it from the same file, which reads back the value
            // just written.
            saveToFile();
            // Give it some time to save
            Thread.sleep(1000);
            loadFromFile();
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }

        // If verification failed, show an alert
        if (!bPassedVerification)
        {
            JOptionPane.showMessageDialog(null, "" +
                    "The test for Zoom Text failed.  Please make sure that Zoom Text is " +
                    "properly installed before continuing.", "Verification Tool Failure", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Writes the XML form of this object to installDir/ZTInfo.xml. If ibt.standalone.installDir is
     * unset, the path starts with "null".
     */
    public void saveToFile() throws Exception
    {
    	String dirname = System.getProperty("ibt.standalone.installDir"); 
    	String filename = dirname + File.separator + "ZTInfo.xml";	
        File ztFile = new File(filename);
        FileOutputStream fos = new FileOutputStream(ztFile);
        fos.write(ServerUtility.toXML(this).getBytes());
        fos.close();
    }

    /**
     * When the file is missing, the flag is left unchanged, which is false for a new instance.
     * Only IOException is caught and logged.
     */
    private void loadFromFile()
    {        
    	try
        {
    		String dirname = System.getProperty("ibt.standalone.installDir"); 
    		String filename = dirname + File.separator + "ZTInfo.xml";
    		
    		File ztFile = new File(filename);
            if (ztFile.exists())
            {        	
                FileInputStream fis = new FileInputStream(ztFile);
                byte[] tmpdata = new byte[(int)ztFile.length()];
                fis.read(tmpdata);
                fis.close();
                VTool ztVerificationToolHandler = ((VTool) ServerUtility.fromXML(new String (tmpdata)));
                
                bPassedVerification = ztVerificationToolHandler.bPassedVerification;
            }
        }
        catch (IOException e)
        {
            logger.error("Error reading verification tool results:\n", e);
        }
    }

    public boolean isPassedVerification()
    {
        return bPassedVerification;
    }
}
