package org.synorel.ibt.delivery.server.model.result1;

public class ResultDataProcessUtilities implements java.io.Serializable {
}
