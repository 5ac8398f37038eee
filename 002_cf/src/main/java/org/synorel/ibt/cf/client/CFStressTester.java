package org.synorel.ibt.cf.client;

import java.awt.BorderLayout;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Properties;
import java.util.Random;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.synorel.util.gui.GUIUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CFStressTester extends JFrame
{
	static Logger logger = LoggerFactory.getLogger(CFStressTester.class);

	private Properties existingServerProp;

	private static String monitorHost = "203.0.113.26";
	static String serverUrl;
	static int threadCount = 10;
	static int totalRequests;

	// two hours
	static final long endTime = 2 * 60 * 60 * 1000;
	
	// A request with 2500 bytes
	static final int payloadSize = 2500;
	
	/**
	 * One-element arrays so the local MonitorThread and worker threads can share and change the
	 * flag.
	 */
	boolean[] testFailed = new boolean[1];
	boolean[] testEnded = new boolean[1];
	private boolean running;

	static CFStressTester instance;
	static boolean connected;
	static Socket monitorSocket;
	static PrintStream monitorOut;
	private static String localAddress;
		
	public CFStressTester()
	{
		this.setContentPane(this.createContentPane());
		setTitle("CF SSL Stresss Tester");
		setSize( 200, 100 );
		GUIUtil.moveToScreenCenter(this);
		setVisible(true);
	}

	/**
	 * Start the SSL stress test.
	 */
	public void startTest()
	{
		// Blocks a second concurrent start from a repeated "Start" command.
		if(running)
		{
			return;
		}
		running = true;
		try
		{
			testEnded[0] = false;
			testFailed[0] = false;
			
			final int threadCount = CFStressTester.threadCount;
			
			long startTime = System.currentTimeMillis();
			
			Random random = new Random(startTime);
			
			// A thread that monitors test throughput.
			class MonitorThread extends Thread
			{
				@Override
				public void run()
				{
					while( !testEnded[0] )
					{
						try
						{
							long t1 = System.currentTimeMillis();
							// totalRequests is incremented by worker threads without
							// synchronization, so the count and rate are approximate.
							int total1 = totalRequests;
							Thread.sleep(5 * 1000);
							int total2 = totalRequests;
							long t2 = System.currentTimeMillis();
							// Rate is requests per second over the sleep window, e.g. 500 requests
							// in 5000 ms gives 100.0.
							report( "total = " + totalRequests + ", rate = " + (total2 - total1) * 1000f/(t2-t1));
						}
						catch(InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
			
			MonitorThread tMon = new MonitorThread();
			tMon.setDaemon(true);
			tMon.start();
			
			StressTestThread[] threads = new StressTestThread[threadCount];
			
			for( int i=0; i< threadCount; ++i )
			{
				threads[i] = new StressTestThread(this, random, startTime);
				threads[i].start();
			}		
			for( int i=0; i< threadCount; ++i )
			{
				threads[i].join();
			}	
			// Set after all workers join so the monitor thread stops printing.
			testEnded[0] = true;
			if( testFailed[0])
				report("Something Failed : see log");
			else
				report( "Test Ended");
		}
		catch(Exception e)
		{
			logger.error("IOException:" + e);
		}
		running = false;		
	}
	
	private static void runSmokeTest() throws Exception
	{
		int requestSize = 1000;
		byte[] request = new byte[requestSize];
		logger.info("serverUrl=" + serverUrl);
		CFClientSession session = CFClientSessionFactory.createSession(serverUrl, false);
		Random random = new Random();
		random.nextBytes(request);
		// The server is expected to echo the payload back, so only the length is compared.
		byte[] response = (byte[])session.sendRequest( request );
		if (response.length != requestSize)
		{
			throw new Exception("Failed:Return data size=" + response.length);
		}
	}
	
	final void stopTest()
	{
		testEnded[0] = true;
		report("test stopped" );
	}

	final void exit()
	{
		stopTest();
		report("tester exiting" );
		System.exit(0);
	}
	
	public static void main(String args[])
	{
		if( args.length >= 2 )
		{
			monitorHost = args[0];
			serverUrl = args[1];			
			if( args.length >= 3 )
			{
				threadCount = Integer.parseInt( args[2]);
			}
			try
			{
				// Runs one request first so a bad URL fails before the window and controller loop
				// start.
				runSmokeTest();
				instance = new CFStressTester();
				instance.setStatus("Connecting to Controller...");
				instance.startConnectionLoop();
			}
			catch (Exception e)
			{
				logger.error("Failed to launch", e);
				JOptionPane.showMessageDialog(
					null,
					"Failed to start tester\n" + e.toString());
			}
		}
		else
		{
			System.out.println("usage: UTestCFStressTester <monitor-server-ip> <server-url> [<number-of-thread(default 10)>]");
		}
	}
	
	/**
	 * Start a daemon thread that tries every 10 seconds to connect to the controller
	 * computer whenever no connection is established.
	 */
	private void startConnectionLoop()
	{
		Thread t = new Thread()
		{
			@Override
			public void run()
			{
				while(true)
				{
					connectToMonitor();
					try
					{
						Thread.sleep(10000);
					}
					catch(InterruptedException e)
					{}
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}
	
	private void connectToMonitor()
	{
		if(!connected)
		{
			try
			{
				// The controller listens on port 2001 on monitorHost.
				monitorSocket = new Socket(monitorHost, 2001);
				monitorOut = new PrintStream(monitorSocket.getOutputStream());
				localAddress = InetAddress.getLocalHost().getHostAddress();
				Thread ct
					= new CommandThread(this);
				ct.setPriority(Thread.NORM_PRIORITY + 1);
				ct.start();
	
				// Set only after the command thread starts; CommandThread clears it on disconnect
				// so the loop reconnects.
				connected = true;
				setStatus("Ready" );
			}
			catch(Exception e)
			{
				connected = false;
				e.printStackTrace();
			}
		}
	}

	final void report(String message)
	{
		if( monitorOut != null )
		{
			monitorOut.println(
				localAddress + ":" + message );
		}
		setStatus(message);
		logger.info(message);
	}

	private javax.swing.JPanel jPanel = null;
	private javax.swing.JPanel jPanel1 = null;
	private javax.swing.JPanel jPanel2 = null;
	private javax.swing.JButton jButton = null;
	private javax.swing.JLabel jLabel = null;

	/**
	 * This method initializes this
	 * 
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel createContentPane()
	{
		if (jPanel == null)
		{
			jPanel = new javax.swing.JPanel();
			jPanel.setLayout(new BorderLayout());
			jPanel.add(createSouthPanel(), java.awt.BorderLayout.SOUTH);
			jPanel.add(createCenterPanel(), java.awt.BorderLayout.CENTER);
		}
		return jPanel;
	}

	/**
	 * This method initializes jPanel1
	 * 
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel createSouthPanel()
	{
		if (jPanel1 == null)
		{
			jPanel1 = new javax.swing.JPanel();
			jPanel1.add(createExitButton(), null);
		}
		return jPanel1;
	}

	/**
	 * This method initializes jPanel2
	 * 
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel createCenterPanel()
	{
		if (jPanel2 == null)
		{
			jPanel2 = new javax.swing.JPanel();
			jPanel2.add(createStatusLabel(), null);
		}
		return jPanel2;
	}

	/**
	 * This method initializes jButton
	 * 
	 * @return javax.swing.JButton
	 */
	private javax.swing.JButton createExitButton()
	{
		if (jButton == null)
		{
			jButton = new javax.swing.JButton();
			jButton.setText("Exit");
			jButton.setMnemonic(java.awt.event.KeyEvent.VK_X);
			jButton.addActionListener(new java.awt.event.ActionListener()
			{
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					exit();
				}
			});
		}
		return jButton;
	}

	final void setStatus(String status)
	{
		// Needs createContentPane to have run first, else jLabel is null.
		jLabel.setText( status);
	}

	/**
	 * This method initializes jLabel
	 * 
	 * @return javax.swing.JLabel
	 */
	private javax.swing.JLabel createStatusLabel()
	{
		if (jLabel == null)
		{
			jLabel = new javax.swing.JLabel();
			jLabel.setText("unknown");
		}
		return jLabel;
	}

}
