package dortanor.collectors.services.dynamic.agents;

import dortanor.collectors.util.CollectorsParameters;

/**
 * The WebSphere agent's settings, read from the collectors settings.
 */
public class WebsphereAgent {

    /**
     * True when the SOAP connector uses the combined trust store; absent gives false.
     */
    public static boolean useCombinedCertificate() {
        return "true".equals(CollectorsParameters.getValue("dortanor.collectors.websphere.useCombinedCertificate"));
    }

    /**
     * The password of the combined trust store; absent gives null.
     */
    public static String getTruststorePassword() {
        return CollectorsParameters.getValue("dortanor.collectors.websphere.truststorePassword");
    }
}
