/*
 * Stand-in for JBoss 5's EJB3 annotation org.jboss.ejb3.annotation.CacheConfig (the stateful bean
 * cache settings of JBoss AS 5), which the served jboss-ejb3-ext-api 2.3.0 no longer has. Only the
 * elements the code sets; it has no effect outside JBoss.
 */
package org.jboss.ejb3.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CacheConfig {

    int maxSize();

    long idleTimeoutSeconds();

    long removalTimeoutSeconds();
}
