package org.synorel.ibt.delivery.server.utility;

public interface ServerPropertiesAccessIF {
}
