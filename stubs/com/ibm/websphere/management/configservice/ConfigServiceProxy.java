/*
 * Stand-in for WebSphere's com.ibm.websphere.management.configservice.ConfigServiceProxy, which no
 * registry serves. Each call is an operation of the server's config service MBean,
 * WebSphere:type=ConfigService, invoked over the admin client's connection; it holds nothing.
 */
package com.ibm.websphere.management.configservice;

import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.Session;

import java.io.IOException;

import javax.management.AttributeList;
import javax.management.JMException;
import javax.management.ObjectName;
import javax.management.QueryExp;

public class ConfigServiceProxy {
    public static final String CONFIG_SERVICE = "WebSphere:type=ConfigService";

    private static final String SESSION = Session.class.getName();
    private static final String OBJECT_NAME = ObjectName.class.getName();
    private static final String STRING = String.class.getName();

    private AdminClient client;

    /**
     * Takes the client without contacting the server, and its methods throw JMException and
     * IOException; WebSphere's proxy looks the config service up here and throws
     * ConfigServiceException and ConnectorException instead.
     */
    public ConfigServiceProxy(AdminClient client) {
        this.client = client;
    }

    private Object invoke(String operation, Object[] params, String[] signature) throws JMException, IOException {
        return client.invoke(new ObjectName(CONFIG_SERVICE), operation, params, signature);
    }

    public ObjectName[] queryConfigObjects(Session session, ObjectName scope, ObjectName pattern, QueryExp query)
        throws JMException, IOException {
        return (ObjectName[]) invoke("queryConfigObjects", new Object[] {session, scope, pattern, query},
            new String[] {SESSION, OBJECT_NAME, OBJECT_NAME, QueryExp.class.getName()});
    }

    public AttributeList getAttributes(Session session, ObjectName object, String[] names, boolean all)
        throws JMException, IOException {
        return (AttributeList) invoke("getAttributes", new Object[] {session, object, names, Boolean.valueOf(all)},
            new String[] {SESSION, OBJECT_NAME, String[].class.getName(), "boolean"});
    }

    public Object getAttribute(Session session, ObjectName object, String name) throws JMException, IOException {
        return invoke("getAttribute", new Object[] {session, object, name}, new String[] {SESSION, OBJECT_NAME, STRING});
    }

    public AttributeList getAttributesMetaInfo(String type) throws JMException, IOException {
        return (AttributeList) invoke("getAttributesMetaInfo", new Object[] {type}, new String[] {STRING});
    }

    public void discard(Session session) throws JMException, IOException {
        invoke("discard", new Object[] {session}, new String[] {SESSION});
    }
}
