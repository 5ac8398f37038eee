package org.synorel.ibt.delivery.client.view;

import org.synorel.calculator.CalcWindowController;
import org.synorel.calculator.CalculatorDisplayFrame;
import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.plugin.client.ItemDisplayView;
import org.synorel.ibt.plugin.client.ToolbarView;
import org.synorel.ibt.plugin.client.ViewContainer;
import org.synorel.ibt.plugin.client.ViewException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a collection of non-modal views that cooperate to deliver an item
 */
public class View {
	private final static Logger logger = LoggerFactory.getLogger(View.class);

	/** Holds the other views (such as the toolbar and the item display) */
    private ViewContainer container;
    private ToolbarView toolbar;

    private ItemDisplayView itemDisplay;

	/**
	 * This starts at 0, so setCalculator(0) on a new View creates nothing until another type has
	 * been set.
	 */
	private int calculatorType = 0;

    public View(ViewContainer container, ToolbarView toolbar, ItemDisplayView itemDisplay) {
        this.container = container;
        this.toolbar = toolbar;
        this.itemDisplay = itemDisplay;
    }

    public ToolbarView getToolbar() {
        return toolbar;
    }

    public ItemDisplayView getItemDisplay() {
        return itemDisplay;
    }

    public ViewContainer getContainer() {
        return container;
    }

    /**
     * Calls startTransition on all views.  DO NOT CALL AS PART OF ANY API, CALL ONLY FROM TransitionController.
     * @throws ViewException
     */
    void startViews() throws ViewException {
        // The views start in the order toolbar, item display, container. If one throws, the ones
        // after it are not started.
        getToolbar().startTransition();
        getItemDisplay().startTransition();
        getContainer().startTransition();
    }

    /**
    * Calls endTransition on eachView.  DO NOT CALL AS PART OF ANY API, CALL ONLY FROM TransitionController.
    * @throws ViewException
    */
    void endViews() throws ViewException {
        getToolbar().endTransition();
        getItemDisplay().endTransition();
        getContainer().endTransition();
    }

    /**
     * Creates the calculator of the given type on the item view container if it differs from the current type.
     */
    public void setCalculator(int type) {
		logger.info("Setting the calculator with type: {}", type);

		// A calculator is created only when the type changes. Calling again with the same type is
		// a no-op.
		if (calculatorType != type) {

			CalcWindowController calc = null;

			switch (type) {
				case 0:
					logger.info("Creating simple calculator");
    				calc = CalculatorDisplayFrame.createCalculatorFrame(AppCentral.getItemView().getContainer().getCalculatorListener(),
    																	AppCentral.getItemView().getContainer().getSchemeInfo());
    				AppCentral.getItemView().getContainer().setCalcWindowController(calc);
    				break;
				case 1:
				// Types 1 and 3 share one constructor, and the boolean is true only for type 3.
				case 3:
					logger.info("Creating graphing/scientific calculator");
					calc = CalculatorDisplayFrame.createInfinityCalculatorFrame(type == 3, AppCentral.getItemView().getContainer().getCalculatorListener());
					AppCentral.getItemView().getContainer().setCalcWindowController(calc);
    				break;
				default:
					logger.error("Could not create calculator of type: {}, not supported", type);
    				break;
			}

			if (null != calc) {
				calc.setTranfserEnabled(false);
			}

			// The type is recorded even when it is unsupported, so repeating the same bad type
			// logs nothing further.
			calculatorType = type;

		}
    }

}
