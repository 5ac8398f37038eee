package org.synorel.ibt.delivery.server.model.pkgreader;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.sql.ResultSet;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.model.common.ComponentData;
import org.synorel.ibt.delivery.server.model.common.ComponentKey;

/**
 * A driver may deliver a large binary column in several chunks; the component data must still
 * be read whole.
 */
class ReaderBaseTest {

    @Test
    void aBlobDeliveredInChunksReadsWhole() {
        byte[] blob = new byte[10];
        for (int i = 0; i < blob.length; i++) {
            blob[i] = (byte) (i + 1);
        }
        InputStream chunked = new ByteArrayInputStream(blob) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 4));
            }
        };
        ResultSet rs = (ResultSet) Proxy.newProxyInstance(ReaderBaseTest.class.getClassLoader(),
                new Class<?>[] { ResultSet.class },
                (proxy, method, args) -> method.getName().equals("getBinaryStream") ? chunked : null);
        ReaderBase reader = new ReaderBase() {
            @Override
            protected List<ComponentData> readCompDataXref(ComponentKey key) {
                return null;
            }

            @Override
            protected ComponentData readCompData(ComponentKey key) {
                return null;
            }
        };

        assertArrayEquals(blob, reader.readBytes(5, rs, blob.length));
    }

    @Test
    void aBlobWhoseReadFailsIsNotReturnedZeroFilled() {
        InputStream failing = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("connection reset");
            }
        };
        ResultSet rs = (ResultSet) Proxy.newProxyInstance(ReaderBaseTest.class.getClassLoader(),
                new Class<?>[] { ResultSet.class },
                (proxy, method, args) -> method.getName().equals("getBinaryStream") ? failing : null);
        ReaderBase reader = new ReaderBase() {
            @Override
            protected List<ComponentData> readCompDataXref(ComponentKey key) {
                return null;
            }

            @Override
            protected ComponentData readCompData(ComponentKey key) {
                return null;
            }
        };

        assertThrows(DatabaseAccessException.class, () -> reader.readBytes(5, rs, 10));
    }
}
