/*
 * Starts a Jboss3Host on port 11099 and runs the three Jboss3MbeanServerUtil calls against MBeans
 * of this JVM's own platform server, printing each result, then stops it. It then starts a
 * WebsphereHost on 18880 and gives three DataSource config attributes their meta-info types. It
 * adds two data sources, each a runtime MBean plus a config object that share one id, and prints
 * the rows that WebsphereUtil.doTableCommand builds from them. Each host is stopped before the
 * next step, so its ports and exported objects are released.
 */
import dortanor.collectors.services.dynamic.agents.Jboss3MbeanServerUtil;
import dortanor.collectors.services.dynamic.agents.WebsphereUtil;
import dortanor.collectors.services.dynamic.core.DynamicParserTable;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.management.Attribute;
import javax.management.AttributeList;

import standin.Jboss3Host;
import standin.WebsphereHost;

/**
 * Runs the collectors' jobs against the stand-in hosts on loopback, through the settings shipped in
 * src/main/probeManager (the JBoss port, 11099, comes from its protocol dictionary).
 */
public class Example {

    public static void main(String[] args) throws Exception {
        Jboss3Host jboss = new Jboss3Host(11099);
        ObjectStateHolderVector objects = Jboss3MbeanServerUtil.getObjects("127.0.0.1", "11099",
            "java.lang:type=Runtime", null, null);
        // The pattern names a single MBean, so its holder is read at index 0.
        // ObjectStateHolder.getAttribute gives null for a name that was never set, so a missing
        // jbossVersion or VmName would make the chained getValue throw.
        ObjectStateHolder runtime = (ObjectStateHolder) objects.get(0);
        System.out.println("getObjects: " + runtime.getAttribute("jmxObjectName").getValue() + " jbossVersion="
            + runtime.getAttribute("jbossVersion").getValue() + " VmName=" + runtime.getAttribute("VmName").getValue());
        System.out.println("queryMBeans: " + Jboss3MbeanServerUtil.queryMBeans("127.0.0.1", "11099",
            "java.lang:type=GarbageCollector,*", null, null));
        // The signature array lists the parameter type names and the argument array holds the
        // values, in matching order.
        System.out.println("invoke getLoggerLevel(\"\"): " + Jboss3MbeanServerUtil.invoke("127.0.0.1", "11099",
            "java.util.logging:type=Logging", null, null, "getLoggerLevel", new String[] {"java.lang.String"},
            new Object[] {""}));
        jboss.stop();

        WebsphereHost websphere = new WebsphereHost(18880);
        // Meta-info is registered before the data sources are added, so it is in place when
        // doTableCommand reads config for the DataSource type.
        websphere.addAttributeMetaInfo("DataSource", "statementCacheSize", "int");
        websphere.addAttributeMetaInfo("DataSource", "connectionPool", "ConnectionPool");
        websphere.addAttributeMetaInfo("DataSource", "propertySet", "J2EEResourcePropertySet");
        // Two data sources are added, so the loop below prints two rows, one per MBean that
        // carries an mbeanIdentifier.
        addDataSource(websphere, "Orders", 10, 30, "orders-db");
        addDataSource(websphere, "Billing", 20, 50, "billing-db");
        // The user and password are null, and the Properties are empty, so no reload-attributes is
        // asked for; the constructor throws when nothing answers on the port.
        WebsphereUtil util = new WebsphereUtil("127.0.0.1", "18880", null, null, "5000", new Properties());
        DynamicParserTable table = util.doTableCommand("WebSphere:type=DataSource,*");
        for (int i = 0; i < table.getRowCount(); i++) {
            // Each row has one cell, a Properties of the runtime values merged with the selected
            // config values.
            System.out.println("doTableCommand row " + i + ": " + table.getCell(i, 0));
        }
        websphere.stop();
    }

    private static void addDataSource(WebsphereHost websphere, String name, int cacheSize, int maxConnections,
                                      String databaseName) throws Exception {
        // The same id goes into the MBean's mbeanIdentifier key and into the config object, which
        // is how a row finds its config by id.
        String id = "cells/cell01/nodes/node01/resources.xml#DataSource_" + name;
        Map runtime = new HashMap();
        runtime.put("jndiName", "jdbc/" + name);
        // An array value; the WebSphere agent tests expect {"jdbc","orders"} to come out as
        // "jdbc;orders;".
        runtime.put("categories", new String[] {"jdbc", name.toLowerCase()});
        // Registered but left out of the row by the shipped attribute selection, as the agent
        // tests check for loginTimeout.
        runtime.put("loginTimeout", Integer.valueOf(30));
        websphere.registerMBean("WebSphere:type=DataSource,name=" + name + ",cell=cell01,node=node01,"
            + "Server=server1,mbeanIdentifier=" + id, runtime);

        // A nested AttributeList; its selected entries become row keys prefixed with the parent
        // name, such as connectionPool:maxConnections.
        AttributeList pool = new AttributeList();
        pool.add(new Attribute("maxConnections", Integer.valueOf(maxConnections)));
        pool.add(new Attribute("minConnections", Integer.valueOf(1)));
        pool.add(new Attribute("agedTimeout", Integer.valueOf(0)));
        AttributeList property = new AttributeList();
        property.add(new Attribute("name", "databaseName"));
        property.add(new Attribute("value", databaseName));
        // A list of name/value AttributeLists; each entry becomes a row key taken from its name,
        // so databaseName maps to the given database name.
        ArrayList resourceProperties = new ArrayList();
        resourceProperties.add(property);
        AttributeList propertySet = new AttributeList();
        propertySet.add(new Attribute("resourceProperties", resourceProperties));
        AttributeList config = new AttributeList();
        config.add(new Attribute("statementCacheSize", Integer.valueOf(cacheSize)));
        config.add(new Attribute("connectionPool", pool));
        config.add(new Attribute("propertySet", propertySet));
        // Stored under the config name that ConfigServiceHelper builds from the type and id.
        websphere.addConfigObject("DataSource", id, config);
    }
}
