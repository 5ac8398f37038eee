/*
 * Bundles one or more files, or an already zipped request body, into an in-memory zip along with
 * metadata about the sender, for handing to the collector. The factory methods check arguments,
 * fill in the type and candidate key defaults, and call one of two private constructors. The file
 * constructor zips the files and takes sender data from the local host; the request constructor
 * copies sender data from request parameters. Host name, address and MAC are looked up at most
 * once and kept in static fields shared by later file payloads. equals, hashCode and
 * buildZipFileName are all derived from the metadata getters.
 */
package org.synorel.ibt.delivery.common.collector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.rmi.dgc.VMID;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;

import org.synorel.ibt.delivery.common.componentdata.CandidateKey;
import org.synorel.ibt.delivery.common.componentdata.CandidateKeyFactory;
import org.synorel.util.classutil.ConstantObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Payload implements Serializable{
	private static final Logger LOG = LoggerFactory.getLogger(Payload.class);
	private static final long serialVersionUID = -3278228478065795232L;
	public static final String FILE_NAME_DELIMITER = "_";
	public static final String FILE_NAME_SUFFIX_ZIP = ".zip";

	/**
	 * Open constant class: its public constructor lets createPayloadFromStream build a type from
	 * any request string, not only from the constants listed here.
	 */
	public static final class Type extends ConstantObject{
		private static final long serialVersionUID = 1214077611055138104L;
		public Type(String name) {
			super(name);
		}

		public static final Type ERROR = new Type("error");
		public static final Type RESPONSE_ORDER = new Type("responseorder");
		public static final Type FAILED_VERIFICATION = new Type("verifyfail");
		public static final Type INFO_VERIFICATION = new Type("verify");
		public static final Type INFO_AUDIO = new Type("audio");
		public static final Type AUDIO_PROBLEM_WARNING = new Type("audiowarning");
		public static final Type AUDIO_PROBLEM_SEVERE = new Type("audiosevere");
		public static final Type AUDIO_PROBLEM_NOT_AVAILABLE = new Type("audionotavailable");
		public static final Type AUDIO_PROBLEM_MIC_CAL = new Type("audiomiccal");
	}

	/**
	 * SimpleDateFormat is not thread-safe, so this shared instance is only used under its own lock
	 * (formatCreateDate). Example output: 20240131--14-05-09.
	 */
	static final SimpleDateFormat LOCAL_CREATEDATE_FORMAT = new SimpleDateFormat("yyyyMMdd--HH-mm-ss");

	private static String formatCreateDate(Date date) {
		synchronized (LOCAL_CREATEDATE_FORMAT) {
			return LOCAL_CREATEDATE_FORMAT.format(date);
		}
	}

	private final String _localCreateDate;
	private final Type _type;
	private final String _guid;
	private final String _sentFromHostName;
	private final String _sentFromMAC;
	private final String _emailAddress;
	
	// Default candidate key used when none is given
	public static final String REG_SYS_ID_SYS = "SYS";
	/**
	 * Candidate id of the default key; create and createPayloadFromStream fall back to
	 * DEF_CANDIDATE_ID, built from it, when no candidate is given.
	 */
	static final String DEF_CAND_ID = "candid-is-16char";
	static final CandidateKey DEF_CANDIDATE_ID = CandidateKeyFactory.buildKey(DEF_CAND_ID,
			REG_SYS_ID_SYS, CandidateKeyFactory.Type.RNR);
	

	private final CandidateKey _candidateID;
	private final String _sentFromIP;
	/**
	 * Starts as the same placeholder text as DEF_IP_UNKNOWN and is not final, because file
	 * payloads keep it until the receiving side calls setReceivedFromIP.
	 */
	private String _receivedFromIP = "unk.now.nip.adr";

	static final String DEF_IP_UNKNOWN = "unk.now.nip.adr";
	static final String DEF_LOCALHOSTNAME = "unknownLocalHostName";
	
	private byte[] _zipFileBytes;

	/**
	 * Static cache of the local host lookup, filled by the first file constructor call and copied
	 * by every later one; request payloads never read it.
	 */
	private static boolean localHostResolved = false;
	private static String localHostName;
	private static String localHostAddress;
	private static String localHostMAC;

	private Payload(Type type, File[] files, CandidateKey candidateKey) throws IOException{
		// Second-resolution local time, e.g. 20240131--14-05-09; it appears in toString and in the
		// zip file name.
		_localCreateDate = formatCreateDate(new Date());
		_type = type;
		// VMID text contains colons; replacing them with dashes keeps buildZipFileName free of
		// colons, e.g. a:b:c becomes a-b-c.
		_guid = new VMID().toString().replace(':', '-');

		// Once the flag is set, later payloads reuse the cached values without a new lookup.
		if (!localHostResolved) {
			try{
				InetAddress localHost = InetAddress.getLocalHost();
				localHostName = localHost.getHostName();
				localHostAddress = localHost.getHostAddress();
				localHostMAC = getMACAddress(localHost);
				LOG.debug("Payload constructor: Found localhost and setting static localHostName = {} localHostAddress = {}", localHostName, localHostAddress);
			}catch(UnknownHostException ex){
				// On failure the name and address get placeholders, localHostMAC stays null and
				// the flag is still set, so the lookup is not retried.
				LOG.debug("Payload constructor: Unable to find localhost! using defaults");
				localHostName = DEF_LOCALHOSTNAME;
				localHostAddress = DEF_IP_UNKNOWN;
			}
			
			// now set the static boolean
			localHostResolved = true;
		}

		_sentFromHostName = localHostName;

		_sentFromIP = localHostAddress;

		_sentFromMAC = localHostMAC;

		_emailAddress = null;

		_candidateID = candidateKey;

		// zipFiles closes the zip stream, which writes the archive's central directory, so
		// toByteArray must run after it returns to capture a complete zip.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			LOG.debug("Zipping files into payload.");
			zipFiles(files, baos);
			_zipFileBytes = baos.toByteArray();
			LOG.debug("Done zipping files into payload.");
		} finally {
			baos.close();
		}
	}

	/**
	 * Payload sent by a cloud client: the zip bytes are the request body and the metadata are
	 * request parameters.
	 */
	private Payload(HttpServletRequest request, Type type, CandidateKey candidateKey, byte[] zipFileBytes) {
		_localCreateDate = formatCreateDate(new Date());
		_type = type;
		// A client guid is kept exactly as sent, colons included; only a generated one gets the
		// dash replacement.
		_guid = (request.getParameter("guid") != null) ? request.getParameter("guid")
				: new VMID().toString().replace(':', '-');
		_sentFromHostName = request.getParameter("sentFromHostName");
		_sentFromIP = request.getParameter("sentFromIP");
		_sentFromMAC = request.getParameter("sentFromMAC");
		_emailAddress = request.getParameter("emailAddress");
		_candidateID = candidateKey;
		// The connection's remote address, recorded separately from the self-reported sentFromIP
		// parameter.
		_receivedFromIP = request.getRemoteAddr();
		_zipFileBytes = zipFileBytes;
	}

	@Override
	public int hashCode(){
		// toString covers the metadata but not MAC, email or zip bytes; since equals also requires
		// equal toString text, equal payloads get equal hashes.
		return toString().hashCode();
	}

	@Override
	public boolean equals(Object obj){
		if(!(obj instanceof Payload)){
			return false;
		}

		Payload p = (Payload) obj;
		// Equal only with identical metadata text, including GUID and create date, and zip bytes
		// equal by content.
		return (toString().equals(p.toString())) && (Arrays.equals(getZipFileBytes(), p.getZipFileBytes()));
	}

	@Override
	public String toString(){
		StringBuffer buff = new StringBuffer();
		buff.append("Payload: ");

		buff.append("\n\tCreateDate: "); buff.append(getLocalCreateDate());
		buff.append("\n\tType: "); buff.append(getType());
		buff.append("\n\tGUID: "); buff.append(getGUID());
		buff.append("\n\tsentFromHostName: "); buff.append(getSentFromHostName());
		buff.append("\n\tsentFromIP: "); buff.append(getSentFromIP());
		buff.append("\n\treceivedFromIP: "); buff.append(getReceivedFromIP());
		buff.append("\n\tcandidateKey: "); buff.append(getCandidateKey());

		return buff.toString();
	}

	public static Payload create(File[] files, CandidateKey candidateKey) throws CollectorException{
		// Files given without a type are sent as ERROR payloads.
		return Payload.create(Type.ERROR, files, candidateKey);
	}

	public static Payload create(Type type, File[] files, CandidateKey candidateKey) throws CollectorException{
		if(type == null){
			throw new CollectorException("Payload.Type cannot be null");
		}

		// An empty array is refused before any zipping, so every file payload has at least one
		// entry.
		if((files == null) || (files.length == 0)){
			throw new CollectorException("One or more files must be specified");
		}

		try{
			// A null key becomes the default key, so file payloads always have a key whose id
			// buildZipFileName can read.
			CandidateKey key = (candidateKey == null) ? DEF_CANDIDATE_ID : candidateKey;
			Payload payload = new Payload(type, files, key);
			LOG.debug("Created Payload: {}", payload.toString());
			return payload;
		}catch(IOException e){
			// Covers failures reading a file and ZipException from duplicate entry names, so
			// callers handle only CollectorException.
			throw new CollectorException("Failed to create payload", e);
		}
	}

	/**
	 * Builds the payload of a cloud client request from its parameters (payloadType, candidateId,
	 * siteCode, regSysId, guid, sentFromHostName, sentFromIP, sentFromMAC, emailAddress) and the
	 * zip bytes of its body. The type defaults to ERROR and the candidate key as in create().
	 */
	public static Payload createPayloadFromStream(HttpServletRequest request, byte[] zipFile) {
		String typeName = request.getParameter("payloadType");
		// A missing payloadType gives ERROR; any other string becomes a new Type instance with
		// that name rather than one of the listed constants.
		Type type = (typeName == null) ? Type.ERROR : new Type(typeName);
		String candidateId = request.getParameter("candidateId");
		String regSysId = request.getParameter("regSysId");
		// Without candidateId the default key is used and siteCode and regSysId are ignored; with
		// it, a missing regSysId becomes SYS, e.g. candidateId=C1 gives buildKey("C1", siteCode,
		// "SYS", RNR).
		CandidateKey key = (candidateId == null) ? DEF_CANDIDATE_ID
				: CandidateKeyFactory.buildKey(candidateId, request.getParameter("siteCode"),
						(regSysId == null) ? REG_SYS_ID_SYS : regSysId, CandidateKeyFactory.Type.RNR);
		Payload payload = new Payload(request, type, key, zipFile);
		LOG.debug("Created Payload from request: {}", payload.toString());
		return payload;
	}

	public String getLocalCreateDate() {
		return _localCreateDate;
	}

	public Type getType() {
		return _type;
	}

	public String getGUID() {
		return _guid;
	}

	public String getSentFromHostName() {
		return _sentFromHostName;
	}

	public String getSentFromIP() {
		return _sentFromIP;
	}

	public String getSentFromMAC() {
		return _sentFromMAC;
	}

	public String getEmailAddress() {
		return _emailAddress;
	}

	public String getReceivedFromIP() {
		return _receivedFromIP;
	}

	/**
	 * Lets the receiving side record where a file payload arrived from; request payloads already
	 * have it set from the connection.
	 */
	public void setReceivedFromIP(String fromIP) {
		_receivedFromIP = fromIP;
	}

	public CandidateKey getCandidateKey() {
		return _candidateID;
	}

	/**
	 * @return the zipFileBytes
	 */
	public byte[] getZipFileBytes() {
		return _zipFileBytes;
	}

	public String buildZipFileName(){
		StringBuilder sb = new StringBuilder();
		sb.append(getSentFromHostName());
		sb.append(FILE_NAME_DELIMITER);
		sb.append(getSentFromIP());
		sb.append(FILE_NAME_DELIMITER);
		sb.append(getCandidateKey().getCandidateId());
		sb.append(FILE_NAME_DELIMITER);
		sb.append(getLocalCreateDate());
		sb.append(FILE_NAME_DELIMITER);
		sb.append(getGUID());
		sb.append(FILE_NAME_SUFFIX_ZIP);

		return sb.toString();
	}  

	/**
	 * Creates or overwrites outputFile with the stored zip bytes; the stream is closed even if the
	 * write fails, and the debug line is logged only on success.
	 */
	public void writeZipFileBytesToFile(File outputFile) throws IOException{
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(outputFile);

			fos.write(getZipFileBytes());
		}
		finally{
			if(fos != null){
				fos.close();
			}        
		}
		LOG.debug("Done writting ZipBytes to file: [{}]", outputFile.getAbsolutePath());
	}





	/**
	 * MAC address of the interface of the given address, as dash separated hex pairs, or null.
	 */
	private static String getMACAddress(InetAddress address) {
		try {
			NetworkInterface ni = NetworkInterface.getByInetAddress(address);
			// Yields null when no interface matches the address or the interface reports no
			// hardware address.
			byte[] mac = (ni == null) ? null : ni.getHardwareAddress();
			if (mac == null) {
				return null;
			}
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < mac.length; i++) {
				// %02X on a Byte prints its unsigned value, so -1 gives FF; a dash follows every
				// byte but the last, e.g. 00-1B-21-3C-4D-5E.
				sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
			}
			return sb.toString();
		} catch (IOException e) {
			LOG.debug("Payload: unable to find the MAC address of {}", address);
			return null;
		}
	}

	private static void zipFiles(File[] files, OutputStream os) throws IOException{
		byte[] buf = new byte[1024];

		ZipOutputStream zos = new ZipOutputStream(os);

		for (File inputFile: files) {
			InputStream in = new FileInputStream(inputFile);
			try{
				LOG.debug("Zipping file: [{}]", inputFile.getAbsolutePath());
				// Entries are named by file name only, without the path, so two files with the
				// same name in different folders make putNextEntry throw a ZipException.
				ZipEntry entry = new ZipEntry(inputFile.getName());
				zos.putNextEntry(entry);

				int len;
				while ((len = in.read(buf)) != -1){
					zos.write(buf, 0, len);
				}

				zos.closeEntry();
				LOG.debug("Added zip entry: {}", entry);
			}finally{
				// Each input file is closed even when copying it fails.
				in.close();
			}
		}

		// Closing writes the zip's central directory and also closes the given output stream.
		zos.flush();
		// complete the ZIP file
		zos.close();
	}
}
