/*
 * Keeps a static pool of Flash players so a player can be handed out again instead of being built
 * anew. getFlashPlayerFromPool moves the last pooled player to the in-use list, or builds a new
 * one when the pool is empty. returnFlashPlayerToPool puts a player back into the pool and drops
 * it from the in-use list. Both lists are static LinkedLists shared by every caller, with no
 * synchronization. Each new player embeds a script whose init() function stops non-primary mouse
 * buttons and the context menu.
 */
package org.synorel.isetviewer.video;

import chrriis.dj.nativeswing.NSOption;
import chrriis.dj.nativeswing.swtimpl.components.JFlashPlayer;
import chrriis.dj.nativeswing.swtimpl.components.JWebBrowser;

import java.io.IOException;
import java.util.LinkedList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JFlashPlayerFactory {
	  private static final String lineSeparator = System.getProperty("line.separator");
	  /**
	   * Players handed out from the pool; a player built by createFlashPlayer is never entered
	   * here.
	   */
	  private static LinkedList<IETSFlashPlayer> inUsePlayers = new LinkedList();
	  /**
	   * Idle players ready for reuse; indexOf and remove match entries with equals.
	   */
	  private static LinkedList<IETSFlashPlayer> playerPool = new LinkedList();
	  private static final Logger logger = LoggerFactory.getLogger(JFlashPlayerFactory.class);
  public static IETSFlashPlayer getFlashPlayerFromPool()
    throws IOException
  {
    IETSFlashPlayer player = null;
    int playerCount = playerPool.size();
    logger.info("Available instances in Pool : " + playerCount);
    if (playerCount > 0)
    {
      logger.info("Getting instance from Pool..");
      // Every pass reads the same element, so the result is the last pooled player; with three
      // pooled, the one at index 2 is taken.
      for (int k = 0; k < playerCount; k++) {
        player = playerPool.get(playerCount - 1);
      }
      playerPool.remove(player);
      inUsePlayers.add(player);
    }
    else
    {
      logger.info("Creating ETSFlashPlayer instance..");
      player = createFlashPlayer();
    }
    return player;
  }
  
  public static boolean returnFlashPlayerToPool(IETSFlashPlayer player)
  {
    logger.info("Returning ETSFlashPlayer instance..");
    // Adding only when absent keeps a player that is returned twice from entering the pool twice.
    if (playerPool.indexOf(player) == -1) {
      playerPool.add(player);
    }
    // Gives true only for a player that came out of the pool; a newly created player was never
    // listed as in use, so returning it gives false even though it still joins the pool.
    if (inUsePlayers.indexOf(player) > -1)
    {
      logger.info("Removing ETSFlashPlayer instance " + player.toString() + "from In-Use list ");
      inUsePlayers.remove(player);
      return true;
    }
	logger.info("ETSFlashPlayer instance pool Size : " + playerPool.size());
	logger.info("ETSFlashPlayer instance in-use pool Size : " + inUsePlayers.size());
    return false;
  }
  
  private static IETSFlashPlayer createFlashPlayer()
    throws IOException
  {
    // Defines init(), which createContent runs after loading. Where addEventListener exists, it
    // captures mousedown and stops any button other than the left one. Otherwise it uses older
    // handlers that capture right clicks and cancel the context menu.
    NSOption jsOption = JFlashPlayer.setCustomJavascriptDefinitions("function init() { " + lineSeparator + "  if(window.addEventListener) {" + lineSeparator + "    document.addEventListener('mousedown', onGeckoMouse, true);" + lineSeparator + "  } else {" + lineSeparator + "    document.onmousedown = rightClick; " + lineSeparator + "    document.onmouseup = function() {" + lineSeparator + "      document.body.releaseCapture();" + lineSeparator + "      window.event.cancelBubble=true; return false;" + lineSeparator + "    }" + lineSeparator + "    document.oncontextmenu = function() { return false; }" + lineSeparator + "  }" + lineSeparator + "}" + lineSeparator + "function rightClick(e) { " + lineSeparator + "  if (e.button > 1) { " + lineSeparator + "    window.event.cancelBubble = true; " + lineSeparator + "    document.body.setCapture();" + lineSeparator + "    return false; " + lineSeparator + "  }" + lineSeparator + "}" + lineSeparator + "function onGeckoMouse(e) { " + lineSeparator + "  if (e.button != 0) { " + lineSeparator + "    if (e.stopPropagation) e.stopPropagation();" + lineSeparator + "    if (e.preventDefault) e.preventDefault();" + lineSeparator + "    if (e.preventCapture) e.preventCapture();" + lineSeparator + "    if (e.preventBubble) e.preventBubble();" + lineSeparator + "    return false; " + lineSeparator + "  }" + lineSeparator + "}");
    

    JFlashPlayer jFlash = null;
    

    // On Mac the options leave out useXULRunnerRuntime; on other platforms the embedded browser is
    // told to use the XULRunner runtime.
    if (VideoNativeSwingManager.isMac()) {
      jFlash = 
        new JFlashPlayer(new NSOption[] { JFlashPlayer.constrainVisibility(), JFlashPlayer.destroyOnFinalization(), jsOption });
    } else {
      jFlash = 
        new JFlashPlayer(new NSOption[] { JFlashPlayer.constrainVisibility(), JFlashPlayer.destroyOnFinalization(), JWebBrowser.useXULRunnerRuntime(), jsOption });
    }
    return new ETSFlashPlayer(jFlash);
  }
 
}
