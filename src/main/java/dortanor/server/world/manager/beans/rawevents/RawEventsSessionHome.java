/*
 * Home interface whose create() yields a RawEventsSession reference or throws CreateException.
 */
package dortanor.server.world.manager.beans.rawevents;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface RawEventsSessionHome extends EJBHome{

    public RawEventsSession create() throws RemoteException, CreateException;

}
