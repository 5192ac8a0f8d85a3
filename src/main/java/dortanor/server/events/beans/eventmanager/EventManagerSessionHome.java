package dortanor.server.events.beans.eventmanager;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface for Enterprise Bean: EventManager
 */
public interface EventManagerSessionHome extends EJBHome {
	/**
	 * Creates a default instance of Session Bean: EventManager
	 */
	public EventManagerSession create() throws RemoteException, CreateException;
}
