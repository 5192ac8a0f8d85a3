package dortanor.common.system.types;

import java.util.HashMap;
import java.util.Map;

/**
 * The state of one discovered object: its attributes by name. Setting an attribute again replaces
 * the earlier value.
 */
public class ObjectStateHolder {
    private Map attributes = new HashMap();

    public void setAttribute(AttributeStateHolder attribute) {
        attributes.put(attribute.getName(), attribute);
    }

    public AttributeStateHolder getAttribute(String name) {
        return (AttributeStateHolder) attributes.get(name);
    }
}
