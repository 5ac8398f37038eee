/*
 * Holds four schema names as strings that can be read and set through the matching management
 * interface, which follows the standard MBean naming pattern. Start and stop only print the
 * package schema name to standard output.
 */
package org.synorel.ibt.system.server;

public class DbSchemaNamesBean implements DbSchemaNamesBeanMBean {
	/**
	 * Each name starts as an empty string rather than null; setters store whatever they are given,
	 * null included.
	 */
	private String packageSchemaName = "";
	private String result1SchemaName = "";
	private String skmSchemaName = "";
	private String stnSchemaName = "";

	@Override
	public String getPackageSchemaName() {
		return packageSchemaName;
	}

	@Override
	public void setPackageSchemaName(String pkgSchema) {
		this.packageSchemaName = pkgSchema;
	}

	@Override
	public String getResult1SchemaName() {
		return result1SchemaName;
	}

	@Override
	public void setResult1SchemaName(String resultSchema) {
		this.result1SchemaName = resultSchema;
	}
	
	@Override
	public String getSkmSchemaName() {
		return skmSchemaName;
	}

	@Override
	public void setSkmSchemaName(String skmSchema) {
		this.skmSchemaName = skmSchema;
	}

	@Override
	public String getStnSchemaName() {
		return stnSchemaName;
	}

	@Override
	public void setStnSchemaName(String stnSchema) {
		this.stnSchemaName = stnSchema;
	}



	@Override
	public void start() {
		System.out.println("Starting with message=" + packageSchemaName);
	}

	@Override
	public void stop() {
		System.out.println("Stopping with message=" + packageSchemaName);
	}
}
