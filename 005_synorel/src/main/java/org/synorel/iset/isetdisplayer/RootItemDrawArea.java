/*
 * Declares what a top-level draw area offers drawing and response code: data and token resolvers,
 * a response handler with lock and unlock, notices at the start and end of each instruction and
 * video instruction, unit width, line and point heights, a root pane, glossary display, named
 * event state that can be set, read and saved, utility services, an input context, a way to run a
 * Runnable, and fatal error reporting. It holds no state or behaviour of its own.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.im.InputContext;

import javax.swing.JRootPane;

import org.synorel.ibt.plugin.client.UtilityServices;
import org.synorel.iset.instructionset.DataResolver;
import org.synorel.iset.instructionset.HyperlinkData;
import org.synorel.iset.instructionset.ParagraphData;

public interface  RootItemDrawArea{
  public DataResolver getDataResolver();

  public BaseRespHandler getResponseHandler();

  public void lockResponse();

  public void unlockResponse();

  public void startOfInstruction(int instructionTask, Object commandObject);

  public void endOfInstruction(int instructionTask, Object commandObject);

  public void instruction(int instructionTask, Object commandObject);

  public void replaceSetLeaderStimulusData(ParagraphData stimulusData);

  public JRootPane getRootPane();

  public void showGlossory(HyperlinkData hlData, int linkType);

  public boolean isAudioSuppressed();

  public TokenResolver getTokenResolver();

  public void fatalError(String msg, Throwable t);

  public int getUnitWidth();

  public int getUnitLineHeight();

  public int getUnitPointHeight();

  public void setStateOfEvent(String eventPropertyName, Object eventValue);

  public void setStateOfEvent(String eventPropertyName, Object eventValue, boolean writeIt);

  public Object getStateOfEvent(String eventPropertyName);

  public void saveStateOfEvents();

  public UtilityServices getUtilityServices();

  public void execute(Runnable r);

  public InputContext getInputContext();

  public void isetDisplayEvent(String eventName);

  public void endOfVideoInstruction(int instructionTask, Object commandObject);

  public void startOfVideoInstruction(int instructionTask, Object commandObject);

}
