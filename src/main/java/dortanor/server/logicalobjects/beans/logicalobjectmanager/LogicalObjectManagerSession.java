/*
 * Remote EJB component interface for managing server data rules by name: create one or many,
 * update, delete, list names, fetch one, fetch all definitions and activate. Every method declares
 * RemoteException. All but activateRule report domain failures as DortanorEventException.
 */
package dortanor.server.logicalobjects.beans.logicalobjectmanager;

import dortanor.common.system.exceptions.DortanorEventException;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Remote interface for Enterprise Bean: LogicalObjectManager
 */
public interface LogicalObjectManagerSession extends EJBObject{
	public void createServerDataRule(ObjectStateHolder objectStateHolder) throws  RemoteException,DortanorEventException;
	
	public void createServerDataRules(ObjectStateHolderVector objectStateHolderVector) throws  RemoteException,DortanorEventException;
	
	public void deleteServerDataRule(String ruleName) throws  RemoteException,DortanorEventException;
	
	/**
	 * Returns only a StringVector, while retrieveServerDataRulesDefinitions returns full
	 * ObjectStateHolderVector entries.
	 */
	public StringVector retrieveServerDataRules() throws  RemoteException,DortanorEventException;
	
	public ObjectStateHolder retrieveServerDataRuleByName(String ruleName) throws  RemoteException,DortanorEventException;
	
	public void updateServerDataRule(ObjectStateHolder objectStateHolder) throws  RemoteException,DortanorEventException;
	
	public ObjectStateHolderVector retrieveServerDataRulesDefinitions() throws RemoteException,DortanorEventException ;
	
	/**
	 * Declares plain Exception, so callers must catch Exception rather than only
	 * DortanorEventException.
	 */
	public void activateRule(String ruleName, boolean b)throws  RemoteException,Exception;
}
