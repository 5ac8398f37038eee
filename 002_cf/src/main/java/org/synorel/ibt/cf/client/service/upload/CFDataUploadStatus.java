/*
 * Fixed set of upload states held as constants; the private constructor permits no other
 * instances. The client starts at INITALIZING, startSending moves it to SENDING_DATA, and the
 * stream reports completion, interruption or error.
 */
package org.synorel.ibt.cf.client.service.upload;

import org.synorel.util.classutil.ConstantObject;

/**
 * Possible statuses of Data upload operations.
 */
public final class CFDataUploadStatus extends ConstantObject{

	public static final CFDataUploadStatus INITALIZING = new CFDataUploadStatus("INITALIZING");
	public static final CFDataUploadStatus READY = new CFDataUploadStatus("READY");
	public static final CFDataUploadStatus SENDING_DATA = new CFDataUploadStatus("SENDING_DATA");
	public static final CFDataUploadStatus DATA_SEND_COMPLETE = new CFDataUploadStatus("DATA_SEND_COMPLETE");
	public static final CFDataUploadStatus DATA_SEND_INTERUPTED = new CFDataUploadStatus("DATA_SEND_INTERUPTED");
	public static final CFDataUploadStatus DATA_SEND_ERROR = new CFDataUploadStatus("DATA_SEND_ERROR");

	
	private CFDataUploadStatus(String name){
		super(name);
	}

}
