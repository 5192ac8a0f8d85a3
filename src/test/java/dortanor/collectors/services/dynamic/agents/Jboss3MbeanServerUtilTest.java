/*
 * Starts one Jboss3Host for the class and registers Sample in this JVM's platform MBeanServer, the
 * server the host's adaptor wraps, so each test reaches Sample over the JBoss 3 path. The tests
 * check getObjects, queryMBeans, both forms of invoke and getMBeanServer's address lookup.
 * Afterwards Sample is unregistered and the host stopped.
 */
package dortanor.collectors.services.dynamic.agents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;

import java.lang.management.ManagementFactory;
import java.util.Set;

import javax.management.ObjectName;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.Jboss3Host;

/**
 * Runs the JBoss 3 jobs against the JBoss stand-in on loopback port 11099, which the shipped
 * protocol dictionary names for 127.0.0.1.
 */
public class Jboss3MbeanServerUtilTest {
    /**
     * The domain patterns dortanor.test:* in the tests expect this to be the only MBean in that
     * domain.
     */
    static final String SAMPLE = "dortanor.test:type=Sample";

    static Jboss3Host host;
    /**
     * Shared by all tests, so touched keeps counting across them, in whatever order they run.
     */
    static Sample sample = new Sample();

    /**
     * Standard MBean naming: Sample plus MBean makes getName the read-only attribute Name, and
     * echo and touch operations.
     */
    public interface SampleMBean {
        String getName();

        String echo(String text);

        void touch();
    }

    public static class Sample implements SampleMBean {
        int touched = 0;

        public String getName() {
            return "sample";
        }

        public String echo(String text) {
            return "echo " + text;
        }

        public void touch() {
            touched++;
        }
    }

    @BeforeClass
    public static void startHost() throws Exception {
        host = new Jboss3Host(11099);
        // Registered in the same platform server the adaptor serves, so no extra binding is needed
        // to reach it.
        ManagementFactory.getPlatformMBeanServer().registerMBean(sample, new ObjectName(SAMPLE));
    }

    @AfterClass
    public static void stopHost() throws Exception {
        // Unregistering lets a later class in the same JVM register the name again.
        ManagementFactory.getPlatformMBeanServer().unregisterMBean(new ObjectName(SAMPLE));
        host.stop();
    }

    @Test
    public void getObjectsHoldsEachAttributeOfTheMatchingMBeans() throws Exception {
        ObjectStateHolderVector objects = Jboss3MbeanServerUtil.getObjects("127.0.0.1", "11099", "dortanor.test:*", null, null);
        assertEquals(1, objects.size());
        ObjectStateHolder holder = (ObjectStateHolder) objects.get(0);
        assertEquals(SAMPLE, holder.getAttribute("jmxObjectName").getValue());
        // Beside the MBean's own attributes, each holder is expected to carry jbossVersion "3" and
        // jmxObjectName.
        assertEquals("3", holder.getAttribute("jbossVersion").getValue());
        assertEquals("sample", holder.getAttribute("Name").getValue());
    }

    @Test
    public void queryMBeansReturnsTheMatchingNames() throws Exception {
        Set names = Jboss3MbeanServerUtil.queryMBeans("127.0.0.1", "11099", "dortanor.test:*", null, null);
        assertEquals(1, names.size());
        assertEquals(new ObjectName(SAMPLE), names.iterator().next());
    }

    @Test
    public void invokeRunsTheOperationAndReturnsItsResult() throws Exception {
        assertEquals("echo hello", Jboss3MbeanServerUtil.invoke("127.0.0.1", "11099", SAMPLE, null, null, "echo",
            new String[] {"java.lang.String"}, new Object[] {"hello"}));
    }

    @Test
    public void invokeWithNullSignatureRunsTheNoArgumentFormAndGivesEmptyForNull() throws Exception {
        // The count is read first because other tests share the same Sample.
        int before = sample.touched;
        // With a null signature the extra argument is expected to be ignored and touch run with
        // none; its void result is expected to come back as "".
        assertEquals("", Jboss3MbeanServerUtil.invoke("127.0.0.1", "11099", SAMPLE, null, null, "touch", null,
            new Object[] {"ignored"}));
        assertEquals(before + 1, sample.touched);
    }

    @Test
    public void getMBeanServerUsesTheEntriesOfTheResolvedAddress() throws Exception {
        assertNotNull(Jboss3MbeanServerUtil.getMBeanServer("localhost", "11099", null, null).getDefaultDomain());
        try {
            Jboss3MbeanServerUtil.getMBeanServer("127.0.0.2", "11099", null, null);
            fail("no dictionary entry for 127.0.0.2");
        } catch (Exception e) {
            assertEquals("Could not create the mbean", e.getMessage());
        }
    }
}
