/*
 * Adapts DataServices to the DataResolver interface, wrapping the bytes returned for a file name
 * in an in-memory stream.
 */
package org.synorel.isetviewer.ibt;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.synorel.ibt.plugin.client.DataServices;
import org.synorel.iset.instructionset.DataResolver;

public final class IBTDataResolver implements DataResolver
{
	private final DataServices	dataServices;

	public IBTDataResolver(DataServices dataServices)
	{
		this.dataServices = dataServices;
	}

	@Override
	public InputStream getData(String fileName)
	{
		byte[] data = dataServices.getData(fileName);
		// A missing result is passed on as null rather than as an empty stream.
		if( data == null ) return null;
		else return new ByteArrayInputStream(data);
	}

}
