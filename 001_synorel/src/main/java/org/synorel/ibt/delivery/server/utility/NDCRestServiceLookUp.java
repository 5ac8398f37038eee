/*
 * Fetches cloud service beans from the Spring application context held by SpringContext, each by a
 * fixed bean name, and casts them to the type the caller needs. No method caches anything, so
 * every call repeats the context lookup. The context must be set up before any of these methods is
 * called. A bean name missing from the context, or a bean of an incompatible class, fails at the
 * call itself rather than at startup.
 */
package org.synorel.ibt.delivery.server.utility;

import javax.sql.DataSource;

import org.synorel.ibt2.cloud.common.service.QueueService;
import org.synorel.ibt2.cloud.common.service.S3CollectorManager;
import org.synorel.ibt2.cloud.common.service.impl.S3CollectorManagerImpl;
import org.synorel.ibt2.cloud.common.util.Ibt2S3KeyUtil;
import org.synorel.ibt2.cloud.heartbeat.services.Ibt2HeartBeatService;
import org.synorel.ibt2.cloud.heartbeat.services.impl.Ibt2HeartBeatServiceImpl;
import org.synorel.ibt2.cloud.services.AuthenticateServices;
import org.synorel.ibt2.cloud.services.AuthorizationServiceRegional;
import org.synorel.ibt2.cloud.services.IbtRestClientService;
import org.synorel.ibt2.cloud.services.RegistrationServices;
import org.synorel.ibt2.cloud.services.TestCenterLogsService;
import org.synorel.ibt2.cloud.services.compare.cheksum.ChecksumComparator;
import org.synorel.ibt2.cloud.services.hb.queue.services.HeartBeatMessagesManager;
import org.synorel.ibt2.cloud.services.impl.AuthenticateServicesImpl;
import org.synorel.ibt2.cloud.services.impl.AuthorizationServiceRegionalImpl;
import org.synorel.ibt2.cloud.services.impl.IbtRestClientServiceImpl;
import org.synorel.ibt2.cloud.services.impl.RegistrationServicesImpl;
import org.synorel.ibt2.cloud.services.impl.SiteModeMapCloudServiceImpl;
import org.synorel.ibt2.cloud.services.session.cache.SessionCacheService;
import org.synorel.ibt2.cloud.services.util.SpringContext;
import org.synorel.ibt2.extservices.rs.client.AcresRestClientService;
import org.synorel.ibt2.extservices.rs.client.impl.AcresRestClientServiceImpl;
import org.synorel.ibt2.extservices.rs.client.impl.mode1.Mode1RestClientImpl;
import org.synorel.ibt2.extservices.rs.client.mode1.Mode1RestClient;

/**
 * Looks up cloud service beans from the Spring application context.
 */
public class NDCRestServiceLookUp {

	/**
	 * Casts to the concrete implementation class, so the bean registered under this name must be
	 * that class or a subclass, not just any implementation of the interface;
	 * getAcresRestClientService, the Mode1 and S3 collector lookups and several others work the
	 * same way.
	 */
	public static AuthenticateServices getAuthenticationRestClientImpl() {
		return (AuthenticateServicesImpl) SpringContext.getApplicationContext()
				.getBean("authenticateServicesImpl");

	}

	public static AuthorizationServiceRegional getAuthorizationServiceRegionalImpl() {
		// The lookup uses the bean name exactly as written, "authorizationServicesRegionalImpl",
		// with "Services" plural, unlike the class name.
		return (AuthorizationServiceRegionalImpl) SpringContext
				.getApplicationContext().getBean(
						"authorizationServicesRegionalImpl");

	}

	public static RegistrationServices getRegistrationRestClientServiceImpl() {
		return (RegistrationServicesImpl) SpringContext.getApplicationContext()
				.getBean("registrationServicesImpl");
	}

	public static IbtRestClientService getIasAdminRestClientImpl() {
		return (IbtRestClientServiceImpl) SpringContext.getApplicationContext()
				.getBean("ibtRestClientServiceImpl");
	}

	/**
	 * Returns the concrete class rather than an interface, so callers depend directly on that
	 * implementation.
	 */
	public static SiteModeMapCloudServiceImpl getSiteModeMapRestClientServiceImpl() {
		return (SiteModeMapCloudServiceImpl) SpringContext
				.getApplicationContext()
				.getBean("siteModeMapCloudServiceImpl");
	}

	public static Ibt2HeartBeatService getIBt2HeartBeatServiceImpl() {
		return (Ibt2HeartBeatServiceImpl) SpringContext.getApplicationContext()
				.getBean("ibt2HeartBeatServiceImpl");
	}
	
	/**
	 * Unlike the service lookups, this returns a plain DataSource bean named "cloudDataSource".
	 */
	public static DataSource getCloudDataSource() {
		return (DataSource) SpringContext.getApplicationContext()
				.getBean("cloudDataSource");
	}
	
	public static HeartBeatMessagesManager getHeartBeatMessagesManager() {

		return (HeartBeatMessagesManager) SpringContext
				.getApplicationContext()
				.getBean("heartBeatMessagesManagerImpl");
	}
	
	public static TestCenterLogsService getTestCenterLogsService() {

		return (TestCenterLogsService) SpringContext
				.getApplicationContext()
				.getBean("testCenterLogsServiceImpl");
	}
	
	/**
	 * Casts only to the interface, so any QueueService bean registered as "sqsQueueServiceImpl"
	 * satisfies this lookup.
	 */
	public static QueueService getSqsQueueService() {

		return (QueueService) SpringContext
				.getApplicationContext()
				.getBean("sqsQueueServiceImpl");
	}
	public static SessionCacheService getSessionCacheService() {

		return (SessionCacheService) SpringContext
				.getApplicationContext()
				.getBean("sessionCacheServiceImpl");
	}

	public static ChecksumComparator getChecksumComparator() {

		return (ChecksumComparator) SpringContext
				.getApplicationContext()
				.getBean("checksumComparatorImpl");
	}
	
	public static Mode1RestClient getMode1RestClientImpl() {

		return (Mode1RestClientImpl) SpringContext
				.getApplicationContext()
				.getBean("mode1RestClientImpl");
	}
	
	public static S3CollectorManager getS3CollectorManagerImpl() {

		return (S3CollectorManagerImpl) SpringContext
				.getApplicationContext()
				.getBean("s3CollectorManagerImpl");
	}
	
	/**
	 * The cast and the returned type are the same class, so the bean must be an Ibt2S3KeyUtil or a
	 * subclass.
	 */
	public static Ibt2S3KeyUtil getIbt2S3KeyUtil() {

		return (Ibt2S3KeyUtil) SpringContext
				.getApplicationContext()
				.getBean("ibt2S3KeyUtil");
	}
	public static AcresRestClientService getAcresRestClientService() {

		return (AcresRestClientServiceImpl) SpringContext
				.getApplicationContext()
				.getBean("acresRestClientServiceImpl");
	}
}
