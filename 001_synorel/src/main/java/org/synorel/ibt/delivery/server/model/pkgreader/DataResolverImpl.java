/*
 * Serves decompressed pane bytes to the instruction-set DataResolver by file name. The constructor
 * inflates each compressed pane once, up front. getData later finds a CTL pane by name and type
 * and streams its bytes.
 */
package org.synorel.ibt.delivery.server.model.pkgreader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.synorel.ibt.delivery.server.model.common.Panes;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.iset.instructionset.DataResolver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataResolverImpl implements DataResolver {

	private static final Logger Log =  LoggerFactory.getLogger(DataResolverImpl.class);
	
	private Panes[] panes;

	public DataResolverImpl (Panes[] panes) {
		
		this.panes = panes;
		if (panes != null) {
			for (int i=0;i<panes.length;i++) {

				byte[] data = panes[i].getPaneData();
				if (data != null) {
					if (panes[i].getCompressedSize() != 0) {
						// decompress it!!
						data = ServerUtility.uncompressData(data, panes[i].getUnCompressedSize());
						// Zeroing the compressed size marks the pane as already inflated, so
						// another resolver built over the same Panes objects does not inflate it a
						// second time.
						panes[i].setCompressedSize(0);
					}
					this.panes[i].setPaneData(data);
				}
			}
		}
	}

	@Override
	public InputStream getData(String fileName) {
		
		try {
			// The first dot splits name from type: "ABC.CTL" gives name "ABC" and type "CTL",
			// while "A.B.CTL" gives type "B.CTL" and is refused by the CTL check below.
			int sep = fileName.indexOf(".");
			if (sep == -1) {
				Log.debug("DataResolver incorrect file name = {}", fileName);
				return null;
			}
			
			String name = fileName.substring(0, sep);
			String type = fileName.substring(sep+1);
			
			// We only need to process the CTL file
			if (!type.equalsIgnoreCase("CTL")) {
				Log.debug("DataResolver file isn't available = {}", fileName);
				return null;
			}
			
			for (Panes pane : panes) {
				if (name.equalsIgnoreCase(pane.getName())
						&& type.equalsIgnoreCase(pane.getType())) {

					byte[] paneData = pane.getPaneData();
					return new ByteArrayInputStream(paneData);
				}
			}
			
			Log.debug("DataResolver can't find {}", fileName);
			return null;
		} catch (Exception e) {
			Log.error("DataResolver can't find {}", fileName, e);
		}

		return null;
	}
}
