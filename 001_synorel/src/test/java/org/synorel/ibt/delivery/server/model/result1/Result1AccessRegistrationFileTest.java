package org.synorel.ibt.delivery.server.model.result1;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * A photo saved for an appointment is read back for the same appointment.
 */
class Result1AccessRegistrationFileTest {

    @Test
    void savedPhotoIsReadBack() throws Exception {
        Map<String, Object> files = new HashMap<>();
        FileAccessIF fileAccess = (FileAccessIF) Proxy.newProxyInstance(FileAccessIF.class.getClassLoader(),
                new Class<?>[] { FileAccessIF.class }, (proxy, method, args) -> {
                    if (method.getName().equals("writeByteFile")) {
                        files.put((String) args[2], args[3]);
                    }
                    return method.getName().equals("readByteFile") ? files.get((String) args[2]) : null;
                });
        Result1AccessRegistrationFile registration = new Result1AccessRegistrationFile(fileAccess);
        byte[] photo = { 1, 2, 3, 4, 5 };
        registration.savePhoto("MP4PHOTO01", "MP4", photo);
        assertArrayEquals(photo, registration.getPhoto("MP4PHOTO01", "MP4"));
    }
}
