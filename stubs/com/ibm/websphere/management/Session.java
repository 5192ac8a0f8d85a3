/*
 * Stand-in for WebSphere's com.ibm.websphere.management.Session, which no registry serves: the
 * token that names a config service session. It travels to the server with each config call.
 */
package com.ibm.websphere.management;

import java.io.Serializable;

public class Session implements Serializable {
}
