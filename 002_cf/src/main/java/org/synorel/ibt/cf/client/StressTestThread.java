package org.synorel.ibt.cf.client;

import java.util.Random;

class StressTestThread extends Thread
{
	private boolean failed;
	final Random random;
	final long startTime;
	final CFStressTester tester;
	
	StressTestThread(
			CFStressTester tester,
		Random random, long startTime )
	{
		this.tester = tester;
		this.random = random;
		this.startTime = startTime;
	}

	@Override
	public void run()
	{
		try
		{

			byte[] request = new byte[CFStressTester.payloadSize];
			CFClientSession session = CFClientSessionFactory.createSession(CFStressTester.serverUrl, false);
			random.nextBytes(request);

			// Stops when the shared two-hour window from startTime passes or stopTest sets
			// testEnded.
			while( System.currentTimeMillis() - startTime < CFStressTester.endTime && !tester.testEnded[0] )
			{
				byte[] response = (byte[])session.sendRequest( request );
				if( response.length != request.length )
				{
					throw new Exception("Failed:Return data size=" + response.length);
				}
				// Not atomic across threads, so concurrent increments can be lost.
				++ CFStressTester.totalRequests;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			failed = true;
			tester.testFailed[0] = true;
			tester.report("One thread failed:" + e.toString());
		}	
	}
}
