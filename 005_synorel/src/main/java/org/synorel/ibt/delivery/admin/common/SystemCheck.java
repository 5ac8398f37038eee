/*
 * Reads hardware and OS facts through Native and compares them with minimum memory and CPU-speed
 * requirements for one program. The constructor picks a file-name prefix from the system type, and
 * setPropertyList supplies a map from file name to Properties. initialize then loads the native
 * library, sets default minimums and reads the map entry whose name getPropertiesFilename builds
 * from the detected Windows version. The sufficiency checks compare those minimums with live
 * Native readings. getSystemInfo and getTestCenterStationLogInfo gather the same readings into a
 * text report or into a log record with digests.
 */
package org.synorel.ibt.delivery.admin.common;

import java.io.Serializable;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;

import org.synorel.ibt.delivery.client.wnative.Native;
import org.synorel.util.encryption.DigestUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemCheck implements Serializable {

    private static final Logger LOG = LoggerFactory.getLogger(SystemCheck.class);

    private static final long serialVersionUID = -1054103220308109865L;

    /**
     * Values for the constructor's systemType argument; they only choose the properties file
     * prefix.
     */
    public static final int SYSTEM_CACHEPROXY = 1;
    public static final int SYSTEM_WORKSTATION = 2;
    public static final int SYSTEM_ADMINSTATION = 3;

    /**
     * Holds 'cp' or 'ws', placed after 'sysreq-' in the properties file name; it stays empty for a
     * systemType other than the three constants.
     */
    private String propFileNamePrefix;
    /**
     * Minimums in MB and MHz. They read 0 until initialize sets defaults, and
     * loadSystemRequirements may then replace them.
     */
    private int requiredMemoryInMbytes;
    private int requiredCpuSpeedinMhz;
    private String programName;
    private Properties reqSysProps;
    /**
     * Maps a properties file name to its loaded contents. It is null until setPropertyList is
     * called, and while it is null loadSystemRequirements keeps the defaults.
     */
    private Map<String, Properties> propertyList;

    /**
     * Creates new object of type SystemCheck
     * @param programName program for which a system check is required.
     */
    public SystemCheck(String programName, int systemType) {
        this.programName = programName;
        propFileNamePrefix = "";
        propertyList = null;
        // Admin stations take the same 'ws' prefix as workstations, so both look up the same
        // sysreq-ws file names.
        if (systemType == SYSTEM_CACHEPROXY) {
            propFileNamePrefix = "cp";
        } else if (systemType == SYSTEM_WORKSTATION) {
            propFileNamePrefix = "ws";
        } else if (systemType == SYSTEM_ADMINSTATION) {
            propFileNamePrefix = "ws";
        }
    }

    /**
     * Sets the list of properties
     * @param properties
     */
    public void setPropertyList(Map<String, Properties> properties) {
        // This must be called before initialize to have any effect, since the map is read only
        // there. The map reference is stored as given.
        this.propertyList = properties;
    }

    /**
     * First initializes the object. It does not throw an exception if system requirement
     * properties file was not found. But if an exception occurs while loading native
     * library, this method throws an exception
     * @throws Exception
     */
    public void initialize() throws Exception {
        // Any Throwable from the native load, OS detection or file parsing, including Errors, is
        // printed to standard output and rethrown wrapped in a checked Exception.
        try {
            // first load the external library
            Native.loadLibrary();
    
            //Although, we have some information about the the minimum required settings
            //no checks will be made since its good to simply be aware of these limits
            requiredCpuSpeedinMhz = 600;
            // Defaults are set before the file is read, so they stay in force when there is no
            // map, no entry for this OS or no matching program.
            requiredMemoryInMbytes = 110;

            //Load the system requirements from properties file as applicable to
            //the program given in the object constructor
            loadSystemRequirements();
        } catch (Throwable ignored) {
            String trace = ignored.getMessage();
            System.out.println("Could not load kbdres.dll Error : " + trace);
            ignored.printStackTrace();
            throw new Exception(ignored);
        }
    }

    /**
     * Finds the program's suffix in the OS-specific properties, then reads the MEMORY and SPEED
     * keys that carry that suffix. Example: with 'program-2=ABC,DEF' and programName 'def', the
     * suffix is '2', so 'memory-2=256' sets the memory minimum to 256 MB.
     */
    private void loadSystemRequirements() {
        // Logs each file name with its properties before any lookup is made.
        if (propertyList != null) {
            for (Map.Entry entry : propertyList.entrySet()) {
                LOG.info((String) entry.getKey() + '=' + entry.getValue());
            }
        }
        // Building the file name runs the Native OS queries, which is why initialize loads the
        // library first.
        String propertiesFilename = getPropertiesFilename();
        if(propertyList == null) {
            LOG.info("Property object not initialized");
            return;
        }
        reqSysProps = new Properties();

        // First get the value for the key for the current program
        // this is basically a suffix that all the keys for the system attributes will have
        Properties props = propertyList.get(propertiesFilename);
        String programSuffix = "";

        // When the map has no entry for this OS's file name, the defaults are left unchanged.
        if(props == null) {
            LOG.info("Property object not found for filename = " + propertiesFilename);
            return;
        }
        //look for the program
        Enumeration e = props.propertyNames();
        while(e.hasMoreElements()) {
            String key = (String)e.nextElement();
            String upperKey = key.toUpperCase();
            String upperProgramName = programName.toUpperCase();

            // The key prefix test ignores case, and the value and program name are both
            // uppercased, so program matching is case-insensitive.
            if(upperKey.startsWith("PROGRAM")) {
                String val = props.getProperty(key).toUpperCase();
                // A trailing 'XXX' works as a wildcard on either side, and then only the first
                // three characters count. Example: value 'ABCXXX' matches program 'ABC123' because
                // 'ABC123' becomes 'ABCXXX'. A name or value shorter than three characters makes
                // substring throw, and initialize wraps that exception.
                if (val.endsWith("XXX")) {
                	upperProgramName = upperProgramName.substring(0,3) + "XXX";
                } else if (upperProgramName.endsWith("XXX")) {
                	val = val.substring(0,3) + "XXX";
                }
                // contains is a substring test, so a value listing several programs matches any of
                // them. If several keys match, the one enumerated last sets the suffix, and
                // Properties does not fix that order.
                if(val.contains(upperProgramName)) {
                    // The suffix is the text after the last '-'. A matching key with no '-' sets
                    // no suffix.
                    int index = key.lastIndexOf("-");
                    if(index != -1) {
                        programSuffix = key.substring(index + 1);
                    }
                }
            }
        }
        String theSuffix = "";
        // An empty suffix means no program matched; this is logged as an error and the defaults
        // are kept.
        if(programSuffix.length() != 0 ){
            e = props.propertyNames();
            while(e.hasMoreElements()) {
                String key = (String)e.nextElement();
                String upperKey = key.toUpperCase();
                String val = props.getProperty(key);

                // Each key's own text after its last '-' is compared case-insensitively with the
                // program's suffix.
                int index = key.lastIndexOf("-");
                if(index != -1) {
                    theSuffix = key.substring(index + 1);
                }

                if(programSuffix.equalsIgnoreCase(theSuffix)) {
                    // Only keys starting with MEMORY or SPEED are read; other keys that share the
                    // suffix are ignored.
                    if(upperKey.startsWith("MEMORY")) {
                        try {
                          // A value that is not an integer is logged, and the previous minimum is
                          // kept.
                          requiredMemoryInMbytes = Integer.parseInt(val);
                        } catch (NumberFormatException exc) {
                          LOG.error("Error while parsing required memory value in property file '{}':\n", propertiesFilename, exc);
                        }
                    } else if(upperKey.startsWith("SPEED")) {
                        try {
                          requiredCpuSpeedinMhz = Integer.parseInt(val);
                        } catch (NumberFormatException exc) {
                          LOG.error("Error while parsing required CPU speed value in property file '{}':\n", propertiesFilename, exc);
                        }
                    }
                }
            }
            String logStr = "Following system requirements found for program "
                             + programName + " from " + propertiesFilename + " properties file";
            LOG.info(logStr);
            LOG.info("Minimum physical memory required = " + requiredMemoryInMbytes + " MB");
            LOG.info("Minimum CPU speed required = " + requiredCpuSpeedinMhz + " MHz");
        }
        else {
            LOG.error("Could not parse property file '{}' for program '{}'. Please check file format", propertiesFilename, programName);
        }
    }

    /**
     * Returns required minimum physical memory in MBytes
     * @return int
     */
    public int getRequiredMemoryInMbytes() {
        return requiredMemoryInMbytes;
    }

    /**
     * Returns required minimum CPU speed in MHz
     * @return int
     */
    public int getRequiredCpuSpeedinMhz() {
        return requiredCpuSpeedinMhz;
    }

    /**
     * Checks whether the display is IBT capable
     * @return true if the display is IBT capable
     */
    public boolean isDisplayIbtCapable() {
        return Native.isDisplayIbtCapable();
    }

    /**
     * Checks the sufficiency of physical memory
     * @return true if required memory is less than or equal to available memory
     */
    public boolean isMemorySufficient() {
        int availMemInKb = Native.getMemoryInKilobytes();
        // Converts the MB minimum to KB before comparing. Example: the default 110 MB needs Native
        // to report at least 112640 KB.
        return (requiredMemoryInMbytes * 1024) <= availMemInKb;
    }

    /**
     * Checks the sufficiency of available CPU speed
     * @return true if the required CPU speed is less than or equal to available CPU speed
     */
    public boolean isCpuSpeedSufficient() {
        int speedInMhz = Native.getSpeedInMhz();
        return requiredCpuSpeedinMhz <= speedInMhz;
    }

    /**
     * Returns a string containing a detailed description of the current system settings.
     * This method can be used for debugging purposes.
     *
     * @return a string containing complete results of various system settings checks
     */
    public String getSystemInfo() {
        // Builds a multi-line report from live Native readings only; the loaded requirements play
        // no part in it.
        StringBuffer result = new StringBuffer();
        result.append("System Information\n");
        result.append("Operating system : ");
        result.append(getOsCompleteName());
        result.append("\n");
        result.append("CPU Speed (Mhz) : ").append(getSpeedInMhzStr()).append("\n");
        result.append("CPU Identifier : ").append(getCpuIdentifier()).append("\n");
        result.append("CPU Processor Name : ").append(getCpuProcessorName()).append("\n");
        result.append("Total physical memory (KBytes) : ").append(getMemoryInKilobytesStr()).append("\n");
        // Disk space is queried for the path '.'.
        result.append("Available disk space (MB) : ").append(getAvailableDiskSpace(".")).append("\n");
        int maxAllowedResolutionWidth = getMaxVideoResolutionWidth();
        int maxAllowedResolutionHeight = getMaxVideoResolutionHeight();
        result.append("Maximum Video resolution : ").append(maxAllowedResolutionWidth).append(" x ").append(maxAllowedResolutionHeight).append("pixels\n");
        result.append("Display adapter : ").append(getDisplayDeviceNames()).append("\n");
        result.append("Display monitor : ").append(getDisplayMonitorNames()).append("\n");
        result.append("Wave Output Devices : ").append(getWaveOutputDeviceNames()).append("\n");
        result.append("Wave Input Devices : ").append(getWaveInputDeviceNames()).append("\n");
        result.append("MAC Addresses for installed NICs : ").append(getMacAddresses()).append("\n");
        return result.toString();
    }

    private String getMacAddresses() {
        return Native.getMacAddresses();
    }

    private String getDisplayMonitorNames() {
        return Native.getDisplayMonitorNames();
    }

    private String getDisplayDeviceNames() {
        return Native.getDisplayDeviceNames();
    }

    private String getWaveInputDeviceNames() {
        return Native.getWaveInputDeviceNames();
    }

    private String getWaveOutputDeviceNames() {
        return Native.getWaveOutputDeviceNames();
    }

    private int getMaxVideoResolutionHeight() {
        return Native.getMaxVideoResolutionHeight();
    }

    private int getMaxVideoResolutionWidth() {
        return Native.getMaxVideoResolutionWidth();
    }

    private String getAvailableDiskSpace(String unc) {
        // Native returns a long count of megabytes, which is turned into its decimal text.
        return Long.toString(Native.getAvailableDiskSpaceInMegaBytes(unc));
    }

    public String getMemoryInKilobytesStr() {
        return Integer.toString(Native.getMemoryInKilobytes());
    }

    public String getSpeedInMhzStr() {
        return Integer.toString(Native.getSpeedInMhz());
    }

    private String getCpuIdentifier() {
        return Native.getCpuIdentifier();
    }

    private String getCpuProcessorName() {
        return Native.getCpuProcessorNameString();
    }

    /**
     * Joins 'sysreq-', the system-type prefix and an OS tag. Example: a workstation on Windows 7
     * gives 'sysreq-wsw7.properties'. Any brief name outside the six handled ones gives an empty
     * file name.
     */
    public String getPropertiesFilename() {
        //depending on the os, the appropriate system requirements properties file name is returned

        String os = getOsBriefName();
        if (os.equals("Windows 2000")) {
          return "sysreq-" + propFileNamePrefix + "w2k.properties";
        } else if (os.equals("Windows XP")) {
          return "sysreq-" + propFileNamePrefix + "wxp.properties";
        } else if(os.equals("Windows Vista")) {
          return "sysreq-" + propFileNamePrefix + "wvista.properties";
        } else if(os.equals("Windows 7")) {
          return "sysreq-" + propFileNamePrefix + "w7.properties";
        } else if(os.equals("Windows 8")) {
          return "sysreq-" + propFileNamePrefix + "w8.properties";
        } else if(os.equals("Windows Server")) {
          return "sysreq-" + propFileNamePrefix + "wserver.properties";
        } else {
            return "";
        }
    }

    public String getOsBriefName() {
        int major = Native.getOsMajorVersion();
        int minor = Native.getOsMinorVersion();
        int productType = Native.getOsProductType();

        String os = "Unknown";

        LOG.info("Checking for OS name.");
        LOG.info("major version = " + major);
        LOG.info("minor version = " + minor);
        LOG.info("product type = " + productType);

        // Maps major and minor version to a name. For 5.2, 6.0 and 6.1, product type 1 gives the
        // desktop name and any other value gives 'Windows Server'. 6.2 is always 'Windows 8', and
        // any other version, such as major 10, stays 'Unknown'.
        if (major == 5) {
          if (minor == 0) {
              os = "Windows 2000";
          } else if (minor == 1) {
              os = "Windows XP";
          } else if (minor == 2) {
              if (productType == 1)
                os = "Windows XP";
              else
                os = "Windows Server";
          }
        } else if ( major == 6) {
          if (minor == 0) {
            if (productType == 1)
              os = "Windows Vista";
            else
              os = "Windows Server";
          } else if (minor == 1) {
            if (productType == 1)
              os = "Windows 7";
            else
              os = "Windows Server";
          } else if (minor == 2) {
            os = "Windows 8";
          }
        }
        LOG.info("Determined that OS name is = " + os);
        return os;
    }

    public String getOsCompleteName() {
        String s = getOsFullName() + " ";
        return s + Native.getServicePackName();
    }

    public String getOsFullName() {
        String os;
        int major = Native.getOsMajorVersion();
        int minor = Native.getOsMinorVersion();
        int productType = Native.getOsProductType();
        int productTypeEx = Native.getOsProductTypeExtension();
        int platformID = Native.getOsPlatformId();
        int suiteMask = Native.getOsSuiteMask();
        int processorArchitecture = Native.getProcessorArchitecture();

        // Only platform ID 2 with a major version above 4 gets a name; anything else is 'Unknown'.
        // Pieces are appended in order. Example: 6.1, product type 1, extension 48 and
        // architecture 9 give 'Microsoft Windows 7 Professional, 64-bit'.
        if (2 == platformID && major > 4) {
            os = "Microsoft ";

            if ( major == 6 ) {
                if (minor == 0) {
                    if (productType == 1)
                      os = os + "Windows Vista ";
                    else
                      os = os + "Windows Server 2008 ";
                }

                if (minor == 1) {
                    if (productType == 1)
                      os = os + "Windows 7 ";
                    else
                        os = os + "Windows Server 2008 R2 ";
                }

                // The extension code picks an edition suffix. A code not listed adds nothing,
                // leaving the trailing space from the version name.
                switch (productTypeEx) {
                    case 1:
                      os = os + "Ultimate Edition";
                      break;
                    case 2:
                      os = os + "Home Basic Edition";
                      break;
                    case 3:
                      os = os + "Home Premium Edition";
                      break;
                    case 4:
                      os = os + "Enterprise Edition";
                      break;
                    case 6:
                      os = os + "Business Edition";
                      break;
                    case 7:
                      os = os + "Standard Edition";
                      break;
                    case 8:
                      os = os + "Datacenter Edition";
                      break;
                    case 9:
                      os = os + "Small Business Server";
                      break;
                    case 10:
                      os = os + "Enterprise Edition";
                      break;
                    case 11:
                      os = os + "Starter Edition";
                      break;
                    case 12:
                      os = os + "Datacenter Edition (core installation)";
                      break;
                    case 13:
                      os = os + "Standard Edition (core installation)";
                      break;
                    case 14:
                      os = os + "Enterprise Edition (core installation)";
                      break;
                    case 15:
                      os = os + "Enterprise Edition for Itanium-based Systems";
                      break;
                    case 17:
                      os = os + "Web Server Edition";
                      break;
                    case 18:
                      os = os + "Cluster Server Edition";
                      break;
                    case 25:
                      os = os + "Small Business Server Premium Edition";
                      break;
                    case 48:
                      os = os + "Professional";
                      break;
                }
            }

            // For 5.2, the suite-mask bits tested pick the product name. For product types other
            // than 1, an edition is then added from the architecture and further mask bits,
            // checked in the written order so the first match wins.
            if (major == 5 && minor == 2) {
                if ((suiteMask & 0x00002000 ) != 0)
                      os = os + "Windows Storage Server 2003";
                    else if ((suiteMask & 0x00008000) != 0)
                      os = os + "Windows Home Server";
                    else if (productType == 1 && processorArchitecture == 9)
                      os = os + "Windows XP Professional x64 Edition";
                    else
                      os = os + "Windows Server 2003, ";

                    // Test for the server type.
                    if (productType != 1) {
                        if (processorArchitecture == 6 && (suiteMask & 0x00000080) != 0)
                          os = os + "Datacenter Edition for Itanium-based Systems";
                        else if (processorArchitecture == 6 && (suiteMask & 0x00000002) != 0)
                          os = os + "Enterprise Edition for Itanium-based Systems";
                        else if (processorArchitecture == 9 && (suiteMask & 0x00000080) != 0)
                          os = os + "Datacenter x64 Edition";
                        else if (processorArchitecture == 9 && (suiteMask & 0x00000002) != 0)
                          os = os + "Enterprise x64 Edition";
                        else if (processorArchitecture == 9)
                          os = os + "Standard x64 Edition";
                        else if ((suiteMask & 0x00004000) != 0 )
                          os = os + "Compute Cluster Edition";
                        else if ((suiteMask & 0x00000080) != 0 )
                          os = os + "Datacenter Edition";
                        else if ((suiteMask & 0x00000002) != 0 )
                          os = os + "Enterprise Edition";
                        else if ((suiteMask & 0x00000400) != 0 )
                          os = os + "Web Edition";
                        else
                          os = os + "Standard Edition";
                    }
            }

            if (major == 5 && minor == 1) {
                os = os + "Windows XP ";
                if ((suiteMask & 0x00000200) != 0 )
                  os = os + "Home Edition";
                else
                  os = os + "Professional";
            }

            if (major == 5 && minor == 0) {
                os = os + "Windows 2000 ";

                if (productType == 1)
                  os = os + "Professional";
                else{
                    if((suiteMask & 0x00000080) != 0 )
                      os = os + "Datacenter Server";
                    else if((suiteMask & 0x00000002) != 0 )
                      os = os + "Advanced Server";
                    else
                      os = os + "Server";
                }
            }

            // A bitness suffix is added only for major version 6 and above, and only for
            // architecture 9 or 0; other architecture values add nothing.
            if (major >= 6) {
                if (processorArchitecture == 9)
                  os = os + ", 64-bit";
                else if (processorArchitecture == 0)
                  os = os + ", 32-bit";
            }
        }
        else
            os = "Unknown";

        return os;
    }

    /**
     * The hardware and system values of this machine as one station log record, as the
     * server stores it for the station.
     */
    public TestCenterStationLogData getTestCenterStationLogInfo() {
        // Each reading is taken fresh from Native; physical and installed memory both come from
        // the same KB query.
        TestCenterStationLogData data = new TestCenterStationLogData();
        data.setLogDate(new java.sql.Timestamp(System.currentTimeMillis()));
        data.setOsText(getOsCompleteName());
        data.setCpuSpeed(Native.getSpeedInMhz());
        data.setCpuID(getCpuIdentifier());
        data.setProcessorName(getCpuProcessorName());
        data.setPhysicalMemory(Native.getMemoryInKilobytes());
        data.setInstalledMemory(Native.getMemoryInKilobytes());
        // Runtime.freeMemory is the JVM's free heap in bytes, divided here to KB; it is not the
        // machine's free memory.
        data.setAvailableMemory(Runtime.getRuntime().freeMemory() / 1024);
        data.setDiscSpace(Native.getAvailableDiskSpaceInMegaBytes("."));
        data.setMaxVideoRslnTxt(getMaxVideoResolutionWidth() + " x " + getMaxVideoResolutionHeight());
        data.setDisplayAdapter_Desc(getDisplayDeviceNames());
        data.setDisplayMonitor_Desc(getDisplayMonitorNames());
        data.setWavOutputDeviceClob(getWaveOutputDeviceNames());
        data.setWavInputDeviceClob(getWaveInputDeviceNames());
        data.setMultipleMACAddressesClob(getMacAddresses());
        // getNetworkInterfaces may throw SocketException or return null, and a null makes
        // Collections.list throw. Either case is logged, and the record is kept without a primary
        // MAC address.
        try {
            // The first interface that is up, not a loopback and has a hardware address.
            for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nic.getHardwareAddress();
                // Interfaces are checked in the order the JVM lists them, so on a machine with
                // several active NICs the first qualifying one in that order is chosen.
                if (mac != null && mac.length > 0 && nic.isUp() && !nic.isLoopback()) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) {
                        // Each byte becomes two uppercase hex digits joined by '-'. Example: bytes
                        // 0x0A and 0xFF give '0A-FF'; Formatter treats a negative byte as
                        // unsigned, so it is not sign-extended.
                        sb.append(sb.length() == 0 ? "" : "-").append(String.format("%02X", b));
                    }
                    data.setPrimaryMACAddress(sb.toString());
                    data.setPrimaryMACAddressDesc(nic.getDisplayName());
                    break;
                }
            }
        } catch (Exception e) {
            LOG.info("Network interfaces not readable: " + e);
        }
        // The signature is computed after the interface scan because it includes the primary MAC
        // address. CPU speed and the log date are also kept out of the checksum that follows.
        data.setMchineDigitalSignature(getMachineDigitalSignature(data));
        // Changes when the station's hardware or system changes; free memory and disk space are left out.
        data.setStationChecksum(DigestUtil.md5(data.getOsText() + "|" + data.getCpuID() + "|" + data.getProcessorName()
                + "|" + data.getInstalledMemory() + "|" + data.getMaxVideoRslnTxt() + "|" + data.getDisplayAdapter_Desc()
                + "|" + data.getDisplayMonitor_Desc() + "|" + data.getWavOutputDeviceClob() + "|"
                + data.getWavInputDeviceClob() + "|" + data.getMultipleMACAddressesClob() + "|" + data.getPrimaryMACAddress()));
        return data;
    }

    /**
     * Identifies this machine: a digest of its CPU, processor name and primary MAC address.
     */
    public String getMachineDigitalSignature() {
        // Builds a whole log record, with every Native query and the interface scan, only to read
        // the signature, so it costs as much as getTestCenterStationLogInfo.
        return getTestCenterStationLogInfo().getMchineDigitalSignature();
    }

    private static String getMachineDigitalSignature(TestCenterStationLogData data) {
        // Joins the three values with '|' before digesting. The signature stays the same while the
        // CPU identifier, processor name and first qualifying NIC stay the same.
        return DigestUtil.md5(data.getCpuID() + "|" + data.getProcessorName() + "|" + data.getPrimaryMACAddress());
    }
}
