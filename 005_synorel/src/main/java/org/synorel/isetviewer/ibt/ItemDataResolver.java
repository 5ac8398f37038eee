package org.synorel.isetviewer.ibt;

import java.io.InputStream;

import org.synorel.ibt.plugin.client.UtilityServices;
import org.synorel.iset.instructionset.DataResolver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used to decorate DataResolver from the framework to convert a file name
 * to a component Id that viewer understands.
 */
public final class ItemDataResolver implements DataResolver {

    /**
     * The delegate data resolver from the framework.
     */
    private final DataResolver delegate;

    /**
     * if exists Create Component Id of this item.
     */
    private ComponentID componentId;
    private UtilityServices utilityServices;
    
    /**
     * The DataResolver logger.
     */
    private static final Logger logger = LoggerFactory.getLogger(ItemDataResolver.class);

    /**
     * Constructor of this class.
     * @param itemId
     *            item base id
     * @param dataResolver
     *            frameworks datarsolver instance
     * @param utilityServices
     *            utility services used to report fatal errors
     */
    public ItemDataResolver(final String itemId, final DataResolver dataResolver, final UtilityServices utilityServices) {
        this.delegate = dataResolver;
        this.utilityServices = utilityServices;
        // Only 23-character ids create a ComponentID; any other id leaves componentId null and
        // paths go to the delegate unchanged.
        if(itemId.length() == 23) 
			try {
				this.componentId = new ComponentID (itemId); 
			} catch (Exception e) {
				this.utilityServices.fatalError("Invalid Id -> "+e);
			}
    }

    /**
     * For the given file name the corresponding component id is created and
     * data is fetch from the ibt dataservices using that id.
     * 
     * @param path
     *            the name of the file that is to fetched
     * @return the InputStream which is having content of the file.
     */
    @Override
    public InputStream getData(final String path) {
       
		if(componentId != null) {
			try {
			    // The same ComponentID instance is reused and changed on every call, so each
			    // lookup overwrites the file name and version set by the one before.
			    if (!componentId.setCompFileName(path)) {
			          logger.info("Error - Extension support not available. Mapping to component might be incorrect.");
			    }
				componentId.setVersion(0);

			} catch (Exception e) {
			    // After a fatal error the stream is still requested using whatever id the
			    // component holds.
			    this.utilityServices.fatalError("Error in Data resolver ",e);
			}

			logger.info("converted " + path + " to " + componentId.getID());
			return delegate.getData(componentId.getID());
		}
        return delegate.getData(path);
    }
}
