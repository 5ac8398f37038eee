package org.synorel.ibt.delivery.server.basicsimulation;

import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.jdbc.pool.OracleConnectionPoolDataSource;

import org.synorel.UTestUtil;
import org.synorel.ibt.system.server.startup.SystemStartupInitializer;

/**
 * Local harness that sets the JBoss directories, binds an Oracle pool under JNDI and then creates
 * test registrations.
 */
public class BeanTester
{
	public static void main(String[] args)
	{
		String parentFile = UTestUtil.getSourceRoot().getParentFile().getAbsolutePath();

		// These properties are set before loadServerProperties, which reads the server locations
		// from them.
		System.setProperty("jboss.server.base.dir", parentFile + "..\\");
		System.setProperty("jboss.server.name", "localhost_8001");
		System.setProperty("jboss.server.home.dir", parentFile
				+ "\\..\\devtools-master\\jboss5.2.0eap" + "\\server\\"
				+ System.getProperty("jboss.server.name"));

		try
		{
			SystemStartupInitializer.loadServerProperties();
		}
		catch (RuntimeException e)
		{
			// no JBoss instance configured on this machine: ServerProperties then reads the
			// ibt.server.properties shipped on the class path
			System.out.println("ERROR:" + e.getMessage() + " (using ibt.server.properties from the class path)");
		}

		try
		{
			// Create initial context
			System.setProperty(Context.INITIAL_CONTEXT_FACTORY,
			"org.apache.naming.java.javaURLContextFactory");
			System.setProperty(Context.URL_PKG_PREFIXES,
			"org.apache.naming");

			InitialContext ic = new InitialContext();

			// The subcontext has to exist before java:jdbc/results1_pool can be bound into it.
			ic.createSubcontext("java:jdbc");
			// Construct pooled data source
			OracleConnectionPoolDataSource ds = new OracleConnectionPoolDataSource();
			// the database URL may be given as the first argument; by default the database of this machine
			ds.setURL(args.length > 0 ? args[0] : "jdbc:oracle:thin:@localhost:1521:IBTD");
			ds.setUser("ibt01");
			ds.setPassword("DB_PASSWORD");

			ic.bind("java:jdbc/results1_pool", ds);
		}
		catch (NamingException ex)
		{
			ex.printStackTrace();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			System.out.println("ERROR:" + e.getMessage());
		}

		// Runs even if the JNDI setup above failed, since those exceptions are only printed.
		BasicRegBean rb = new BasicRegBean();
		rb.setPkgId("TELXMLDEMO0905000PKG005");
		rb.setApntmtId("9989201305171000");
		rb.setNumberOfAppointments("3");
		rb.createRegistrations();
		System.out.println("TESTVALUES:" + rb.getFieldValues());

	}

}
