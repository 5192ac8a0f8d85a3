/*
 * Declares two remote operations that each take a MamRequest and return a MamResponse. Both
 * declare RemoteException, MamResponseException and ServiceNotAvailableException, so every caller
 * must handle all three.
 */
package dortanor.framework.client.manage.api.beans.api;

import dortanor.framework.shared.manage.MamRequest;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import com.mercury.am.platform.controller.ServiceNotAvailableException;

import java.rmi.RemoteException;

public interface MamApiRemoteCommonInterface {

	public MamResponse handleReqest(MamRequest request) throws RemoteException,
			MamResponseException, ServiceNotAvailableException ;

	public MamResponse getResponse(MamRequest request) throws RemoteException,
			MamResponseException, ServiceNotAvailableException ;

}
