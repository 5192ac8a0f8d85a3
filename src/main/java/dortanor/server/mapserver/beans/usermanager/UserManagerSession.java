package dortanor.server.mapserver.beans.usermanager;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.mapsymbols.GuiInfo;
import dortanor.common.system.types.vectors.IntegerVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Remote interface for Enterprise Bean: UserManager
 */
public interface UserManagerSession extends EJBObject {
	/**
	 * Return all the source objects that changed since last marker
	 */
	public ObjectStateHolderVector getUpdatedSymbols() throws Exception, RemoteException;
	/**
	 * Return all the events with statuses >= minseverity
	 */
	public ObjectStateHolderVector getEvents(int minseverity) throws Exception, RemoteException;
	
	/**
	 * Return the source objects within a certain layer
	 */
	public ObjectStateHolderVector getLayer(CmdbObjectID viewId, CmdbObjectID layerId) throws DortanorException, RemoteException;
	/**
	 * Return a list of sym_props for all the views that this customer has
	 */
	public ObjectStateHolderVector getAllViews( boolean isLoggedIn) throws Exception, RemoteException;
	
	/**
	 * Returns all the events that are directly under this customer
	 */
	public ObjectStateHolderVector getUserEvents() throws Exception, RemoteException;

	/**
	 * Returns all the events that are directly under this view
	 */
	public ObjectStateHolderVector getActiveEventsOfView(CmdbObjectID viewId) throws Exception, RemoteException;
	
	/**
	 * Returns all the views and Business Views that are considered 'my views' of that user
	 */
	public ObjectStateHolderVector getMyViews() throws Exception, RemoteException;
	
	/**
	 * Returns all the views/bac_folders that are considered 'my bac_view' of that user
	 */
	public DefaultMutableTreeNode getMyBacViewsAndBacFoldersTree( boolean isLoggedIn) throws DortanorException, RemoteException;
	
	/**
	 * Save new manual data. Zero or more symbols of the manual will be given.
	 * Return value 0 means success.
	 * Return value > 0 means that for that many symbols no sourceObject existed.
	 * Return value < 0 means generic error.
	 */
	public int saveManuals(ObjectStateHolderVector symbols, CmdbObjectID viewId) throws DortanorException, RemoteException;
	
	/**
	 * Returns all of this user's events
	 */
	public ObjectStateHolderVector getAllUserEvents() throws Exception, RemoteException;
	
	/**
	 * Returns all of this user's queues and the tasks in them
	 */
	public GuiInfo getAllUserQueues() throws Exception, RemoteException;
	
	/**
	 * Dispatch a task into a user's queue
	 * Return value of null or an empty string means: OK. Else - the return value is 
	 * the error message that should be displayed to the user.
	 * Parameter dispatchStatusId is the ID of the object in the dispatchStatus class
	 * that will be in the record that relates this task to a queue
	 */
	public String dispachTask(String dispatchStatusId, String queueId, String localeLang) throws Exception, RemoteException;
	
	/**
	 * Remove the dispatching from this task
	 * dispatchStatusId Is the ID of the object in the dispatchStatus class
	 * that will be in the record that relates this task to a queue
	 */
	public void unDispatchTask(String dispatchStatusId) throws Exception, RemoteException;
	
	/**
	 * This method is used to return the className of the data within a layer.<br>
	 * Used while loading data of layer in stream.
	 */
	public ObjectStateHolder getLayerClassNames(CmdbObjectID layerId, CmdbObjectID viewId) throws Exception, RemoteException;
	
	/**
	 * This method is used to return the data of a layer, bulk class by class.<br>
	 * currentClassName is the currently requested className.
	 */
	public ObjectStateHolderVector getLayerDataBulk(CmdbObjectID id, CmdbObjectID viewId, String currentClassName) throws Exception, RemoteException;
	
	/**
	 * This takes the layer as an ObjectStateHolder rather than as a layer ID and view ID pair like
	 * getLayerDataBulk. Because it declares Exception, listing RemoteException adds nothing for
	 * callers.
	 */
	public ObjectStateHolderVector getNextLayerDataBulk(ObjectStateHolder layer) throws Exception, RemoteException;
	
	/**
	 * This takes the same ObjectStateHolder form of the layer as getNextLayerDataBulk.
	 */
	public void removeLayerData(ObjectStateHolder layer) throws Exception, RemoteException;
	
	/**
	 * This returns an int to the caller. deleteUserLinkFromDB takes an IntegerVector of IDs, so
	 * several links can be removed in a single remote call.
	 */
	public int createUserLinkInDB( ObjectStateHolder userLinkToCreate ) throws Exception, RemoteException;
	
	/**
	 * An IntegerVector holds several user link IDs, so one call can delete many links.
	 */
	public void deleteUserLinkFromDB( IntegerVector userLinkIDsToDelete ) throws Exception, RemoteException;
	
	/**
	 * Return the topology leading to this symbol (graph of objects), using cache.
	 */
	public ObjectStateHolderVector getAllUntilRootOfSymbolWithCache(CmdbObjectID relatedSymId, CmdbObjectID viewId ) throws RemoteException;
	
	/**
	 * Return the topology leading to this object (graph of objects), using cache.
	 */
	public ObjectStateHolderVector getAllUntilRootOfObjectWithCache(CmdbObjectID relatedObjId, CmdbObjectID viewId) throws DortanorException, RemoteException; 
}
