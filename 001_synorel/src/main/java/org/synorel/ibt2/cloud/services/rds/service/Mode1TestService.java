package org.synorel.ibt2.cloud.services.rds.service;

import org.synorel.ibt2.gpo.dto.ModeOneTestAttributesDto;

/**
 * The Mode 1 (home testing) test attributes kept in the cloud database. A Spring bean of the
 * cloud deployment.
 */
public interface Mode1TestService {

	ModeOneTestAttributesDto findMessageAttributeByFriendlyName(String friendlyName);
}
