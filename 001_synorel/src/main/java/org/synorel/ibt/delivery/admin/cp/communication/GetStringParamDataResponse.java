package org.synorel.ibt.delivery.admin.cp.communication;

public class GetStringParamDataResponse extends CpInstructionResponse {
}
