/*
 * Stand-in for WebSphere's admin client, com.ibm.websphere.management.AdminClient, which no
 * registry serves. It holds a real JMX connection (the JDK's RMI connector) made by
 * AdminClientFactory, and passes each call to the server over it.
 */
package com.ibm.websphere.management;

import java.io.IOException;
import java.util.Set;

import javax.management.AttributeList;
import javax.management.JMException;
import javax.management.MBeanInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.QueryExp;

public class AdminClient {
    private MBeanServerConnection connection;

    AdminClient(MBeanServerConnection connection) {
        this.connection = connection;
    }

    public Set queryNames(ObjectName name, QueryExp query) throws IOException {
        return connection.queryNames(name, query);
    }

    public MBeanInfo getMBeanInfo(ObjectName name) throws JMException, IOException {
        return connection.getMBeanInfo(name);
    }

    public AttributeList getAttributes(ObjectName name, String[] attributes) throws JMException, IOException {
        return connection.getAttributes(name, attributes);
    }

    public Object invoke(ObjectName name, String operation, Object[] params, String[] signature)
        throws JMException, IOException {
        return connection.invoke(name, operation, params, signature);
    }
}
