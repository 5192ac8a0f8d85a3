/*
 * Remote EJB component interface that also extends MamFacade and adds two executeOperation
 * overloads, which run a MamOperation under a MamContext and return a MamResponse. Both overloads
 * declare MamResponseException beside RemoteException, so transport failures and operation
 * failures reach the caller as separate checked types.
 */
package dortanor.framework.client.manage.api.beans.api;

import dortanor.framework.shared.manage.MamContext;
import dortanor.framework.shared.manage.MamFacade;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.framework.shared.manage.operation.MamOperation;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface MamApiSession extends EJBObject, MamFacade {  
	
	public MamResponse executeOperation(MamOperation operation,
			MamContext context, boolean includeTopology)
			throws MamResponseException, RemoteException;

	public MamResponse executeOperation(MamOperation operation,
			MamContext context) throws MamResponseException, RemoteException;
	
}
