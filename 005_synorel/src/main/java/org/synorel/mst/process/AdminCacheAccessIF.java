package org.synorel.mst.process;

import org.synorel.mst.componentdata.DeliveryTemplateData;
import org.synorel.mst.exception.ACDNotLoadedException;
import org.synorel.mst.exception.AdminDataSelectionException;

/**
 * Looks up delivery templates from an ACD loaded in the Administration Cache Manager, and returns
 * them as DeliveryTemplateData.
 */
public interface AdminCacheAccessIF {

    /** This method will return a delivery template data object selected for the given
     * constraint, administration date and usage category.
     *
     * @param pkgId - Package (or test set of a package) the ACD is loaded for
     * @param adminCode - Administration Code
     * @param constraint - Administration Constraint (can be either null or blank)
     * @param adminDate - Administration Date
     * @param usageCat - Delivery template usage category
     * @return DeliveryTemplateData - Object containing a single delivery template
     * @throws ACDNotLoadedException - Exception thrown if the ACD is not loaded in the JVM for the Adminstration Cache Manager
     * @throws AdminDataSelectionException - Exception thrown if the delivery template data cannot be built
     */
    public DeliveryTemplateData getDeliveryTemplate(String pkgId, String adminCode, String constraint, long adminDate, String usageCat)
        throws ACDNotLoadedException, AdminDataSelectionException;

    /** This method will return a delivery template data object with the delivery template id passed in.
     *
     * @param pkgId - Package (or test set of a package) the ACD is loaded for
     * @param adminCode - Administration Code
     * @param delTempId - Delivery template id
     * @return DeliveryTemplateData - Object containing a single delivery template
     * @throws ACDNotLoadedException - Exception thrown if the ACD is not loaded in the JVM for the Adminstration Cache Manager
     * @throws AdminDataSelectionException - Exception thrown if the delivery template data cannot be built
     */
    public DeliveryTemplateData getDeliveryTemplate(String pkgId, String adminCode, String delTempId)
        throws ACDNotLoadedException, AdminDataSelectionException;

}
