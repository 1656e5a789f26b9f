package com.ralsarex.wtrans.ejbtran;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface WTCTranHome extends EJBHome {
	//creates a WTCTranBean instance and returns an EJB object
    public WTCTranRemote create() throws RemoteException, CreateException;
}
