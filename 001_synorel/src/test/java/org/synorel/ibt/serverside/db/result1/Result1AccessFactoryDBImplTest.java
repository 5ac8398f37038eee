package org.synorel.ibt.serverside.db.result1;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessFactory;

/**
 * With database storage, Result1AccessFactory loads this factory by name, and the database access
 * it hands out prefixes the tables with the server's result1 schema (not the serverless system
 * property).
 */
class Result1AccessFactoryDBImplTest {

    private final Object saved = System.getProperties().get("ibt.server.properties");

    @AfterEach
    void restore() {
        if (saved == null) {
            System.getProperties().remove("ibt.server.properties");
        } else {
            System.getProperties().put("ibt.server.properties", saved);
        }
    }

    @Test
    void databaseStorageGivesAccessOnTheResult1Schema() {
        Properties props = new Properties();
        props.setProperty("ibt.delivery.server.storage", "1");
        props.setProperty("ibt.delivery.server.result1SchemaName", "IBTRES");
        System.getProperties().put("ibt.server.properties", props);

        assertEquals("IBTRES.", ((Result1AccessFactoryDBImpl.Utilities) Result1AccessFactory.getResult1AccessUtilities()).getSchemaName());
        assertEquals("IBTRES.", ((Result1AccessFactoryDBImpl.TestSession) Result1AccessFactory.getResult1AccessTestSession()).getSchemaName());
    }
}
