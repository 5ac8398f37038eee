package org.synorel.ibt.delivery.server.basicsimulation;

public class BasicRegBean implements java.io.Serializable {
}
