/*
 * Stand-in for a JBoss 3 host. JBoss itself is not rebuilt: this starts the real JNP naming server
 * (org.jnp.server.Main, jnpserver 3.2.3) on a loopback port and binds the real
 * org.jboss.jmx.adaptor.rmi.RMIAdaptorImpl (jbossall-client 3.2.3) over this JVM's platform
 * MBeanServer at jmx/rmi/RMIAdaptor, where the JBoss 3 collectors look it up.
 */
package standin;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.rmi.server.UnicastRemoteObject;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.jboss.jmx.adaptor.rmi.RMIAdaptorImpl;
import org.jnp.server.Main;

public class Jboss3Host {
    private Main naming;
    private RMIAdaptorImpl adaptor;

    public Jboss3Host(int port) throws Exception {
        // Remote stubs must point at the loopback address the sockets listen on.
        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
        naming = new Main();
        naming.setBindAddress("127.0.0.1");
        naming.setRmiBindAddress("127.0.0.1");
        naming.setPort(port);
        naming.setRmiPort(0);
        naming.start();

        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        adaptor = new RMIAdaptorImpl(ManagementFactory.getPlatformMBeanServer(), 0, loopback, 50);
        Properties env = new Properties();
        env.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.jnp.interfaces.NamingContextFactory");
        env.setProperty(Context.PROVIDER_URL, "jnp://127.0.0.1:" + port);
        InitialContext ic = new InitialContext(env);
        ic.createSubcontext("jmx").createSubcontext("rmi").bind("RMIAdaptor", adaptor);
        ic.close();
    }

    public void stop() throws Exception {
        UnicastRemoteObject.unexportObject(adaptor, true);
        naming.stop();
    }
}
