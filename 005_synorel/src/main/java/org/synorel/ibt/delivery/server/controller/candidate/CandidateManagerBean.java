package org.synorel.ibt.delivery.server.controller.candidate;

import javax.annotation.PreDestroy;
import javax.ejb.PostActivate;
import javax.ejb.Stateful;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

import org.jboss.ejb3.annotation.CacheConfig;

/**
 * This class is the implementation class for the EJB candidate manager.
 */
@Stateful(name = "CandidateManager")
@TransactionManagement(TransactionManagementType.CONTAINER)
@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
@CacheConfig(maxSize = 3000, idleTimeoutSeconds = 180, removalTimeoutSeconds = 179)
public class CandidateManagerBean extends CandidateManagerEJBImpl {

    /**
     * Kept fixed so passivated instances can still be restored.
     */
    private static final long serialVersionUID = -8816575608050827918L;

    /**
     * remove method.
     */
    @PreDestroy
    public void ejbRemove() {
        // cleans up the instance varibles
        remove();
    }
    
    /**
     * ejbActivate method.
     */
    @PostActivate
    public void ejbActivate() {
        // the process may not be set yet
        if (this.getProcessImpl() != null)
            this.getProcessImpl().activation();
    }
}
