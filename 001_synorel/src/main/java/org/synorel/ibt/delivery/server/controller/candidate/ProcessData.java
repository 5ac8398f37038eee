package org.synorel.ibt.delivery.server.controller.candidate;

public class ProcessData implements java.io.Serializable {
}
