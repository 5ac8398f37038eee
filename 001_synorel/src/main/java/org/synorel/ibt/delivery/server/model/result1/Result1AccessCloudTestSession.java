/*
 * Declares an empty class with no fields, constructors or methods.
 */
package org.synorel.ibt.delivery.server.model.result1;

public class Result1AccessCloudTestSession {

}
