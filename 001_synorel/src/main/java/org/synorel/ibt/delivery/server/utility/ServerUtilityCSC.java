/*
 * Static helpers for container resources: database connections from data sources found through
 * JNDI, the container's user transaction, and one-way JMS messages to four named queues. The
 * result1 and package data sources are looked up on first use and cached in static fields, and can
 * also be set directly. Each send method opens its own queue connection, non-transacted
 * auto-acknowledge session and sender, sends one ObjectMessage, then closes all three in a finally
 * block. Send failures become CandidateProcessException, and connection failures become
 * DatabaseAccessException.
 */
package org.synorel.ibt.delivery.server.utility;

import java.io.Serializable;
import java.sql.Connection;
import java.time.LocalDateTime;

import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.naming.InitialContext;
import javax.sql.DataSource;
import javax.transaction.UserTransaction;

import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.controller.common.EmailAlertData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every member is static, so the Serializable marker carries no instance state.
 */
public class ServerUtilityCSC implements Serializable {

    private static final Logger Log = LoggerFactory.getLogger(ServerUtilityCSC.class);

    /**
     * Filled by the first JNDI lookup in getResult1DBConnection or by setResult1DataSource; while
     * it is null, the next connection request does the lookup.
     */
    private static DataSource result1DataSource = null;

    private static DataSource packageDataSource = null;

    /**
     * Used by getCloudDbConnection only when non-null.
     */
    private static DataSource cloudDataSource = null;

    /**
     * Returns a new connection on each call, and the caller is responsible for closing it. The
     * JNDI name comes from ServerProperties. On failure the time spent is logged, e.g. a lookup
     * that hangs for 3000 ms logs elapsed = 3000, and the cause is wrapped in
     * DatabaseAccessException.
     */
    public static Connection getResult1DBConnection() {
        long startTime = System.currentTimeMillis();
        try {
            // The lookup runs only while the field is null, and a failed lookup leaves it null, so
            // the next call tries again.
            if (result1DataSource == null){
                InitialContext context = new InitialContext();
                result1DataSource = (DataSource) context.lookup(ServerProperties.getResult1ConnectionPoolName());
            }
            return result1DataSource.getConnection();
        } catch (Exception e) {
            Log.error("Failed to get result1 db connection, elapsed = {}", System.currentTimeMillis() - startTime, e);
            throw new DatabaseAccessException("ServerUtility.getResult1DBConnection()", e);
        }
    }

    /**
     * Same lazy lookup and caching as getResult1DBConnection, but for the package pool and without
     * timing in the error log.
     */
    public static Connection getPackageDBConnection() {
        try {
            if (packageDataSource == null){
                InitialContext context = new InitialContext();
                packageDataSource = (DataSource) context.lookup(ServerProperties.getPackageConnectionPoolName());
            }
            return packageDataSource.getConnection();
        } catch (Exception e) {
            Log.error("Failed to get package db connection", e);
            throw new DatabaseAccessException("ServerUtility.getPackageDBConnection()", e);
        }
    }

    /**
     * Looks up the container's UserTransaction again on every call and caches nothing. A lookup
     * failure is wrapped in CandidateProcessException, not DatabaseAccessException.
     */
    public static UserTransaction getUserTransaction() {
        try {
            InitialContext context = new InitialContext();
            return (UserTransaction)context.lookup("java:jboss/UserTransaction");
        } catch (Exception e) {
            Log.error("Failed to get getUserTransaction");
            throw new CandidateProcessException("ServerUtility.getUserTransaction()", e);
        }
    }


    public static void initialStartProcess(String msg)
    {
        // The uid joins a fixed prefix with the current local date-time, so calls made at
        // different clock readings get different ids.
        String uid ="SERVER_STARTUP_MESSAGE-" + LocalDateTime.now().toString();
        Log.info("SERVER-STARTUP Initital startup : PublishingMessage={}, uid={}", msg, uid);
        QueueConnection connection = null;
        QueueSession session = null;
        QueueSender queueSender = null;
        try
        {
            InitialContext context = new InitialContext();
            QueueConnectionFactory factory = (QueueConnectionFactory) context.lookup("ConnectionFactory");
            connection = factory.createQueueConnection();
            // false makes the session non-transacted, so send hands the message over at once
            // instead of waiting for a commit.
            session = connection.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
            queueSender = session.createSender((Queue)context.lookup("queue/StartupProcessQueue"));
            ObjectMessage message = session.createObjectMessage();
            message.setObject(msg);
            // The uid goes into the broker's duplicate-detection property, so the broker can drop
            // a message whose id it has already seen.
            message.setStringProperty("_HQ_DUPL_ID",uid);
            queueSender.send(message);
            Log.info("SERVER-STARTUP Initital startup : MessagePublished={} with UID={}", msg, uid);
        }
        catch (Exception e)
        {
            Log.error("SERVER-STARTUP Failed to initial the startup process", e);
            throw new CandidateProcessException("ServerUtility.initialStartProcess()", e);
        }
        finally {
           // Resources close in reverse order of creation. A close error is logged without its
           // cause and swallowed, so it never replaces the exception thrown from the catch block.
           try {
                if (queueSender != null) {
                   queueSender.close();
                }
                if (session != null) {
                    session.close();
                }
                if (connection != null) {
                    connection.close();
                }
            }
            catch (Exception de) {
                Log.error("Error to close JMS queue");
            }
        }
    }


    /**
     * Follows the same connection-per-call pattern as initialStartProcess, but sends no duplicate
     * id. The alert object itself becomes the message body.
     */
    public static void sendEmailAlert(EmailAlertData emailAlertData)
    {
        QueueConnection connection = null;
        QueueSession session = null;
        QueueSender queueSender = null;
        try
        {
            InitialContext context = new InitialContext();
            QueueConnectionFactory factory = (QueueConnectionFactory) context.lookup("ConnectionFactory");
            connection = factory.createQueueConnection();
            session = connection.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
            queueSender = session.createSender((Queue)context.lookup("queue/EmailAlertQueue"));
            ObjectMessage message = session.createObjectMessage();
            message.setObject(emailAlertData);
            queueSender.send(message);
        }
        catch (Exception e)
        {
            // Only the recipient address is logged here; the cause travels inside the thrown
            // exception.
            Log.error("Failed to send email alert: {}", emailAlertData.getToMailAddress());
            throw new CandidateProcessException("ServerUtility.sendEmailAlert()", e);
        }
        finally {
            try {
                if (queueSender != null) {
                    queueSender.close();
                }
                if (session != null) {
                    session.close();
                }
                if (connection != null) {
                    connection.close();
                }
            }
            catch (Exception de) {
                Log.error("Error to close JMS queue");
            }
        }
    }

    /**
     * The message has no body; remoteURL travels as a string property, so a consumer reads it with
     * getStringProperty rather than getObject.
     */
    public static void startLoadPackage(String remoteURL)
    {
        QueueConnection connection = null;
        QueueSession session = null;
        QueueSender queueSender = null;
        try
        {
            InitialContext context = new InitialContext();
            QueueConnectionFactory factory = (QueueConnectionFactory) context.lookup("ConnectionFactory");
            connection = factory.createQueueConnection();
            session = connection.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
            queueSender = session.createSender((Queue)context.lookup("queue/PackageLoadQueue"));
            ObjectMessage message = session.createObjectMessage();
            message.setStringProperty("remoteURL",remoteURL);
            queueSender.send(message);
        }
        catch (Exception e)
        {
            throw new CandidateProcessException("ServerUtility.startLoadPackage()", e);
        }
        finally {
            try {
                if (queueSender != null) {
                    queueSender.close();
                }
                if (session != null) {
                    session.close();
                }
                if (connection != null) {
                    connection.close();
                }
            }
            catch (Exception de) {
                Log.error("Error to close JMS queue");
            }
        }
    }

    /**
     * Works like startLoadPackage, but sends to the process-result-data queue.
     */
    public static void startProcessResultData(String remoteURL)
    {
        QueueConnection connection = null;
        QueueSession session = null;
        QueueSender queueSender = null;
        try
        {
            InitialContext context = new InitialContext();
            QueueConnectionFactory factory = (QueueConnectionFactory) context.lookup("ConnectionFactory");
            connection = factory.createQueueConnection();
            session = connection.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
            queueSender = session.createSender((Queue)context.lookup("queue/ProcessResultDataQueue"));
            ObjectMessage message = session.createObjectMessage();
            message.setStringProperty("remoteURL",remoteURL);
            queueSender.send(message);
        }
        catch (Exception e)
        {
            throw new CandidateProcessException("ServerUtility.startLoadPackage()", e);
        }
        finally {
            try {
                if (queueSender != null) {
                    queueSender.close();
                }
                if (session != null) {
                    session.close();
                }
                if (connection != null) {
                    connection.close();
                }
            }
            catch (Exception de) {
                Log.error("Error to close JMS queue");
            }
        }
    }

    public static void invalidCachedServerProperties() {
    }

    /**
     * While cloudDataSource is null, each call asks NDCRestServiceLookUp for the data source and
     * does not store the result in the field. Failures are logged with the elapsed time and
     * wrapped like the result1 case.
     */
    public static Connection getCloudDbConnection() {
    long startTime = System.currentTimeMillis();
    try {
        if (cloudDataSource == null) {
            return NDCRestServiceLookUp.getCloudDataSource().getConnection();
        } else {
            return cloudDataSource.getConnection();
        }
    } catch (Exception e) {
        Log.error("Failed to get cloud db connection, elapsed = {}", (System.currentTimeMillis() - startTime), e);
        throw new DatabaseAccessException("ServerUtility.getCloudDbConnection()", e);
    }
  }

    /**
     * @return - the Test result1 Data Source.
     */
    public static DataSource getResult1DataSource() {
        return result1DataSource;
    }

    /**
     * Sets the Test result1 Data Source.
     */
    public static void setResult1DataSource(DataSource ds) {
        // After this, getResult1DBConnection uses ds and skips the JNDI lookup; passing null makes
        // the next call look the data source up again.
        result1DataSource = ds;
    }

    public static DataSource getPackageDataSource()
    {
        return packageDataSource;
    }

    /**
     * Has the same effect for getPackageDBConnection: a non-null value skips the lookup, and null
     * restores it.
     */
    public static void setPackageDataSource(DataSource packageDataSource)
    {
        ServerUtilityCSC.packageDataSource = packageDataSource;
    }
}
