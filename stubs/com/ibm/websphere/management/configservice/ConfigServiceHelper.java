/*
 * Stand-in for WebSphere's com.ibm.websphere.management.configservice.ConfigServiceHelper, which
 * no registry serves: builds the names of config objects.
 */
package com.ibm.websphere.management.configservice;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

public class ConfigServiceHelper {

    /**
     * The name of one config object when the id is given; without an id, a pattern that matches
     * the config objects of the type (or of every type, when that is null too).
     */
    public static ObjectName createObjectName(String id, String type, String name)
        throws MalformedObjectNameException {
        StringBuffer sb = new StringBuffer("Websphere:");
        if (type != null) {
            sb.append("_Websphere_Config_Data_Type=").append(type).append(",");
        }
        if (name != null) {
            sb.append("_Websphere_Config_Data_Display_Name=").append(name).append(",");
        }
        if (id != null) {
            sb.append("_Websphere_Config_Data_Id=").append(id);
        } else {
            sb.append("*");
        }
        return new ObjectName(sb.toString());
    }
}
