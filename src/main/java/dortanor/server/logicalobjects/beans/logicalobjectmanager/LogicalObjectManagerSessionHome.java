/*
 * Home interface whose no-argument create() returns a LogicalObjectManagerSession remote stub,
 * failing with RemoteException or CreateException.
 */
package dortanor.server.logicalobjects.beans.logicalobjectmanager;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface for Enterprise Bean: LogicalObjectManager
 */
public interface LogicalObjectManagerSessionHome extends EJBHome {
	public LogicalObjectManagerSession create() throws RemoteException, CreateException;
}
