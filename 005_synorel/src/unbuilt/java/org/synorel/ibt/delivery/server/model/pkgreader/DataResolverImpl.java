package org.synorel.ibt.delivery.server.model.pkgreader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.synorel.ibt.delivery.server.model.common.Panes;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.iset.instructionset.DataResolver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Implements the DataResolver IF and serves the data of
 *  the CTL panes it holds by file name.
 *
 *
 */
public class DataResolverImpl implements DataResolver {

	private static final Logger logger = LoggerFactory.getLogger(DataResolverImpl.class);

	private Panes panes[];

	/** Holds the panes as passed in by the caller, decompressing
	 * their data where needed. */
	public DataResolverImpl (Panes[] panes) {
		// The caller's array is kept and its panes are updated in place, not copied.
		this.panes = panes;
		
		if (panes != null) {
			byte[] data = null;
			//decompress the pane data
			for (int i = 0; i < panes.length; i++) {
				data = panes[i].getPaneData();
				if (data != null) {
					// A non-zero compressed size marks the data as compressed; it is reset to 0 so
					// a later pass will not decompress it again.
					if (panes[i].getCompressedSize() != 0) {
						data = ServerUtility.uncompressData(data, panes[i].getUnCompressedSize());
						panes[i].setCompressedSize(0);
					}
					this.panes[i].setPaneData(data);
				}
			}
		}
	}

	@Override
	public InputStream getData (String instructionSetId) {

		try {

			// the file name must have an extension
			int point = instructionSetId.indexOf(".");
			if (point == -1) {
				logger.debug("DataResolver incorrect file name = {}", instructionSetId);
				return null;
			}

			String paneId = instructionSetId.substring(0, point);
			String paneType = instructionSetId.substring(point+1);

			// Only CTL panes are served; any other type returns null.
			if (!paneType.equalsIgnoreCase("CTL")) {
				logger.debug("DataResolver file isn't available = {}", instructionSetId);
				return null;
			}

			// locate the specified uncompressed file, return as input stream
			for (Panes pane: panes) {
				if (paneId.equalsIgnoreCase(pane.getName()) && paneType.equalsIgnoreCase(pane.getType())) {
					byte data[] = pane.getPaneData();
					InputStream stream = new ByteArrayInputStream(data);
					return stream;
				}
			}
			//pane is not found
			logger.debug("DataResolver can't find {}", instructionSetId);
			return null;		
		} catch (Exception ex) {
			logger.error("DataResolver can't find {}", instructionSetId, ex);
			return null;
		}
	}

}
