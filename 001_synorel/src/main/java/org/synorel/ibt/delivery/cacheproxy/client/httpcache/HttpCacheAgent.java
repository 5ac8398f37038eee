/*
 * Runs a local HTTP/1.0 listener that answers GET and HEAD requests from a disk cache filled from
 * a remote server, from page templates bundled as class resources, or from the test launch
 * servlet. The constructor binds the server socket and starts an accept thread, which gives each
 * connection its own handler thread. A handler parses the request with readRequest, routes it
 * through handleRequest and answers with writeResponse or writeError. Remote content is fetched by
 * getHttpResponse, which retries getHttpResponseImpl; a GET body is streamed into its cache file
 * while a timer watches for stalls. load pre-fetches paths, isConnectedForInstallation probes a
 * host and keeps the answer per domain for a few seconds, and stop closes the socket and every
 * handler still open.
 */
package org.synorel.ibt.delivery.cacheproxy.client.httpcache;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxy;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyConfiguration;
import org.synorel.ibt.delivery.cacheproxy.client.localserver.TestLaunchServlet;
import org.synorel.ibt.delivery.common.serverdata.JarVersionData;
import org.synorel.ibt.delivery.server.utility.CDNUtility;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpCacheAgent
{

	private static Logger LOGGER = LoggerFactory.getLogger(HttpCacheAgent.class);
	/**
	 * 10 * 1024 = 10240 bytes, the size of the read buffer the transfer thread reuses for each
	 * chunk copied into a cache file.
	 */
	private static final transient int BUFFER_SIZE = 10 * 1024;
	
	/**
	 * Request paths starting with this prefix never reach the remote server; they are answered
	 * from bundled resources or, for the launch page with a query, by the test launch servlet.
	 */
	public static final String LOCAL_PAGES_PREFIX = "/local/";
	private static final String TEST_LAUNCH_PAGE = "testlaunch.jnlp";
    /**
     * Relative resource folder, so Class.getResource resolves it against this class's package.
     */
    private static final String LOCAL_PAGES_BASE_PATH = "pages";
    /**
     * In unify mode a page name gets this prefix when a resource under the prefixed name exists.
     */
    private static final String UNIFY_LOCAL_PAGES_PREFX = "unify_";

	public static final String GET = "GET";
	public static final String HEAD = "HEAD";
	
	/**
	 * Keys under which readRequest stores the request line parts, next to the raw header names it
	 * also stores.
	 */
	public static final String REQUEST_TYPE = "RequestType";
	public static final String REQUEST_URL = "RequestUrl";
	public static final String REQUEST_PROTOCOL = "RequestProtocol";
	public static final String REQUEST_HEADER_HOST = "Host";
	public static final String REQUEST_HEADER_CONNECTION = "Connection";
	
	/**
	 * Keys of the response Properties; RESPONSE_CONTENT holds a byte[] or a FileInputStream rather
	 * than a String, so it is read with get and not getProperty.
	 */
	public static final String RESPONSE_CODE = "ResponseCode";
	public static final String RESPONSE_PROTOCOL = "ResponseProtocol";
	public static final String RESPONSE_MESSAGE = "ResponseMessage";
	public static final String RESPONSE_HEADER_CONTENT_TYPE = "Content-Type";
	public static final String RESPONSE_HEADER_CONTENT_LENGTH = "Content-Length";
	public static final String RESPONSE_HEADER_LAST_MODIFIED = "Last-Modified";
	/**
	 * The Last-Modified date parsed to epoch milliseconds, or 0 when the header is absent or
	 * cannot be parsed.
	 */
	public static final String RESPONSE_HEADER_LAST_MODIFIED_MS = "Last-Modified-ms";
	public static final String RESPONSE_HEADER_EXPRIES = "Expires";
	public static final String RESPONSE_HEADER_CACHE_CONTROL = "Cache-Control";
	public static final String RESPONSE_CONTENT = "BinaryContent";
	
	private ServerSocket serverSocket;
	private int port;
	/**
	 * Holds only protocol, host and port; setRemoteUrl drops any path.
	 */
	private String remoteUrl;
	private String akamaiUrl;

	/**
	 * Handlers add themselves when they start and remove themselves in their finally block, so
	 * stop reaches only connections still being served; Vector synchronizes each add and remove.
	 */
	private Vector<HttpCacheAgentHandlerThread> handlerList = new Vector<HttpCacheAgentHandlerThread>();
	/**
	 * Starts true; the constructor sets it false before the accept thread starts, and stop sets it
	 * true again to end the accept loop quietly.
	 */
	private boolean shutdown = true;
	private boolean disconnected;
	private HttpCacheManager cacheManager;

	private Map<String, String> urlTranslation = null;
	/**
	 * Gives load one lock entry per full URL, so concurrent loads of the same URL run their GET
	 * one at a time.
	 */
	private Map<String, Boolean> synMapForGetRequest = new HashMap<String, Boolean>();
	
	private Map<String, TimedObject<Boolean>> domainConnectionMap = new HashMap<String, HttpCacheAgent.TimedObject<Boolean>>();
	/**
	 * Milliseconds a domain probe result is reused by isConnectedForInstallation.
	 */
	private static long CONNECTION_CACHE_TIME = 5000;
	/**
	 * Pairs a value with the time in milliseconds it was recorded, so callers can judge its age.
	 */
	static class TimedObject<T> {
		private long time;
		private T obj;
		public TimedObject(T obj, long time) {
			this.obj = obj;
			this.time = time;
		}
		public TimedObject() {}
		public long getTime() {
			return time;
		}
		public void setTime(long time) {
			this.time = time;
		}
		public T getObj() {
			return obj;
		}
		public void setObj(T obj) {
			this.obj = obj;
		}
	}

	/**
	 * The remote URL is parsed first, so a malformed one (MalformedURLException is an IOException)
	 * fails before the port is bound; shutdown is cleared and the cache manager built before the
	 * accept thread starts, so handlers never see them unset.
	 */
	public HttpCacheAgent(int port, String cacheDir, String remoteUrl) throws HttpCacheException
	{
		try
		{
			this.port = port;
			this.setRemoteUrl(remoteUrl);
			this.shutdown = false;
			this.serverSocket = new ServerSocket(this.port);
			
			LOGGER.info("Listener started on port " + this.port);
			
			this.cacheManager = new HttpCacheManager(cacheDir);
			
			HttpCacheAgentServerSocketThread listenerThread = new HttpCacheAgentServerSocketThread();
			listenerThread.start();
		}
		catch (IOException e)
		{
			LOGGER.error("Failed to launch HttpAgent:" + e.toString(),e);
			throw new HttpCacheException("Failed to launch HttpAgent:" + e.toString(),e);
		}
	}

	public synchronized void setRemoteUrl(String remoteUrl) throws MalformedURLException
	{
		LOGGER.info("Setting http cache agent remote URL: " + remoteUrl);
		
		URL oUrl = new URL(remoteUrl);
		this.remoteUrl = oUrl.getProtocol() + "://" + oUrl.getHost() + (oUrl.getPort() != -1 ? ":" + oUrl.getPort() : "");
	}
	
	public synchronized String getRemoteUrl()
	{
		return this.remoteUrl;
	}
	
	private class HttpCacheAgentServerSocketThread extends Thread
	{
		private HttpCacheAgentServerSocketThread()
		{
			this.setName("HttpCacheAgentServerSocketThread");
		}

		/**
		 * Each accepted socket gets a new handler thread, with no pool or limit. stop closes the
		 * server socket, which makes accept throw; because shutdown is then true, that exception
		 * is not logged.
		 */
		public void run()
		{
			try
			{
				while (shutdown == false)
				{
					Socket requestSocket = serverSocket.accept();
					HttpCacheAgentHandlerThread handlerThread = new HttpCacheAgentHandlerThread(requestSocket);
					handlerThread.start();
				}
			}
			catch (IOException e)
			{
				if (shutdown == false)
				{
					LOGGER.error("Error listening server socket in HttpAgent", e);
				}
			}
		}
	}	
	
	/**
	 * Sets shutdown before closing the socket so the accept thread sees the exception as expected
	 * and exits without logging an error.
	 */
	public void stop()
	{
		LOGGER.info("Stopping HttpCacheAgent on port " + this.port);

		this.shutdown = true;
		
		try
		{
			if (this.serverSocket != null)
			{
				LOGGER.info("Closing server socket on port " + this.port);

				this.serverSocket.close();
			}
		}
		catch (IOException e)
		{
			LOGGER.info("Failed to close server socket", e);
		}

		// Closing each handler's socket ends any blocking read or write in it; the handler then
		// removes itself from the list in its finally block.
		for (HttpCacheAgentHandlerThread handler : this.handlerList)
		{
			handler.closeHandler();
		}
	}
	
	public void load(String urlPath, boolean isCloud) throws HttpCacheException, MalformedURLException {
    	String baseUrl = isCloud ? this.getInstallUrl() : this.getRemoteUrl();
    	String url = baseUrl
    			+ (urlPath.startsWith("/") ? urlPath : "/" + urlPath);

        // If the path carries the cloud installer prefix, re-construct the URL by replacing the prefix.
        String cloudPagePrefix = CacheProxyConfiguration.getTestCenterSoftwareInstallPrefix();
        if(urlPath.startsWith(cloudPagePrefix)) {
            url =  baseUrl + urlPath.substring(cloudPagePrefix.length());
        }
        
        Properties headResponse = getHttpResponse(url, HEAD);

        if (!cacheManager.checkValid(headResponse)) {
        	LOGGER.info("Loading " + urlPath + " from " + baseUrl);

        	// The entry is created under the map lock so that two threads loading the same URL
        	// both lock the same stored object below.
        	synchronized (synMapForGetRequest) {
        		if(!synMapForGetRequest.containsKey(url)) {
        			synMapForGetRequest.put(url, true);
        		}
			}
        	// Checks again once the lock is held, because another thread may have completed the
        	// GET for this URL while this one waited.
        	synchronized (synMapForGetRequest.get(url)) {
        		// Check again for cache
        		if(!cacheManager.checkValid(headResponse)) {
		        	Properties getResponse = getHttpResponse(url, GET);
		        	// The body was already written to the cache content file by
		        	// getHttpResponseImpl; only the response headers travel in getResponse.
		        	cacheManager.setCacheContent(getResponse);
        		}
			}
        } else {
        	LOGGER.info("CP restart: " + urlPath + " has already been downloaded");
        }
    }
	
	/**
	 * Parses a raw request such as "GET /x HTTP/1.1": the three space-separated parts go under the
	 * REQUEST_* keys, then header lines are read up to the first empty line and split around the
	 * colon into name and value. A request line with fewer than three parts throws an unchecked
	 * exception, which reaches the handler's catch.
	 */
	private static Properties readRequest(InputStream requestStream) throws HttpCacheException
	{
		Properties request = new Properties();

		try
		{
			String requestLine = StringHelper.readLine(requestStream);
			
			String[] requestParts = StringHelper.getArray(requestLine.trim(), " ");
			
			request.setProperty(REQUEST_TYPE, requestParts[0]);
			request.setProperty(REQUEST_URL, requestParts[1]);
			request.setProperty(REQUEST_PROTOCOL, requestParts[2]);

			while (true)
			{
				String line = StringHelper.readLine(requestStream).trim();
				
				if (line == null || line.length() == 0)
				{
					break;
				}

				String header = StringHelper.getFirstPart(line, ":");
				String value = StringHelper.getSecondPart(line, ":");
				
				request.setProperty(header, value);
			}
		}
		catch (IOException e)
		{
			LOGGER.error("Bad HTTP request", e);
			throw new HttpCacheException("Bad HTTP request", e);
		}

		return request;
	}

	/**
	 * A non-null response always gets "200 OK" whatever the upstream status; a null response gets
	 * only a 500 status line with no headers or body. Expires 0 and the no-cache header make the
	 * client come back through the agent each time instead of keeping its own copy.
	 */
	private static void writeResponse(OutputStream responseStream, Properties response, String type) throws HttpCacheException
	{
		try
		{
			if (response == null)
			{
				writeLine(responseStream, "HTTP/1.0 500 Server Error");
				return;
			}
			
			writeLine(responseStream, "HTTP/1.0 " + "200" + " OK");
			writeLine(responseStream, RESPONSE_HEADER_CONTENT_TYPE + ": " + response.getProperty(RESPONSE_HEADER_CONTENT_TYPE));
			writeLine(responseStream, RESPONSE_HEADER_CONTENT_LENGTH + ": " + response.getProperty(RESPONSE_HEADER_CONTENT_LENGTH));
			writeLine(responseStream, RESPONSE_HEADER_LAST_MODIFIED + ": " + response.getProperty(RESPONSE_HEADER_LAST_MODIFIED));
			writeLine(responseStream, RESPONSE_HEADER_EXPRIES + ": 0");
			writeLine(responseStream, "Cache-Control: no-cache, no-store, must-revalidate");
			writeLine(responseStream, "");
			// Headers are flushed before the body is sent.
			responseStream.flush();

			// HEAD gets headers only. A FileInputStream body is copied and closed; any other body
			// is cast to byte[] and written whole.
			if (type.equals(GET))
			{
				Object responseContent = response.get(RESPONSE_CONTENT);
				if(responseContent instanceof FileInputStream){
					FileInputStream fis = (FileInputStream) responseContent;
					IOUtils.copy(fis, responseStream);
					fis.close();
				} else {
					responseStream.write((byte[])responseContent);
				}
			}
			responseStream.flush();
		}
		catch (IOException e)
		{
			LOGGER.trace("Failed to write HTTP response", e);
			throw new HttpCacheException("Failed to write HTTP response", e);
		}
		finally
		{
			try
			{
				responseStream.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	/**
	 * Writes only a status line with the message as reason phrase, then closes the stream whether
	 * or not the write succeeded.
	 */
	private static void writeError(OutputStream responseStream, String message) throws HttpCacheException
	{
		try
		{
			writeLine(responseStream, "HTTP/1.0 500 " + message);
			responseStream.flush();
		}
		catch (IOException e)
		{
			LOGGER.error("Failed to write HTTP response", e);
			throw new HttpCacheException("Failed to write HTTP response", e);
		}
		finally
		{
			try
			{
				responseStream.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	/**
	 * Lines end in CR LF as HTTP requires; getBytes uses the platform default charset.
	 */
	private static void writeLine(OutputStream out, String str) throws IOException
	{
		out.write(str.getBytes());
		out.write("\r\n".getBytes());
	}
	
	/**
	 * Calls getHttpResponseImpl until it succeeds or the retries run out. With the defaults of 3
	 * retries and 2000 ms sleep there are at most 4 attempts and 6000 ms of sleeping besides
	 * network timeouts. The last HttpCacheException is rethrown unchanged.
	 */
	public Properties getHttpResponse(String url, String requestType) throws HttpCacheException
	{

		int retryCount = 0;
		while (true)
		{
			try
			{
				return getHttpResponseImpl(url, requestType);
			}
            catch (HttpCacheException ex) {
                // Defaults to true, so a failed proxy lookup, a null proxy or any exception keeps
                // the http URL; only the proxy's site-type check returning false enables the
                // switch below.
                boolean isPrometric = true;
            	try {
                    CacheProxy proxy = CacheProxy.getInstance();
                    if (proxy != null && proxy.isPrometric() == false) {
                    	isPrometric = false;
                    }
                } catch (Exception e){
                }
                // Outside Prometric, switch install downloads from http to https
                if (url.startsWith(this.getInstallUrl()) && url.startsWith("http://") && ! isPrometric) {
                    // The rewritten URL is used by the retries that follow, and the configured
                    // installer root is also moved to https so later requests start there.
                    url = url.replaceFirst("http://", "https://");
                    String installerUrl = CacheProxyConfiguration.getInstallUrl();
                    installerUrl = installerUrl.replaceFirst("http://", "https://");
                    CacheProxyConfiguration.setS3InstallerRoot(installerUrl);
                }
                if (retryCount < getHttpCacheRetryCount()) {
                    LOGGER.error("Error getting HTTP response.", ex);						
                    LOGGER.error("Retrying after " + getHttpCacheSleepBetweenRetry() + "ms...");
                    retryCount++;
                    // An interrupt during the sleep is swallowed and the retry goes ahead.
                    try{Thread.sleep(getHttpCacheSleepBetweenRetry());}catch(InterruptedException e){};
                    LOGGER.error("Retrying " + requestType + " at " + url);
                    continue;
                }
                LOGGER.error("Failed to get HTTP response.", ex);						
                throw ex;				
            }
		}
	}
	
	/**
	 * Reading header field 0 sends the request and yields the status line; "HTTP/1.1 200 OK"
	 * splits into protocol "HTTP/1.1", code "200" and message "OK". Any status other than "200"
	 * becomes an IOException, and every IOException leaves wrapped in HttpCacheException.
	 */
	private Properties getHttpResponseImpl(String url, String requestType) throws HttpCacheException 	{
		try
		{
			final CountDownLatch doneSignal = new CountDownLatch(1);
			LOGGER.info("getHttpResponseImpl() [{}, {}]", url, requestType); 
			Properties response = new Properties();
			
			URL targetURL = new URL(url);				
			HttpURLConnection connection = (HttpURLConnection)targetURL.openConnection();					
			connection.setDoInput(true);
			connection.setRequestMethod(requestType);
			// The same inactivity value, cast to int, bounds both the connect and each read; it is
			// also the stall-check interval for GET bodies.
			connection.setConnectTimeout((int) getHttpCacheInactivityTimeout());
			connection.setReadTimeout((int) getHttpCacheInactivityTimeout());
						
			String statusLine = connection.getHeaderField(0);
			LOGGER.info("Connection header retrieved: [{}]", statusLine);

			if (statusLine == null || statusLine.length() == 0)
			{
				throw new IOException("Cannot read HTTP response line.");
			}
			else
			{
				String protocol = StringHelper.getFirstPart(statusLine, " ");
				String remainder = StringHelper.getSecondPart(statusLine, " ");
				String responseCode = StringHelper.getFirstPart(remainder, " ");
				 
				String message = StringHelper.getSecondPart(remainder, " ");
				
				response.setProperty(RESPONSE_PROTOCOL, protocol);
				response.setProperty(RESPONSE_CODE, responseCode);
				response.setProperty(RESPONSE_MESSAGE, message);
				
				// Header index 0 is the status line, so headers are read from index 1 until both
				// key and value are null.
				for (int i = 1; true; i++)
				{						
					String headerKey = connection.getHeaderFieldKey(i);
					String headerValue = connection.getHeaderField(i);
					
					if (headerValue == null && headerKey == null){
						break;
					}
					response.setProperty(headerKey, headerValue);
				}

				if ("200".equals(responseCode))
				{
					String lastModifiedHeader = connection.getHeaderField(RESPONSE_HEADER_LAST_MODIFIED);
					if (lastModifiedHeader != null)
					{
						response.setProperty(RESPONSE_HEADER_LAST_MODIFIED, lastModifiedHeader);
					}
					// Returns 0 when the header is missing or unparseable, so the millisecond
					// property is always present on a 200 response.
					long lastModified = connection.getHeaderFieldDate(RESPONSE_HEADER_LAST_MODIFIED, 0);
					response.setProperty(RESPONSE_HEADER_LAST_MODIFIED_MS, "" + lastModified);
					// HEAD returns headers plus the request path and reads no body.
					if (requestType.equals(HEAD))
					{
						connection.disconnect();
						response.put(REQUEST_URL, targetURL.getPath());
						return response;
					} else {
						// A path with a ".." segment is rejected before the cache file name is
						// derived from it.
						if (hasParentSegment(targetURL.getPath()))
						{
							connection.disconnect();
							throw new IOException("Invalid request path " + targetURL.getPath());
						}
						final InputStream content = connection.getInputStream();
						File contentFile = new File(cacheManager.getCacehContentFile(cacheManager.getCacheFile(targetURL.getPath()))); 
						final OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(contentFile));
						// Single-element arrays let the transfer thread and the timer task update
						// values that this method reads after the wait.
						final int[] currentSize = new int[]{0};
						final IOException[] exCaught = new IOException[1];
						final byte[] buffer = new byte[BUFFER_SIZE];
						final long millisSecondsTimeOut = getHttpCacheInactivityTimeout();
						// Copies the body to the cache file until end of stream. The finally block
						// closes both streams and counts down the latch, so the waiting caller is
						// released on success and on failure alike.
						final Thread transferThread = new Thread(){
							public void run() {
								try {
									int size ;
									while((size = content.read(buffer)) != -1){
										currentSize[0] += size;
										outputStream.write(buffer, 0, size);
									}
								} catch (IOException e){
									exCaught[0] = e;
								} finally {
									try{
										content.close();
										outputStream.close();
									}catch(IOException e){
										LOGGER.error("Exception while closing content stream:" + e);
									}
									doneSignal.countDown();
								}
							};
						};
						transferThread.setName(Thread.currentThread().getName() + "-HttpCacheThread");
						transferThread.start();
						// On each tick, compares the bytes copied so far with the count at the
						// previous tick. If nothing arrived, it records a timeout exception,
						// releases the waiter, interrupts the transfer thread and closes both
						// streams to end a blocked read. Example with 30000 ms: 500000 bytes at 30
						// s, still 500000 at 60 s, so the download fails at 60 s; a body that
						// sends nothing fails at the first tick, since 0 <= 0.
						TimerTask dataTimerTask = new TimerTask(){
							private int prevSize = 0;
							public void run() {
								if(currentSize[0] <= prevSize){
									LOGGER.error("Inactivity timeout reading from iBT server. Waited {} mS", millisSecondsTimeOut);
									exCaught[0] = new IOException("Inactivity timeout reading from iBT server");
									doneSignal.countDown();
									transferThread.interrupt();
									try{
										content.close();
										outputStream.close();
									}catch(IOException e){
										LOGGER.error("Exception while closing content stream:" + e);
									}
								} else {
									prevSize = currentSize[0];
								}
							};
						};
						LOGGER.info("Scheduling data monitoring task to check every {}mS.", millisSecondsTimeOut);
						Timer monitorTimer = new Timer();
						// The first check runs one full interval after the transfer starts, then
						// once per interval.
						monitorTimer.scheduleAtFixedRate(dataTimerTask, millisSecondsTimeOut, millisSecondsTimeOut);
						
						try {
							// If this thread is interrupted, the wait ends early and the result is
							// taken from whatever exCaught holds at that moment.
							doneSignal.await();
						} catch ( InterruptedException e) {
							LOGGER.error("Interrupted this thread:\n", e);  
						} finally {
							LOGGER.info("Cancelling inactivity data monitor timer.");
							monitorTimer.cancel();
						}
						// On failure the partial file is deleted so no truncated body stays in the
						// cache, and the recorded IOException is rethrown.
						if(exCaught[0] == null){
							LOGGER.debug("Getting ["+url+"] content.");
							connection.disconnect();
							response.put(REQUEST_URL, targetURL.getPath());
							return response;
						} else {
							contentFile.delete();
							throw exCaught[0];
						}						
					}
				}
				else
				{
					LOGGER.error("HTTP request failed with response code " + responseCode);
					throw new IOException("HTTP request failed. Response code=" + responseCode);
				}
			}
		}
		catch (IOException e)
		{
			throw new HttpCacheException("Failed to read response", e);
		}
	}

	private class HttpCacheAgentHandlerThread extends Thread
	{
		private Socket incomingSocket;

		private HttpCacheAgentHandlerThread(Socket socket)
		{
			this.incomingSocket = socket;
			this.setName("HttpCacheAgentHandlerThread-" + socket.getLocalPort());
		}
		
		/**
		 * Closing the socket ends a handler blocked in socket I/O; the interrupt ends waits that
		 * are not on the socket.
		 */
		public void closeHandler()
		{
			try
			{
				this.incomingSocket.close();
				this.interrupt();
			}
			catch (IOException e)
			{
				LOGGER.info("Exception during close of handler", e);
			}
		}

		/**
		 * Only GET and HEAD are routed; any other method gets a 500 status line. Every exception,
		 * including a malformed request, is only logged, and the finally block unregisters the
		 * handler and closes both streams and the socket.
		 */
		public void run()
		{
			InputStream socketIn = null;
			OutputStream socketOut = null;

			try
			{
				handlerList.add(this);
				socketIn = this.incomingSocket.getInputStream();
				socketOut = this.incomingSocket.getOutputStream();
	
				Properties request = HttpCacheAgent.readRequest(socketIn);
				LOGGER.info("Request from " + this.incomingSocket.getRemoteSocketAddress() + ", " + request.getProperty(REQUEST_URL));
	
				if (request.getProperty(REQUEST_TYPE).equals(HEAD) == false && request.getProperty(REQUEST_TYPE).equals(GET) == false)
				{
					writeError(socketOut, "Unhandled request type " + request.getProperty(REQUEST_TYPE));
				}
				else
				{
					Properties response = handleRequest(request);
					writeResponse(socketOut, response, request.getProperty(REQUEST_TYPE));
				}
			}
			catch (Exception e)
			{
				LOGGER.error("Error handling http request:" + StringHelper.toString(e));
				LOGGER.trace("Error handling http request:", e);
			}
			finally
			{
				handlerList.remove(this);
				
				try
				{
					if(socketIn != null) {
						socketIn.close();
					}
					if(socketOut != null) {
						socketOut.close();
					}
					if(incomingSocket != null) {
						incomingSocket.close();
					}
				}
				catch (IOException e)
				{
				}
			}
		}
	}

	/**
	 * Routes one request. Paths under the install prefix map to the install URL plus the rest of
	 * the path, and other paths map to the remote URL plus the path. Local paths are then answered
	 * without the network, and every other request is served by the cache manager using the
	 * server-side path. A null return makes the handler send a 500.
	 */
	private Properties handleRequest(Properties request) throws HttpCacheException, MalformedURLException
	{
		String url = null;
		Properties response;
						
		String urlPath = request.getProperty(REQUEST_URL);
		String[] urlComponents = urlPath.split("\\.");
		String fileType = urlComponents[urlComponents.length - 1];
		
		boolean isInstallFromThirdParty = false;
		
		// If it is a software installation request, redirect to the installation server		
		String cloudPagePrefix = CacheProxyConfiguration.getTestCenterSoftwareInstallPrefix();

		if (urlPath.startsWith(cloudPagePrefix)){
			url = this.getInstallUrl() + urlPath.substring(cloudPagePrefix.length());
			
			boolean isNote = false;

			try
			{
				CacheProxy proxy = CacheProxy.getInstance();
				if (proxy != null)
				{
					isNote = proxy.isNote();
				}
			}
			catch (Exception e)
			{
			}
			// When the proxy reports this mode, everything from the configured ini file name to
			// the end of the URL is replaced by the alternative ini file name, dropping any query
			// after it.
			if (isNote) {
                int index = url.indexOf(CacheProxyConfiguration.getIasWksIniFile());
                if (index > -1) {
                    url = url.substring(0, index) + CacheProxyConfiguration.getNoteIasWksIniFile();
                }
            }

			if (System.getProperty("downloadsource") == null 
					|| ! System.getProperty("downloadsource").equals("CLOUD")){
				isInstallFromThirdParty = true;
			}
		} else {
			url = this.getRemoteUrl() + urlPath;
		}
		
		// The launch page with an appointment's launch parameters is answered by the test launch servlet.
		if (urlPath.startsWith(LOCAL_PAGES_PREFIX + TEST_LAUNCH_PAGE + "?"))
		{
			return getTestLaunchPage(urlPath.substring(urlPath.indexOf('?') + 1));
		}
		if (urlPath.startsWith(LOCAL_PAGES_PREFIX))
		{
			return getLocalPages(urlPath);
		}
		else
		{
			HttpCacheManager httpCache = null;					
			httpCache = cacheManager;
			urlComponents = urlPath.split("/");
			String fileName = urlComponents[urlComponents.length - 1];
			
			String serverUrlPath = new URL(url).getPath();
			// A path with a ".." segment gets a null response, so the client receives a 500 and
			// the cache is not consulted.
			if (hasParentSegment(serverUrlPath))
			{
				LOGGER.error("Rejected request path " + urlPath);
				return null;
			}
			response = httpCache.getCacheContent(serverUrlPath, false);
		}
		return response;
	}
	
	/**
	 * Probes a URL with HEAD and reports true only for status 200; any exception counts as not
	 * connected. The result is stored per domain, so a second call for the same host within 5000
	 * ms (say 3 s later) reuses it, while one 6 s later probes again. The timeout is 5000 ms when
	 * the path is already cached and 10000 ms otherwise.
	 */
	public boolean isConnectedForInstallation(String url) {
		String domain = getDomain(url);
		TimedObject<Boolean> domainConnected = domainConnectionMap.get(domain);
		if (domainConnected != null && System.currentTimeMillis() - domainConnected.getTime() < CONNECTION_CACHE_TIME){
			// return connection already cached
			return domainConnected.getObj();
		}
		// Find connection only domain based
		boolean connected = false;
		HttpURLConnection connection = null;
		try {
			// Use a shorter timeout when the url is already cached
			String serverUrlPath = new URL(url).getPath();
			boolean cachedAlready = cacheManager.isCached(serverUrlPath);
			int timeout = 10000;
			if(cachedAlready){
				timeout = 5000;
				LOGGER.debug("Cloud Url already cached, timeout : 5sec");
			} else {
				LOGGER.debug("url not cached yet, timeout : 10sec");
			}
			connection = (HttpURLConnection)new URL(url).openConnection();
			connection.setDoInput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod(HEAD);
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
						
			String statusLine = connection.getHeaderField(0);
			LOGGER.info("Connection header retrieved (for connection check): [{}]", statusLine);

			if (statusLine == null || statusLine.length() == 0){
				throw new IOException("Cannot read HTTP response line.");
			}
			
			String protocol = StringHelper.getFirstPart(statusLine, " ");
			String remainder = StringHelper.getSecondPart(statusLine, " ");
			String responseCode = StringHelper.getFirstPart(remainder, " ");
			 
			if(responseCode.equals(String.valueOf(HttpURLConnection.HTTP_OK))){
				connected = true;
			} else {
				connected = false;
			}
		} catch (Exception e){
			LOGGER.error("Error happens while connecting to " + url, e);
			connected = false;
		} finally {
			if(connection != null){
				connection.disconnect();
			}
		}
		// Failed probes are stored as well, so a host that just failed is not probed again within
		// the cache window.
		TimedObject<Boolean> timedBool = new TimedObject<Boolean>(connected, System.currentTimeMillis());
		
		domainConnectionMap.put(domain,timedBool);
		
		return connected;
	}
	
	private String getDomain(String urlStr) {
		try {
			URL url = new URL(urlStr);
			String protocol = url.getProtocol();
			String host = url.getHost();
			int port = url.getPort();
			return protocol + "://" + host + ":" + port;
		} catch (MalformedURLException e) {
			LOGGER.error(e.getMessage(), e);
			return urlStr;
		}
	}
	
	/**
	 * Reads the configuration on every call, so nothing is cached in this class.
	 */
	private static String getInstallUrl(){
		return CacheProxyConfiguration.getInstallUrl();
	}

	/**
	 * Splits on both slash and backslash and decodes only %2e and %2E, so "/a/%2e%2E/b" yields the
	 * segment ".." and returns true, while "/a/..b" returns false. A null path returns false.
	 */
	private static boolean hasParentSegment(String path) {
		if (path == null) {
			return false;
		}
		for (String segment : path.split("[/\\\\]")) {
			String decoded = segment.replace("%2e", ".").replace("%2E", ".");
			if (decoded.equals("..")) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Serves a bundled template: "/local/verify.jnlp" becomes page "verify.jnlp", read from
	 * "pages/verify.jnlp" next to this class. In unify mode the "unify_" variant is used if that
	 * resource exists. The text then passes through macro processing, the verify-page
	 * substitutions, the jar block and unify installer replacements. A missing resource or any
	 * exception returns null, which the handler answers with a 500.
	 */
	private Properties getLocalPages(String urlPath)
    {
        String pageName = urlPath.substring(LOCAL_PAGES_PREFIX.length());
        if (hasParentSegment(pageName))
        {
            LOGGER.error("Rejected local page path " + urlPath);
            return null;
        }
        boolean unifyCP = CacheProxyConfiguration.isUnifyCP();
        if(unifyCP && (! pageName.startsWith(UNIFY_LOCAL_PAGES_PREFX))){
            String unifyPageName = UNIFY_LOCAL_PAGES_PREFX + pageName;
            String unifyResourceName = LOCAL_PAGES_BASE_PATH + "/" + unifyPageName;
            URL unifyPageURL = HttpCacheAgent.class.getResource(unifyResourceName);
            if(unifyPageURL != null){
                pageName = unifyPageName;
            }
        }
        String resourceName = LOCAL_PAGES_BASE_PATH + "/" + pageName;
        InputStream pageIn = HttpCacheAgent.class.getResourceAsStream(resourceName);

        if (pageIn != null)
        {
            try
            {
                // Macro values come from a Properties object stored as a system property value
                // under this key, not from ordinary string system properties.
                Properties prop = (Properties) System.getProperties().get("ibt.server.properties");

                String pageRaw = StringHelper.readAll(pageIn);
                pageIn.close();
                String pageUpdated = StringHelper.processMacro(pageRaw, prop);
                if (pageName.equals("verify.jnlp"))
                {
                    String clientArguments = getClientArguments();

                    pageUpdated = StringHelper.replace(pageUpdated, "%all.client.properties%", clientArguments);
                    // Any exception here, including one from the proxy lookup, is caught below and
                    // turns the response into null.
                    pageUpdated = StringHelper.replace(pageUpdated, "zsitecodez", CacheProxy.getInstance().getSitecode());
                }

                pageUpdated = replaceJarPlaceHolder(pageUpdated, pageName);
                
                pageUpdated = replaceForUnifyIAS(pageUpdated, pageName);

                Properties response = new Properties();
                response.setProperty(RESPONSE_HEADER_CONTENT_TYPE, getContentType(pageName));
                // Content-Length is taken from these same bytes, so the header matches the body
                // that writeResponse sends.
                byte[] content = pageUpdated.getBytes();

                response.put(RESPONSE_CONTENT, content);
                response.setProperty(RESPONSE_HEADER_CONTENT_LENGTH, "" + content.length);
                return response;

            }
            catch (Exception e)
            {
                LOGGER.error("Exception getting local pages", e);
                return null;
            }
        }
        else
        {
            LOGGER.info("Cannot resource [{}] from [{}]", resourceName, urlPath);
            return null;
        }
    }
    
    /**
     * Runs the test launch servlet for a GET of the launch page with the given query, and answers
     * with the page it writes.
     */
    private Properties getTestLaunchPage(String query)
    {
        // Parses and URL-decodes the query: "a=1&b=x%20y&c" gives a="1", b="x y" and c=""; a
        // repeated name keeps its last value.
        final Map<String, String> params = new HashMap<String, String>();
        for (String param : query.split("&"))
        {
            int eq = param.indexOf('=');
            try
            {
                params.put(URLDecoder.decode(eq < 0 ? param : param.substring(0, eq), "UTF-8"),
                           eq < 0 ? "" : URLDecoder.decode(param.substring(eq + 1), "UTF-8"));
            }
            catch (UnsupportedEncodingException e)
            {
                // UTF-8 is a charset every Java runtime must support, so this branch is not
                // expected to run.
                throw new IllegalStateException(e);
            }
        }
        // Captured through a one-element array so the response proxy's lambda can set it; it stays
        // "text/plain" if the servlet never sets a type.
        final String[] contentType = { "text/plain" };
        final StringWriter page = new StringWriter();
        final PrintWriter writer = new PrintWriter(page);
        // The request proxy answers only the method name, parameters and date lookups; the two
        // date methods return a primitive long, so they answer -1L, because a null return for a
        // primitive return type would fail in the proxy.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { HttpServletRequest.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getMethod": return GET;
                    case "getParameter": return params.get(args[0]);
                    case "getParameterNames": return Collections.enumeration(params.keySet());
                    case "getLastModified": case "getDateHeader": return -1L;
                    default: return null;
                    }
                });
        // The response proxy records the content type and hands out the writer backed by the
        // StringWriter; status codes, headers and every other call are ignored.
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { HttpServletResponse.class }, (proxy, method, args) -> {
                    if (method.getName().equals("setContentType")) {
                        contentType[0] = (String) args[0];
                    } else if (method.getName().equals("getWriter")) {
                        return writer;
                    }
                    return null;
                });
        try
        {
            // A new servlet instance is used for each request and is given only these two proxies.
            new TestLaunchServlet().service(request, response);
        }
        catch (Exception e)
        {
            LOGGER.error("Exception running the test launch", e);
            return null;
        }
        // Flushes the PrintWriter so all buffered output is in the StringWriter before it is read.
        writer.flush();
        byte[] content = page.toString().getBytes();
        Properties result = new Properties();
        result.setProperty(RESPONSE_HEADER_CONTENT_TYPE, contentType[0]);
        result.put(RESPONSE_CONTENT, content);
        result.setProperty(RESPONSE_HEADER_CONTENT_LENGTH, "" + content.length);
        return result;
    }

    /**
     * Replaces the first "<jnlpJars>TYPE</jnlpJars>" block with jar elements taken from system
     * properties named after TYPE. Example: main "m.jar", common "a.jar,b.jar" and native "n.jar"
     * give a main jar line, two jar lines and one nativelib line. If a property is missing, the
     * exception is logged and the page is returned with only the steps done before it.
     */
    public static String replaceJarPlaceHolder(String page, String pageName) {
       
        if (page != null && !(page.trim().length() == 0)) {
            
            StringBuffer replaceString = new StringBuffer();
            String type = null;
            String startTag = "<jnlpJars>";
            String endTag = "</jnlpJars>";
            // Both tags must be present; the replaced text runs from the first start tag to the
            // end of the first end tag.
            if (page.contains(startTag) && page.contains(endTag)) {
                String line = page.substring(page.indexOf(startTag), page.indexOf(endTag) + endTag.length());

                int startIndex = line.indexOf(startTag);
                int endIndex = line.indexOf(endTag);
                try {
                    type = line.substring(startIndex + startTag.length(), endIndex).trim();
                    
                    boolean offLineAllowed = false;
                    
                    // Only the client type and the two station types can allow offline launch,
                    // each from its own configuration flag; every other type leaves it off.
                    if(type.equalsIgnoreCase(JarVersionData.CLIENT)){
                    	offLineAllowed = CacheProxyConfiguration.isPromtricClientOfflineLaunchAllowed();
                    } else {
                    	if(type.equalsIgnoreCase(JarVersionData.ADMIN_STATION) 
                    			|| type.equalsIgnoreCase(JarVersionData.WORK_STATION) ){
                    		offLineAllowed = CacheProxyConfiguration.isStationOfflineLaunchAllowed();
                    	}
                    }
                    // Once the block is parsed, the %offLineAllowed% placeholder is always
                    // replaced, either by the element or by an empty string.
                    if (offLineAllowed){
                    	page = page.replace("%offLineAllowed%", "<offline-allowed/>");
                    } else {
                    	page = page.replace("%offLineAllowed%","");
                    }
                    String mainJar = System.getProperty("ibt." + type + ".jar.main");
                    String[] commonJars = StringHelper.getArray(System.getProperty("ibt." + type + ".jar.common"), ",");
                    String nativeJarString = System.getProperty("ibt." + type + ".jar.native");
                    String[] nativeJars = new String[] {nativeJarString};
                    
                    // Without a comma the whole value is the single native jar.
                    if (nativeJarString.indexOf(",") >= 0) {
                        nativeJars = StringHelper.getArray(nativeJarString, ",");
                    }
                    
                    
                    replaceString.append("\n<jar href=\"" + mainJar + "\" main=\"true\"/>");

                    for (String jar : commonJars) {
                        replaceString.append("\n<jar href=\"" + jar + "\" />");
                    }

                    for (String jar : nativeJars) {
                        replaceString.append("\n<nativelib href=\"" + jar + "\" />");
                    }
                    // String.replace swaps every identical copy of the block; the station
                    // main-class substitution runs only for pages that had a jar block.
                    page = page.replace(line, replaceString.toString());
                    page = replaceForWksAdm(page, pageName);                
                } catch (Exception e) {
                    LOGGER.error("Could not replace jnlpjars place holder from the page", e);
                    
                }
                
                return page;
            }
            return page;
        }
        return page;
    }

    /**
     * Keys are sorted so the arguments come out in a stable order: {b=2, a=1} gives "<argument> a
     * @@@@ 1 </argument> <argument> b @@@@ 2 </argument> ". A missing properties object fails
     * here, and getLocalPages catches that failure.
     */
    private String getClientArguments()
    {
        StringBuffer result = new StringBuffer();

        Properties props = (Properties) System.getProperties().get("ibt.client.properties");

        Object[] keys = props.keySet().toArray();

        Arrays.sort(keys);

        for(int i = 0; i < keys.length; i++){
            String key = (String) keys[i];
            String val = props.getProperty(key);
            result.append("<argument> ").append(key).append(" ").append("@@@@").append(" ").append(val).append(" </argument> ");
        }

        return result.toString();
    }
    
    /**
     * With rollout forced and unify mode on, only the two start pages receive the downloader main
     * class and the CDN installer path, and other pages are returned unchanged. Otherwise both
     * main-class placeholders get the plain station classes on any page, and the installer path
     * placeholders stay as they are.
     */
    private static String replaceForWksAdm(String page, String pageName) {
        String wksInstallerPath = "";
        String admInstallerPath = "";
        
        if (isforceWksAdmRollout() && CacheProxyConfiguration.isUnifyCP()) {
            if(pageName.equals("startwks.jnlp")){
                page = page.replace("%workStationMainClass%", "org.synorel.ibt.delivery.admin.station.workstation.WorkStationDownloader");
                wksInstallerPath = CDNUtility.getCDNUrl("iaswks_ini", ServerProperties.getInstanceProperty("iaswks_installer"));
                page = page.replace("%ibt.unify.wks.installerPath%", wksInstallerPath);
            } else if (pageName.equals("startadm.jnlp")) {
                page = page.replace("%adminStationMainClass%", "org.synorel.ibt.delivery.admin.station.adminstation.AdminStationDownloader");
                admInstallerPath = CDNUtility.getCDNUrl("iasadmin_ini", ServerProperties.getInstanceProperty("iasadmin_installer"));
                page = page.replace("%ibt.unify.adm.installerPath%", admInstallerPath);
            }
        } else {
            page = page.replace("%workStationMainClass%", "org.synorel.ibt.delivery.admin.station.workstation.WorkStation");
            page = page.replace("%adminStationMainClass%", "org.synorel.ibt.delivery.admin.station.adminstation.AdminStation");
        }
        
        return page;
    }
    /**
     * True only when the rolloutwksAdmin property is "true" in any letter case; a missing property
     * counts as false.
     */
    private static boolean isforceWksAdmRollout() {

        String rolloutworkstation = CacheProxyConfiguration.getCPProperties().getProperty("rolloutwksAdmin");
        if (rolloutworkstation != null && rolloutworkstation.equalsIgnoreCase("true")) {
            return true;
        }
        return false;
    }
    
    private static String replaceForUnifyIAS(String page, String pageName) {
        // Fills the installer size placeholders only on the two installer pages and only in unify
        // mode; every other page is returned untouched.
        if ((pageName.equals("unify_ias.html") || pageName.equals("ias.html")) && CacheProxyConfiguration.isUnifyCP()){ 
            page = page.replace("%ibt.unify.wks.installer.size%",
                    CDNUtility.getSoftwareSize("iaswks_ini", ServerProperties.getInstanceProperty("iaswks_installer")));
            page = page.replace("%ibt.unify.admin.installer.size%",
                    CDNUtility.getSoftwareSize("iasadmin_ini", ServerProperties.getInstanceProperty("iasadmin_installer")));
        }
        return page;
    }
	/**
	 * ".jnlp" gets the JNLP MIME type; any other name gets "text/" plus its extension, so
	 * "ias.html" gives "text/html". A name with no dot gives "text/" plus the whole name, because
	 * lastIndexOf returns -1 and the substring starts at 0.
	 */
	private String getContentType(String fileName)
	{
		if (fileName.endsWith(".jnlp"))
		{
			return "application/x-java-jnlp-file";
		}
		else
		{
			return "text/" + fileName.substring(fileName.lastIndexOf(".") + 1);
		}
	}

    /**
     * Milliseconds, 30000 by default, read on every call; a non-numeric value throws
     * NumberFormatException in the caller.
     */
    private static long getHttpCacheInactivityTimeout(){
    	String timeoutString = System.getProperty("ibt.http.cache.net.inactive.timeout","30000");
    	return Long.parseLong(timeoutString);
    }
    
    /**
     * Retries after the first attempt, so the default 3 allows up to 4 attempts.
     */
    private static int getHttpCacheRetryCount(){
    	String retry = System.getProperty("ibt.http.cache.net.retry","3");
    	return Integer.parseInt(retry);
    }

    /**
     * Pause in milliseconds between attempts, 2000 by default.
     */
    private static long getHttpCacheSleepBetweenRetry(){
    	String timeoutString = System.getProperty("ibt.http.cache.net.retry.sleep","2000");
    	return Long.parseLong(timeoutString);
    }
    
	/**
	 * Only set and read through these accessors; nothing in this class acts on the flag.
	 */
	public boolean isDisconnected()
	{
		return disconnected;
	}

	public void setDisconnected(boolean disconnected)
	{
		this.disconnected = disconnected;
	}

}
