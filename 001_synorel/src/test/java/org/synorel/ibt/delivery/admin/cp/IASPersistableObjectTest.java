package org.synorel.ibt.delivery.admin.cp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.synorel.ibt.delivery.admin.common.AdminAlertQueueEntry;
import org.synorel.ibt.delivery.admin.common.ProgramAdminKey;

class IASPersistableObjectTest {

    @Test
    void theFirstServerAlertOfAnAdminIsStored() {
        IASPersistableObject persistable = new IASPersistableObject(null);
        ProgramAdminKey key = new ProgramAdminKey("CP1ADMIN", null);
        AdminAlertQueueEntry alert = new AdminAlertQueueEntry(key, "CP1 text", "CP1 note");
        alert.setSequenceNum(0);

        persistable.addOrReplaceAdminAlertQueueEntry(alert);

        assertEquals(Arrays.asList(alert), persistable.getAdminAlertQueueEntry(key));
    }
}
