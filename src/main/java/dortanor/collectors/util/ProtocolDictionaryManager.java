package dortanor.collectors.util;

import dortanor.common.utils.Protocol;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Reads the protocol dictionary, protocolDictionary.xml in the probe manager folder. Each protocol
 * element names its protocol, domain and address, and carries the protocol's attributes
 * (protocol_port, protocol_username, protocol_password, ...) as its own XML attributes.
 */
public class ProtocolDictionaryManager {
    public static final String PROTOCOL_DICTIONARY_FILE = "protocolDictionary.xml";

    /**
     * Returns the entries of the protocol in the domain that apply to the address, in file order.
     */
    public static Protocol[] getProtocolParameters(String protocolName, String ip, String domain)
        throws Exception {
        File file = new File(new StringBuffer().append(CollectorsParameters.BASE_PROBE_MGR_DIR)
            .append(PROTOCOL_DICTIONARY_FILE).toString());
        Element root = new SAXBuilder(false).build(file).getRootElement();
        List protocols = new ArrayList();
        Iterator it = root.getChildren("protocol").iterator();
        while (it.hasNext()) {
            Element protocol = (Element) it.next();
            if (protocolName.equals(protocol.getAttributeValue("name"))
                && ip.equals(protocol.getAttributeValue("ip"))
                && domain.equals(protocol.getAttributeValue("domain"))) {
                Map attributes = new HashMap();
                Iterator itAttr = protocol.getAttributes().iterator();
                while (itAttr.hasNext()) {
                    Attribute attribute = (Attribute) itAttr.next();
                    attributes.put(attribute.getName(), attribute.getValue());
                }
                protocols.add(new Protocol(attributes));
            }
        }
        return (Protocol[]) protocols.toArray(new Protocol[protocols.size()]);
    }
}
