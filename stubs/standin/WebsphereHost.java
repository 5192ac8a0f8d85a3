/*
 * Stand-in for a WebSphere server, a host program that is not rebuilt. It is an MBeanServer behind
 * the JDK's JMX RMI connector on a loopback port, registered as jmxrmi in an RMI registry on that
 * port. It holds the runtime MBeans and the config objects that its caller puts in, and answers
 * config calls through its config service MBean, WebSphere:type=ConfigService.
 */
package standin;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;
import com.ibm.websphere.management.configservice.ConfigServiceProxy;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.ReflectionException;
import javax.management.StandardMBean;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;

public class WebsphereHost {
    private MBeanServer server = MBeanServerFactory.newMBeanServer();
    private ConfigService configService = new ConfigService();
    private Registry registry;
    private JMXConnectorServer connector;

    public WebsphereHost(int port) throws Exception {
        // Remote stubs must point at the loopback address the sockets listen on.
        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
        RMIServerSocketFactory loopback = new RMIServerSocketFactory() {
            public ServerSocket createServerSocket(int socketPort) throws IOException {
                return new ServerSocket(socketPort, 50, InetAddress.getByName("127.0.0.1"));
            }
        };
        registry = LocateRegistry.createRegistry(port, null, loopback);
        server.registerMBean(new StandardMBean(configService, ConfigServiceMBean.class),
            new ObjectName(ConfigServiceProxy.CONFIG_SERVICE));
        Map env = new HashMap();
        env.put(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, loopback);
        connector = JMXConnectorServerFactory.newJMXConnectorServer(new JMXServiceURL(
            "service:jmx:rmi:///jndi/rmi://127.0.0.1:" + port + "/jmxrmi"), env, server);
        connector.start();
    }

    /**
     * Registers a read-only runtime MBean whose attributes are the map's entries.
     */
    public void registerMBean(String name, Map attributes) throws Exception {
        server.registerMBean(new RuntimeMBean(attributes), new ObjectName(name));
    }

    /**
     * Adds a config object of the type, with its id and attribute values, and returns its name.
     */
    public ObjectName addConfigObject(String type, String id, AttributeList attributes) throws Exception {
        ObjectName name = ConfigServiceHelper.createObjectName(id, type, null);
        configService.objects.put(name, attributes);
        return name;
    }

    /**
     * Gives the config attribute of the type its meta-info type, such as String or ConnectionPool.
     */
    public void addAttributeMetaInfo(String type, String attribute, String metaType) {
        AttributeList metaInfo = (AttributeList) configService.metaInfo.get(type);
        if (metaInfo == null) {
            metaInfo = new AttributeList();
            configService.metaInfo.put(type, metaInfo);
        }
        AttributeList info = new AttributeList();
        info.add(new Attribute("_Attribute_MetaInfo_Type", metaType));
        metaInfo.add(new Attribute(attribute, info));
    }

    public void stop() throws Exception {
        connector.stop();
        UnicastRemoteObject.unexportObject(registry, true);
    }

    public interface ConfigServiceMBean {
        ObjectName[] queryConfigObjects(Session session, ObjectName scope, ObjectName pattern, QueryExp query);

        AttributeList getAttributes(Session session, ObjectName object, String[] names, boolean all);

        Object getAttribute(Session session, ObjectName object, String name);

        AttributeList getAttributesMetaInfo(String type);

        void discard(Session session);
    }

    static class ConfigService implements ConfigServiceMBean {
        // config object name -> AttributeList of its values
        Map objects = new LinkedHashMap();
        // type -> AttributeList of attribute name -> AttributeList of meta-info
        Map metaInfo = new HashMap();

        /**
         * Session, scope and query are ignored here and only the pattern is matched, in insertion
         * order; WebSphere's config service also narrows by scope and query and works within the
         * session.
         */
        public ObjectName[] queryConfigObjects(Session session, ObjectName scope, ObjectName pattern, QueryExp query) {
            List matches = new ArrayList();
            Iterator it = objects.keySet().iterator();
            while (it.hasNext()) {
                ObjectName name = (ObjectName) it.next();
                if (pattern.apply(name)) {
                    matches.add(name);
                }
            }
            return (ObjectName[]) matches.toArray(new ObjectName[matches.size()]);
        }

        /**
         * The boolean, which in WebSphere asks for default values as well, is ignored here, and
         * null names return the stored list itself rather than a copy.
         */
        public AttributeList getAttributes(Session session, ObjectName object, String[] names, boolean all) {
            if (names == null) {
                return (AttributeList) objects.get(object);
            }
            AttributeList result = new AttributeList();
            for (int i = 0; i < names.length; i++) {
                result.add(new Attribute(names[i], getAttribute(session, object, names[i])));
            }
            return result;
        }

        public Object getAttribute(Session session, ObjectName object, String name) {
            Iterator it = ((AttributeList) objects.get(object)).iterator();
            while (it.hasNext()) {
                Attribute attr = (Attribute) it.next();
                if (attr.getName().equals(name)) {
                    return attr.getValue();
                }
            }
            return null;
        }

        public AttributeList getAttributesMetaInfo(String type) {
            AttributeList list = (AttributeList) metaInfo.get(type);
            return list == null ? new AttributeList() : list;
        }

        /**
         * WebSphere drops the session's workspace here; this does nothing.
         */
        public void discard(Session session) {
            // sessions hold no changes here, so there is nothing to drop
        }
    }

    static class RuntimeMBean implements DynamicMBean {
        private Map attributes;

        RuntimeMBean(Map attributes) {
            this.attributes = attributes;
        }

        public Object getAttribute(String name) throws AttributeNotFoundException {
            if (!attributes.containsKey(name)) {
                throw new AttributeNotFoundException(name);
            }
            return attributes.get(name);
        }

        public AttributeList getAttributes(String[] names) {
            AttributeList list = new AttributeList();
            for (int i = 0; i < names.length; i++) {
                if (attributes.containsKey(names[i])) {
                    list.add(new Attribute(names[i], attributes.get(names[i])));
                }
            }
            return list;
        }

        public void setAttribute(Attribute attribute) throws AttributeNotFoundException {
            throw new AttributeNotFoundException(attribute.getName() + " is read-only");
        }

        public AttributeList setAttributes(AttributeList list) {
            return new AttributeList();
        }

        public Object invoke(String action, Object[] params, String[] signature) throws ReflectionException {
            throw new ReflectionException(new NoSuchMethodException(action));
        }

        public MBeanInfo getMBeanInfo() {
            MBeanAttributeInfo[] infos = new MBeanAttributeInfo[attributes.size()];
            Iterator it = attributes.entrySet().iterator();
            for (int i = 0; it.hasNext(); i++) {
                Map.Entry entry = (Map.Entry) it.next();
                String name = (String) entry.getKey();
                infos[i] = new MBeanAttributeInfo(name, entry.getValue().getClass().getName(), name, true, false, false);
            }
            return new MBeanInfo(getClass().getName(), "runtime MBean", infos, null, null, null);
        }
    }
}
