/*
 * Parses a comma-separated pair of URLs into a primary entry and an optional secondary entry, and
 * for each one derives a host-resolved form and a host-and-port instance string. The constructor
 * does all the parsing once, calling convertHostURL and extractInstance for each entry, and the
 * getters only return the stored results. serverType is a separate mutable tag that starts as "NA"
 * and is never set by parsing. Equality and hashing use the resolved primary URL alone, so two
 * objects that name the same host by different names compare equal when their resolved forms
 * match.
 */
package org.synorel.ibt.utilities.common.paramdata;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class URLData implements Serializable
{
  private static final long serialVersionUID = 6771416170045699921L;

  private String primaryURL;
  private String secondaryURL;
  private String primaryIPURL;
  private String secondaryIPURL;
  private String primaryInstance;
  private String secondaryInstance;
  private String serverType = "NA";

  public URLData(String URL)
  {
    String[] URLList = URL.split(",");
    primaryURL = URLList[0];
    primaryIPURL = convertHostURL(primaryURL);
    primaryInstance = extractInstance(primaryURL);

    if(URLList.length > 1)
    {
      secondaryURL = URLList[1];
      secondaryIPURL = convertHostURL(secondaryURL);
      secondaryInstance = extractInstance(secondaryURL);
    }
  }

  private String extractInstance(String URL)
  {
    if(!URL.startsWith("http://"))
    {
      return URL;
    }

    String instance = URL.substring(7);
    int slash = instance.indexOf("/");
    if(slash > 0)
    {
      instance = instance.substring(0, slash);
    }

    return instance;
  }

  public String getServerType() {
    return serverType;
  }

  public void setServerType(String serverType) {
    this.serverType = serverType;
  }

  public String convertHostURL(String URL)
  {
    String http = "";
    if(URL.startsWith("http://"))
    {
      http = "http://";
      URL = URL.substring(7);
    }
    String path = "";
    int slash = URL.indexOf("/");
    // A slash at position 0 is not split off and stays in the host part.
    if(slash > 0)
    {
      path = URL.substring(slash);
      URL = URL.substring(0, slash);
    }

    // A leading digit is taken to mean the host is already an address, so no lookup is made and
    // the pieces are rejoined unchanged.
    if(Character.isDigit(URL.charAt(0)))
    {
      return (http + URL + path);
    }
    
    try
    {
      int colon = URL.indexOf(":");
      if(colon < 0)
      {
        colon = URL.length();
      }
      // Keeps the colon plus at most four port digits; with no colon the port is left empty.
      String port = URL.substring(colon, Math.min(colon+5, URL.length()));
      String hostname = URL.substring(0, colon);
      // This is a blocking name lookup, and its result becomes the host part of the rebuilt URL.
      String ipAddr = InetAddress.getByName(hostname).getHostAddress();
      StringBuffer sb = new StringBuffer();
      sb.append(http).append(ipAddr).append(port).append(path);
      return sb.toString();
    }
    catch(UnknownHostException e)
    {
      // When the name cannot be resolved, the result is only the host-and-port part, without the
      // scheme and path removed above.
      return URL;
    }
  }

  /**
   * Rebuilds the constructor's input form: the primary alone, or the primary and secondary joined
   * by a comma.
   */
  public String getURL()
  {
    if(secondaryURL != null)
    {
      StringBuffer sb = new StringBuffer();
      sb.append(primaryURL).append(",").append(secondaryURL);
      return sb.toString();
    }

    return primaryURL;
  }

  public String getPrimaryURL()
  {
    return primaryURL;
  }

  public String getSecondaryURL()
  {
    return secondaryURL;
  }

  public String getPrimaryIPURL()
  {
    return primaryIPURL;
  }

  public String getSecondaryIPURL()
  {
    return secondaryIPURL;
  }

  public String getPrimaryInstance()
  {
    return primaryInstance;
  }

  public String getSecondaryInstance()
  {
    return secondaryInstance;
  }

  /**
   * Compares only primaryIPURL, ignoring case; the secondary URLs, the instances and serverType
   * play no part.
   */
  public boolean equals(Object obj)
  {
    if(!(obj instanceof URLData))
    {
      return false;
    }

    URLData lObj = (URLData)obj;
    return primaryIPURL.equalsIgnoreCase(lObj.getPrimaryIPURL());
  }

  /**
   * The hash uses the same single field as equals.
   */
  public int hashCode()
  {
    return primaryIPURL.hashCode();
  }

  /**
   * The instance strings are not included in this dump.
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("URLData:\n");
    sb.append("\tprimaryURL = ").append(primaryURL).append("\n");
    sb.append("\tsecondaryURL = ").append(secondaryURL).append("\n");
    sb.append("\tprimaryIPURL = ").append(primaryIPURL).append("\n");
    sb.append("\tsecondaryIPURL = ").append(secondaryIPURL).append("\n");
    sb.append("\tserverType = ").append(serverType).append("\n");
    return sb.toString();
  }
}
