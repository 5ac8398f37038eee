package org.synorel.ibt2.cloud.services.dynamodb.model;

import java.io.Serializable;

/**
 * The launch data of a cache proxy as kept in DynamoDB: the serialized data as Base64 text.
 */
public class CacheProxyLaunchDataDynamoDbModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private String data;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
