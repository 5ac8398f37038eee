/*
 * Static helpers for gzip and zlib byte compression, for parsing timestamp strings into Calendar
 * objects, and for building ready-to-use SOAP stubs for IBIS endpoints. The two stub builders
 * share the same steps: read per-environment properties, point a service locator at the URL, cast
 * the port to the binding stub, and set a 30-minute timeout. They then authenticate either with an
 * OAuth bearer token, which generateIBISToken fetches, or with a username and password. The
 * oauthflag property picks between the two. Apart from the logger, the class holds no state, so
 * every method can be called on its own in any order.
 */
package org.synorel.ibt.internal.services.ibis.draftpkg.mst;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.Inflater;

import org.synorel.ibt.delivery.server.config.ConfigParamCache;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.external.clients.ibis.IBISServicesImpl;
import org.synorel.ibt.external.clients.ibis.IBISServicesImplServiceLocator;
import org.synorel.ibt.external.clients.ibis.IBISServicesSoapBindingStub;
import org.synorel.ibt2.common.enums.OAuthEnums;
import org.synorel.ibt2.common.util.oauth.OauthServiceUtils;
import org.synorel.util.logging.Log;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MSTUtil implements Serializable
{
    private static Logger LOG = LoggerFactory.getLogger(MSTUtil.class);
    
    /**
     * Get unzipped content from input gzipped content
     *
     * @param gZipString
     * @return
     */
    public static byte[] getUnzippedString(byte[] gZipString) throws IOException
    {
        // The GZIPInputStream constructor reads the gzip header at once, so input that is not gzip
        // data fails here with an IOException before anything is read.
        GZIPInputStream gzis = new GZIPInputStream(new ByteArrayInputStream(
                gZipString));

        // Data is read in chunks of up to 50 KB into an output buffer that starts at 100 KB and
        // grows as needed, so output of any size is collected.
        byte[] buf = new byte[50 * 1024];
        int nRead;

        ByteArrayOutputStream baos = new ByteArrayOutputStream(100 * 1024);

        nRead = gzis.read(buf);

        // read returns -1 only at the end of the compressed stream, and each chunk before that is
        // appended in order.
        while(nRead!=-1)
        {
            baos.write(buf, 0, nRead);
            nRead = gzis.read(buf);
        }

        // Closing a ByteArrayOutputStream has no effect on its contents, so toByteArray still
        // returns everything written.
        baos.close();
        gzis.close();

        return baos.toByteArray();
    }

    /**
     * Gzip the content
     *
     * @param srcData
     * @return
     */
    public static ByteArrayOutputStream gZipContent(String srcData)
    {
        // Stays null when srcData is null. If an exception is thrown after the stream is created,
        // it is printed and the stream is returned with whatever was written up to that point.
        ByteArrayOutputStream baos = null;

        try
        {
            GZIPOutputStream gzos;
            BufferedReader br;

            int nRead;

            if (srcData != null)
            {
                br = new BufferedReader(new StringReader(srcData));

                baos = new ByteArrayOutputStream();

                gzos = new GZIPOutputStream(baos);

                char[] buf = new char[100 * 1024];

                nRead = br.read(buf);

                while(nRead!=-1)
                {
                    // Each chunk of up to 100K chars is turned into bytes with the platform
                    // default charset before it is compressed.
                    byte[] bytes = new String(buf, 0, nRead).getBytes();
                    gzos.write(bytes, 0, bytes.length);
                    nRead = br.read(buf);
                }

                gzos.flush();

                // Closing the gzip stream writes the trailer. The bytes in baos form a complete
                // gzip stream only after this call.
                gzos.close();
                br.close();
            }
        }
        catch (Exception ex)
        {
            System.out.println(ex);
        }

        return baos;
    }
    /**
     * Compress the given buffer using <i>zlib</i>.
     *
     * @param data The buffer which contains data to be compressed
     * @return The compressed buffer, or null if nothing was produced or compression failed.
     */
    public static byte[] compressData( byte[] data )
    {
        try
        {
            // The buffer is only a per-call chunk. For example, 100 input bytes give a 120-byte
            // chunk, and the loop below drains the deflater as many times as needed if the output
            // is larger.
            byte[] buffer = new byte[data.length + 20];

            Deflater def = new Deflater();

            def.setInput( data );

            // finish marks the end of input. Without it finished() would never become true and the
            // loop would not end.
            def.finish();

            ByteArrayOutputStream baos = new ByteArrayOutputStream( buffer.length );
            while ( !def.finished() )
            {
                int n = def.deflate( buffer );
                baos.write( buffer, 0, n );
            }
            // end releases the deflater's native memory, because a Deflater created per call is
            // not otherwise freed promptly.
            def.end();
            buffer = baos.toByteArray();
            int actual = buffer.length;

            // copy only needed length to the destination buffer
            byte[] compressedData = null;
            // Returns null rather than an empty array when the deflater wrote nothing.
            if ( actual > 0 )
            {
                compressedData = new byte[actual];
                System.arraycopy( buffer, 0, compressedData, 0, actual );
            }

            return compressedData;
        }
        catch ( Exception e )
        {
            Log.severe("Error while compressing");
            return null;
        }
    }

    /**
     * Uncompress the given <i>zlib</i> buffer.
     *
     * @param data The buffer which contains data to be uncompressed
     * @param uncompSize The expected uncompressed size
     * @return The uncompressed buffer, or null if the size does not match or uncompression failed.
     */
    public static byte[] uncompressData( byte[] data, int uncompSize )
    {
        try
        {
            // A single inflate call fills at most uncompSize + 20 bytes. The spare room lets an
            // oversized result show up as a mismatch. For example, with uncompSize 1000 the buffer
            // is 1020 bytes, and inflating 1010 bytes gives actual 1010, which is rejected below.
            byte[] buffer = new byte[uncompSize + 20];

            Inflater inf = new Inflater();

            inf.setInput( data );

            int actual = inf.inflate( buffer );

            inf.end();

            if ( actual != uncompSize )
            {
                // Log.debug is called inside assert, so this message is produced only when
                // assertions are enabled. It must return a boolean for the assert to compile.
                assert(Log.debug("ServerUtility.uncompressData(): uncompressed size ("
                           + actual + ") != original size (" + uncompSize + ")"));
                return null;
            }

            // copy only needed length to the destination buffer
            byte[] unCompressedData = null;

            // When uncompSize and actual are both 0, the method returns null instead of an empty
            // array.
            if ( actual > 0 )
            {
                unCompressedData = new byte[actual];
                System.arraycopy( buffer, 0, unCompressedData, 0, actual );
            }

            return unCompressedData;
        }
        catch ( Exception e )
        {
            Log.severe("Error while uncompressing");
            return null;
        }
    }

    /**
     * Utility method to get a Calendar for a time in
     * yyyy-MM-dd HH:mm:ss format.
     *
     * @param time
     * @return
     */
    public static Calendar getCalendar(String time)
    {
        Calendar calendar = null;

        // Null or empty input skips parsing and returns null, the same as a parse failure.
        if((time != null) &&!(time.equals("")))
        {
            try
            {
                // Parsing uses the JVM default time zone and lenient mode.
                // DateFormat.parse(String) reads from the start of the text and may leave trailing
                // characters unused.
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                calendar = Calendar.getInstance();
                calendar.setTime(fmt.parse(time));
            }
            catch(ParseException ex)
            {
                Log.severe("IBISWebService::getcalendar() failed", ex);
                return null;
            }
        }

        return calendar;
    }

    /**
     * Parses with a caller-supplied pattern in the given zone, but the returned Calendar is in the
     * default zone and holds the same instant. TimeZone.getTimeZone falls back to GMT for unknown
     * ids. An invalid pattern throws IllegalArgumentException, which is not caught.
     */
    public static Calendar getCalendar(String time, String dateFormatString, String timeZone)
    {
        Calendar calendar = null;

        if((time != null) &&!(time.equals("")))
        {
            try
            {
                SimpleDateFormat fmt = new SimpleDateFormat(dateFormatString);
                fmt.setTimeZone(TimeZone.getTimeZone(timeZone));
                calendar = Calendar.getInstance();
                calendar.setTime(fmt.parse(time));
            }
            catch(ParseException ex)
            {
                Log.severe("IBISWebService::getcalendar() failed", ex);
                return null;
            }
        }

        return calendar;
    }
    public static IBISServicesSoapBindingStub createIBISServices(String ibisEnvUrl,
    		boolean isIBISProd) throws Exception
    {
        // Credentials are read for both authentication modes but are used only in the non-OAuth
        // branch.
        String ibisEnvUser = ServerProperties.getIbisUserId(isIBISProd);
        String ibisEnvPassword = ServerProperties.getIbisPasswd(isIBISProd);
        String ibisEnvTag=null;
        String ibisPropertyPrefix=null;
        Boolean ibisOauthflag = false;

        // The prod flag picks the property prefix and the environment tag together, so the
        // oauthflag, tokenurl and audience properties are all read from the same "prod" or "dev"
        // group.
        if (isIBISProd) {
        	ibisPropertyPrefix = "ibt.ibis.prod.service.";
        	// Boolean.valueOf yields true only for "true", ignoring case. A missing property gives
        	// null and so false, which makes username/password the default.
        	ibisOauthflag = Boolean.valueOf(ServerProperties.getIbisEnvProperty("prod",
                    ibisPropertyPrefix + "oauthflag", false));
        	ibisEnvTag="prod";
        } else {
        	ibisPropertyPrefix = "ibt.ibis.dev.service.";
        	ibisOauthflag = Boolean.valueOf(ServerProperties.getIbisEnvProperty("dev",
                    ibisPropertyPrefix + "oauthflag", false));
        	ibisEnvTag="dev";
        }

    	long startTime = System.currentTimeMillis();
        LOG.info("GET STUB FROM IBIS: {}", startTime);

        IBISServicesImplServiceLocator loc = new IBISServicesImplServiceLocator();
        loc.setIBISServicesEndpointAddress(ibisEnvUrl);
        // The locator gets the URL twice, once as the endpoint address and once for
        // getIBISServices. The stub is then obtained via getPort with that implementation's class
        // and cast to the binding stub.
        IBISServicesImpl intf =  loc.getIBISServices(new URL(ibisEnvUrl));
        IBISServicesSoapBindingStub stub = (IBISServicesSoapBindingStub) loc.getPort(intf.getClass());
        // 1,800,000 ms is 30 minutes per call made through this stub.
        stub.setTimeout(1800000);

        // Exactly one of the two modes is applied: a bearer Authorization header, or a username
        // and password set on the stub.
        if(ibisOauthflag) {
        	Log.info("MSTUtil createIBISServices: Adding token to header");
        	Map<String, String> headers = new Hashtable<>();
        	headers.put("Authorization", generateIBISToken(ibisEnvTag,ibisPropertyPrefix));
        	// The map is passed under the "HTTP-Request-Headers" property, which the stub sends as
        	// extra headers on each request.
        	stub._setProperty("HTTP-Request-Headers", headers);
        } else {
        	Log.info("MSTUtil createIBISServices : LDAP Authentication");
        	stub.setUsername(ibisEnvUser);
            stub.setPassword(ibisEnvPassword);
        }
        
        LOG.info("STUB OBTAINED FROM IBIS AND INITIALIZED IN: {} ms", (System.currentTimeMillis() - startTime));
        return stub;
    }
    
    /**
     * Builds a stub from properties whose prefix is "ibt.ibis.cont.pkg." plus the given
     * environment name plus ".service.", so the URL, credentials and OAuth settings all come from
     * that one group.
     */
    public static IBISServicesSoapBindingStub createIBISServicesForContinuousPkg(String ibisNotificationEnv) throws Exception
    {
    	String ibisPropertyPrefix= "ibt.ibis.cont.pkg."+ibisNotificationEnv+".service.";

    	String userId = ServerProperties.getIbisEnvProperty(ibisNotificationEnv, ibisPropertyPrefix+"userid", true);
    	String pwd = ServerProperties.getIbisEnvProperty(ibisNotificationEnv, ibisPropertyPrefix+"password", true);
    	String url = ServerProperties.getIbisEnvProperty(ibisNotificationEnv, ibisPropertyPrefix+"url", false);
        Boolean ibisOauthflag = Boolean.valueOf(ServerProperties.getIbisEnvProperty(ibisNotificationEnv, 
        		ibisPropertyPrefix + "oauthflag", false));

    	// User id, password and URL are checked in that order. All three are required even when
    	// OAuth is used, and the first blank one throws before any connection work starts.
    	if(userId==null || userId.length()<=0){
    		throw new Exception("'"+userId+ "' for continuous-package alert not defined");
    	}else if(pwd==null || pwd.length()<=0){
    		throw new Exception("'"+pwd+ "' for continuous-package alert not defined");
    	}else if(url==null || url.length()<=0){
    		throw new Exception("'"+url+ "' for continuous-package alert not defined");
    	}


    	long startTime = System.currentTimeMillis();
        LOG.info("Continuous Package - GET STUB FROM IBIS: {}", startTime);

        IBISServicesImplServiceLocator loc = new IBISServicesImplServiceLocator();
        loc.setIBISServicesEndpointAddress(url);
        IBISServicesImpl intf =  loc.getIBISServices(new URL(url));
        IBISServicesSoapBindingStub stub = (IBISServicesSoapBindingStub) loc.getPort(intf.getClass());
        stub.setTimeout(1800000);

        if(ibisOauthflag) {
        	Log.info("MSTUtil createIBISServicesForContinuousPkg : Adding token to header");
        	Map<String, String> headers = new Hashtable<>();
        	headers.put("Authorization", generateIBISToken(ibisNotificationEnv,ibisPropertyPrefix));
        	stub._setProperty("HTTP-Request-Headers", headers);
        } else {
        	Log.info("MSTUtil createIBISServicesForContinuousPkg : LDAP Authentication");
        	stub.setUsername(userId);
            stub.setPassword(pwd);
        }
        LOG.info("Continuous Package - STUB OBTAINED FROM IBIS AND INITIALIZED IN: {} ms", (System.currentTimeMillis() - startTime));
        return stub;
    }
    
    /**
     * Reads the token URL and audience under the given prefix, for example
     * "ibt.ibis.prod.service.tokenurl" and "ibt.ibis.prod.service.audience". It fetches a token
     * with the client id and secret held in the config parameter cache and prefixes it with the
     * BEARER enum value. Any failure is logged and rethrown as a RuntimeException that carries
     * only a fixed message.
     */
    public static String generateIBISToken(String ibisEnvTag,String ibisPropertyPrefix) throws Exception {

		String token = null;
		String tokenUrl = ServerProperties.getIbisEnvProperty(ibisEnvTag,
				ibisPropertyPrefix + "tokenurl", false);
		String audience = ServerProperties.getIbisEnvProperty(ibisEnvTag, ibisPropertyPrefix + "audience",
				false);
		try {
			token = OAuthEnums.BEARER.getValue()
					+ OauthServiceUtils.getInstance().getOAuthTokenByUrl(tokenUrl,
							ConfigParamCache.getInstance().getAwsSecretsManagerParamValue(
									OAuthEnums.UNIFY_EXTERNAL_CLIENT_ID_IBIS.getValue()),
							ConfigParamCache.getInstance().getAwsSecretsManagerParamValue(
									OAuthEnums.UNIFY_EXTERNAL_CLIENT_SECRET_IBIS.getValue()),
							audience);
			return token;
		} catch (Exception ex) {
			Log.info("MSTUtil : IBIS token generation failed", ex);
			throw new RuntimeException("MSTUtil : IBIS token generation failed");
		}
	}
}
