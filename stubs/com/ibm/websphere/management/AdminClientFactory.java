/*
 * Stand-in for WebSphere's com.ibm.websphere.management.AdminClientFactory, which no registry
 * serves. Whatever connector type is asked for, it opens a real JMX connection with the JDK's RMI
 * connector to the server registered as jmxrmi at host:port, and throws when nothing answers there.
 */
package com.ibm.websphere.management;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

public class AdminClientFactory {

    public static AdminClient createAdminClient(Properties props) throws IOException {
        JMXServiceURL url = new JMXServiceURL(new StringBuffer().append("service:jmx:rmi:///jndi/rmi://")
            .append(props.getProperty("host")).append(":").append(props.getProperty("port"))
            .append("/jmxrmi").toString());
        Map env = new HashMap();
        String userName = props.getProperty("username");
        if (userName != null) {
            env.put(JMXConnector.CREDENTIALS, new String[] {userName, props.getProperty("password")});
        }
        return new AdminClient(JMXConnectorFactory.connect(url, env).getMBeanServerConnection());
    }
}
