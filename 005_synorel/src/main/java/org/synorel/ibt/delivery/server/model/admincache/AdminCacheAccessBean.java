package org.synorel.ibt.delivery.server.model.admincache;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

/**
 * EJB used to access and manage admin data cache
 * 
 */

@Stateless(name = "AdminCacheAccess")
@TransactionManagement(TransactionManagementType.CONTAINER)
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class AdminCacheAccessBean extends AdminCacheAccessBeanImpl {
}
