/*
 * Home interface whose create() yields a SchedulerSession reference or throws CreateException.
 */
package dortanor.server.scheduler.beans.scheduler;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface SchedulerSessionHome extends EJBHome {

	public SchedulerSession create() throws RemoteException, CreateException;
	
}
