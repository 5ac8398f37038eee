/*
 * Receives uploaded log payloads by HTTP POST and answers with a Java-serialized FlushResult. A
 * request whose payloadType parameter is COMMCHECK returns at once with no body. Otherwise the
 * server mode picks the route. In cloud mode the payload is built here and handed to the
 * CloudRestService bean looked up through Spring. In the other mode it goes to Collector.store
 * with the caller's remote address. On both routes the cloudclient parameter decides the body's
 * form: when present, the body is zip bytes turned into a Payload; when absent, it is a stream
 * Collector reads itself.
 */
package org.synorel.ibt.delivery.server.collector;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.synorel.ibt.delivery.client.collector.Dumper;
import org.synorel.ibt.delivery.common.collector.FlushResult;
import org.synorel.ibt.delivery.common.collector.Payload;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt2.cloud.services.util.SpringServiceLookup;
import org.synorel.ibt2.rest.tc.service.CloudRestService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CollectorServlet extends HttpServlet {
    private static final Logger LOG = LoggerFactory.getLogger(CollectorServlet.class);

    public static final String FILE_NAME_DELIMITER = "_";
    public static final String S3_KEY_DELIMITER = "/";
    public static final String FILE_NAME_SUFFIX_ZIP = ".zip";
    
    public static final SimpleDateFormat LOCAL_CREATEDATE_FORMAT = new SimpleDateFormat("yyyyMMdd--HH-mm-ss");
    public static final SimpleDateFormat DF_YEAR_MONTH_DAY = new SimpleDateFormat("yyyyMMdd");


    @Override
    protected void doPost(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
            throws ServletException {
        try {
            FlushResult result = FlushResult.create(true, 0L, null);
            InputStream istream = httpServletRequest.getInputStream();
            String payloadType = httpServletRequest.getParameter("payloadType");
            // The compare ignores case, so "commcheck" also ends the request here, and no
            // FlushResult is written.
            if (payloadType != null && payloadType.equalsIgnoreCase("COMMCHECK"))
                return;
            LOG.debug("ServerProperties isServerCloudMode {} ", ServerProperties.isServerCloudMode());
            if (ServerProperties.isServerCloudMode()) {
                LOG.info("uploading logs in cloud");
                result = handleCloudUploadLogs(httpServletRequest,istream);
            }else{
                LOG.info("uploading logs in ndc");
                result = handleNdcUploadLogs(httpServletRequest,istream);
            }

            ObjectOutputStream out = null;
            try {
                LOG.info("writing flush result");
                // The client has to read this reply with Java object deserialization, since the
                // result is not written as text.
                out = new ObjectOutputStream(httpServletResponse.getOutputStream());
                out.writeObject(result);
                out.flush();
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        } catch (IOException e) {
            // Only IOExceptions reach this point, and in practice only from the NDC route or the
            // response write. The cloud route catches every Throwable itself and returns a failure
            // result instead.
            throw new ServletException(this.getClass().getName() + " failed to store payload", e);
        }
    }

    public FlushResult  handleNdcUploadLogs(HttpServletRequest httpServletRequest,InputStream istream) throws IOException{
        FlushResult result;
        // With no cloudclient parameter, the raw request stream goes straight to Collector.store.
        if (httpServletRequest.getParameter("cloudclient") == null) {
            LOG.info("handleNdcUploadLogs cloudclient == null");
            result = Collector.store(istream, httpServletRequest.getRemoteAddr());
        } else {
            LOG.info("handleNdcUploadLogs cloudclient not null");
            Payload payload = getPayloadFromRequest(httpServletRequest);
            // The Payload built from the zip body is serialized back to bytes, so Collector.store
            // receives the same kind of object stream as on the other branch.
            istream = new ByteArrayInputStream(Dumper.getSerializedObjectBytes(payload));
            result = Collector.store(istream, httpServletRequest.getRemoteAddr());
        }
        return result;
    }

    private FlushResult handleCloudUploadLogs(HttpServletRequest httpServletRequest, InputStream istream) {
        LOG.debug("Entering handleCloudUploadLogs");
        try {
            Payload payload = null;
            if (httpServletRequest.getParameter("cloudclient") == null) {
                LOG.info("handleCloudUploadLogs cloudclient == null");
                payload = Collector.getPayLoadFromInputStream(istream);
                // The sender's address is set on the payload only in this branch; the cloudclient
                // branch does not set it here.
                payload.setReceivedFromIP(httpServletRequest.getRemoteAddr());

            } else {
                LOG.info("handleCloudUploadLogs cloudclient not null");
                payload = getPayloadFromRequest(httpServletRequest);
            }
            CloudRestService cloudRestService = SpringServiceLookup.getBean(CloudRestService.class);
            return cloudRestService.uploadLogs(httpServletRequest, payload);
        } catch (Throwable e) {
            LOG.error(
                    "Error in Store.", e);
            return FlushResult.create(false, 0L, FlushResult.ClogCause.SERVER_SIDE_FAILURE);
        }
    }



    private Payload getPayloadFromRequest(HttpServletRequest httpServletRequest) throws IOException {
        LOG.info("Entering getPayloadFromRequest");
        // The whole request body is buffered in memory as the zip bytes, so the request stream
        // must not have been read before this call.
        byte[] zipFile = IOUtils.toByteArray(httpServletRequest.getInputStream());
        return Payload.createPayloadFromStream(httpServletRequest, zipFile);
    }

}
