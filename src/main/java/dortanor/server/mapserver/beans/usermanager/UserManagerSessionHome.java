/*
 * Home interface whose create takes a customerId string and returns a UserManagerSession, failing
 * with RemoteException or CreateException.
 */
package dortanor.server.mapserver.beans.usermanager;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface for Enterprise Bean: UserManager
 */
public interface UserManagerSessionHome extends EJBHome {
	public UserManagerSession create( String customerId ) throws RemoteException, CreateException;
}
