/*
 * Reads and drives MBeans on a remote JBoss server over JMX through the JBoss RMIAdaptor.
 * getMBeanServer looks the adaptor up through JNDI, using port and credentials taken from the
 * "jbossprotocol" entries stored for the host rather than from the userName and password
 * arguments. getObjects lists the MBeans matching a name pattern and turns each into an
 * ObjectStateHolder of attribute names and string values. invoke runs one operation and returns
 * its result as a string. Every public method is static synchronized on the class, so calls from
 * different threads run one at a time.
 */
package dortanor.collectors.services.dynamic.agents;

import dortanor.collectors.util.CollectorsParameters;
import dortanor.collectors.util.ProtocolDictionaryManager;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.utils.Protocol;

import java.net.InetAddress;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.ObjectName;
import javax.naming.InitialContext;

import org.apache.log4j.Category;
import org.jboss.jmx.adaptor.rmi.RMIAdaptor;

/**
 *         This class is used to return the value set by the objects residing in the remote server, the
 *         mbean attributes name as key and its value as the value of the key. Also used to invoke
 *         methods on the remote objects.
 */

public class Jboss3MbeanServerUtil {
    static Category cat = Category.getInstance(Jboss3MbeanServerUtil.class);
    /**
     * Both timeouts are read once, when the class loads, and are passed to every JNDI lookup as
     * jnp.timeout and jnp.sotimeout.
     */
    static String connectionTimeout = CollectorsParameters
        .getValue("dortanor.collectors.jboss.connectionTimeOut");
    static String ioTimeout = CollectorsParameters
        .getValue("dortanor.collectors.jboss.ioTimeOut");

    /**
     * This method returns the ObjectStateHolderVector set by the objects residing in remote server
     */
    public static synchronized ObjectStateHolderVector getObjects(String ipAddress, String port,
                                                                  String name, String userName,
                                                                  String password) throws Exception {

        // queryMBeans below makes its own lookup, so one call here asks JNDI for an adaptor twice.
        RMIAdaptor server = getMBeanServer(ipAddress, port, userName, password);
        ObjectStateHolderVector vector = new ObjectStateHolderVector();

        Set mbeans = queryMBeans(ipAddress, port, name, userName, password);
        Iterator iter = mbeans.iterator();
        while (iter.hasNext()) {
            ObjectStateHolder obj = null;
            try {
                ObjectName element = (ObjectName) iter.next();
                obj = new ObjectStateHolder();

                MBeanInfo info = server.getMBeanInfo(element);
                MBeanAttributeInfo[] attrs = info.getAttributes();
                // Attributes named ManagedConnectionPool or HAPartition are not requested, and
                // their slots in attrsNames stay null.
                String[] attrsNames = new String[attrs.length];
                for (int i = 0; i < attrs.length; i++) {
                    if (!"ManagedConnectionPool".equals(attrs[i].getName())
                        && !"HAPartition".equals(attrs[i].getName())) {
                        attrsNames[i] = attrs[i].getName();
                    }
                }
                // By the JMX contract the returned list holds only the attributes that could be
                // read, so it may be shorter than attrsNames.
                AttributeList list = server.getAttributes(element, attrsNames);
                obj.setAttribute(new AttributeStateHolder("jmxObjectName", element
                    .getCanonicalName()));
                // The version is fixed at "3" for every object produced here, whatever the server
                // reports.
                obj.setAttribute(new AttributeStateHolder("jbossVersion", "3"));

                Iterator iterator = list.iterator();
                while (iterator.hasNext()) {
                    Attribute attr = (Attribute) iterator.next();
                    String attrName = attr.getName();
                    String attrValue = "";
                    try {
                        attrValue = attr.getValue().toString();
                    } catch (NullPointerException npe) {
                        // a null attribute value is stored as an empty string
                    }
                    obj.setAttribute(new AttributeStateHolder(attrName, attrValue));
                }
                vector.add(obj);

            } catch (Exception exception) {
                continue;
            }
        }
        return vector;
    }

    /**
     * This method query the Mbean server.
     */

    public static synchronized Set queryMBeans(String ipAddress, String port, String name,
                                               String userName, String password) throws Exception {
        // name is an ObjectName, possibly a pattern such as "jboss.jca:*" that matches many
        // MBeans. The null query applies no extra filter.
        return getMBeanServer(ipAddress, port, userName, password).queryNames(new ObjectName(name),
            null);
    }

    /**
     * This method is used to invoke a particular method residing on the remote object
     */
    public static synchronized String invoke(String ipAddress, String port, String name,
                                             String userName, String password, String methodName,
                                             String[] signatureParams, Object[] paramValues)
        throws Exception {
        // A null signature means a no-argument operation, so paramValues is replaced with an empty
        // array even if the caller passed values.
        if (signatureParams == null) {
            signatureParams = new String[0];
            paramValues = new String[0];
        }
        String retVal = "";
        RMIAdaptor server = getMBeanServer(ipAddress, port, userName, password);
        Object obj = server.invoke(new ObjectName(name), methodName, paramValues, signatureParams);
        // An operation that returns null, such as a void one, gives an empty string.
        if (obj != null)
            retVal = obj.toString();

        return retVal;
    }

    /**
     * This method is used to look up the RMIAdaptor of the remote server through JNDI.
     */
    public static synchronized RMIAdaptor getMBeanServer(String ipAddress, String port,
                                                         String userName, String password)
        throws Exception {

        RMIAdaptor server = null;
        String domain = CollectorsParameters.getValue("dortanor.collectors.domain");
        // The host is resolved to a numeric address only to look up its protocol entries. The JNDI
        // URL below still uses ipAddress as given.
        String ip = InetAddress.getByName(ipAddress).getHostAddress();
        Protocol[] protocols = ProtocolDictionaryManager.getProtocolParameters("jbossprotocol", ip,
            domain);
        InitialContext ic;
        // Entries are tried in order, and a lookup that returns null moves on to the next entry.
        // With two entries where the first lookup throws, the exception ends the call and the
        // second entry is never tried.
        for (int ii = 0; ii < protocols.length; ii++) {
            ic = null;
            try {
                Properties props = new Properties();
                props.setProperty("java.naming.factory.initial",
                    "org.jnp.interfaces.NamingContextFactory");
                props.setProperty("java.naming.provider.url", "jnp://" + ipAddress + ":"
                    + protocols[ii].getProtocolAttribute("protocol_port"));
                System.out.println("jnp://" + ipAddress + ":"
                    + protocols[ii].getProtocolAttribute("protocol_port"));
                props.setProperty("java.naming.factory.url.pkgs",
                    "org.jboss.naming:org.jnp.interfaces");
                props.setProperty("java.naming.security.principal",
                    protocols[ii].getProtocolAttribute("protocol_username"));
                props.setProperty("java.naming.security.credentials",
                    protocols[ii].getProtocolAttribute("protocol_password"));
                props.setProperty("jnp.timeout", connectionTimeout);
                props.setProperty("jnp.sotimeout", ioTimeout);
                ic = new InitialContext(props);
                server = (RMIAdaptor) ic.lookup("jmx/rmi/RMIAdaptor");
                if (server != null) {
                    return server;
                }
            } catch (Exception e) {
                server = null;
                cat.error("", e);
                // The error is logged with an empty message and then rethrown to the caller.
                throw e;
            } finally {
                // The naming context is closed even when a server was found, while the adaptor
                // proxy it returned is still in use by the caller.
                if (ic != null) {
                    ic.close();
                }
            }
        }

        // Reached when the host has no protocol entries, or when every lookup returned null.
        throw new Exception("Could not create the mbean");
    }

}
