package dortanor.collectors.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Category;

/**
 * The collectors' settings. They are read from collectors.properties in the probe manager folder,
 * which the system property dortanor.collectors.probeManagerDir names; by default it is the
 * folder shipped with the main code, src/main/probeManager, seen from the project's root.
 */
public class CollectorsParameters {
    static Category cat = Category.getInstance(CollectorsParameters.class);

    public static final String FILE_SEPARATOR = System.getProperty("file.separator");

    public static final String BASE_PROBE_MGR_DIR = new StringBuffer().append(
        System.getProperty("dortanor.collectors.probeManagerDir", "src/main/probeManager"))
        .append(FILE_SEPARATOR).toString();

    public static final String PARAMETERS_FILE = "collectors.properties";

    private static Properties parameters = null;

    /**
     * Returns the value of a setting, or null when the settings file does not hold it.
     */
    public static synchronized String getValue(String name) {
        if (parameters == null) {
            parameters = new Properties();
            String fileLocation = new StringBuffer().append(BASE_PROBE_MGR_DIR).append(PARAMETERS_FILE).toString();
            try {
                FileInputStream in = new FileInputStream(fileLocation);
                try {
                    parameters.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                cat.error(new StringBuffer().append("getValue: failed to read [").append(fileLocation).append("]").toString(), e);
            }
        }
        return parameters.getProperty(name);
    }
}
