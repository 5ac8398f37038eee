package org.synorel.ibt.cf.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Calendar;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.junit.jupiter.api.Test;
import org.synorel.ibt.cf.common.CFConstant;
import org.synorel.ibt.cf.common.service.CFStatelessRequestHolder;
import org.synorel.ibt.cf.common.service.echo.CFEchoRequest;

/**
 * A request stream as a CF client writes it (marker, compression flag, the request holder) is read, also with a
 * Calendar in it; one that carries a class of neither the JDK nor the project is refused.
 */
class CFRequestManagerTest {

    private static ByteArrayInputStream requestStream(Serializable request) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(CFConstant.MAGIC_CF_MARKER);
        bytes.write(0);
        ObjectOutputStream oos = new ObjectOutputStream(bytes);
        oos.writeObject(new CFStatelessRequestHolder(null, request, 0, true));
        oos.close();
        return new ByteArrayInputStream(bytes.toByteArray());
    }

    @Test
    void requestOfProjectClassesIsReadAndOtherClassIsRefused() throws Exception {
        CFStatelessRequestHolder read = (CFStatelessRequestHolder) CFRequestManager.readRequest(
                requestStream(new CFEchoRequest("hello".getBytes(), 100)), 5000);
        assertArrayEquals("hello".getBytes(), (byte[]) ((CFEchoRequest) read.getRequest()).getDataObj());

        // a Calendar, as the clients' requests carry, writes its time zone as a JDK class outside java.*
        Calendar time = Calendar.getInstance();
        read = (CFStatelessRequestHolder) CFRequestManager.readRequest(requestStream(new CFEchoRequest(time)), 5000);
        assertEquals(time, ((CFEchoRequest) read.getRequest()).getDataObj());

        ByteArrayInputStream other = requestStream(new CFEchoRequest(ImmutablePair.of("a", "b")));
        assertThrows(IOException.class, () -> CFRequestManager.readRequest(other, 5000));
    }
}
