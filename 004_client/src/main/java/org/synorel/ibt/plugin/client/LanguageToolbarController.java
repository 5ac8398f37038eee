/*
 * Declares the life cycle of a language input toolbar bound to a text component: create, destroy
 * and visibility.
 */
package org.synorel.ibt.plugin.client;

import javax.swing.text.JTextComponent;

public interface LanguageToolbarController {

  public void create(InputTextLocale locale, JTextComponent textComponent) throws ToolbarException;

  public void destroy() throws ToolbarException;

  public void setVisible(boolean visible);

  public boolean isVisible();

}
