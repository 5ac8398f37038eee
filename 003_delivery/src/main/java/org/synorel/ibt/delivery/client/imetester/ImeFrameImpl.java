/*
 * Frame that, on losing focus, prints the id and name of each native window that
 * Native.getWindowList reports.
 */
package org.synorel.ibt.delivery.client.imetester;

import java.awt.Graphics;
import java.awt.HeadlessException;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JFrame;

import org.synorel.ibt.delivery.client.wnative.Native;

public class ImeFrameImpl extends JFrame {
  
  public ImeFrameImpl() throws HeadlessException {
    addFocusListener(new ImeFrameFocusAdapter());
  }
  
  @Override
  public void paint(Graphics g) {
    super.paint(g);
  }
  
  @SuppressWarnings("serial")
  private class ImeFrameFocusAdapter extends FocusAdapter {
    @Override
    public void focusLost(FocusEvent e) {
      System.out.println("ImeFrame lost focus - printing current window list");
      listWindows();
    }    
  }
  
  /**
   * Gathers names into a HashMap keyed by window id. Repeated ids therefore print once, and output
   * follows hash order rather than the native list order.
   */
  public static void listWindows() {
    int[] windows = Native.getWindowList();
    System.out.println("\nPrinting current window list: ");
    
    HashMap<Integer, String> windowNamesById = new HashMap<Integer, String>();
    for(int w : windows) {
      String name = Native.getWindowName(w);
      windowNamesById.put(w, name);
    }
    
    {
      Iterator<Integer> iterator = windowNamesById.keySet().iterator();
      while(iterator.hasNext()) {
        Integer id = iterator.next();
        String name = windowNamesById.get(id);
        System.out.println("\tWindow name =" + name + ", id = " + id);
      }
    }
  }    
}
