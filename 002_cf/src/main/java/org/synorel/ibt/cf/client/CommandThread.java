package org.synorel.ibt.cf.client;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.synorel.util.str.StringHelper;

class CommandThread extends Thread
{
	final CFStressTester tester;
	
	CommandThread(
			CFStressTester tester )
	{
		this.tester = tester;
	}

	@Override
	public void run()
	{
		try
		{
			BufferedReader reader
				= new BufferedReader(
					new InputStreamReader(
						CFStressTester.monitorSocket.getInputStream() ));
			CFStressTester.logger.info("Starting waiting for command...");

			while(true)
			{
				// Adds 200 ms between reads; readLine already blocks.
				Thread.sleep(200);

				String line = reader.readLine();
				// readLine returns null at end of stream, and the loop keeps spinning every 200 ms
				// rather than leaving.
				if( line != null )
				{
					CFStressTester.logger.error( "Command received:" + line );
					if(line.startsWith("Start"))
					{
						// Expects "Start|url|threads"; fewer fields throw and end this thread.
						String[] fields
							= StringHelper.getArray(line,"|");
						CFStressTester.serverUrl = fields[1];
						CFStressTester.threadCount
							= Integer.parseInt(fields[2]);
						(new Thread()
						{
							@Override
							public void run()
							{
								tester.startTest();
							}
						}).start();
					}
					else if(line.equals("Stop"))
					{
						tester.stopTest();
					}
					else if(line.equals("Exit"))
					{
						tester.exit();
					}
				}
			}
		}
		catch(Exception e)
		{
			tester.stopTest();
			e.printStackTrace();
		}
		finally
		{
			// Clearing connected lets the connection loop try the controller again within 10
			// seconds.
			CFStressTester.instance.setStatus("Connection to controller lost");
			CFStressTester.connected = false;
			CFStressTester.monitorOut = null;
		}
	}
}
