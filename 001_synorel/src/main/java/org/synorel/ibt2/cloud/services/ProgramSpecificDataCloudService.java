package org.synorel.ibt2.cloud.services;

import org.synorel.ibt.delivery.server.common.paramdata.AIDIData;
import org.synorel.ibt.delivery.server.common.paramdata.AIDIParam;
import org.synorel.ibt.delivery.server.common.paramdata.ClientExternalData;
import org.synorel.ibt.delivery.server.common.paramdata.ExclusionParam;
import org.synorel.ibt.delivery.server.common.paramdata.ExclusionProgramData;
import org.synorel.ibt.delivery.server.common.paramdata.LoadParam;
import org.synorel.ibt.delivery.server.common.paramdata.ProgramSpecificScreenData;

/**
 * The program specific data kept in the cloud database: AIDI, form and AU exclusions, program
 * screens and client external data, each with the parameters of its last load. A Spring bean of
 * the cloud deployment.
 */
public interface ProgramSpecificDataCloudService {

	AIDIParam getAIDIParam(String programCode, int applicationVersion);

	AIDIData readAIDIData(AIDIParam param, int applicationVersion);

	ExclusionParam getExclusionParam(String programCode, int applicationVersion);

	ExclusionProgramData readExclusionProgramData(ExclusionParam param, int applicationVersion);

	ExclusionParam getAUExclusionParam(String programCode, int applicationVersion);

	ExclusionProgramData readAUExclusionProgramData(ExclusionParam param, int applicationVersion);

	LoadParam getPSDScreenLoadParam(String programCode, int applicationVersion);

	ProgramSpecificScreenData readProgramSpecificScreenData(LoadParam param, int applicationVersion);

	LoadParam getClientExternalDataLoadParam(String programCode, int applicationVersion);

	ClientExternalData readClientExternalData(LoadParam param, int applicationVersion);
}
