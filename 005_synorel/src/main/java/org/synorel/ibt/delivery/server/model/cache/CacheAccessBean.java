/*
 * Exposes the cache-access logic inherited from CacheAccessBeanImpl as a stateless EJB named
 * CacheAccess, adding no members of its own.
 */
package org.synorel.ibt.delivery.server.model.cache;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

/**
 * NOT_SUPPORTED makes the container suspend any caller transaction while these methods run.
 */
@Stateless(name = "CacheAccess")
@TransactionManagement(value = TransactionManagementType.CONTAINER)
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class CacheAccessBean extends CacheAccessBeanImpl
{
}
