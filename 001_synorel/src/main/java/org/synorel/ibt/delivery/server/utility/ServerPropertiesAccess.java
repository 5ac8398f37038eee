/*
 * Remote EJB view of ServerPropertiesAccessIF that adds no members.
 */
package org.synorel.ibt.delivery.server.utility;

import javax.ejb.Remote;

@Remote
public interface ServerPropertiesAccess extends ServerPropertiesAccessIF
{
	

}
