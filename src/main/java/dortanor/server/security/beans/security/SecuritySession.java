/*
 * Remote client view of the security session bean, covering users and profiles, authentication,
 * ACL models and validity checks, and also extending PackageDeployer. Clients get it from
 * SecuritySessionHome.create(), and each call may fail with RemoteException.
 */
package dortanor.server.security.beans.security;

import dortanor.common.system.acl.AclController;
import dortanor.common.system.acl.AclModel;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.exceptions.DortanorLicenseException;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.framework.shared.packaging.PackageDeployer;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface SecuritySession extends EJBObject,PackageDeployer{

	/**
	 * Check-type codes 1 to 3, which fit the int checkRequestType parameter of checkValidity.
	 */
	public final static int PQL_CHECK = 1;

	public final static int EXPIRE_DATE_CHECK = 2;

	public final static int MAX_USER_CHECK = 3;

	public void createUser(ObjectStateHolder userObject) throws RemoteException,
			dortanor.common.system.exceptions.DortanorDataException,
			DortanorIllegalParameterException;

	public void updateUser(ObjectStateHolder userObject) throws RemoteException,
			dortanor.common.system.exceptions.DortanorDataException,
			DortanorIllegalParameterException;

	public void updateProfile(String userName,
			ObjectStateHolder profileObject) throws RemoteException,
			dortanor.common.system.exceptions.DortanorDataException;

	/**
	 * deleteUser is overloaded: this form takes the user's CmdbObjectID, the next one the user
	 * name.
	 */
	public void deleteUser(CmdbObjectID userObjectId) throws RemoteException,
			dortanor.common.system.exceptions.DortanorDataException;

	public void deleteUser(String userName) throws RemoteException,
			dortanor.common.system.exceptions.DortanorDataException;

	public ObjectStateHolder getUserProfile(String userName) throws RemoteException,
			dortanor.common.system.exceptions.DortanorException;

	public void changePassword(String userName, String oldPass,
			String newPass) throws RemoteException,
			dortanor.common.system.exceptions.DortanorDataException;

	/**
	 * Declares the broader DortanorException, while the user update methods declare
	 * DortanorDataException.
	 */
	public ObjectStateHolder authenticateUser(String userName, String password)
			throws RemoteException, DortanorException;
    
    /**
     * Same as the two-argument form plus a portlet flag. Both overloads may throw
     * DortanorException.
     */
    public ObjectStateHolder authenticateUser(String userName, String password, boolean portlet)
            throws RemoteException, DortanorException;

	/**
	 * Returns nothing, so a caller learns the outcome only by whether the call completes or
	 * throws.
	 */
	public void isServerUp() throws RemoteException, DortanorException;

	public AclModel getAclModel(String fileName) throws RemoteException,
			dortanor.common.system.exceptions.DortanorException;

	/**
	 * Returns an AclModel, the same type as getAclModel, while updateAclModel takes an
	 * AclController.
	 */
	public AclModel getAclController() throws RemoteException,
			dortanor.common.system.exceptions.DortanorException;

	/**
	 * Declares java.lang.Exception, so callers must handle any checked exception.
	 */
	public void updateAclModel(AclController aclController)
			throws RemoteException, java.lang.Exception;

	/**
	 * A failed check surfaces as DortanorLicenseException, and the extra info is an untyped
	 * Object.
	 */
	public void checkValidity(int checkRequestType, Object checkRequestAdditionalInfo)
		throws DortanorLicenseException, RemoteException;
}
