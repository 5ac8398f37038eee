/*
 * Takes an HTTP POST body, passes the stream and the caller's remote address to Collector.store,
 * and writes the returned FlushResult back as one Java-serialized object. Any IOException from
 * storing or from writing the reply is rethrown as a ServletException.
 */
package org.synorel.ibt.delivery.server.collector;

import java.io.IOException;
import java.io.ObjectOutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.synorel.ibt.delivery.common.collector.FlushResult;

public final class CollectorServlet extends HttpServlet
{

	public CollectorServlet()
	{

	}

	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException
	{
		FlushResult result;

		try
		{
			result = Collector.store(req.getInputStream(), req.getRemoteAddr());
		
			ObjectOutputStream oos = null;
			
			try
			{
				oos = new ObjectOutputStream(resp.getOutputStream());
				oos.writeObject(result);
				oos.flush();
			}
			finally
			{
				if (oos != null)
				{
					// Closing the ObjectOutputStream also closes the response output stream it
					// wraps.
					oos.close();
				}
			}
		}
		catch (IOException e)
		{
			throw new ServletException(this.getClass().getName() + " failed to store payload", e);
		}
	}

}
