package org.synorel.ibt.cf.client.service;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.synorel.ibt.cf.client.CFClientConstant;
import org.synorel.ibt.cf.common.service.CFCallbackProxy;
import org.synorel.ibt.cf.common.service.CFCallbackRequest;
import org.synorel.ibt.cf.common.service.CFCallbackResponse;

/**
 * The callback polling of a client whose polls are answered here instead of by a server.
 */
class CFCallbackClientBaseTest {

    public static class Pinged extends CFCallbackObject {
        final CountDownLatch pinged = new CountDownLatch(1);

        @Override
        public CFCallbackProxy getProxy() {
            return null;
        }

        public void ping() {
            pinged.countDown();
        }
    }

    /** The first poll fails as a timed-out poll does; the second brings a ping for the target. */
    private static class Client extends CFCallbackClientBase {
        private final Pinged target;
        private int polls;

        Client(Pinged target) throws IOException {
            super("http://localhost:9/");
            this.target = target;
        }

        @Override
        public String getServiceName() {
            return "CallbackTestService";
        }

        @Override
        public CFCallbackRequest[] nextRequest() {
            polls++;
            if (polls == 1) {
                throw new RuntimeException("Exception during nextRequest for callback: read timed out");
            }
            if (polls == 2) {
                CFCallbackRequest request = new CFCallbackRequest();
                request.setObjectId(target.getObjectId());
                request.setRequestId(1);
                request.setMethod("ping");
                request.setArguments(new Object[0]);
                return new CFCallbackRequest[] { request };
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // polled again
            }
            return null;
        }

        @Override
        public void returnResponse(CFCallbackResponse[] responses) {
            // nothing to send back to
        }
    }

    @Test
    void callbacksArriveAfterAFailedPoll() throws Exception {
        System.setProperty(CFClientConstant.PROP_CF_MAX_RETRY, "0");
        Pinged target = new Pinged();
        Client client;
        try {
            client = new Client(target);
        } finally {
            System.clearProperty(CFClientConstant.PROP_CF_MAX_RETRY);
        }
        try {
            // Passing the callback object starts the polling; the call itself finds no server.
            client.makeRequest("register", new Object[] { target });
        } catch (Exception noServer) {
            // expected
        }
        try {
            assertTrue(target.pinged.await(10, TimeUnit.SECONDS));
        } finally {
            try {
                client.close();
            } catch (RuntimeException noServer) {
                // the polling stops all the same
            }
        }
    }
}
