package org.synorel.ibt.delivery.client.view.toolbar;

import org.synorel.ibt.plugin.client.ViewException;
import org.synorel.wnative.zoomtext.ZoomColorScheme;
import org.synorel.wnative.zoomtext.ZoomMode;

/**
 * Defines actions to allow ADA accommodations.
 * The default implementation uses ZoomText for such accommodations.
 */
public interface ADAActionHandler {

    /**
     * The default magnification level.
     */
    int DEFAULT_MAGNIFICATION_LEVEL = 100;

    /**
     * Starts the ADA support system.
     * ADA support is needed for interactions with zoomtext such as zooming in/out,
     * setting magnification levels, and color filtering.  This allows
     * the system to defer startup unless needed.
     *
     * @throws ViewException if ADA support cannot be started.
     */
    void initializeADASupport() throws ViewException;

    /**
     * If initialized, deinitialize the ADA support system.
     *
     * @throws ViewException if ADA support cannot be stopped.
     */
    void deactivateADASupport() throws ViewException;

    /**
     * Activate the specified zoom mode.
     *
     * @param zoomMode specifies the mode to use.
     * @throws ViewException if ADA support cannot set the zoom mode.
     */
    void activateZoomMode(ZoomMode zoomMode) throws ViewException;

    /**
     * Deactivate any color filter in use.
     *
     * @throws ViewException if ADA support cannot turn off the color filter.
     */
    void deactivateColorFilter() throws ViewException;

    /**
     * Activate a color filter using the specified <code>colorScheme</code>.
     *
     * @param colorScheme the color scheme to use.
     * @throws ViewException if ADA support cannot set the color filter.
     */
    void activateColorFilter(ZoomColorScheme colorScheme) throws ViewException;

    /**
     * Zoom in.
     *
     * @throws ViewException if zoom in fails.
     */
    void zoomIn() throws ViewException;

    /**
     * Zoom out.
     *
     * @throws ViewException if zoom out fails.
     */
    void zoomOut() throws ViewException;

    /**
     * Set the ADA support system to use the specified <code>zoomLevel</code>.
     *
     * @param zoomLevel  the zoom level to use.
     * @throws ViewException if ADA support cannot set the zoom level.
     */
    void setZoomLevel(int zoomLevel) throws ViewException;

    /**
     * Get the current ADA magnification level.
     *
     * @throws ViewException if magnification level cannot be determined.
     * @return The current magnification level.
     */
    int getZoomLevel() throws ViewException;

}
