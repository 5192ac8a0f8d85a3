/*
 * Remote client view of the scheduler session bean, obtained through
 * SchedulerSessionHome.create(); it also extends PackageDeployer, so one reference serves both the
 * job methods and that contract.
 */
package dortanor.server.scheduler.beans.scheduler;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.framework.shared.packaging.PackageDeployer;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface SchedulerSession extends EJBObject, PackageDeployer{

	public void createJobs(ObjectStateHolderVector objects) throws DortanorException, RemoteException;

	public void updateJobs(ObjectStateHolderVector objects) throws DortanorException, RemoteException;

	/**
	 * Jobs are removed by name in a StringVector, while createJobs and updateJobs take full
	 * ObjectStateHolderVector entries.
	 */
	public void  removeJobs(StringVector jobNames) throws DortanorException, RemoteException;

	public ObjectStateHolderVector getJobs() throws DortanorException, RemoteException;

	public ObjectStateHolderVector getJobActionDefinitions() throws DortanorException, RemoteException;

}
