/*
 * Home interface whose create() yields a PackagingSession reference or throws CreateException.
 */
package dortanor.server.packaging.beans.packaging;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PackagingSessionHome extends EJBHome {
	
	public PackagingSession create() throws RemoteException, CreateException;
}
