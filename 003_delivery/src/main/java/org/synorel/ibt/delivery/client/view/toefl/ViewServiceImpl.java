/*
 * Gives the plugin its view services on top of one ItemViewContainer. The startup progress and
 * error handlers are created on first request and reused, while each warning or confirmation
 * request builds a new display. shutdown closes whichever handlers were created, and the ADA and
 * IME setup methods configure accessibility and input-method support from the view properties and
 * the requested input locale.
 */
package org.synorel.ibt.delivery.client.view.toefl;

import java.util.Locale;

import org.synorel.ibt.delivery.client.view.toolbar.ADAActionHandlerFactory;
import org.synorel.ibt.delivery.client.wnative.Native;
import org.synorel.ibt.delivery.common.font.FontLoader;
import org.synorel.ibt.delivery.common.view.LocaleVerify;
import org.synorel.ibt.plugin.client.ConfirmationDisplay;
import org.synorel.ibt.plugin.client.ErrorDisplayHandler;
import org.synorel.ibt.plugin.client.InputTextLocale;
import org.synorel.ibt.plugin.client.LogLevel;
import org.synorel.ibt.plugin.client.ProgressDisplayHandler;
import org.synorel.ibt.plugin.client.ViewException;
import org.synorel.ibt.plugin.client.ViewProperties;
import org.synorel.ibt.plugin.client.ViewService;
import org.synorel.ibt.plugin.client.WarningDisplay;

/**
 * Default implementation of {@link org.synorel.ibt.plugin.client.ViewService
 * ViewService}.
 */
public final class ViewServiceImpl implements ViewService {

	/** The parent window. */
	private ItemViewContainer viewContainer;

	/** The progress handler. */
	private StartupProgressDisplayHandlerImpl startupProgressHandler;

	/** The error handler. */
	private ErrorDisplayHandlerImpl errorDisplayHandler;
	/**
	 * Constructs a new view service.
	 *
	 * @param viewContainer parent window
	 */
	public ViewServiceImpl( ItemViewContainer viewContainer ) {
		this.viewContainer = viewContainer;
	}

	public ProgressDisplayHandler getStartupProgressDisplayHandler()
			throws ViewException {
		// Lazily created and cached, so every caller shares one handler and one progress dialog.
		if ( startupProgressHandler == null ) {
			startupProgressHandler = new StartupProgressDisplayHandlerImpl( getViewContainer() );
		}
		return startupProgressHandler;
	}

	public ErrorDisplayHandler getErrorDisplayHandler() throws ViewException {
		if ( errorDisplayHandler == null ) {
			// Built from the container's toolbar view and utility services, so the container must
			// provide both before the first call.
			errorDisplayHandler = new ErrorDisplayHandlerImpl( 
					getViewContainer(), getViewContainer().getToolbarView(), getViewContainer().getUtilityServices() );
		}
		return errorDisplayHandler;
	}

	/**
	 * Only handlers that were already requested are touched; shutdown creates nothing.
	 */
	public void shutdown() throws ViewException {
		// Close progress handler.
		if ( startupProgressHandler != null ) {
			// Hides and disposes the progress dialog, if one is showing, and restores the
			// UIManager colors it changed.
			startupProgressHandler.setProgressDisplayVisible( false );
		}
		// Close error handler.
		if ( errorDisplayHandler != null ) {
			errorDisplayHandler.suppressErrors();
		}
	}	
	
	private ItemViewContainer getViewContainer() {
		return viewContainer;
	}
	
	/**
	 * A new display is built on every call and never cached.
	 */
	public WarningDisplay createWarningDisplay( String message, int optionType ) throws ViewException {
		return new WarningDisplayImpl( message, optionType, getViewContainer() );
	}

	public ConfirmationDisplay getConfirmationDisplay() throws ViewException {
		return new ConfirmationDisplayImpl( getViewContainer() );
	}	
	
	public void initializeADASupport() throws ViewException {
		ViewProperties viewProperties = getViewContainer().getUtilityServices().getViewProperty();
		// ADA support is only initialized when color filtering or screen
		// magnification is allowed.
		if ( viewProperties.isColorFilteringAllowed() || viewProperties.isScreenMagnificationAllowed() ) {
			getViewContainer().getUtilityServices().log(LogLevel.DEBUG, "Initializing ADA support for color filtering and/or screen magnification");
			ADAActionHandlerFactory.getInstance().initializeADASupport();
		}
	}
	
	public void initializeIMESupport( InputTextLocale locale ) throws ViewException {
		// These four locales return at once, skipping the support checks and leaving the native
		// IME window unchanged.
		if ( locale.equals( InputTextLocale.US ) ||
				locale.equals( InputTextLocale.FRENCH ) ||
				locale.equals( InputTextLocale.GERMAN ) ||
				locale.equals( InputTextLocale.SPANISH ) ) {
			return;
		}		
		
		if ( locale.equals( InputTextLocale.CHINESE ) ) {
			// Both Chinese variants are checked, IME support first and then fonts, before the
			// native IME window is hidden.
			LocaleVerify.isIMESupported(Locale.SIMPLIFIED_CHINESE);
			LocaleVerify.isIMESupported(Locale.TRADITIONAL_CHINESE);
			FontLoader.isLocaleFontAvailable(Locale.SIMPLIFIED_CHINESE);
			FontLoader.isLocaleFontAvailable(Locale.TRADITIONAL_CHINESE);			
		}
		else if ( locale.equals( InputTextLocale.JAPANESE ) ) {
			LocaleVerify.isIMESupported(Locale.JAPANESE);
			FontLoader.isLocaleFontAvailable(Locale.JAPANESE);
		}
		else {
			// Any other locale fails here, so the native IME window is hidden only for Chinese and
			// Japanese.
			throw new ViewException("Unsupported locale: " + locale);
		}
		Native.setIMEWindowVisible( false );
	}
}
