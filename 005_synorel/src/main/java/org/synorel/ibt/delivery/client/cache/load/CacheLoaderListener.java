package org.synorel.ibt.delivery.client.cache.load;

import java.io.IOException;
import java.util.List;

import org.synorel.ibt.delivery.client.cache.CacheException;
import org.synorel.ibt.delivery.client.cache.ComponentChecksumException;
import org.synorel.ibt.delivery.common.componentdata.DependencyData;

/**
 * Callbacks from the cache loading process; checksum, I/O and cache failures each arrive through
 * their own method rather than as thrown exceptions.
 */
public interface CacheLoaderListener {
  void notifyChecksumError(ComponentChecksumException cee);

  void notifyIOError(IOException ioee);

  void notifyCacheError(CacheException ce);

  /**
   * Provide notification of loaded content. The loading process is expected to proceed in a serial order
   * from start to finish with respect to the incoming parameters. This method will be called multiple
   * times as units of data are loaded.
   */
  void notifyItemsLoaded(List<DependencyData> cachedItems);

  /**
   * Called once after the last notifyItemsLoaded batch, marking the end of the serial load.
   */
  void notifyAllItemsLoaded();
}
