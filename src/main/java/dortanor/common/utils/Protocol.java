package dortanor.common.utils;

import java.util.Map;

/**
 * One entry of the protocol dictionary: its attributes by name.
 */
public class Protocol {
    private Map attributes;

    public Protocol(Map attributes) {
        this.attributes = attributes;
    }

    public String getProtocolAttribute(String name) {
        return (String) attributes.get(name);
    }
}
