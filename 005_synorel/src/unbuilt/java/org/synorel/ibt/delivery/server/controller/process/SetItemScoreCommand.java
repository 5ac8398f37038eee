/*
 * Pairs a SetItemScore instruction with its data bundle and test state process. It does not
 * override commandSpecificExecute, so execution is entirely whatever TestStateProcessCommand
 * provides.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.utilities.common.instruction.SetItemScore;

public class SetItemScoreCommand extends TestStateProcessCommand {
    private static final long serialVersionUID = -3623461672002023468L;

    public SetItemScoreCommand(SetItemScore instruction, DataBundleIF dbif,
                               TestStateProcess tsp) {
        super(instruction, dbif, tsp);
    }
}
