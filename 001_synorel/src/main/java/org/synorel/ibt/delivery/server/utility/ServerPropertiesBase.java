package org.synorel.ibt.delivery.server.utility;

public class ServerPropertiesBase implements java.io.Serializable {
}
