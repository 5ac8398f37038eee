/*
 * Declares what a displayer asks of its host: token values by key, remaining item time, review
 * selection and data, audio response output, visible help tools, and an application state passed
 * as raw bytes. It also covers input-language controls such as the input locale, IME visibility,
 * window position and a language toolbar for a text component.
 */
package org.synorel.iset.isetdisplayer;

import java.util.Locale;

import javax.swing.text.JTextComponent;

import org.synorel.ibt.plugin.client.DataServices;
import org.synorel.ibt.plugin.client.ReviewData;
import org.synorel.ibt.plugin.client.ToolbarElement;

public interface TokenResolver
{
    public Object getTokenValue(final String key);

    public int getItemRemainingTime();

    public int getCurrentReviewSelection();

    public ReviewData getReviewData();

    public DataServices.DataOutput getAudioResponseDataOutput();

    public ToolbarElement[] getVisibleHelpTools() throws DisplayException;

    public byte[] getApplicationState();

    public void setApplicationState(final byte[] state);

    public Locale getInputLocale();

    public void setIMEVisible(final boolean visible);

    public void setWindowPosition(final int x, final int y);

    public void createLanguageToolbar(final JTextComponent textComponent);

    public int getDisplayChineseLanguage();

    public boolean isPinyinInputOnly();

    public boolean hasGlobalLanguageSetting();
}
