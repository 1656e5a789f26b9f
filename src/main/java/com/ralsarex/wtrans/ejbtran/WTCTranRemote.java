/*
 * Remote EJB interface exposing a single service method that turns a Tuxedo service request into a
 * Reply.
 */
package com.ralsarex.wtrans.ejbtran;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

import weblogic.wtc.jatmi.Reply;
import weblogic.wtc.jatmi.TPServiceInformation;

public interface WTCTranRemote extends EJBObject {

	public Reply service(TPServiceInformation indata) throws RemoteException;
}
