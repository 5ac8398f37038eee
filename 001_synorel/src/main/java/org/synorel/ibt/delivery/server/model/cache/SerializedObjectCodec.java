package org.synorel.ibt.delivery.server.model.cache;

public class SerializedObjectCodec implements java.io.Serializable {
}
