package org.synorel.ibt.delivery.client.command;

import java.awt.Container;

import javax.swing.AbstractButton;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.state.TestStateNavigator;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ToggleTimerDisplay;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.plugin.client.ToolbarView;
import org.synorel.util.gui.GUIUtil;
import org.synorel.util.gui.screenPainter.ScreenHandler;

public class ToggleTimerDisplayCommand extends ClientCommand {

    public ToggleTimerDisplayCommand(ToggleTimerDisplay instruction) {
        super( instruction );
    }

    @Override
    protected void doFinalMove() {
        TestStateNavigator.moveNextAndExecute();
    }

    /**
     * Hides the time left if it is showing, else shows it: the clock's own Hide (or Show) button is pressed, so the
     * clock and its buttons change as they do for that button.
     */
    protected void commandSpecificExecute() throws Exception {
        ToolbarView toolbar = AppCentral.getItemView().getToolbar();
        ToolbarButton timeButton = toolbar.isVisible( ToolbarButton.TIME_HIDE ) ? ToolbarButton.TIME_HIDE : ToolbarButton.TIME_SHOW;
        AbstractButton button = (AbstractButton) ScreenHandler.getComponentByName( (Container) toolbar.getComponent(), timeButton.toString() );
        GUIUtil.runOnDispatchThreadAndWait( button::doClick );
    }

}
