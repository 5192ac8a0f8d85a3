/*
 * Remote client view of the packaging session bean, obtained through
 * PackagingSessionHome.create(); each method is called over RMI, so each one declares
 * RemoteException alongside its other exceptions.
 */
package dortanor.server.packaging.beans.packaging;

import java.rmi.RemoteException;
import java.util.HashMap;

import javax.ejb.EJBObject;

public interface PackagingSession extends EJBObject {
	
	public void deploy(int packID, String packName, String packVersion,
			boolean addNonOptionalComponentsRequested) throws Exception,
			RemoteException;

	public void undeploy(int packID, String packName, String packVersion,
			boolean undeployMultiplyReferredObjects) throws Exception,
			RemoteException;

	public void init() throws RemoteException;

	public void verify(String packName, String packVersion, String failPath)
			throws Exception, RemoteException;

	/**
	 * Returns a raw, untyped HashMap, so callers must cast its keys and values themselves.
	 */
	public HashMap display(int preDisplayCall, boolean failuresOnlyFlag,
			String errMessFlag) throws Exception, RemoteException;
}
