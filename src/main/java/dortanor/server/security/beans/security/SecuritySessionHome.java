/*
 * Home interface whose create() yields a SecuritySession reference or throws CreateException.
 */
package dortanor.server.security.beans.security;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface SecuritySessionHome extends EJBHome {

	public SecuritySession create() throws RemoteException, CreateException;

}
