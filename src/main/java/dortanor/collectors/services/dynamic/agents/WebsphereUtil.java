/*
 * Connects to a WebSphere administrative server and turns every MBean that matches a JMX query
 * into one table row holding a Properties of its runtime attribute values, merged with attributes
 * read from the configuration service for the same object. An XML file decides which attributes
 * are read for each MBean type; it is loaded into a static map shared by all instances. The
 * constructor first creates the admin client, then loads that map when it is absent, empty or
 * reload-attributes is "true", and finally probes the config service. doTableCommand gathers
 * runtime properties grouped by server and keyed by a normalized id. The first call for a type
 * queries the config service and caches the results per instance, and later calls copy from that
 * cache.
 */
package dortanor.collectors.services.dynamic.agents;

import dortanor.collectors.services.dynamic.core.DynamicParserTable;
import dortanor.collectors.util.CollectorsParameters;

import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.AdminClientFactory;
import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;
import com.ibm.websphere.management.configservice.ConfigServiceProxy;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.ObjectName;

import org.apache.log4j.Category;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class WebsphereUtil
{
    static Category cat = Category.getInstance(WebsphereUtil.class);

    /**
     * Used as the SOAP connector's request timeout by getAdminClient for every connection this
     * class creates.
     */
    static String connectionTimeout = "5000";

    /**
     * Key in a runtime MBean's object name whose value, with colons turned into slashes,
     * identifies the object in doTableCommand.
     */
    final static String MBEAN_IDENTIFIER_KEY = "mbeanIdentifier";
    final static String NAME_KEY = "name";
    final static String TYPE_KEY = "type";
    final static String VALUE_KEY = "value";

    public static final String WEBSPHERE_PROTOCOL_PROPERTY_TRUSTSTORE = "javax.net.ssl.trustStore";
    public static final String WEBSPHERE_PROTOCOL_PROPERTY_KEYSTORE = "javax.net.ssl.keyStore";

    public static final String WEBSPHERE_PROTOCOL_PROPERTY_TRUSTSTORE_PASS = "javax.net.ssl.trustStorePassword";
    public static final String WEBSPHERE_PROTOCOL_PROPERTY_KEYSTORE_PASS = "javax.net.ssl.keyStorePassword";

    public static final String KEY_CLUSTER_MEMBERS = "clusterMembers";

    /**
     * Created once in the constructor and used by every runtime and config-service call of this
     * instance.
     */
    private AdminClient adminClient = null;

    public static final String PROPERTY_RELOAD_ATTRIBUTES = "reload-attributes";

    public static final String WEBSPHERE_ATTRIBUTES_FILE = "websphere-attributes.xml";

    public static final String TAG_MBEAN = "mbean";

    public static final String TAG_TYPE = "type";

    public static final String TAG_ATTRIBUTE = "attribute";

    public static final String TAG_NAME = "name";

    public static final String TAG_MODE = "mode";

    public static final String TAG_SCOPE = "scope";

    public static final String MODE_ADVANCED = "advanced";

    public static final String SCOPE_LIST = "list";

    public static final String SCOPE_ALL = "all";

    public static final String SCOPE_ALL_ADVANCED = "all-advanced";

    public static final String JMX_TAG_TYPE = "type=";

    /**
     * Per instance, maps an MBean type to a map from normalized object id to the properties read
     * from the config service. queryConfigService fills it and doTableCommand reads it. Nothing in
     * this class removes an entry, so a type's config data is read once per instance.
     */
    private Map configServiceCache;
    /**
     * Maps an MBean type to its MBeanAttributes and is shared by all instances. It is volatile so
     * that a map replaced by loadMbeanAttributes is seen by other threads, which only read it.
     * Types absent from the file get no runtime attributes and no config-service data.
     */
    private static volatile Map mapMBeanAttributes = null;

    /**
     * Order matters: testConfigService needs the admin client, and the attribute map must be
     * loaded before doTableCommand is called. A failure to connect or to query the config service
     * propagates, so no instance exists without a working connection.
     */
    public WebsphereUtil(String host, String port, String user, String password, String timeout, Properties connectionProperties) throws Exception {
        this.adminClient = getAdminClient(host, port, user, password, timeout, connectionProperties);
        String reloadAttributes = connectionProperties.getProperty(PROPERTY_RELOAD_ATTRIBUTES);
        // Reloads when no map has been loaded, when the last load produced no types (for example
        // because the file was missing), or when the caller sets reload-attributes to "true";
        // otherwise instances reuse the map already loaded.
        if (mapMBeanAttributes == null || mapMBeanAttributes.isEmpty() || "true".equals(reloadAttributes)) {
            loadMbeanAttributes();
        }
        this.configServiceCache = new HashMap();
        // Construction fails with the config service's exception when a DataSource query cannot be
        // run.
        testConfigService();
    }

    /**
     * A new map is filled and then replaces the shared one, so readers never see it emptied or half
     * filled. If parsing fails partway, the entries added so far remain and the map is not reloaded
     * unless reload-attributes is "true".
     */
    private synchronized void loadMbeanAttributes() {
        Map map = new HashMap();
        FileReader reader = null;
        // The file is read from the userExt directory under the probe manager base directory.
        String fileLocation = new StringBuffer().append(CollectorsParameters.BASE_PROBE_MGR_DIR).append("userExt").append(CollectorsParameters.FILE_SEPARATOR).append(WEBSPHERE_ATTRIBUTES_FILE).toString();
        try {
            // The builder does not validate, and it has external general and parameter entities
            // turned off, so only the file's own content is parsed.
            SAXBuilder builder = new SAXBuilder(false);
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader = new FileReader(new File(fileLocation));
            Document doc = builder.build(reader);
            Element root = doc.getRootElement();
            List mbeans = root.getChildren(TAG_MBEAN);
            Iterator it = mbeans.iterator();
            while (it.hasNext()) {
                Element mbean = (Element)it.next();
                // An mbean element without a type attribute is stored under the null key. A later
                // element with the same type replaces the earlier one in the map.
                String type = mbean.getAttributeValue(TAG_TYPE);
                // A missing or unrecognized scope becomes "list" in the MBeanAttributes
                // constructor.
                String scope = mbean.getAttributeValue(TAG_SCOPE);
                List attrs = new ArrayList();
                List advancedAttrs = new ArrayList();
                List attributes = mbean.getChildren(TAG_ATTRIBUTE);
                Iterator itAttr = attributes.iterator();
                while (itAttr.hasNext()) {
                    Element attribute = (Element)itAttr.next();
                    String attributeName = attribute.getAttributeValue(TAG_NAME);
                    String attributeMode = attribute.getAttributeValue(TAG_MODE);
                    // Only mode="advanced" marks a config-service path. Any other or missing mode
                    // makes the name a runtime MBean attribute.
                    if (MODE_ADVANCED.equals(attributeMode)) {
                        advancedAttrs.add(attributeName);
                    } else {
                        attrs.add(attributeName);
                    }
                }
                MBeanAttributes mbeanAttr = new MBeanAttributes(type, attrs, advancedAttrs, scope);
                map.put(type, mbeanAttr);
            }
            if (cat.isDebugEnabled()) {
                cat.debug(new StringBuffer().append("loadMbeanAttributes: mapMBeanAttributes = ").append(map).toString());
            }
        } catch (Exception ex) {
            // The error is logged and not rethrown, so construction continues; the stack trace
            // appears only at debug level.
            cat.warn(new StringBuffer().append("loadMbeanAttributes: failed to load mbean attributes from file [").append(fileLocation).append("] - ").append(ex.getMessage()).toString());
            if (cat.isDebugEnabled()) {
                cat.debug("loadMbeanAttributes: ", ex);
            }
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ex) {
                }
            }
        }
        mapMBeanAttributes = map;
    }

    /**
     * Holds the selection rules built from one mbean element: the runtime attribute names, the
     * advanced config-service paths with all their prefixes, and a scope that decides whether
     * those lists filter anything.
     */
    protected class MBeanAttributes
    {
        public String type;
        public List attributes;
        public List advancedAttributes;
        private String scope;

        /**
         * Scope is normalized so that later checks only need to tell "all", "all-advanced" and
         * "list" apart; a null or misspelled scope becomes "list".
         */
        public MBeanAttributes(String type, List attributes, List advancedAttributes, String scope)
        {
            this.type = type;
            this.attributes = attributes;
            buildAdvancedAttributes(advancedAttributes);
            this.scope = scope;
            if ((!WebsphereUtil.SCOPE_ALL.equals(scope)) && (!WebsphereUtil.SCOPE_ALL_ADVANCED.equals(scope))) {
                this.scope = WebsphereUtil.SCOPE_LIST;
            }
        }

        // Registers every colon-separated prefix of each advanced attribute path
        private void buildAdvancedAttributes(List attributes) {
            this.advancedAttributes = new ArrayList();
            Iterator it = attributes.iterator();
            while (it.hasNext()) {
                String attr = (String)it.next();
                // For "connectionPool:maxConnections" this adds "connectionPool" and then
                // "connectionPool:maxConnections". The prefix lets storeAttributeList descend into
                // the parent list before it matches the leaf. StringTokenizer drops empty tokens,
                // so "a::b" yields "a" and "a:b".
                StringTokenizer st = new StringTokenizer(attr, ":");
                String partialAttr = "";
                while (st.hasMoreTokens()) {
                    if (partialAttr.length() > 0) {
                        partialAttr = new StringBuffer().append(partialAttr).append(":").toString();
                    }
                    partialAttr = new StringBuffer().append(partialAttr).append(st.nextToken()).toString();
                    this.advancedAttributes.add(partialAttr);
                }
            }
        }

        /**
         * With scope "all" or "all-advanced" every runtime attribute is read. With "list", only
         * names given in the file without advanced mode are read.
         */
        public boolean isRequiredAttribute(String attribute)
        {
            return (!WebsphereUtil.SCOPE_LIST.equals(this.scope)) || ((WebsphereUtil.SCOPE_LIST.equals(this.scope)) && (this.attributes.contains(attribute)));
        }

        /**
         * Decides which config-service attributes and nested paths are kept. Under "all-advanced"
         * every one is kept. Under "all" and "list" only exact matches against the listed advanced
         * paths and their prefixes are kept.
         */
        public boolean isRequiredAdvancedAttribute(String attribute)
        {
            if (WebsphereUtil.SCOPE_ALL_ADVANCED.equals(this.scope)) {
                return true;
            }
            if (this.advancedAttributes != null) {
                return this.advancedAttributes.contains(attribute);
            }

            return false;
        }

        /**
         * Tells queryConfigService whether a config-service query is needed for this type: only
         * when scope is "all-advanced" or at least one advanced path was listed.
         */
        public boolean runConfigService() {
            return (WebsphereUtil.SCOPE_ALL_ADVANCED.equals(this.scope)) || (!this.advancedAttributes.isEmpty());
        }

        public String toString() {
            StringBuffer sb = new StringBuffer(64);
            sb.append('{');
            sb.append("type = ");
            sb.append(this.type);
            sb.append(",scope = ");
            sb.append(this.scope);
            sb.append(",attributes = ");
            sb.append(this.attributes);
            sb.append(",advancedAttributes = ");
            sb.append(this.advancedAttributes);
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Returns a map from attribute name to MBeanAttributeInfo for the runtime attributes to read
     * from this MBean. The map is empty when the MBean's type has no entry in the attribute file
     * or when the info cannot be fetched; such a failure is logged only at debug level.
     */
    private Map getMBeanAttributeInfo(ObjectName on)
    {
        Map mapNameToInfo = new HashMap();
        // Names without a type key look up the null key, which matches only an mbean element that
        // lacked a type attribute.
        String type = on.getKeyProperty(TYPE_KEY);
        MBeanAttributes mbeanAttr = (MBeanAttributes)mapMBeanAttributes.get(type);
        if (mbeanAttr != null) {
            try {
                MBeanInfo info = this.adminClient.getMBeanInfo(on);
                MBeanAttributeInfo[] attrsInfo = info.getAttributes();
                for (int i = 0; i < attrsInfo.length; i++) {
                    MBeanAttributeInfo attrInfo = attrsInfo[i];
                    String name = attrInfo.getName();
                    if (mbeanAttr.isRequiredAttribute(name)) {
                        mapNameToInfo.put(name, attrInfo);
                    }
                }
            }
            catch (Exception ex) {
                if (cat.isDebugEnabled()) {
                    cat.debug(new StringBuffer().append("getMBeanAttributeInfo: failed getting mbean info for element [").append(on.getCanonicalName()).append("]").toString());
                }
            }
        }
        if (cat.isDebugEnabled()) {
            cat.debug(new StringBuffer().append("getMBeanAttributeInfo: got attribute info ").append(mapNameToInfo).append(" for elemen [").append(on.getCanonicalName()).append("]").toString());
        }

        return mapNameToInfo;
    }

    /**
     * Builds the runtime Properties of one MBean: its canonical name, the cell and node keys of
     * that name, and the values of the attributes chosen by getMBeanAttributeInfo, read in a
     * single getAttributes call.
     */
    private Properties buildObjectProperties(ObjectName on)
    {
        Properties props = new Properties();
        String canonicalName = on.getCanonicalName();
        if (cat.isDebugEnabled()) {
            cat.debug(new StringBuffer().append("buildObjectProperties: buiding properties for object [").append(canonicalName).append("]").toString());
        }

        // The canonical name lists its keys in sorted order, so the same MBean always yields the
        // same string.
        props.setProperty("jmxObjectName", canonicalName);
        // Properties rejects null values, so a name without a cell= or node= key makes this throw,
        // and doTableCommand then skips that MBean.
        props.setProperty("cell", getPropertyFromObjectName(canonicalName, "cell"));
        props.setProperty("node", getPropertyFromObjectName(canonicalName, "node"));

        Map mapNameToAttributeInfo = getMBeanAttributeInfo(on);
        if (!mapNameToAttributeInfo.isEmpty()) {
            String[] attrsNames = new String[mapNameToAttributeInfo.size()];
            mapNameToAttributeInfo.keySet().toArray(attrsNames);
            try {
                // The returned list holds only the attributes JMX could read, so any that failed
                // are simply absent from props.
                AttributeList list = this.adminClient.getAttributes(on, attrsNames);
                Iterator iterator = list.iterator();
                while (iterator.hasNext()) {
                    Attribute attr = (Attribute)iterator.next();
                    String attrName = attr.getName();
                    String value = "";
                    String attributeType = ((MBeanAttributeInfo)mapNameToAttributeInfo.get(attrName)).getType();
                    // String arrays are joined with a semicolon after each element, so {"a","b"}
                    // becomes "a;b;" and an empty array becomes "".
                    if (attributeType.equals("[Ljava.lang.String;")) {
                        String[] values = (String[])attr.getValue();
                        StringBuffer buffer = new StringBuffer(values.length * 5);
                        for (int i = 0; i < values.length; i++) {
                            buffer.append(values[i]);
                            buffer.append(";");
                        }
                        value = buffer.toString();
                    } else {
                        Object valueObject = attr.getValue();
                        // A null value of any other type is stored as the empty string rather than
                        // skipped.
                        if (valueObject != null) {
                            value = valueObject.toString();
                        }
                    }
                    if (cat.isDebugEnabled()) {
                        cat.debug(new StringBuffer().append("buildObjectProperties: setting attribute [").append(attrName).append("] to value [").append(value).append("]").toString());
                    }

                    props.setProperty(attrName, value);
                }
            }
            catch (Exception ex) {
                // Only logged; props is still returned with whatever was set before the failure.
                cat.info(new StringBuffer().append("buildObjectProperties: failed getting attributes for object [").append(canonicalName).append("] - ").append(ex.getMessage()).toString());
            }
        }
        return props;
    }

    /**
     * Prints to standard output the number of ServerCluster config objects and, for each cluster
     * member, its name and whether a runtime Server MBean with that name is registered. Errors are
     * printed with their stack trace rather than logged or thrown.
     */
    private void getClusterInfo()
    {
        try {
            ConfigServiceProxy config = new ConfigServiceProxy(this.adminClient);
            Session s = new Session();
            ObjectName cluster = ConfigServiceHelper.createObjectName(null, "ServerCluster", null);
            ObjectName[] clusters = config.queryConfigObjects(s, null, cluster, null);

            System.out.println(new StringBuffer().append("Number of Cluster: ").append(clusters.length).toString());

            for (int i = 0; i < clusters.length; i++) {
                AttributeList alist = config.getAttributes(s, clusters[i], null, false);
                Iterator it = alist.iterator();
                Collection members = null;

                while (it.hasNext()) {
                    Attribute attr = (Attribute)it.next();
                    // The members attribute holds the collection of the cluster's member config
                    // object names.
                    if (attr.getName().equals("members")) {
                        members = (Collection)attr.getValue();
                    }
                }
                Iterator j = members.iterator();
                System.out.println("cluster members : ");

                while (j.hasNext()) {
                    ObjectName member = (ObjectName)j.next();
                    System.out.println(new StringBuffer().append("      ").append(member).toString());
                    Object name = config.getAttribute(s, member, "memberName");
                    System.out.print(new StringBuffer().append("      ").append(name).toString());

                    // A member counts as started when any runtime MBean with type=Server and its
                    // member name is found through the admin client.
                    Set server = this.adminClient.queryNames(new ObjectName(new StringBuffer().append("WebSphere:type=Server,name=").append(name).append(",*").toString()), null);

                    if (server.isEmpty())
                        System.out.println(" - Status: Stopped");
                    else {
                        System.out.println(" -  Started");
                    }
                }
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Exception in Query: ").append(e).toString());
            e.printStackTrace();
        }
    }

    /**
     * Returns one row per matched MBean, each holding that MBean's Properties in column 0 after
     * config-service properties are merged. Rows follow HashMap iteration, not query order. A
     * failure on one MBean is logged and skips only that MBean, while a malformed query or a
     * failing queryNames call throws to the caller.
     */
    public DynamicParserTable doTableCommand(String jmxQuery) throws Exception
    {
        DynamicParserTable table = new DynamicParserTable("", 1);
        ObjectName on = new ObjectName(jmxQuery);
        // Read from the query text, so a query without a type= key gives a null type, which is
        // then used as such for the cache and attribute-map lookups.
        String objectType = getPropertyFromObjectName(jmxQuery, TYPE_KEY);

        Set mbeans = this.adminClient.queryNames(on, null);

        if (cat.isDebugEnabled()) {
            cat.debug(new StringBuffer().append("getObjects: found [").append(mbeans.size()).append("] objects for object name [").append(jmxQuery).append("]").toString());
        }

        // server name -> (object id -> properties)
        Map allServerObjectsByName = new HashMap();
        Map objectsCache = (Map)this.configServiceCache.get(objectType);

        Map objects = null;
        Iterator iter = mbeans.iterator();
        Map configProps = null;
        while (iter.hasNext()) {
            Properties props = null;
            try {
                ObjectName element = (ObjectName)iter.next();
                props = buildObjectProperties(element);
                String cname = element.getCanonicalName();
                // Groups MBeans by the Server= key of the canonical name, and the match is
                // case-sensitive. MBeans without that key all fall under the null key.
                String serverName = getPropertyFromObjectName(cname, "Server");
                objects = (Map)allServerObjectsByName.get(serverName);
                if (objects == null) {
                    objects = new HashMap();
                    allServerObjectsByName.put(serverName, objects);
                }

                // A name without mbeanIdentifier makes findId throw, so that MBean is dropped even
                // though its runtime properties were built. Two MBeans of one server with the same
                // id keep only the later one.
                String id = findId(cname, MBEAN_IDENTIFIER_KEY);
                if (cat.isDebugEnabled()) {
                    cat.debug(new StringBuffer().append("getObjects: adding id = [").append(id).append("] for name = [").append(cname).append(']').toString());
                }

                objects.put(id, props);

                // Only a non-empty cache from an earlier call is applied here. On the first call
                // for a type the cache is absent, and the merge happens inside queryConfigService
                // instead.
                if ((objectsCache != null) && (!objectsCache.isEmpty())) {
                    configProps = (Map)objectsCache.get(id);
                    if (configProps != null) {
                        if (cat.isDebugEnabled()) {
                            cat.debug(new StringBuffer().append("doTableCommand: getting properties from config cache for [").append(objectType).append("] [").append(id).append("]").toString());
                        }

                        // Config values overwrite runtime values that have the same key.
                        props.putAll(configProps);
                    }
                    else if (cat.isDebugEnabled()) {
                        cat.debug(new StringBuffer().append("doTableCommand: can't find properties for [").append(objectType).append("] [").append(id).append("]").toString());
                    }
                }
            }

            catch (Exception e)
            {
                e.printStackTrace();
                cat.error(new StringBuffer().append("getObjects: got exception for object name [").append(jmxQuery).append("] - ").append(e.getMessage()).toString());
            }
        }

        // Runs the config query at most once per type and instance. queryConfigService registers
        // the type's cache before querying, so a failed or skipped query leaves an empty cache
        // that later calls neither merge nor retry.
        if (objectsCache == null) {
            if (cat.isDebugEnabled()) {
                cat.debug(new StringBuffer().append("getObjects: starting to query objects of type [").append(objectType).append("]").toString());
            }
            queryConfigService(objectType, allServerObjectsByName);
        }

        Iterator itServers = allServerObjectsByName.values().iterator();
        while (itServers.hasNext()) {
            objects = (Map)itServers.next();
            Iterator it = objects.values().iterator();
            while (it.hasNext()) {
                Properties objProps = (Properties)it.next();
                // Each Properties object goes into column 0 of the row just appended.
                table.appendRow();
                table.setCell(table.getRowCount() - 1, 0, objProps);
            }
        }

        return table;
    }

    /**
     * Opens a config-service session, runs one DataSource query to show that the service answers,
     * and discards the session. The query result is ignored and its exception propagates, while a
     * failing discard is only logged.
     */
    public void testConfigService() throws Exception
    {
        ConfigServiceProxy config = null;
        Session session = null;
        try {
            config = new ConfigServiceProxy(this.adminClient);
            session = new Session();
            ObjectName ds = ConfigServiceHelper.createObjectName(null, "DataSource", null);
            config.queryConfigObjects(session, null, ds, null);
        } finally {
            if (config != null && session != null) {
                try {
                    config.discard(session);
                } catch (Exception ex) {
                    cat.warn("testConfigService: failed to discard config service session - ", ex);
                }
            }
        }
    }

    /**
     * Reads config-service attributes for every config object of the type, caches them per id, and
     * merges each result into the runtime properties with the matching id.
     */
    private void queryConfigService(String objectType, Map allServerObjectsByName)
    {
        Map objectsCache = new HashMap();
        this.configServiceCache.put(objectType, objectsCache);
        MBeanAttributes mbeanAttributes = (MBeanAttributes)mapMBeanAttributes.get(objectType);
        if (cat.isDebugEnabled()) {
            cat.debug(new StringBuffer().append("queryConfigService: found mbeanAttributes ").append(mbeanAttributes).toString());
        }
        // Types missing from the attribute file, or having neither advanced paths nor
        // "all-advanced" scope, skip the config service entirely.
        if ((mbeanAttributes != null) && (mbeanAttributes.runConfigService())) {
            ConfigServiceProxy configService = null;
            Session session = null;
            try {
                configService = new ConfigServiceProxy(this.adminClient);
                session = new Session();
                ObjectName objName = ConfigServiceHelper.createObjectName(null, objectType, null);
                ObjectName[] matches = configService.queryConfigObjects(session, null, objName, null);

                if (cat.isDebugEnabled()) {
                    cat.debug(new StringBuffer().append("queryConfigService: found [").append(matches.length).append("] object names that match.").toString());
                }

                for (int i = 0; i < matches.length; i++) {
                    ObjectName on = matches[i];
                    String cname = on.getCanonicalName();
                    // Config objects are keyed by their _Websphere_Config_Data_Id, normalized by
                    // findId in the same way as runtime ids.
                    String resourceID = findId(cname, "_Websphere_Config_Data_Id");
                    // A repeated id among the matches reuses the properties already built instead
                    // of reading them again.
                    Map result = (Map)objectsCache.get(resourceID);
                    if (result == null) {
                        result = buildObjectProperties(configService, session, on, objectType, mbeanAttributes);
                        objectsCache.put(resourceID, result);
                    }
                    else if (cat.isDebugEnabled()) {
                        cat.debug(new StringBuffer().append("queryConfigService: attributes for id [").append(resourceID).append("] are found in cache.").toString());
                    }

                    // When the config object names its managed object, that id replaces the config
                    // id as the key used to find the runtime properties below, and the result is
                    // also cached under it for the lookup in later doTableCommand calls.
                    String id = (String)result.get("managedObject");
                    if (cat.isDebugEnabled()) {
                        cat.debug(new StringBuffer().append("queryConfigService: managedObject = [").append(id).append("]").toString());
                    }
                    if (id != null) {
                        // Colons become slashes as in findId, so "a:b" matches a runtime
                        // mbeanIdentifier stored as "a/b".
                        id = id.replace(':', '/');
                        resourceID = id;
                        objectsCache.put(id, result);
                    }

                    if (cat.isDebugEnabled()) {
                        cat.debug(new StringBuffer().append("queryConfigService: got [").append(resourceID).append("] from results").toString());
                    }

                    if (cat.isDebugEnabled()) {
                        cat.debug(new StringBuffer().append("queryConfigService: result = ").append(result).toString());
                    }

                    // Only the first server holding this id receives the config properties
                    Iterator itObjects = allServerObjectsByName.values().iterator();
                    while (itObjects.hasNext()) {
                        Map objects = (Map)itObjects.next();
                        Map objectProps = (Map)objects.get(resourceID);
                        if (objectProps != null) {
                            if (cat.isDebugEnabled()) {
                                cat.debug(new StringBuffer().append("queryConfigService: properties before calling ConfigService ").append(objectProps).toString());
                            }
                            // putAll overwrites runtime values that have the same keys.
                            objectProps.putAll(result);
                            if (cat.isDebugEnabled())
                                cat.debug(new StringBuffer().append("queryConfigService: properties after calling ConfigService ").append(objectProps).toString());
                            break;
                        }
                    }
                }
            }
            catch (Exception ex) {
                // Any exception ends processing of all remaining matches. Matches handled before
                // the error keep their cached and merged properties, and the error is logged only
                // at debug level.
                if (cat.isDebugEnabled()) {
                    cat.debug(new StringBuffer().append("queryConfigService: got exception for [").append(objectType).append("] - ").append(ex.getMessage()).toString());
                }
            }
            finally
            {
                // The session is discarded whether or not the queries succeeded; a failing discard
                // is only logged.
                if (configService != null && session != null) {
                    try {
                        configService.discard(session);
                    } catch (Exception ex) {
                        cat.warn("queryConfigService: failed to discard config service session - ", ex);
                    }
                }
            }

        }
    }

    /**
     * Returns the value of key in the name with every colon replaced by a slash, so "x:y" becomes
     * "x/y". A missing key throws, because the null value is dereferenced.
     */
    private static String findId(String cname, String key)
    {
        String id = getPropertyFromObjectName(cname, key);
        id = id.replace(':', '/');
        return id;
    }

    // Returns the value of the "propName=" key in an object name, or null if absent
    private static String getPropertyFromObjectName(String objectName, String propName)
    {
        String propValue = null;
        // Uses the first occurrence of propName= anywhere in the string, including inside a longer
        // key that ends with propName.
        int nameStartInd = objectName.indexOf(new StringBuffer().append(propName).append("=").toString());
        if (nameStartInd != -1) {
            int propStartInd = nameStartInd + propName.length() + 1;
            String propStart = objectName.substring(propStartInd);
            // The value runs to the next comma or to the end of the string; for
            // "type=Server,node=n1" and "type" this gives "Server".
            int propEndInd = propStart.indexOf(',');
            if (propEndInd == -1) {
                propEndInd = propStart.length();
            }
            propValue = propStart.substring(0, propEndInd);
        }
        return propValue;
    }

    /**
     * Builds the config-service properties of one config object. It walks the attribute metadata
     * of the type, keeps the attributes that isRequiredAdvancedAttribute accepts, and stores each
     * one according to its metadata type. A failure stops the walk but still returns what was
     * collected.
     */
    private static Map buildObjectProperties(ConfigServiceProxy configService, Session session, ObjectName on, String objectType, MBeanAttributes mbeanAttributes)
    {
        if (cat.isDebugEnabled()) {
            cat.debug(new StringBuffer().append("buildObjectProperties: getting attributes for object [").append(on).append("]").toString());
        }

        Map result = new HashMap();
        if (mbeanAttributes == null) {
            return result;
        }
        try {
            AttributeList metadata = configService.getAttributesMetaInfo(objectType);
            Iterator itMetadata = metadata.iterator();
            while (itMetadata.hasNext()) {
                Attribute attr = (Attribute)itMetadata.next();
                String name = attr.getName();
                if (!mbeanAttributes.isRequiredAdvancedAttribute(name))
                {
                    if (cat.isDebugEnabled()) {
                        cat.debug(new StringBuffer().append("buildObjectProperties: attribute [").append(name).append("] is not on the list.").toString());
                    }
                    continue;
                }

                if (cat.isDebugEnabled()) {
                    cat.debug(new StringBuffer().append("buildObjectProperties: getting value for attribute [").append(name).append("]").toString());
                }

                // Each metadata entry's value is an AttributeList describing the attribute; its
                // _Attribute_MetaInfo_Type entry names the type that picks the branch below.
                AttributeList props = (AttributeList)attr.getValue();
                String type = null;
                int size = props.size();
                for (int i = 0; i < size; i++) {
                    Attribute miAttr = (Attribute)props.get(i);
                    if ("_Attribute_MetaInfo_Type".equals(miAttr.getName())) {
                        type = (String)miAttr.getValue();
                        break;
                    }
                }
                if ("J2EEResourcePropertySet".equals(type))
                {
                    // Property-set entries are stored under their own names, not under a path
                    // prefixed with the attribute name.
                    getJ2EEResourcePropertySet(configService, session, on, name, result);

                } else if ("ConnectionPool".equals(type)) {
                    // The nested list is flattened by storeAttributeList with the attribute name
                    // as the first path segment, for example "connectionPool:maxConnections".
                    AttributeList value = (AttributeList)configService.getAttribute(session, on, name);
                    storeAttributeList(name, value, result, mbeanAttributes);

                } else if (("MappingModule".equals(type)) || ("StateManageable".equals(type))) {
                    AttributeList value = (AttributeList)configService.getAttribute(session, on, name);
                    storeAttributeList(name, value, result, mbeanAttributes);
                } else if (("Property".equals(type)) || ("Component".equals(type)) || ("Service".equals(type)) || ("CustomService".equals(type))) {
                    // These attributes hold a list of nested attribute lists. Each is flattened
                    // under the same attribute name, so a key repeated in a later element
                    // overwrites the earlier value.
                    ArrayList l = (ArrayList)configService.getAttribute(session, on, name);
                    Iterator it = l.iterator();
                    while (it.hasNext()) {
                        storeAttributeList(name, (AttributeList)it.next(), result, mbeanAttributes);
                    }
                } else if (("String".equals(type)) || ("int".equals(type)) || ("ENUM".equals(type)) || ("boolean".equals(type)) || ("Boolean".equals(type)) || ("long".equals(type))) {
                    // Simple values are stored as their string form; a null value leaves no entry.
                    Object value = configService.getAttribute(session, on, name);
                    if (value != null) {
                        result.put(name, value.toString());
                        if (cat.isDebugEnabled()) {
                            cat.debug(new StringBuffer().append("buildObjectProperties: adding [").append(name).append("] = [").append(value.toString()).append("]").toString());
                        }
                    }
                }
                else
                {
                    // Values of any other type are not stored; at debug level their runtime class
                    // is logged.
                    if (cat.isDebugEnabled()) {
                        cat.debug(new StringBuffer().append("buildObjectProperties: type [").append(type).append("] is not handled").toString());
                        Object value = configService.getAttribute(session, on, name);
                        cat.debug(new StringBuffer().append("buildObjectProperties: ").append(value.getClass().getName()).toString());
                    }
                }
            }
        }
        catch (Exception ex) {
            if (cat.isDebugEnabled())
                cat.debug(new StringBuffer().append("buildObjectProperties: failed getting properties for object [").append(on).append("] - ").append(ex.getMessage()).toString());
        }
        return result;
    }

    /**
     * Copies the name/value pairs of a resource property set into result. Each inner attribute
     * whose value is an ArrayList is read as a list of attribute lists, each holding a name and a
     * value. Pairs missing either are skipped, a later pair overwrites an earlier one with the
     * same name, and pairs are not filtered by the attribute file. Errors are logged and end the
     * copy.
     */
    private static void getJ2EEResourcePropertySet(ConfigServiceProxy configService, Session session, ObjectName on, String name, Map result)
    {
        try
        {
            AttributeList l = (AttributeList)configService.getAttribute(session, on, name);
            if (l == null) {
                return;
            }

            Iterator it = l.iterator();
            while (it.hasNext()) {
                Attribute attrInner = (Attribute)it.next();

                Object obj = attrInner.getValue();
                if ((obj instanceof ArrayList)) {
                    ArrayList al = (ArrayList)obj;
                    Iterator it1 = al.iterator();
                    while (it1.hasNext()) {
                        AttributeList attrList = (AttributeList)it1.next();
                        String key = null;
                        String value = null;

                        Iterator it2 = attrList.iterator();
                        while (it2.hasNext()) {
                            Attribute attr = (Attribute)it2.next();
                            if (NAME_KEY.equals(attr.getName())) {
                                key = (String)attr.getValue();
                            }
                            else if (VALUE_KEY.equals(attr.getName())) {
                                Object valueObj = attr.getValue();
                                if (valueObj != null) {
                                    value = valueObj.toString();
                                }
                            }
                        }
                        if ((key != null) && (value != null)) {
                            result.put(key, value);
                            if (cat.isDebugEnabled())
                                cat.debug(new StringBuffer().append("getJ2EEResourcePropertySet: adding [").append(key).append("] = [").append(value).append("]").toString());
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            cat.error("getJ2EEResourcePropertySet: ", ex);
        }
    }

    // Flattens nested attribute lists into result, keyed by colon-joined attribute paths
    private static void storeAttributeList(String parentKey, AttributeList l, Map result, MBeanAttributes mbeanAttributes)
    {
        if (l == null) {
            return;
        }
        // With only "connectionPool:maxConnections" listed, parent "connectionPool" and key
        // "minConnections" form a path that is dropped, while "maxConnections" is kept.
        Iterator it = l.iterator();
        while (it.hasNext()) {
            Attribute attr = (Attribute)it.next();
            String key = attr.getName();
            Object value = attr.getValue();
            // Keys starting with an underscore, such as _Websphere_Config_Data_Id, are skipped,
            // and so are null values.
            if ((!key.startsWith("_")) && (key != null) && (value != null))
            {
                // Top-level calls pass the attribute name as parentKey, so paths read like
                // "connectionPool:maxConnections"; a null parentKey keeps the bare key.
                String childKey = key;
                if (parentKey != null) {
                    childKey = new StringBuffer().append(parentKey).append(":").append(key).toString();

                }
                if (mbeanAttributes.isRequiredAdvancedAttribute(childKey))
                {

                    if ((value instanceof AttributeList)) {
                        if (cat.isDebugEnabled()) {
                            cat.debug(new StringBuffer().append("================= START AttributeList [").append(childKey).append("]=======================").toString());
                        }

                        // Recurses with the longer path, so every level must be accepted for the
                        // leaf to be reached; buildAdvancedAttributes supplies the needed
                        // prefixes.
                        storeAttributeList(childKey, (AttributeList)value, result, mbeanAttributes);

                        if (cat.isDebugEnabled()) {
                            cat.debug(new StringBuffer().append("================= END AttributeList [").append(childKey).append("]=======================").toString());
                        }
                        continue;

                    }
                    else if ((value instanceof ArrayList)) {
                        if (cat.isDebugEnabled()) {
                            cat.debug(new StringBuffer().append("================= START ArrayList [").append(childKey).append("]=======================").toString());
                        }

                        List valueList = (ArrayList)value;
                        Iterator itValue = valueList.iterator();
                        while (itValue.hasNext()) {
                            Object subValue = itValue.next();
                            // Every attribute list in the array is flattened under the same path,
                            // so a key repeated across elements keeps the last value.
                            if ((subValue instanceof AttributeList)) {
                                storeAttributeList(childKey, (AttributeList)subValue, result, mbeanAttributes);
                            }

                            else if ((subValue instanceof Attribute)) {
                                Attribute subAttr = (Attribute)subValue;
                                if (cat.isDebugEnabled()) {
                                    cat.debug(new StringBuffer().append("storeAttributeList: adding attribute ").append(childKey).append(":").append(subAttr.getName()).append(" = ").append(subAttr.getValue()).toString());
                                }

                                // Single attributes are stored as childKey:name without checking
                                // that longer path against the file.
                                result.put(new StringBuffer().append(childKey).append(":").append(subAttr.getName()).toString(), subAttr.getValue().toString());
                            }

                            else if ((subValue instanceof ObjectName))
                            {
                                // A list of object names is stored whole, as the List itself
                                // rather than a string, and its remaining elements are not
                                // examined.
                                result.put(childKey, valueList);
                                break;
                            }
                            else {
                                cat.debug(new StringBuffer().append("storeAttributeList: not handled - ").append(subValue.getClass().getName()).toString());
                            }
                        }
                        if (cat.isDebugEnabled()) {
                            cat.debug(new StringBuffer().append("================= END ArrayList [").append(key).append("]=======================").toString());
                        }
                        continue;

                    }
                    else if ("managedObject".equals(key)) {
                        // The reference is stored under the bare key managedObject as its
                        // _Websphere_Config_Data_Id. queryConfigService reads that key to link the
                        // config data to a runtime MBean id.
                        ObjectName objName = (ObjectName)value;
                        String id = getPropertyFromObjectName(objName.getCanonicalName(), "_Websphere_Config_Data_Id");

                        if (cat.isDebugEnabled()) {
                            cat.debug(new StringBuffer().append("storeAttributeList: id = [").append(id).append("]").toString());
                        }
                        result.put(key, id);
                    } else {
                        // Other values are stored as strings under the full path.
                        result.put(childKey, value.toString());
                    }
                    if (cat.isDebugEnabled())
                        cat.debug(new StringBuffer().append("storeAttributeList: adding attribute [").append(childKey).append("] = [").append(value.toString()).append("]").toString());
                }
            }
        }
    }

    /**
     * Builds the connector properties and creates the client. "websphereprotocol" selects SOAP,
     * with SSL trust settings when a trust store and its password are known; any other value
     * selects RMI. Host and port are always set, and the user name and password only when they are
     * not null.
     */
    private static AdminClient getAdminClient(String protocol, String address, String port, String userName, String password, String timeout, Properties connectionProperties)
        throws Exception
    {
        if (cat.isDebugEnabled()) {
            cat.debug(new StringBuffer().append("getAdminClient(").append(protocol).append(",").append(address).append(",").append(port).append(",").append(userName).append(")").toString());
        }

        Properties props = new Properties();
        if ("websphereprotocol".equals(protocol)) {
            if (cat.isDebugEnabled()) {
                cat.debug("getAdminClient: SOAP connector");
            }
            String trustStore = null;
            String trustStorePass = null;
            // With the combined certificate a fixed store file name and the agent's password are
            // used; otherwise both come from the connection properties and may be absent.
            if (WebsphereAgent.useCombinedCertificate()) {
                trustStore = "MAM.jks";

                trustStorePass = WebsphereAgent.getTruststorePassword();
            } else {
                trustStore = connectionProperties.getProperty("websphereprotocol_truststore");
                trustStorePass = connectionProperties.getProperty("websphereprotocol_truststorepass");
            }

            props.setProperty("type", "SOAP");
            props.setProperty("com.ibm.SOAP.requestTimeout", connectionTimeout);
            if (cat.isDebugEnabled()) {
                cat.debug(new StringBuffer().append("getAdminClient: trustStore = ").append(trustStore).toString());
            }
            // Security settings are added only when both the store and its password are known;
            // otherwise the SOAP client is created without them.
            if ((trustStore != null) && (trustStorePass != null)) {
                if (cat.isDebugEnabled()) {
                    cat.debug("getAdminClient: security is enabled");
                }
                // The trust store file is looked up in the userExt directory under the probe
                // manager base directory.
                String storeLocation = new StringBuffer().append(CollectorsParameters.BASE_PROBE_MGR_DIR).append(CollectorsParameters.FILE_SEPARATOR).append("userExt").append(CollectorsParameters.FILE_SEPARATOR).toString();

                if (cat.isDebugEnabled()) {
                    cat.debug(new StringBuffer().append("getAdminClient: storeLocation = ").append(storeLocation).toString());
                }

                props.setProperty("securityEnabled", "true");

                props.setProperty("isInternal", "false");
                props.setProperty(WEBSPHERE_PROTOCOL_PROPERTY_TRUSTSTORE, new StringBuffer().append(storeLocation).append(trustStore).toString());

                props.setProperty(WEBSPHERE_PROTOCOL_PROPERTY_TRUSTSTORE_PASS, trustStorePass);
            }

        }
        else {
            props.setProperty("type", "RMI");
        }

        props.setProperty("host", address);
        props.setProperty("port", port);
        if (userName != null) {
            props.setProperty("username", userName);
        }
        if (password != null) {
            props.setProperty("password", password);
        }
        return AdminClientFactory.createAdminClient(props);
    }

    /**
     * Tries SOAP first and RMI only when that attempt returns null, so an exception from the SOAP
     * attempt reaches the caller without RMI being tried. The method is synchronized on the class,
     * so clients are created one at a time.
     */
    public synchronized static AdminClient getAdminClient(String address, String port, String userName, String password, String timeout, Properties connectionProperties) throws Exception
    {
        AdminClient client = getAdminClient("websphereprotocol", address, port, userName, password, timeout, connectionProperties);

        if (client == null) {
            client = getAdminClient("webspherermiprotocol", address, port, userName, password, timeout, connectionProperties);
        }

        // When both attempts return null an exception is thrown, so callers never receive null.
        if (client == null) {
            throw new Exception("Could not create the admin client");
        }

        return client;
    }
}
