/*
 * Evaluates JavaScript conditions through javax.script and uses them to decide whether to change
 * class loaders on the Swing event thread. ScriptRunner is a non-static inner class, so it is
 * created from a JavaWebStartUtil instance. jws17fix compares the Web Start version with a fixed
 * list. On a match it sets the system event queue's private classLoader field, and the event
 * thread's context loader, to the caller's context class loader.
 */
package org.synorel.ibt.delivery.client.imetester;

import java.awt.EventQueue;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.util.Properties;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class with misc utilities related to Java Web Start.
 * 
 */
public class JavaWebStartUtil {

    private static final Logger logger = LoggerFactory.getLogger(JavaWebStartUtil.class);

    public class ScriptRunner {

        ScriptEngine engine = new ScriptEngineManager().getEngineByName("JavaScript");

        public Object runScript(String script) throws Throwable {
            return runScript(script, true);
        }

        /**
         * Returns the value of the script's last expression, for example a Boolean for an equals
         * check.
         */
        public Object runScript(String script, boolean printResult) throws Throwable {
            Object result = engine.eval(script);
            if (printResult) {
                System.out.println("result = [" + result + "], class = [" + result.getClass() + "]");
            }
            return result;
        }

        /**
         * Evaluates some basic conditions locally
         * 
         * @throws Throwable
         */
        public void testLocal() throws Throwable {
            runScript("java.lang.System.getProperty(\"java.version\");");
            runScript("java.lang.System.getProperty(\"java.io.tmpdir\");");
            runScript("\"1.6\".equals(java.lang.System.getProperty(\"java.version\"));");
            runScript("\"1.6.0_30\".equals(java.lang.System.getProperty(\"java.version\"));");
            runScript("\"C:\\\\Users\\\\testuser\\\\AppData\\\\Local\\\\Temp\\\\\".equals(java.lang.System.getProperty(\"java.io.tmpdir\"));");
        }

        /**
         * Evaluates the conditions cond.1, cond.2, ... read from the given properties file
         * 
         * @throws Throwable
         */
        public void testFromFile(String filePath) throws Throwable {
            // Reads cond.1, cond.2 and so on, and stops at the first missing or empty key. With
            // cond.1, cond.2 and cond.4, cond.4 is never run.
            File confFile = new File(filePath);
            Properties conf = new Properties();
            conf.load(new FileReader(confFile));
            String cond = "non-null-string";
            int i = 1;
            // Post-increment reads cond.1 and leaves i at 2 for the loop.
            cond = (String) conf.get("cond." + i++);
            while (cond != null && !"".equals(cond)) {
                runScript(cond);
                cond = (String) conf.get("cond." + i++);
            }
        }
    }

    /**
     * Builds one script of two equals checks joined by ||, and casts its result to Boolean. If the
     * script throws, runFix stays false and the fix is skipped.
     */
    public void jws17fix() {
        String cond = "";

        // Define all javaws versions to run this "fix" against
        cond = cond + "\"javaws-10.25.2.16\".equals(java.lang.System.getProperty(\"javawebstart.version\")) ";
        cond = cond + "|| \"javaws-10.25.2.17\".equals(java.lang.System.getProperty(\"javawebstart.version\")) ; ";

        ScriptRunner check = new ScriptRunner();
        boolean runFix = false;
        try {
            runFix = (Boolean) check.runScript(cond);
        }
        catch (Throwable e) {
            e.printStackTrace();
        }

        if (runFix) {
            // Captured on the calling thread, because inside run() the current thread is the event
            // dispatch thread.
            final ClassLoader cl = Thread.currentThread().getContextClassLoader();

            try {
                // Blocks until run() finishes. invokeAndWait throws an Error when called from the
                // event dispatch thread, and the catch below does not cover it.
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        try {
                            System.out.println("jwsFix: Apply 'fix' for java 1.7u25 ... in run()");
                            // Reflection on EventQueue's private field, applied to the system
                            // event queue returned by the default toolkit.
                            Field classLoaderField = EventQueue.class.getDeclaredField("classLoader");
                            classLoaderField.setAccessible(true);
                            classLoaderField.set(Toolkit.getDefaultToolkit().getSystemEventQueue(), cl);

                            System.out.println("jwsFix: Apply 'fix' for java 1.7u25 ... Setting context classloader");
                            Thread.currentThread().setContextClassLoader(cl);

                            System.out.println("jwsFix: Apply 'fix' for java 1.7u25 ... Done setting classloader");

                        }
                        catch (Exception e) {
                            e.printStackTrace(System.err);
                            System.out.println("jwsFix: Unable to apply 'fix' for java 1.7u25");
                        }
                    }
                });
            }
            catch (Exception e) {
                e.printStackTrace(System.err);
                System.out.println("jwsFix: Unable to apply 'fix' for java 1.7u25");
            }
        }
        else {
            System.out.println("jwsFix: Not even attempting to apply fix ...");
        }

    }

}
