/*
 * Builds one WebsphereHost on 18880 for the class. It holds two DataSource MBeans (only one
 * carrying mbeanIdentifier), their config object and meta-info, and a J2CConnectionFactory whose
 * config is found only through its managedObject. The tests check the rows doTableCommand builds
 * under the list and all scopes, and that config is cached per WebsphereUtil instance. They also
 * check that a concurrent reload keeps the selection and that the connections fail when nothing
 * listens. All tests share the host, so a change to the stored config is undone afterwards.
 */
package dortanor.collectors.services.dynamic.agents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import dortanor.collectors.services.dynamic.core.DynamicParserTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.WebsphereHost;

/**
 * Runs the WebSphere jobs against the WebSphere stand-in on loopback, with the attribute selection
 * shipped in src/main/probeManager/userExt.
 */
public class WebsphereUtilTest {
    /**
     * The DataSource's mbeanIdentifier and its config object id, which makes the merge by id
     * possible.
     */
    static final String DS_ID = "cells/c1/nodes/n1/resources.xml#DataSource_1";
    /**
     * Appears only as the factory's mbeanIdentifier and inside managedObject; the factory's config
     * is stored under a different id, so only managedObject can link them.
     */
    static final String CF_ID = "cells/c1/nodes/n1/resources.xml#CF_1";

    static WebsphereHost host;
    /**
     * addConfigObject stores this list itself, so changing it alters what the host returns on its
     * next config read.
     */
    static AttributeList dataSourceConfig = new AttributeList();

    @BeforeClass
    public static void startHost() throws Exception {
        host = new WebsphereHost(18880);

        Map dataSource = new HashMap();
        dataSource.put("jndiName", "jdbc/orders");
        dataSource.put("categories", new String[] {"a", "b"});
        // Registered but expected to be missing from the row, since the selection leaves it out.
        dataSource.put("loginTimeout", Integer.valueOf(30));
        host.registerMBean("WebSphere:type=DataSource,name=orders,cell=c1,node=n1,Server=s1,mbeanIdentifier=" + DS_ID, dataSource);
        // Same attributes but no mbeanIdentifier: it is counted by queryNames yet gets no row.
        host.registerMBean("WebSphere:type=DataSource,name=noid,cell=c1,node=n1,Server=s1", dataSource);
        host.addAttributeMetaInfo("DataSource", "statementCacheSize", "int");
        host.addAttributeMetaInfo("DataSource", "connectionPool", "ConnectionPool");
        host.addAttributeMetaInfo("DataSource", "propertySet", "J2EEResourcePropertySet");
        // Has meta-info and a value, but the selection leaves it out of the row.
        host.addAttributeMetaInfo("DataSource", "description", "String");
        AttributeList pool = new AttributeList();
        pool.add(new Attribute("maxConnections", Integer.valueOf(30)));
        // Expected absent from the row while maxConnections is present.
        pool.add(new Attribute("agedTimeout", Integer.valueOf(0)));
        AttributeList property = new AttributeList();
        property.add(new Attribute("name", "databaseName"));
        property.add(new Attribute("value", "orders-db"));
        ArrayList properties = new ArrayList();
        properties.add(property);
        AttributeList propertySet = new AttributeList();
        propertySet.add(new Attribute("resourceProperties", properties));
        dataSourceConfig.add(new Attribute("statementCacheSize", Integer.valueOf(10)));
        dataSourceConfig.add(new Attribute("connectionPool", pool));
        dataSourceConfig.add(new Attribute("propertySet", propertySet));
        dataSourceConfig.add(new Attribute("description", "not selected"));
        host.addConfigObject("DataSource", DS_ID, dataSourceConfig);

        Map factory = new HashMap();
        factory.put("jndiName", "eis/cf");
        factory.put("maxConnections", Integer.valueOf(5));
        host.registerMBean("WebSphere:type=J2CConnectionFactory,name=cf,cell=c1,node=n1,Server=s1,mbeanIdentifier=" + CF_ID, factory);
        host.addAttributeMetaInfo("J2CConnectionFactory", "stateManagement", "StateManageable");
        AttributeList state = new AttributeList();
        state.add(new Attribute("initialState", "START"));
        // A config-style name whose id key is CF_ID; the row is expected to hold just that id
        // string.
        state.add(new Attribute("managedObject", new ObjectName("Websphere:_Websphere_Config_Data_Id=" + CF_ID)));
        AttributeList factoryConfig = new AttributeList();
        factoryConfig.add(new Attribute("stateManagement", state));
        host.addConfigObject("J2CConnectionFactory", "cells/c1/nodes/n1/resources.xml#J2CCF_config", factoryConfig);
    }

    @AfterClass
    public static void stopHost() throws Exception {
        host.stop();
    }

    static WebsphereUtil connect() throws Exception {
        // Fresh, empty Properties, so reload-attributes is not set.
        return new WebsphereUtil("127.0.0.1", "18880", null, null, "5000", new Properties());
    }

    @Test
    public void listScopeSelectsAttributesAndMergesConfigById() throws Exception {
        DynamicParserTable table = connect().doTableCommand("WebSphere:type=DataSource,*");
        // the MBean without mbeanIdentifier gets no row
        assertEquals(1, table.getRowCount());
        // Row 0's only cell is a Properties; cell and node are taken from the MBean name's keys.
        Properties row = (Properties) table.getCell(0, 0);
        assertEquals("c1", row.getProperty("cell"));
        assertEquals("n1", row.getProperty("node"));
        assertEquals("jdbc/orders", row.getProperty("jndiName"));
        // Array values are joined with ';' after each element: {"a","b"} gives "a;b;".
        assertEquals("a;b;", row.getProperty("categories"));
        assertFalse(row.containsKey("loginTimeout"));
        assertEquals("10", row.getProperty("statementCacheSize"));
        // A nested attribute becomes parent:child, so 30 lands under
        // connectionPool:maxConnections.
        assertEquals("30", row.getProperty("connectionPool:maxConnections"));
        assertFalse(row.containsKey("connectionPool:agedTimeout"));
        // A resource property's name becomes the key and its value the value, with no prefix.
        assertEquals("orders-db", row.getProperty("databaseName"));
        assertFalse(row.containsKey("description"));
    }

    @Test
    public void allScopeReadsEveryRuntimeAttributeAndMergesConfigByManagedObject() throws Exception {
        DynamicParserTable table = connect().doTableCommand("WebSphere:type=J2CConnectionFactory,*");
        assertEquals(1, table.getRowCount());
        Properties row = (Properties) table.getCell(0, 0);
        assertEquals("eis/cf", row.getProperty("jndiName"));
        // Under this scope every runtime attribute is read, so maxConnections shows without any
        // selection.
        assertEquals("5", row.getProperty("maxConnections"));
        assertEquals(CF_ID, row.getProperty("managedObject"));
        // The config value is matched through managedObject but is not expected among the row's
        // keys.
        assertFalse(row.containsKey("stateManagement:initialState"));
    }

    @Test
    public void secondCallKeepsConfigMergedByManagedObject() throws Exception {
        WebsphereUtil util = connect();
        // The first call fills this instance's config cache; the second must still find the
        // managedObject link from it.
        util.doTableCommand("WebSphere:type=J2CConnectionFactory,*");
        Properties row = (Properties) util.doTableCommand("WebSphere:type=J2CConnectionFactory,*").getCell(0, 0);
        assertEquals(CF_ID, row.getProperty("managedObject"));
    }

    @Test
    public void reloadByAnotherInstanceKeepsTheSelectionForReaders() throws Exception {
        final Properties reload = new Properties();
        // Makes each constructor call reload the attribute selection.
        reload.setProperty("reload-attributes", "true");
        // Builds 100 instances with reload set while this thread keeps reading, so reloads overlap
        // with reads.
        Thread loader = new Thread() {
            public void run() {
                try {
                    for (int i = 0; i < 100; i++) {
                        new WebsphereUtil("127.0.0.1", "18880", null, null, "5000", reload);
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        WebsphereUtil util = connect();
        loader.start();
        // Reads until the loader ends; every row must keep jndiName, so a reload must never leave
        // readers without a selection.
        while (loader.isAlive()) {
            Properties row = (Properties) util.doTableCommand("WebSphere:type=DataSource,*").getCell(0, 0);
            assertEquals("jdbc/orders", row.getProperty("jndiName"));
        }
    }

    @Test
    public void secondCallForTheTypeTakesConfigFromTheCache() throws Exception {
        WebsphereUtil util = connect();
        util.doTableCommand("WebSphere:type=DataSource,*");
        // The next server-side read returns 99, but util's second call must still show the cached
        // 10, while a new instance must read 99.
        dataSourceConfig.set(0, new Attribute("statementCacheSize", Integer.valueOf(99)));
        try {
            Properties row = (Properties) util.doTableCommand("WebSphere:type=DataSource,*").getCell(0, 0);
            assertEquals("10", row.getProperty("statementCacheSize"));
            row = (Properties) connect().doTableCommand("WebSphere:type=DataSource,*").getCell(0, 0);
            assertEquals("99", row.getProperty("statementCacheSize"));
        } finally {
            // Restores the shared value for the other tests.
            dataSourceConfig.set(0, new Attribute("statementCacheSize", Integer.valueOf(10)));
        }
    }

    @Test
    public void adminClientAndConfigServiceAnswer() throws Exception {
        // Both DataSource MBeans match, including the one without mbeanIdentifier, so the count is
        // 2.
        assertEquals(2, WebsphereUtil.getAdminClient("127.0.0.1", "18880", null, null, "5000", new Properties())
            .queryNames(new ObjectName("WebSphere:type=DataSource,*"), null).size());
        // Expected to return without throwing.
        connect().testConfigService();
    }

    @Test
    public void constructorThrowsWhenNoServerAnswers() {
        try {
            // Nothing listens on 18881, so any exception from the constructor passes.
            new WebsphereUtil("127.0.0.1", "18881", null, null, "5000", new Properties());
            fail("nothing listens on 18881");
        } catch (Exception expected) {
        }
    }
}
