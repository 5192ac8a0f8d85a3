/*
 * Remote EJB component interface of the event manager session bean, returned by
 * EventManagerSessionHome.create(). It covers active events (query, update, delete, acknowledge,
 * clear), event and time rules, the message catalog, internal ids, actions and notifications,
 * deletion checks for classes and attributes, and package resource deployment through
 * PackageDeployer. Every method declares RemoteException. Domain failures arrive as
 * DortanorEventException, DortanorException, PackageException or plain Exception, depending on the
 * method.
 */
package dortanor.server.events.beans.eventmanager;

import dortanor.common.system.exceptions.DortanorEventException;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.EventMessage;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.events.EventContainerId;
import dortanor.common.system.types.job.ParamHashTable;
import dortanor.common.system.types.vectors.ActionVector;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.ConditionVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.framework.shared.packaging.PackageContext;
import dortanor.framework.shared.packaging.PackageDeployer;
import dortanor.framework.shared.packaging.PackageException;
import dortanor.framework.shared.packaging.Resource;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Vector;

import javax.ejb.EJBObject;

/**
 * Because it extends PackageDeployer as well as EJBObject, one remote stub serves both the event
 * calls and the package install, update and uninstall calls.
 */
public interface EventManagerSession extends EJBObject , PackageDeployer {
   /**
    * Declares no domain exception, only RemoteException.
    */
   public boolean isReady() throws RemoteException;
   /**
    * This method, deleteActiveEvents, getActiveEvents, ackObject, sendEvent and performAllAction
    * declare plain Exception, so callers must catch Exception rather than only
    * DortanorEventException.
    */
   public void updateActiveEvents(String filter,String cmdb_id) throws RemoteException,Exception  ;
   /**
    * Takes the same filter and cmdb_id pair of strings as updateActiveEvents.
    */
   public void deleteActiveEvents(String filter, String cmdb_id) throws RemoteException,Exception;
   public ObjectStateHolderVector getActiveEvents(String data, boolean lazyLoad) throws RemoteException,Exception;
   /*
    * Returns the active events that relate to a given objects and 
    * filtered by a specific view filter
    */
   public ObjectStateHolderVector getActiveEventVector4QuickFilter(CmdbIdsVector idsVector,String filterName) throws RemoteException,DortanorException ;
   
   /**
    * Adds a viewCmdbID to the filter and cmdb_id pair. clearObject and ackCompound share this
    * three-string signature, but they declare DortanorEventException instead of plain Exception.
    */
   public void ackObject(String filter, String cmdb_id,String viewCmdbID) throws RemoteException,Exception;
   /**
    * Overloaded by sendEvent(ParamHashTable) further down. This form takes discrete arguments and
    * declares plain Exception, while the other declares DortanorEventException.
    */
   public void sendEvent(EventContainerId containerId,String message,String details,Integer severity,String objectID) throws RemoteException,Exception ;
   /**
    * Basic rules, time rules, the message catalog and internal ids each come as a pair: a retrieve
    * method that returns an ObjectStateHolderVector, and an update method that takes one String
    * filter.
    */
   public ObjectStateHolderVector retrieveEventBasicRules() throws RemoteException,DortanorEventException;
   public void updateEventBasicRules(String filter) throws RemoteException,DortanorEventException;
   public ObjectStateHolderVector retrieveEventTimeRules() throws RemoteException,DortanorEventException;
   public void updateEventTimeRules(String filter) throws RemoteException,DortanorEventException;
   public ObjectStateHolderVector retrieveMessageCatalog() throws RemoteException,DortanorEventException;
   public void updateMessageCatalog(String filter) throws RemoteException,DortanorEventException;
   public ObjectStateHolderVector retrieveInternalIds() throws RemoteException,DortanorEventException;
   public void updateInternalIds(String filter) throws RemoteException,DortanorEventException;
   public void saveActiveEvent() throws RemoteException,DortanorEventException;
   /**
    * Returns an int. The overload below takes an int bits argument, and retrieveActions takes an
    * int bits value of the same type.
    */
   public int initActiveEvent() throws RemoteException, DortanorEventException;
   public int initActiveEvent(int bits)  throws RemoteException, DortanorEventException;
   public void checkSyncActiveEvent()throws RemoteException,DortanorEventException;
   public void clearObject(String filter, String cmdb_id,String viewCmdbID) throws RemoteException,DortanorEventException;
   public ObjectStateHolderVector getActiveEventsByPqlAndFilter(String filter,String pql) throws RemoteException,DortanorEventException;
   /**
    * delete_flag is passed as a String, while triggerRecalculate is a boolean.
    */
   public ObjectStateHolderVector getActiveEventsByObjectIdsAndFilter(CmdbIdsVector filter,String delete_flag,boolean triggerRecalculate) throws RemoteException,DortanorEventException;
   public void ackCompound(String filter, String cmdb_id,String viewCmdbID) throws RemoteException,DortanorEventException;
   public boolean isObayFilter(EventMessage event,ObjectStateHolder objectStateHolderEventSet,String filter) throws RemoteException,DortanorEventException;
   /**
    * Unlike the other event queries, this returns a raw List rather than an
    * ObjectStateHolderVector.
    */
   public List getActiveEventVectorByFilter(ConditionVector activeEventVector) throws RemoteException,DortanorEventException;
   public void performActions(ActionVector actionVector, ObjectStateHolder data,String viewCmdbID) throws RemoteException, DortanorEventException;
   public ObjectStateHolderVector retrieveActions(int bits) throws RemoteException, DortanorEventException;
   /**
    * Event rules and time rules each have an activate method taking a String and a boolean, and a
    * names query returning a StringVector.
    */
   public void activateEventRule(String filter, boolean activated) throws RemoteException,DortanorException;
   public StringVector getEventRuleNames() throws RemoteException,DortanorException;
   public void activateTimeRule(String filter, boolean activated) throws RemoteException,DortanorException;
   public StringVector getTimeRuleNames() throws RemoteException,DortanorException;
   /**
    * Takes a CmdbObjectID, although other methods use a String for a parameter named filter.
    */
   public void performEventTimeRule(CmdbObjectID filter) throws RemoteException,DortanorException;
   public void performAllAction(CmdbIdsVector filter,String viewCmdbID,String threadName) throws RemoteException,Exception;
   /**
    * sendEvent, sendEventToUserGroup, sendMail and execute all take a ParamHashTable of
    * parameters; sendEventToUserGroup also takes an ObjectStateHolder.
    */
   public void sendEvent(ParamHashTable params) throws RemoteException, DortanorEventException;
   public void sendEventToUserGroup(ParamHashTable params,ObjectStateHolder data) throws RemoteException, DortanorEventException;
   public void sendMail(ParamHashTable params) throws RemoteException, DortanorEventException;
   public void execute(ParamHashTable params) throws RemoteException, DortanorEventException;
   public void reloadContainerData() throws RemoteException, DortanorEventException;
   public ObjectStateHolder getEventStatistics(CmdbIdsVector selectedviews,String stringvector) throws RemoteException,DortanorException;
   public void removeEventsByCategory(StringVector categoryIds) throws RemoteException,DortanorException;
   /**
    * Class deletion comes as a pair for each rule kind: a beforeDelete method returning a
    * StringVector, and a delete method returning nothing. Attributes have only the beforeDelete
    * form.
    */
   public StringVector beforeDeleteClass4EventRules(String filter) throws RemoteException,DortanorException;
   public void deleteClass4TimeRules(String filter) throws RemoteException,DortanorException;
   public void deleteClass4EventRules(String filter) throws RemoteException,DortanorException;
   public StringVector beforeDeleteClass4TimeRules(String filter) throws RemoteException,DortanorException;
   public StringVector beforeDeleteAttrs4EventRules(StringVector filter) throws RemoteException,DortanorException;
   public StringVector beforeDeleteAttrs4TimeRules(StringVector categoryIds) throws RemoteException,DortanorException;
   public void updateCategories(String categoryId) throws RemoteException,DortanorException;
   /**
    * Unlike the other beforeDelete methods, this returns an ObjectStateHolder rather than a
    * StringVector.
    */
   public ObjectStateHolder beforeDeleteCategory(String filter) throws RemoteException,DortanorException;
   /**
    * Takes an untyped java.util.Vector, unlike performActions, which takes an ActionVector.
    */
   public void performRemoveAction(Vector actionVector) throws RemoteException, DortanorException;
   public void performRemoveObjectAction(String actionId,ConditionVector conditionVector) throws RemoteException,DortanorException;
   /**
    * These three methods implement PackageDeployer, and they throw PackageException rather than
    * the Dortanor exceptions.
    */
   public void installResource(Resource resource, PackageContext context) throws PackageException,RemoteException;
   public void updateResource(Resource resource, PackageContext context) throws PackageException,RemoteException;
   public void uninstallResource(Resource resource, PackageContext context) throws PackageException,RemoteException;
}
