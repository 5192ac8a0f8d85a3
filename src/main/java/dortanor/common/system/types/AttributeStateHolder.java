/*
 * Pairs a name with a string value, and neither can change afterwards; ObjectStateHolder stores
 * each holder under this name.
 */
package dortanor.common.system.types;

/**
 * A named attribute value of an ObjectStateHolder.
 */
public class AttributeStateHolder {
    private String name;
    private String value;

    public AttributeStateHolder(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
