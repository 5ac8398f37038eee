package org.synorel.ibt.delivery.admin.common.help;

import java.awt.HeadlessException;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.JFrame;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LaunchHelp {

	private static final Logger logger=LoggerFactory.getLogger(LaunchHelp.class);
	
    public static HelpSet getHelpSet(String helpSetFile) {
        HelpSet helpSet = null;
        ClassLoader cl = LaunchHelp.class.getClass().getClassLoader();
        try {
            URL url = HelpSet.findHelpSet(cl, helpSetFile);
            helpSet = new HelpSet(cl, url);
        } catch (Exception ee) {
            System.out.println("HelpSet: " + ee.getMessage());
            System.out.println("HelpSet: " + helpSetFile + " not found");
        }
        return helpSet;
    }

    public static void main(String argv[]) {
    	try{
        JFrame jFrame = new JFrame();
        HelpBroker hb = getHelpSet("org/synorel/ibt/delivery/admin/common/help/sample.hs").createHelpBroker();
        ActionListener l = new CSH.DisplayHelpFromSource(hb);
        l.actionPerformed(new ActionEvent(jFrame,0,""));
        for (Window helpWindow : Window.getWindows()) {
        helpWindow.addWindowListener(new WindowAdapter(){
        @Override
			public void windowClosing(WindowEvent e) {
        
        	System.out.println("System Exit 0");
        	deleteRecursively(new File(PrepareIASHelpLaunch.getIasHelpDir()));
        	System.exit(0);
        	}
  	   } );
        }
       
    	}catch(HeadlessException he)
    	{
    		logger.error("Exception occurred in LaunchHelp:\n",he);
    	}
    }
    
    private static boolean deleteRecursively(File file) {
        if (file.exists()) {
            File[] files = file.listFiles();
 
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteRecursively(f);
                } else {
                    f.delete();
                }
            }
        }
 
        return file.delete();
    }
    
    
    
    
    
}
