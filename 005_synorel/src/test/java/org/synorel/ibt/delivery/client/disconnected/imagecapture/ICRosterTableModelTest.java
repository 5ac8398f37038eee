package org.synorel.ibt.delivery.client.disconnected.imagecapture;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.synorel.ibt.delivery.common.disconnected.DisconnectedLaunchCandData;

/**
 * The roster's row sorter hands the model back a sorted copy of its rows.
 */
class ICRosterTableModelTest {

    @Test
    void sortedRowsAreTakenBack() {
        DisconnectedLaunchCandData first = new DisconnectedLaunchCandData();
        first.setCandId("1001");
        DisconnectedLaunchCandData second = new DisconnectedLaunchCandData();
        second.setCandId("1002");
        ICRosterTableModel model = new ICRosterTableModel(new DisconnectedLaunchCandData[] { first, second });
        List<Object> sorted = new ArrayList<>(model.getData());
        sorted.add(sorted.remove(0));
        model.setData(sorted);
        assertEquals("1002", model.getValueAt(0, 0));
        assertEquals("1001", model.getValueAt(1, 0));
    }
}
