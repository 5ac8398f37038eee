package org.synorel.ibt.delivery.server.utility;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.AnyTypePermission;
import java.beans.XMLDecoder;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.codec.binary.Base64;
import org.synorel.ibt.cacheserver.common.service.CacheServiceHandler;
import org.synorel.ibt.delivery.common.state.ResponseClass;
import org.synorel.ibt.delivery.common.state.ResponseType;
import org.synorel.ibt.delivery.server.common.cachedata.PackageCacheData;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.common.exception.InvalidSerializedObjectException;
import org.synorel.ibt.delivery.server.common.paramdata.InstanceRecordData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.registration.RegData;
import org.synorel.util.xml.XMLSerializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * This class contains utility functions for the server
 */

public class ServerUtility implements Serializable {

    public static String convertLocalhostURL(String url) {
        if (url.indexOf("localhost")==-1)
            return url;

        try {
            int index = url.indexOf(":");
            String port = url.substring(index, index+5);
            String ip = InetAddress.getLocalHost().getHostAddress();
            return (ip + port);
        } catch (UnknownHostException e) {
            return url;
        }
    }

    public static String convertHostURL(String url) {
        String protocol = "";
        if (url.startsWith("http://")) {
            protocol = "http://";
            url = url.substring(7);
        }

        String subURL = "";
        int pos = url.indexOf("/");
        if (pos > 0) {
            subURL = url.substring(pos);
            url = url.substring(0, pos);
        }

        if (Character.isDigit(url.charAt(0)))
            return protocol + url + subURL;

        try {
            int index = url.indexOf(":");
            String port = url.substring(index, index+5);
            String ip = InetAddress.getByName(url.substring(0, index)).getHostAddress();
            return protocol + ip + port + subURL;
        } catch (UnknownHostException e) {
            return url;
        }
    }

	/**
	 * Utility to retrieve IP address and port from the url
	 * 
	 * @param url
	 * @return ip address and port from url
	 */
	public static String getInstance(String url) {
        if (url.startsWith("http://")) {
            url = url.substring(7);
        }

        int pos = url.indexOf("/");
        if (pos > 0)
            url = url.substring(0, pos);

        if (Character.isDigit(url.charAt(0)))
            return url;

        try {
            int index = url.indexOf(":");
            String port = url.substring(index, index+5);
            String ip = InetAddress.getByName(url.substring(0, index)).getHostAddress();
            return (ip + port);
        } catch (UnknownHostException e) {
            return url;
        }
    }

	/**
	 * Retrieves data for a package based on the config option and package id
	 * 
	 * @param pkgId
	 * @param checkScoreConfig
	 * @return PackageAdminData object
	 */
	public static PackageAdminData getPackageAdminData(String pkgId, int checkScoreConfig) {
	    PackageAdminData pkgAdminData = getCacheAccess().getLoadedPackage(pkgId);
	    if (pkgAdminData != null)
	        return pkgAdminData;

        if (ServerProperties.isServerCloudMode() || ServerProperties.getCacheOption().equals("LOCAL"))
           return null;
        else
           return ServerProperties.getPackageAdminData(pkgId, checkScoreConfig);
	}
	/**
	 * Retrieves data for a package based on the config option and package id
	 * 
	 * @param pkgId
	 * @return PackageAdminData object
	 */
	public static PackageAdminData getPackageAdminData(String pkgId) {
	    return getPackageAdminData(pkgId, 1);
	}



    public static InstanceRecordData getLastInstanceDataStatusRestartable(String candidateId, String regSysId) {
        ArrayList<InstanceRecordData> dataList = getResult1AccessTestSession().getInstanceData(candidateId, regSysId);
        for (int i=dataList.size()-1; i >= 0; i--) {
            InstanceRecordData data = dataList.get(i);
            // status codes from which the exam can be restarted
            if (data.getStatusCode() == 31 ||
                data.getStatusCode() == 33 ||
                data.getStatusCode() == 34) {
                return data;
            }
        }

        return null;
    }

    public static void exportPackage(String pkgId) {
        try {
            File dir = new File(ServerProperties.getPackageExportDirectory());
            if (!dir.exists())
                dir.mkdirs();

            File compFile = new File(ServerProperties.getPackageExportDirectory() + File.separator + pkgId
                    + "_C" + getSystemVersionId() + "_1");

            CacheServiceHandler.getDataManager().exportContentCache(pkgId, compFile);

            PackageCacheData pkgData = getPackageCacheData(pkgId, null);
            File pkgFile = new File(ServerProperties.getPackageExportDirectory() + File.separator + pkgId
                    + "_P" + getSystemVersionId());
            FileOutputStream fileOut = new FileOutputStream(pkgFile);
            fileOut.write(convertObjectToByte(pkgData));
            fileOut.close();
            Log.info("PACKAGE EXPORT: package is successfully exported [{}]", pkgId);
        } catch (Exception e) {
            Log.error("PACKAGE EXPORT: package [{}] export error!", pkgId, e);
        }
    }

	
	private static final Logger Log = LoggerFactory.getLogger(ServerUtility.class);

	/**
	 * Utility function to unzip the given gzip data
	 * 
	 * @param gZipString
	 *            - the gzipped data to unzip
	 * @return the unzipped output
	 * @throws IOException
	 */

	public static byte[] getUnzippedString(byte[] gZipString) throws IOException {

		// Create a new Gzip Input Stream
		GZIPInputStream gzis = new GZIPInputStream(new ByteArrayInputStream(gZipString));
		// create a buffer (also used to the read the data)
		byte[] buf = new byte[51200];
		// Create a Byte Array Output Stream
		ByteArrayOutputStream baos = new ByteArrayOutputStream(102400);

		// read the gzipped data in chunks and write that data to the Byte Array
		// Output Stream
		for (int nRead = gzis.read(buf); nRead != -1; nRead = gzis.read(buf)) {
			baos.write(buf, 0, nRead);
		}

		// finish the output stream and close the open streams
		baos.close();
		gzis.close();
		// return the Byte Array as a unzipped byte array
		return baos.toByteArray();
	}

	/**
	 * Function used to gzip the input String data
	 * 
	 * @param srcData
	 *            - the String data to be gzipped
	 * @return the gzipped data
	 */

	public static ByteArrayOutputStream gZipContent(String srcData) {
		ByteArrayOutputStream baos = null;

		try {

			if (srcData != null) {
				// Create a buffered reader using a string reader as parameter
				BufferedReader br = new BufferedReader(new StringReader(srcData));

				// Create a new empty Byte Array Output Stream
				baos = new ByteArrayOutputStream();

				// Create a new Gzip Output Stream
				GZIPOutputStream gzos = new GZIPOutputStream(baos);

				// Create a buffer (also used to the read the data)
				char[] buf = new char[102400];

				// Sequentially read the data in chunks
				for (int nRead = br.read(buf); nRead != -1; nRead = br.read(buf)) {

					// Write the data to the Gzip Output Stream
					gzos.write((new String(buf, 0, nRead)).getBytes());
				}

				// finish data in the Gzip Output Stream and close the data
				gzos.flush();
				gzos.close();
				br.close();
			}

		} catch (Exception ex) {
			System.out.println(ex);
		}

		// return output stream + gzip data
		return baos;
	}

	/**
	 * Convert an Object to a byte array. This byte array can then be converted back to an Object
	 * using convertByteToObject
	 * 
	 * @param obj
	 *            - the object to be converted to a byte array
	 * @return the converted byte array
	 */
	public static byte[] convertObjectToByte(Object obj) {
		try {
			ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(byteArray);
			out.writeObject(obj);
			return byteArray.toByteArray();
		} catch (Exception e) {
			Log.error("Error while convert object to byte array");
			throw new CandidateProcessException("ServerUtility.convertObjectToByte()", e);
		}
	}

	/**
	 * Convert a byte array to an Object . This byte array is usually taken from an Object that was
	 * converted using convertObjectToByte
	 * 
	 * @param byteArray
	 *            - the byte array to be converted to an object
	 * @return the converted object
	 */
	public static Object convertByteToObject(byte[] byteArray) {
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(byteArray));
			return in.readObject();
		} catch (InvalidClassException e) {
			Log.error("Invalid serialized object", e);
			throw new InvalidSerializedObjectException(e);
		} catch (Exception e) {
			Log.error("Error while convert byte array to object");
			throw new CandidateProcessException("ServerUtility.convertByteToObject()", e);
		}
	}

	/**
	 * Convert an object to XML format
	 * 
	 * @param obj
	 *            - the object to be converted to an XML
	 * @return - the String XML data
	 */
	public static String toXML(Serializable obj) {
		return toXML(obj, true);
	}
	
	/**
	 * Convert an object to XML format
	 * 
	 * @param obj
	 *            - the object to be converted to an XML
	 * @param useXStream 
	 *             - whether to use xtream instead of xmlencoder
	 * @return - the String XML data
	 */
	public static String toXML(Serializable obj, boolean useXStream) {
	    String retVal = null;
	    try {
	        retVal = XMLSerializer.toXML(obj, useXStream);
	    } catch (Exception e) {
	        Log.error("Error while serializing to XML");
	        throw new CandidateProcessException("ServerUtility.toXML()", e);
	    }

	    return retVal;
	}

	/**
	 * Construct an XML document from an XML string
	 * 
	 * @param xml
	 *            -the XML data to turn into an object
	 * @return - the object constructed from the XML String
	 */
	public static Object fromXML(String xml) {
		return fromXML(xml, true);
	}
	
	/**
	 * Construct an XML document from an XML string
	 * 
	 * @param xml
	 *            -the XML data to turn into an object
	 * @param useXStream 
	 *             - whether to use xtream instead of xmlencoder
	 * @return - the object constructed from the XML String
	 */
	public static Object fromXML(String xml, boolean useXStream) {
	    Object retVal = null;
	    if ((xml == null) || "".equals(xml))
	        return retVal;
	    
	    try {
	        if (useXStream) {
	            XStream stream = new XStream();
	            stream.addPermission(AnyTypePermission.ANY);
	            stream.processAnnotations(RegData.class);
	            retVal = stream.fromXML(xml);
	        } else {
    			ByteArrayInputStream bais = new ByteArrayInputStream(xml.getBytes());
    			XMLDecoder dec = new XMLDecoder(bais);
    			retVal = dec.readObject();
    			dec.close();
    			bais.close();
	        }
		} catch (Exception e) {
			Log.error("Error while de-serializing from XML");
			throw new CandidateProcessException("ServerUtility.fromXML()", e);
		}

		return retVal;
	}

	/**
	 * Returns a String representation of the date in the format 08/15/2008 15:45:58 EDT
	 *
	 * @param date
	 * @param timeZone
	 * @param locale
	 * @return the formatted date
	 */
	public static String formatTimestamp(long date, TimeZone timeZone, Locale locale) {
		Calendar calendar = Calendar.getInstance(timeZone, locale);
		calendar.setTime(new Date(date));

		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss z");
		dateFormat.setTimeZone(timeZone);

		return dateFormat.format(calendar.getTime());
	}

	public static String formatTimestamp(long date) {
		return formatTimestamp(date, TimeZone.getDefault(), Locale.getDefault());
	}
	
	public static String getSimpleDateFormat(Date date) {
		if (date != null ) {
			return formatTimestamp(date.getTime(), TimeZone.getDefault(), Locale.getDefault());
		} else {
			return "";
		}
	}

	/**
	 * Returns a String representation of the date in the format: 2006-07-14 00:00:00 EDT
	 * 
	 * @param date
	 * @param timeZone
	 * @return the formatted date
	 */
	public static String formatTimestamp(Timestamp date, TimeZone timeZone) {
		return formatTimestamp(new Date(date.getTime()), timeZone);
	}

	public static String formatTimestamp(long date, TimeZone timeZone) {
		return formatTimestamp(new Date(date), timeZone);
	}

	public static String formatTimestamp(Date date, TimeZone timeZone) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
		dateFormat.setTimeZone(timeZone);
		return dateFormat.format(date);
	}

	/**
	 * Utility to convert a simple date format to calendar
	 * 
	 * @param date
	 * @return Calendar object
	 * @throws ParseException 
	 */
	public static Calendar parseSimpleDateFormat(String date) throws ParseException {
		if (date != null && !date.equals("")) {
			SimpleDateFormat fmt = new SimpleDateFormat("MM/dd/yyyy");
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(fmt.parse(date));
			return calendar;
		} else {
			return null;
		}
	}

	/**
	 * Utility to convert a timestamp to GMT-formatted timestamp
	 * 
	 * @param timestamp
	 * @return the timestamp shifted by the default zone and daylight offsets
	 */
	public static long convertToGMTTimestamp(long timestamp) {

		java.util.Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timestamp);
		long zoneDiff = calendar.get(java.util.Calendar.ZONE_OFFSET);
		long timeSave = 0;
		if (java.util.TimeZone.getDefault().inDaylightTime(calendar.getTime())) {
		    timeSave = calendar.get(java.util.Calendar.DST_OFFSET);
		}

		long time = timestamp + (zoneDiff + timeSave);

		return time;
	}

	/**
	 * Utility to convert a US/Eastern time to GMT time
	 * 
	 * @param timestamp
	 * @return the timestamp shifted by the US/Eastern zone and daylight offsets
	 */
	public static long adjustGMTTime(long timestamp) {

		java.util.TimeZone fromZone = java.util.TimeZone.getTimeZone("US/Eastern");
		java.util.Calendar fromCalendar = java.util.Calendar.getInstance(fromZone);
		fromCalendar.setTimeInMillis(timestamp);
		long fromZoneDiff = fromCalendar.get(java.util.Calendar.ZONE_OFFSET);
		long fromDST = 0;
		if (fromZone.inDaylightTime(fromCalendar.getTime())) {
		    fromDST = fromCalendar.get(java.util.Calendar.DST_OFFSET);
		}

		long time = timestamp + (fromZoneDiff + fromDST);

		return time;
	}

	/**
	 * Modify the component class name to get package name for testdelivery, tsobuilder or xml component
	 */
	public static String getCompClassName(CompDataBase compData, String type) {
		String compClassName = compData.getCompClassName();
		int index = compClassName.lastIndexOf(".");
		if (type.equalsIgnoreCase("DELIVERY")) {
			compClassName = compClassName.substring(0, index+1) + "testdelivery." + compClassName.substring(index+1) + "Delivery";
		} else if (type.equalsIgnoreCase("BUILDER")) {
			compClassName = compClassName.substring(0, index+1) + "tsobuilder." + compClassName.substring(index+1) + "Builder";
		} else if (type.equalsIgnoreCase("XML")) {
			compClassName = compClassName.substring(0, index+1) + "xmlgenerator." + compClassName.substring(index+1) + "XML";
		}
		
	    return compClassName;
	}

	public static ResponseClass transferResponseClass(int cls) {
		ResponseClass rcls = null;
		switch (cls) {
		case 1:
			rcls = ResponseClass.SINGLE_SELECTION;   break;
		case 2:
			rcls = ResponseClass.MULTIPLE_SELECTION;   break;
		case 3:
			rcls = ResponseClass.FREE_RESPONSE;   break;
		case 4:
			rcls = ResponseClass.EXTERNAL_RESPONSE;   break;
		case 8:
			rcls = ResponseClass.COMPOSITE_RESPONSE;   break;
		default:
			rcls = null;
		}
		return rcls;
	}
	
	public static ResponseType transferResponseType(int type) {
		ResponseType rtype = null;
		switch (type) {
		case 35:
			rtype = ResponseType.MATCH;   break;
		case 18:
			rtype = ResponseType.ALPHA;   break;
		case 19:
			rtype = ResponseType.MALPHA;   break;
		case 17:
			rtype = ResponseType.MATHR;   break;
		case 11:
			rtype = ResponseType.FH;   break;
		case 12:
			rtype = ResponseType.CANVAS;   break;
		case 13:
			rtype = ResponseType.AIDI;   break;
		case 23:
			rtype = ResponseType.SHORTANSWER;   break;
		case 24:
			rtype = ResponseType.MULTIPLESHORTANSWER;   break;
		case 31:
			rtype = ResponseType.GENERIC_STRING;   break;
		case 32:
			rtype = ResponseType.GRAPH_STRING;   break;
		case 40:
			rtype = ResponseType.TEXTEXTRACTION;   break;
		case 16:
			rtype = ResponseType.SHADE;   break;
		case 20:
			rtype = ResponseType.RESSAY;   break;
		case 50:
			rtype = ResponseType.GRID_IN;   break;
		case 26:
			rtype = ResponseType.HANDWRITTEN_DRAWING;   break;
		case 25:
			rtype = ResponseType.INLINE_CHOICES;   break;
		case 2:
			rtype = ResponseType.SCALE;   break;
		case 4:
			rtype = ResponseType.GRID;   break;
		case 1:
			rtype = ResponseType.MULTIPLE_CHOICE;   break;
		case 22:
			rtype = ResponseType.COMPLEX_TABLE_GRID;   break;
		case 10:
			rtype = ResponseType.INSERT_TEXT;   break;
		case 9:
			rtype = ResponseType.ORDERING;   break;
		case 8:
			rtype = ResponseType.ZONES;   break;
		case 6:
			rtype = ResponseType.ESSAY;   break;
		case 5:
			rtype = ResponseType.NUMERIC_ENTRY;   break;
		case 7:
			rtype = ResponseType.FRACTION;   break;
		case 3:
			rtype = ResponseType.HISTOGRAM;   break;
		case 21:
			rtype = ResponseType.SPEECHCAPTURE;   break;
		case 14:
			rtype = ResponseType.MNE;   break;
		case 15:
			rtype = ResponseType.DRAG;   break;
		case 36:
			rtype = ResponseType.VIDEO_RESPONSE;   break;
		case 37:
			rtype = ResponseType.ACTION;   break;
		case 33:
			rtype = ResponseType.COMPOSITE_CR;   break;
		case 34:
			rtype = ResponseType.COMPOSITE;   break;
		case 42:
			rtype = ResponseType.ASSOCIATE_RESPONSE;   break;
		case 39:
			rtype = ResponseType.GENERIC_STRING_CR;   break;
		default:
			rtype = null;
		}
		return rtype;
	}
	
	public static String getAccessionName(String compId) {
		if ((compId == null) || (compId.length() < 14) || compId.trim().equalsIgnoreCase("None for MST package"))
			return compId;
		else
			return compId.substring(6, 14);
	}
	
    public static String getEncryptionPassword()
    {
	  byte[] password = new byte[24];
	  new SecureRandom().nextBytes(password);
	  return new String(Base64.encodeBase64(password));
    }
}
