/*
 * Remote client view of the raw events session bean, obtained through
 * RawEventsSessionHome.create(). It adds raw events, offers two flush forms, and queries raw
 * events by active event name, object, container or id. It also removes raw events that match a
 * condition holder.
 */
package dortanor.server.world.manager.beans.rawevents;

import dortanor.common.system.exceptions.DortanorEventException;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.events.EventContainerId;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.rmi.RemoteException;
import java.util.Collection;

import javax.ejb.EJBObject;

public interface RawEventsSession extends EJBObject{

    /**
     * Takes a raw, untyped Collection, so the element type is not checked at compile time.
     */
    public void addRawEvent(Collection events) throws RemoteException;

    public void flush() throws RemoteException;

    /**
     * Overload of flush with a boolean for locked events; both forms declare only RemoteException.
     */
    public void flush(boolean withLockedEvents)
        	throws RemoteException;

    public ObjectStateHolderVector getRawEventsByActiveEvent(String eventName)
	        throws RemoteException, DortanorEventException;

    /**
     * getRawEventsByObject is overloaded on the key type: a CmdbObjectID here, an EventContainerId
     * next.
     */
    public ObjectStateHolderVector getRawEventsByObject(final CmdbObjectID objectId)
	        throws DortanorEventException, RemoteException;

    public ObjectStateHolderVector getRawEventsByObject(final EventContainerId containerId)
	        throws DortanorEventException, RemoteException;

    public ObjectStateHolderVector getRawEventsById(final CmdbObjectID id)
            throws DortanorEventException, RemoteException;

    public ObjectStateHolderVector getCompoundRawEvents(final CmdbIdsVector ids, final int containerType)
	        throws DortanorEventException, RemoteException;

    public void removeRawEventsByCondition(final ObjectStateHolder condition)
			throws DortanorException, RemoteException;

}
