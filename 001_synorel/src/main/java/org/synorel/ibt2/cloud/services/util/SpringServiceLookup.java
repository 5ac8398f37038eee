package org.synorel.ibt2.cloud.services.util;

import org.synorel.ibt2.cloud.common.service.FIFOQueueService;
import org.synorel.ibt2.cloud.common.service.S3PackageManager;
import org.synorel.ibt2.cloud.common.service.S3PersistenceService;
import org.synorel.ibt2.cloud.common.service.S3ResultManager;
import org.synorel.ibt2.cloud.common.service.SqsFifoExtendedQueueService;
import org.synorel.ibt2.cloud.common.util.Ibt2PackageServiceUtil;
import org.synorel.ibt2.cloud.services.AdminControlDefDataCloudService;
import org.synorel.ibt2.cloud.services.DeliveryService;
import org.synorel.ibt2.cloud.services.PackageMappingCloudService;
import org.synorel.ibt2.cloud.services.ProgramSpecificDataCloudService;
import org.synorel.ibt2.cloud.services.gpo.GPOUtilService;
import org.synorel.ibt2.cloud.services.gpo.score.service.GPOScoreService;
import org.synorel.ibt2.cloud.services.rds.service.CloudAppointmentService;
import org.synorel.ibt2.cloud.services.rds.service.Mode1TestService;
import org.synorel.ibt2.ext.service.eskm.ExtEskmServiceManager;

/**
 * Finds the beans of the cloud services in the Spring application context, by type.
 */
public class SpringServiceLookup {

	public static <T> T getBean(Class<T> type) {
		return SpringContext.getApplicationContext().getBean(type);
	}

	public static DeliveryService getDeliveryService() {
		return getBean(DeliveryService.class);
	}

	public static Ibt2PackageServiceUtil getIbt2PackageServiceUtil() {
		return getBean(Ibt2PackageServiceUtil.class);
	}

	public static ProgramSpecificDataCloudService getProgramSpecificDataCloudService() {
		return getBean(ProgramSpecificDataCloudService.class);
	}

	public static PackageMappingCloudService getPackageMappingCloudService() {
		return getBean(PackageMappingCloudService.class);
	}

	public static AdminControlDefDataCloudService getAdminControlDefDataCloudService() {
		return getBean(AdminControlDefDataCloudService.class);
	}

	public static S3PackageManager getS3PackageManager() {
		return getBean(S3PackageManager.class);
	}

	public static S3ResultManager getS3ResultManager() {
		return getBean(S3ResultManager.class);
	}

	public static S3PersistenceService getS3PersistenceService() {
		return getBean(S3PersistenceService.class);
	}

	public static FIFOQueueService getFIFOSqsQueueServiceImpl() {
		return getBean(FIFOQueueService.class);
	}

	public static SqsFifoExtendedQueueService getSqsFifoExtendedQueueServiceImpl() {
		return getBean(SqsFifoExtendedQueueService.class);
	}

	public static CloudAppointmentService getCloudAppointmentService() {
		return getBean(CloudAppointmentService.class);
	}

	public static Mode1TestService getMode1TestService() {
		return getBean(Mode1TestService.class);
	}

	public static GPOScoreService getGPOScoreService() {
		return getBean(GPOScoreService.class);
	}

	public static GPOUtilService getGPOUtilService() {
		return getBean(GPOUtilService.class);
	}

	public static ExtEskmServiceManager getExtEskmServiceManager() {
		return getBean(ExtEskmServiceManager.class);
	}
}
