package org.synorel.ibt.delivery.common.programdata;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import org.synorel.ibt.delivery.common.SiteTypeAttributes;
import org.synorel.ibt.delivery.common.componentdata.Program;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Root of the program-details.xml document. Lists stay null when their wrapper element is absent,
 * and the list-based helpers below then throw NullPointerException.
 */
@XmlRootElement(name = "program-details")
public class ProgramDetails implements Serializable
{
	private static final Logger log = LoggerFactory.getLogger(ProgramDetails.class);
	private HashMap<String, String> xmlOverridingPropertiesMap = new HashMap<String, String>();
	public static final String FILE_PROGRAM_DETAILS = "program-details.xml";	
	public static final String EVENT_NAME_CHECKIN_POST = "checkin.post";
	public ProgramDetails()
	{
	}

	@XmlElementWrapper(name = "programs")
	@XmlElement(name = "program")
	private List<ProgramXml> programList;

	@XmlElementWrapper(name = "test-sites")
	@XmlElement(name = "test-site")
	private List<TestSite> testSiteList;

	@XmlElementWrapper(name = "regsystems")
	@XmlElement(name = "regsystem")
	private List<RegistrationSystem> regSystemList;

	public List<ProgramXml> getProgramList() {
		return programList;
	}

	public List<TestSite> getTestSiteList() {
		return testSiteList;
	}

	public List<RegistrationSystem> getRegSystemList() {
		return regSystemList;
	}
	public HashMap<String, String> getXmlOverridingPropertiesMap() {
		return xmlOverridingPropertiesMap;
	}
	public void setXmlOverridingPropertiesMap(
			HashMap<String, String> xmlOverridingPropertiesMap) {
		this.xmlOverridingPropertiesMap = xmlOverridingPropertiesMap;
	}
	
	/**
	 * Unmarshals one program-details file. The null check turns an empty result into a checked
	 * failure instead of a later NullPointerException.
	 */
	public static ProgramDetails loadData(File file) throws Exception
	{
		JAXBContext jaxbContext = JAXBContext.newInstance(ProgramDetails.class);

		Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
		ProgramDetails pd = (ProgramDetails) unmarshaller.unmarshal(file);
		if (pd == null)
		{
			throw new Exception("Program details can not be loaded successfully ...");
		}
		return pd;
	}
	
	/**
	 * Resolves the file from the jboss.ibt.conf.dir system property plus "properties". If that
	 * property is unset, the path starts with "null" and the file is reported as not found.
	 */
	public static ProgramDetails getProgramDetails()
	{
		try
		{
			String folder = System.getProperty("jboss.ibt.conf.dir")+File.separator+"properties";
			String path = folder + File.separator + FILE_PROGRAM_DETAILS;
			File file = new File(path);
			if (!file.exists() || !file.isFile())
				throw new Exception("File '"+path+"' not found");
			log.info("Loading the program details from '{}'", file.getAbsolutePath());
			return loadData(file);
		}
		catch (Throwable t)
		{
			// Every failure, including JAXB errors, surfaces as this unchecked exception, and only
			// the message of the cause is kept.
			throw new RuntimeException("Error reading program details.  Please check if the file 'program-details.xml' is missing.  Error = "+t.getMessage());
		}
	}

	/**
	 * Builds site attributes keyed by the raw prefix, while the stored prefix is trimmed and
	 * upper-cased. Lookups must use the untrimmed form. A duplicate prefix keeps the last site.
	 */
	public TreeMap<String, SiteTypeAttributes> parseSiteInfo() throws Exception
	{
		TreeMap<String, SiteTypeAttributes> siteAttributeMap = new TreeMap<String, SiteTypeAttributes>();

		for (TestSite ts : this.getTestSiteList())
		{
			SiteTypeAttributes sa = new SiteTypeAttributes();

			String prefix = ts.getPrefix();
			sa.setPrefix(prefix.trim().toUpperCase());
			
			// A non-numeric center type throws NumberFormatException, and that aborts the whole
			// map.
			int ctype = Integer.parseInt(ts.getCenterType());
			sa.setCenterType(ctype);
			
			// Any group other than "Prometric", ignoring case and surrounding spaces, maps to
			// group 2. A null group throws.
			if (ts.getCenterGroup().trim().equalsIgnoreCase("Prometric"))
				sa.setGroup(1);
			else
				sa.setGroup(2);
			
			sa.setAdminSource(ts.getAdminSource().toUpperCase());

			// Only "Y", ignoring case, is true. A missing element gives null here and throws
			// rather than defaulting to false.
			sa.setCreateShortCut(ts.getShortcut().equalsIgnoreCase("Y") ? true : false);
			sa.setMidNightAuthentication(ts.getMidnightAuthentication().equalsIgnoreCase("Y") ? true : false);
			sa.setDescription(ts.getDescription());
			sa.setShareDisconnectedPasswd(ts.getSharePassword().equalsIgnoreCase("Y") ? true : false);			
			sa.setOaamEnabled("Y".equalsIgnoreCase(ts.getOaam()));
			sa.setStaffCheckinEnabled("Y".equalsIgnoreCase(ts.getStaffCheckin()));
			sa.setFaceCheckEnabled("Y".equalsIgnoreCase(ts.getFaceCheck()));
			sa.setVoiceCheckEnabled("Y".equalsIgnoreCase(ts.getVoiceCheck()));
			siteAttributeMap.put(prefix, sa);
		}

		return siteAttributeMap;
	}
	/**
	 * Loads all the overriding values into the memory using the given key and 
	 * the file name.
	 * For more information on the overriding key file name, please refer the 
	 * comments in the method createOverridingPropertyMap() 
	 * 
	 * @param key
	 * @param propertyFile
	 * @throws Exception
	 */	
	
	public void createPropertyMap(String key, String propertyFile) throws Exception{
		log.info("createPropertyMap for key '{}' using the file '{}'", key, propertyFile);
		Properties prop = new Properties();
		File file = new File(propertyFile);
		// A missing file is silently skipped, so callers cannot tell it from a file with no
		// matching entries.
		if (!file.exists()){
			return;
		}
		// The stream is never closed here, so it stays open until garbage collection.
		prop.load(new FileInputStream(file));
		String value = "";
		for (Map.Entry<Object, Object> entry : prop.entrySet()){
			// The key is used as a regex, so dots or other metacharacters in it match more than
			// literal text. Example: key "ovr" and property "ovr.XML.TEC" store the entry under
			// "XML.TEC".
			if (entry.getKey().toString().matches(key+"\\..*")){
				value = entry.getKey().toString().replaceFirst(key+"\\.", ""); 
				if (value.startsWith("XML")){
					log.info("Add to XML Overriding Map : Override property value of '{}' for the overriding key '{}' with the value '{}'", value, key, entry.getValue().toString());	
					this.xmlOverridingPropertiesMap.put(value, entry.getValue().toString());
				}
			}
		}
		
	}
	
	/**
	 * Loads all the overriding values into the memory using the given 
	 * key names and the file names.
	 * 
	 * All the value-pairs from all the files for all the given keys would be 
	 * loaded and overridden.  So, it can happen that, if a value is 
	 * overwritten for a key, overrides the value for the other key.  It is 
	 * the responsibility of the calling program to manage that. 
	 *  
	 * @param objectKeyList
	 * @param propertyFileList
	 * @throws Exception
	 */
	
	public void createOverridingPropertyMap(List<String> objectKeyList, List<String> propertyFileList) throws Exception{
		// Files are the outer loop, so for the same XML key a later file overwrites an earlier
		// one.
		for (String file : propertyFileList){
			for (String key : objectKeyList){
				createPropertyMap(key, file);
			}
		}
	}

	/**
	 * Returns null when the key was never loaded.
	 */
	public String getValueFromXmlMap(String key) {
		return xmlOverridingPropertiesMap.get(key);
	}
	
	public static final int XML_OVERRIDE = 1;
	public static final int XML_VALIDATE = 2;
	/**
	 * Prefix of the default-value entries read by loadDefaultValuesForXMLPropertyMap.
	 */
	public static final String XML_PLACE_HOLDER_START = "default";
	
	
	
	/**
	 * For a field value in a tag in the XML, if the value is formed as a place holder '${XML.key}',
	 * then this method uses Java Reflection to find the corresponding setter method and 
	 * sets the actual value taken from the map 'xmlOverridingPropertiesMap' for 'XML.key'.
	 * This behavior is controlled by the 'mode': XML_OVERRIDE replaces the place holders,
	 * XML_VALIDATE throws an exception for any place holder still present.
	 * 
	 * Getters returning a String are handled directly. Getters returning a list of 
	 * Strings are handled element by element; other non-empty lists are processed 
	 * recursively for each of their elements.
	 * 
	 * Assumptions : 
	 * 1. The overriding properties file will have a proper list of values
	 *  
	 * 
	 * @param obj
	 * @param mode
	 * @throws Exception
	 */
	
	public void overrideOrValidateXmlProperties(Object obj, int mode) throws Exception{
		// Only methods declared directly on the object's class are scanned, not inherited ones.
		// The iteration order of getDeclaredMethods is not fixed.
		Class<?> clz = obj.getClass();
		
		for (Method method : clz.getDeclaredMethods()){
			method.getName();
			// If there is a method for String value
			if (method.getName().startsWith("get") && method.getReturnType() == String.class){
				
				// Build the setter method name from the Getter method name and key
				String setterKey = method.getName();
				// Current value of the property, which may be a place holder
				String overrideOr = (String) method.invoke(obj);
				// A placeholder is any value starting with "${XML.". The key is the text between
				// "${" and the final character. Example: "${XML.TEC}" gives "XML.TEC".
				if(overrideOr != null && overrideOr.length() > 0 && overrideOr.startsWith("${XML.")){
					if (mode == XML_OVERRIDE){
						String key =  overrideOr.substring("${".length());
						key =  key.substring(0,key.length()-"}".length());
						String value = xmlOverridingPropertiesMap.get(key.toString());
						// An unknown key leaves the placeholder in place, so a later XML_VALIDATE
						// pass still catches it.
						if (value != null){
							// replace changes every "get" in the name, not just the prefix, and
							// the setter must take exactly one String parameter.
							String methodNameSetter = setterKey.replace("get", "set");
							log.info("Overriding XML value for the method '{}' with key : '{}' with new value : '{}'", methodNameSetter, key, value);
							Method newMethod = clz.getDeclaredMethod(methodNameSetter, new Class[]{
									String.class
							});	
							newMethod.invoke(obj, value);
						}
					}
					else if (mode == XML_VALIDATE){
						throw new RuntimeException("Value not supplied for the property '"+overrideOr+"'.  Please check the override properties file");
					}
				}
			}
			else if (method.getName().startsWith("get") && method.getReturnType() == List.class){
				method.getName();
				List currentValue = (List) method.invoke(obj);
				// Only the first element's class decides whether the list is treated as strings or
				// as child objects.
				if (currentValue != null && currentValue.size() > 0 && currentValue.get(0).getClass() == String.class){
					List<String> newList = new ArrayList<String>();
					// In override mode placeholder elements are resolved into newList and plain
					// values are copied into it unchanged.
					for (String val : ((List<String>)currentValue)){

						if(val != null && val.length() > 0 && val.startsWith("${XML.")){
							if (mode == XML_OVERRIDE){
								String key =  val.substring("${".length());
								key =  key.substring(0,key.length()-"}".length());
								String value = xmlOverridingPropertiesMap.get(key.toString());
								if (value != null){
									log.info("Overriding XML value for the key '{}' with new value : '{}'", key, value);
									newList.add(value);
								}
								else{
									// An unresolved key is written back in placeholder form, so
									// validation still fails on it.
									newList.add("${"+key+"}");
								}
							}
							else if (mode == XML_VALIDATE){
								throw new RuntimeException("Value not supplied for the property '"+val+"'.  Please check the override properties file");
							}
						}
						else {
							newList.add(val);
						}
					}
					// The setter must accept a raw List.
					if (mode == XML_OVERRIDE && newList.size() > 0){
						String methodNameSetter = method.getName().replace("get", "set");
						Method newMethod = clz.getDeclaredMethod(methodNameSetter, new Class[]{
								List.class
						});
						newMethod.invoke(obj, newList);
					}
				}
				else if (currentValue != null && currentValue.size() > 0){
					// if there are child elements, parse them too.
					for (Object val : currentValue){
						// Recurses into child objects such as event outcomes, using the same mode.
						overrideOrValidateXmlProperties(val, mode);
					}
				}
				
			}
			else if (method.getName().startsWith("get")){
				log.info("Getter/Setter Method '{}' is not handled to be replaced by place holder in the XML", method.getName());
			}
		}
		
	}
	
	/**
	 * A null list throws, and that is wrapped in RuntimeException. Any single failure stops
	 * processing of the rest.
	 */
	public void overrideXmlProperties(List<?> programList){
		try{
			for (Object obj : programList){
				log.info("Object value BEFORE '{}'", obj);
				overrideOrValidateXmlProperties(obj, XML_OVERRIDE);
				log.info("Object value AFTER '{}'", obj);
			}
		}
		catch (Throwable t){
			throw new RuntimeException("Error while overriding the XML properties.  Error = "+t.getMessage());
		}
		
	}
	public void ValidateXmlProperties(List<?> programList){
		try{
			for (Object obj : programList){
				overrideOrValidateXmlProperties(obj, XML_VALIDATE);
			}
		}
		catch (Throwable t){
			throw new RuntimeException("Error while Validating the XML properties.  Error = "+t.getMessage());
		}
		
	}
	/**
	 * The order matters only for logging. Each list is processed independently from the shared
	 * map.
	 */
	public void overrideXmlProperties(){
		overrideXmlProperties(this.getProgramList());
		overrideXmlProperties(this.getRegSystemList());
		overrideXmlProperties(this.getTestSiteList());
	}
	public void validateXmlProperties(){
		ValidateXmlProperties(this.getProgramList());
		ValidateXmlProperties(this.getRegSystemList());
		ValidateXmlProperties(this.getTestSiteList());
	}
	public void createTestMap(HashMap<String, String> map){
		map.put("XML.RR1.REG.URL", "XML.RR1.REG.URL.VALUE");
		map.put("XML.ISR.REG.URL", "XML.ISR.REG.URL.VALUE");
		map.put("XML.TOEFL.CHECKIN.RR.URL", "https://registration-dev.example:8002/PrometricWebServices/services/STNEventOutcomePort");
		map.put("XML.PRAXIS.CHECKIN.RR.URL", "http://rr-host.example:18080/PrometricWebServices/services/STNEventOutcomePort");
		map.put("XML.PRAXIS.CHECKIN.ATS.URL", "http://esb-services-dev.example:8001/ATSWebService/ATSService.asmx");
		
		map.put("XML.TEC", "XXX-TEC-XXX");
		map.put("XML.TC2", "YYY-TC2-YYY");
		
	}
	
	/**
	 * Produces one Program per STN program code. A program with no STN codes (a null list) throws
	 * NullPointerException.
	 */
	public List<Program> createAllPrograms(){
		// Looping into the XML
		List<Program> programList = new ArrayList<Program>();
		List<ProgramXml> programXmlList = this.getProgramList();
		for (ProgramXml p : programXmlList){
			for (String st : p.getStnProgramCodes()){
				programList.add(new Program(p.getName(), p.getProgramCode(), st));
			}
		}
		return programList;

	}
	/**
	 * The key is the STN code. A duplicate STN code keeps the last program.
	 */
	public Map<String, Program> createProgramCodeMap(List<Program> programList){
		Map<String, Program> programCodeMap = new HashMap<String, Program>();
		for (Program p : programList){
			programCodeMap.put(p.getSTNProgramCode(), p);
		}
		
		
		return programCodeMap;
	}
	
	/**
	 * The key is the program code. Programs that share a code across several STN codes collapse to
	 * the last one.
	 */
	public Map<String, Program> createIbtProgramCodeMap(List<Program> programList){
		Map<String, Program> programCodeMap = new HashMap<String, Program>();
		for (Program p : programList){
			programCodeMap.put(p.getProgramCode(), p);
		}
		return programCodeMap;
	}
	
	 public Map<String, String> createRegSysCodeMap(){
		Map<String, String> regSysCodeMap = new HashMap<String, String>();
		List<RegistrationSystem> regSysList = this.getRegSystemList();
		for (RegistrationSystem r : regSysList){
			for (String alias : r.getAliasList()){
				regSysCodeMap.put(alias, r.getId());
			}
		}
		log.info("Reg Sys Code Map = "+regSysCodeMap);
		return regSysCodeMap;
	}
	 
	 /**
	  * Same as createRegSysCodeMap, but each id also maps to itself. An alias equal to another
	  * system's id can be overwritten by that id, depending on order.
	  */
	 public Map<String, String> createRegSysCodeMapAll(){
			Map<String, String> regSysCodeMap = new HashMap<String, String>();
			List<RegistrationSystem> regSysList = this.getRegSystemList();
			for (RegistrationSystem r : regSysList){
				for (String alias : r.getAliasList()){
					regSysCodeMap.put(alias, r.getId());
				}
				regSysCodeMap.put(r.getId(), r.getId());
			}
			log.info("Reg Sys Code Map ALL = "+regSysCodeMap);
			return regSysCodeMap;
		}
	public void validateOverriddenXmlProperties(List<?> programList) {
		try
		{
			for (Object obj : programList){
				overrideOrValidateXmlProperties(obj, XML_VALIDATE);
			}
		}
		catch (Throwable t){
			throw new RuntimeException("Error while validating the overridden XML properties.  Error = "+t.getMessage());
		}		
	}
	
	/**
	 * Collects the URLs of only the "checkin.post" outcomes, keyed as "programCode.style".
	 * Example: code "P" with style "rr" gives key "P.rr". URLs sharing a key are appended in XML
	 * order.
	 */
	public Map<String, List<String>> createEventOutcomeUrlMap() throws Exception{
		Map<String, List<String>> eventOutcomeUrlMap = new HashMap<String, List<String>>();
				
		List<ProgramXml> programXmlList = this.getProgramList();
		
		List<EventOutcome.EventOutcomeUrl> eoUrlList = null;
		
		List<String> urls = null;
		for (ProgramXml p : programXmlList){
			// A program without an event-outcomes element has a null list and throws here.
			for (EventOutcome eo : p.getEventOutcomeList()){
				if (eo != null && eo.getName() != null && eo.getName().equals(EVENT_NAME_CHECKIN_POST)){
					// Loop and add
					eoUrlList = eo.getEventOutcomeUrlList();
					for (EventOutcome.EventOutcomeUrl eoUrl : eoUrlList){
						if (eoUrl != null){
							String key = p.getProgramCode()+"."+eoUrl.getStyle();
							urls = eventOutcomeUrlMap.get(key);
							if (urls == null){
								urls = new ArrayList<String>();
								eventOutcomeUrlMap.put(key, urls);
							}
							urls.add(eoUrl.getValue());
							log.info("For Program Code : '{}', Style : '{}' added url value '{}' to the event-outcome-url-map", p.getProgramCode(), eoUrl.getStyle(), eoUrl.getValue());
						}
					}
				}
			}
		}
		return eventOutcomeUrlMap;	
		
		
	}

	/**
	 * Loads "default.XML..." entries from a server properties file into the same override map.
	 * Later createPropertyMap calls overwrite these defaults, and the reverse also holds.
	 */
	public void loadDefaultValuesForXMLPropertyMap(String serverPropertiesFile) throws Exception{
		log.info("loadDefaultValuesForXMLPropertyMap: Constructing map for default values using file '{}'", serverPropertiesFile);
		Properties prop = new Properties();
		File file = new File(serverPropertiesFile);
		if (!file.exists()){
			return;
		}
		prop.load(new FileInputStream(file));
		String value = "";
		for (Map.Entry<Object, Object> entry : prop.entrySet()){
			if (entry.getKey().toString().matches(XML_PLACE_HOLDER_START+"\\..*")){
				value = entry.getKey().toString().replaceFirst(XML_PLACE_HOLDER_START+"\\.", ""); 
				if (value.startsWith("XML")){
					log.info("Add to XML Overriding Map : Override property value of '{}' with the value '{}'", value, entry.getValue().toString());	
					this.xmlOverridingPropertiesMap.put(value, entry.getValue().toString());
				}
			}
		}
		
		
	}
	
	/**
	 * The URLs each event of each program is posted to, keyed as "programCode.eventName", for
	 * example "TOEFL.checkin.post". Build it after the placeholders are substituted.
	 */
	public Map<String, List<String>> createEventTypeUrlMap() {
		Map<String, List<String>> eventTypeUrlMap = new HashMap<String, List<String>>();
		for (ProgramXml p : this.getProgramList()) {
			if (p.getEventOutcomeList() == null) {
				continue;
			}
			for (EventOutcome eo : p.getEventOutcomeList()) {
				if (eo == null || eo.getName() == null || eo.getEventOutcomeUrlList() == null) {
					continue;
				}
				String key = p.getProgramCode() + "." + eo.getName();
				List<String> urls = eventTypeUrlMap.get(key);
				if (urls == null) {
					urls = new ArrayList<String>();
					eventTypeUrlMap.put(key, urls);
				}
				for (EventOutcome.EventOutcomeUrl eoUrl : eo.getEventOutcomeUrlList()) {
					if (eoUrl != null) {
						urls.add(eoUrl.getValue());
					}
				}
			}
		}
		log.info("Event Type Url Map = " + eventTypeUrlMap);
		return eventTypeUrlMap;
	}

	/**
	 * The break lock time of each program that sets one, by program code.
	 */
	public Map<String, Integer> createBreakLockTimeMap() {
		Map<String, Integer> breakLockTimeMap = new HashMap<String, Integer>();
		for (ProgramXml p : this.getProgramList()) {
			if (p.getBreakLockTime() != null && p.getBreakLockTime().trim().length() > 0) {
				breakLockTimeMap.put(p.getProgramCode(), Integer.valueOf(p.getBreakLockTime().trim()));
			}
		}
		return breakLockTimeMap;
	}

	/**
	 * The center types of the test sites of each center group, by group name as in the XML.
	 */
	public Map<String, List<Integer>> createCenterTypeCodeMap() {
		Map<String, List<Integer>> centerTypeCodeMap = new HashMap<String, List<Integer>>();
		for (TestSite ts : this.getTestSiteList()) {
			String group = ts.getCenterGroup().trim();
			List<Integer> types = centerTypeCodeMap.get(group);
			if (types == null) {
				types = new ArrayList<Integer>();
				centerTypeCodeMap.put(group, types);
			}
			Integer type = Integer.valueOf(ts.getCenterType().trim());
			if (!types.contains(type)) {
				types.add(type);
			}
		}
		return centerTypeCodeMap;
	}

	/**
	 * The item viewer properties of each program that sets them, by program code.
	 */
	public Map<String, IViewerProperties> createIViewerPropertiesMap() {
		Map<String, IViewerProperties> iViewerPropertiesMap = new HashMap<String, IViewerProperties>();
		for (ProgramXml p : this.getProgramList()) {
			if (p.getIViewerProperties() != null) {
				iViewerPropertiesMap.put(p.getProgramCode(), p.getIViewerProperties());
			}
		}
		return iViewerPropertiesMap;
	}

	/**
	 * The quick launch codes of each program that has some, by program code.
	 */
	public Map<String, List<QuickLaunch>> createQLCodeMap() {
		Map<String, List<QuickLaunch>> qlCodeMap = new HashMap<String, List<QuickLaunch>>();
		for (ProgramXml p : this.getProgramList()) {
			if (p.getQuickLaunchList() != null && !p.getQuickLaunchList().isEmpty()) {
				qlCodeMap.put(p.getProgramCode(), p.getQuickLaunchList());
			}
		}
		return qlCodeMap;
	}

	/**
	 * Replaces the placeholders of the XML with the values of the server properties: the
	 * "default.XML..." entries of the server properties file, overridden by the entries keyed by
	 * mode, host name and instance name in the override files (later ones win), then checks that
	 * no placeholder is left.
	 */
	public void substitutePlaceHolderUsingProperties(String serverPropertiesFile, String mode, String hostName,
			String instanceName, String serverOverridePropertiesFile, String serverMachineOverridePropertiesFile)
			throws Exception {
		loadDefaultValuesForXMLPropertyMap(serverPropertiesFile);
		createOverridingPropertyMap(Arrays.asList(mode, hostName, instanceName),
				Arrays.asList(serverOverridePropertiesFile, serverMachineOverridePropertiesFile));
		overrideXmlProperties();
		validateXmlProperties();
	}

	/**
	 * Manual check of the program details in the folder given as the first argument (by default
	 * a fixed local path); it only prints counts.
	 */
	public static void main(String[] args) {
		try{
			String folder = (args.length > 0) ? args[0] + File.separator : "C:\\ECLIPSE_JUNO_WS\\IBT-MAVEN\\ibt\\java\\j2ee\\properties\\";
			File file = new File(folder + FILE_PROGRAM_DETAILS);
			JAXBContext jaxbContext = JAXBContext.newInstance(ProgramDetails.class);

			Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
			ProgramDetails pd = (ProgramDetails) unmarshaller.unmarshal(file);
			
			System.out.println(pd);
			System.out.println("Total Programs = "+ pd.getProgramList().size());
			System.out.println("Total Regsystems = "+ pd.getRegSystemList().size());
			System.out.println("Total Sites = "+ pd.getTestSiteList().size());
			
			String propertyFile = "server.properties";

			pd.loadDefaultValuesForXMLPropertyMap(folder+propertyFile);
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

}
