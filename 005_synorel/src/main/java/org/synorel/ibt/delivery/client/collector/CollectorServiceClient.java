/*
 * Client for the remote "CollectorService" that issues named requests through the inherited upload
 * client and casts the replies. The constructor starts sending immediately, so an instance is
 * ready for its upload stream as soon as it is built. Failures surface as CollectorException: a
 * CollectorException carried as the cause of a CFAppException is rethrown as it is, and every
 * other error is wrapped.
 */
package org.synorel.ibt.delivery.client.collector;

import java.io.IOException;

import org.synorel.ibt.cf.client.service.upload.CFDataUploadClient;
import org.synorel.ibt.cf.common.CFAppException;
import org.synorel.ibt.delivery.common.collector.CollectorException;
import org.synorel.ibt.delivery.common.collector.CollectorService;
import org.synorel.ibt.delivery.common.collector.FlushResult;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CollectorServiceClient extends CFDataUploadClient implements CollectorService {
  private static final Logger log = LoggerFactory.getLogger(CollectorServiceClient.class);

  public CollectorServiceClient(String serviceUrl) throws IOException {
    super(serviceUrl);
    super.startSending();
  }

  public String getServiceName() {
    return "CollectorService";
  }

  public FlushResult getResult() throws CollectorException {
    try {
      Object _object = makeRequest("getResult"
                                   , new Object[0]);
      log.error("return object type: {}", _object.getClass().getName());
      // The reply must be a FlushResult; any other type fails the cast, and the generic handler
      // wraps that as a CollectorException.
      return (FlushResult) _object;
      
    } catch (CFAppException e) {
      if (e.getCause() instanceof CollectorException) {
        throw ((CollectorException) e.getCause());
      } else {
        throw new CollectorException(e.toString(), e);
      }
    } catch (IOException ie) {
      throw new CollectorException(ie.toString(), ie);

    } catch (Exception ex) {
      log.error("Failed with Exception:", ex);
      throw new CollectorException(ex.toString(), ex);
    }
  }

  /**
   * Same unwrapping as getResult, except that IOException falls into the generic handler.
   */
  public Boolean isConnectedToCloud() throws CollectorException {
    try {
      return (Boolean) makeRequest("isConnectedToCloud", new Object[0]);
    } catch (CFAppException e) {
      if (e.getCause() instanceof CollectorException) {
        throw ((CollectorException) e.getCause());
      } else {
        throw new CollectorException(e.toString(), e);
      }
    } catch (Exception ex) {
      throw new CollectorException(ex.toString(), ex);
    }
  }
}
