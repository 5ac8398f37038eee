package org.synorel.ibt.delivery.client.view.toolbar;

import java.util.concurrent.atomic.AtomicBoolean;

import org.synorel.ibt.plugin.client.ViewException;
import org.synorel.wnative.zoomtext.ZoomColorScheme;
import org.synorel.wnative.zoomtext.ZoomMode;
import org.synorel.wnative.zoomtext.ZoomTextWrapper;

/**
 * Factory for obtaining an instance of an object capable of performing
 * actions relating to ADA accommodations.
 * <p>
 * The default implementation of this returned object is based on zoomtext.
 */
public class ADAActionHandlerFactory {

    /**
     * The single instance of the actionHandler.
     */
    private static ADAActionHandler instance;

    /**
     * Returns the singleton instance of an object capable of performing ADA actions.
     *
     * @return the singleton object.
     */
    public static ADAActionHandler getInstance() {
        // Lazy creation without synchronization; two threads calling at once could each create an
        // instance.
        if (instance == null) {
            instance = new ADAActionHandlerImpl();
        }
        return instance;
    }

    /**
     * Implementation class for performing ADA actions.
     * This implementation handles zoomtext accommodations.
     */
    private static class ADAActionHandlerImpl implements ADAActionHandler {

        /**
         * Flag indicating if ADA support has been initialized.
         */
        private AtomicBoolean initialized = new AtomicBoolean(false);

        /* (non-Javadoc)
         * @see org.synorel.ibt.delivery.client.view.toolbar.ADAActionHandler#initializeADASupport()
         */
        public void initializeADASupport() throws ViewException {
            // Repeated calls are cheap once started, which is why every action below calls this
            // first.
            if (initialized.get()) {
                return;
            }
            // A native load failure is reported here, wrapped as the cause, before any attempt to
            // start ZoomText.
            Throwable loadException = ZoomTextWrapper.getLoadException();
            if (loadException != null) {
                throw new ViewException("Failed to initialize ADA support.", loadException);
            }
            if (ZoomTextWrapper.startZoomText()) {
                // Magnification is reset to the default of 100 on each start, so a level set
                // before a stop is not kept.
                ZoomTextWrapper.setZoomPower(DEFAULT_MAGNIFICATION_LEVEL);
                // Marked initialized only after a successful start; a failed start leaves it false
                // so the next action retries.
                initialized.set(true);
            } else {
                throw new ViewException("Failed to start ZoomText.  Please verify that it has been installed properly.");
            }
        }

        /* (non-Javadoc)
         * @see org.synorel.ibt.delivery.client.view.toolbar.ADAActionHandler#deactivateADASupport()
         */
        public void deactivateADASupport() throws ViewException {
            // Does nothing when not started, so it can be called more than once.
            if (initialized.get()) {
                ZoomTextWrapper.stopZoomText();
                initialized.set(false);
            }
        }

        /* (non-Javadoc)
         * @see org.synorel.ibt.delivery.client.view.toolbar.ADAActionHandler#activateZoomMode(org.synorel.wnative.zoomtext.ZoomMode)
         */
        public void activateZoomMode(final ZoomMode mode) throws ViewException {
            // Each action starts ADA support on demand, so callers need not call
            // initializeADASupport() first and any start failure surfaces as a ViewException here.
            initializeADASupport();
            ZoomTextWrapper.activateZoomMode(mode);
        }

        /* (non-Javadoc)
         * @see org.synorel.ibt.delivery.client.view.toolbar.ADAActionHandler#deactivateColorFilter()
         */
        public void deactivateColorFilter() throws ViewException {
            initializeADASupport();
            ZoomTextWrapper.resetColorFiltering();
        }

        /* (non-Javadoc)
         * @see org.synorel.ibt.delivery.client.view.toolbar.ADAActionHandler#activateColorFilter(org.synorel.wnative.zoomtext.ZoomColorScheme)
         */
        public void activateColorFilter(final ZoomColorScheme colorScheme) throws ViewException {
            initializeADASupport();
            ZoomTextWrapper.colorFiltering(true, colorScheme);
        }

        /* (non-Javadoc)
         * @see org.synorel.ibt.delivery.client.view.toolbar.ADAActionHandler#zoomIn()
         */
        public void zoomIn() throws ViewException {
            initializeADASupport();
            ZoomTextWrapper.zoomIn();
        }

        /* (non-Javadoc)
         * @see org.synorel.ibt.delivery.client.view.toolbar.ADAActionHandler#zoomOut()
         */
        public void zoomOut() throws ViewException {
            initializeADASupport();
            ZoomTextWrapper.zoomOut();
        }

        /*
         * (non-Javadoc)
         *
         * @see org.synorel.ibt.delivery.client.view.toolbar.ADAActionHandler#getZoomLevel()
         */
        public int getZoomLevel() throws ViewException {
            initializeADASupport();
            return ZoomTextWrapper.getZoomPower();
        }

        /* (non-Javadoc)
         * @see org.synorel.ibt.delivery.client.view.toolbar.ADAActionHandler#setZoomLevel(int)
         */
        public void setZoomLevel(final int zoomLevel) throws ViewException {
            // An IllegalArgumentException from setZoomPower, such as for a level out of range, is
            // rethrown as a ViewException with the same message.
            try {
                initializeADASupport();
                ZoomTextWrapper.setZoomPower(zoomLevel);
            } catch (IllegalArgumentException iae) {
                throw new ViewException(iae.getMessage(), iae);
            }
        }
    }
}
