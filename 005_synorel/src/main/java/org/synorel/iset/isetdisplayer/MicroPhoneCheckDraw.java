/*
 * Draws nothing but runs a microphone check when activated. setActive(true) hands a task to the
 * root draw area's executor and returns at once. The task reports the start of the check, connects
 * the recorder DSP listener from the utility services, and runs AudioUtil.checkMicrophone with a
 * listener that dumps each reported file. If the item is still active afterwards, the task reports
 * the end with a success flag and calls drawFinished. Deactivating while a check runs throws
 * MicrophoneCheckInterruptedException, and so does resetDrawArea.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.Graphics;
import java.io.File;

import org.synorel.audiodsp.AudioDSPListener;
import org.synorel.ibt.plugin.client.AudioServices;
import org.synorel.ibt.plugin.client.ControllerException;
import org.synorel.ibt.plugin.client.DumperServices;
import org.synorel.ibt.plugin.client.UtilityServices;
import org.synorel.iset.audio.AudioLevel;
import org.synorel.iset.audio.AudioUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Microphone check draw check class.
 *
 */
public class MicroPhoneCheckDraw extends ItemDraw {
        /**
         * Instance of Logger.
         */
        static final Logger log = LoggerFactory
                        .getLogger(MicroPhoneCheckDraw.class);

        /**
         * Method to reset the drawing area.
         */
        public void resetDrawArea() {
                // Because reset goes through setActive(false), it throws while a check is running.
                setActive(false);
        }

        /**
         * Draws nothing.
         * @param g the graphics class for the method
         *
         */
        public void draw(final Graphics g) {

        }


        /**
         * Sets the flag as active, evaluates for mic status,
         * runs the mic check and displays the result.
         *
         * @param flag value of flag decides return before or after mic check
         */
        public void setActive(final boolean flag) {
                // The active flag changes before the running-check tests, so it is already updated
                // even when one of the exceptions below is thrown.
                super.setMemberActive(flag);

                if (!flag) {
                        if (AudioUtil.isRunningMicCheck()) {
                                throw new MicrophoneCheckInterruptedException("Mic check is running, cannot interrupt");
                        }
                        return;
                } else if (AudioUtil.isRunningMicCheck()) {
                	throw new IllegalStateException("Cannot run mic check, it is already running");
                }
                Runnable micCheckRunner = new Runnable() {

                	@Override
					public void run() {
                		boolean allGood = true;
                        // The start is reported before any setup, so listeners see it even if the
                        // setup fails.
                        getRootDrawArea().startOfInstruction(InstructionListener.MICROPHONE_CHECK, null);
                        try {

                        	log.info("Mic Check started..");

    						DumperServices dumperServices = null;
                        	// A setup failure only clears allGood and logs; the microphone check
                        	// still runs, and without a DSP listener or dump services if the error
                        	// came before them.
                        	try {
    							UtilityServices utils = getRootDrawArea().getUtilityServices();
    							if (utils != null) {
    								dumperServices = utils.getDumperServices();
									AudioServices audioServices = utils.getAudioServices();
				                	if (audioServices != null) {
				        				AudioUtil.setRecorderDSPListener((AudioDSPListener) audioServices.getDSPListener(2));
				        			}
    							} else {
    								dumperServices = null;
    							}
    						} catch (AudioUtil.AudioUtilException e) {
    							allGood = false;
    							log.info("Mic Check stopped..failed", e);
    						} catch (ControllerException e) {
    							allGood = false;
    							log.info("Mic Check stopped..failed", e);
    						}

    						// A final copy is needed so the anonymous listener can take it in its
    						// initializer.
    						final DumperServices listenerServices = (dumperServices != null) ? dumperServices : null;

        					AudioUtil.checkMicrophone(new AudioLevel.MicCheckListener(){

            					final DumperServices dumperServices;

            					{
            						dumperServices = listenerServices;
            					}

            					@Override
								public void eventOccurred(AudioLevel.MCEventType status, File file) {
            						// Each event dumps the reported file, or passes null when
            						// there is none. Dump errors are logged and do not stop the
            						// check.
            						if (dumperServices != null) {
										try {
											dumperServices.dumpFiles(null, null, (file != null) ? (new File[]{file}) : null);
										} catch (ControllerException e) {
											log.warn("Dump in MicCheck failed.", e);
										}
            						} else {
            							log.warn("No DumpServices available for MicCheck event: " + status.toString() + "; file: " + ((file != null) ? (file.getAbsolutePath()) : ("null")));
            						}
            					}

            				});

        					log.info("Mic Check stopped..succesful");

                        } catch (AudioUtil.MicrophoneCheckException e) {
    						allGood = false;
    						log.info("Mic Check stopped..failed");
    					} catch (Throwable e) {
    						allGood = false;
    						log.info("Mic Check stopped..failed - BADLY!", e);
    					}
                        // If the item was deactivated during the check, neither the end report nor
                        // drawFinished happens.
                        if (isActive()) {
                        	getRootDrawArea().endOfInstruction(InstructionListener.MICROPHONE_CHECK,
        		        		allGood);
                        	drawFinished();
                        }
                	}

                };

                getRootDrawArea().execute(micCheckRunner);
        }

        @Override
		public String getVoiceText() {
                return null;
        }

		/**
		 * Unchecked, so it can leave setActive and resetDrawArea without a throws clause.
		 */
		public static final class MicrophoneCheckInterruptedException extends RuntimeException {
			MicrophoneCheckInterruptedException(String message) {
				super(message);
			}
		}

}
