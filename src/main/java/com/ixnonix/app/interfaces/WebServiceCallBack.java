/*
 * Reports a SOAP call's result or error, keyed by its action.
 */
package com.ixnonix.app.interfaces;

public interface WebServiceCallBack {
      void  webserviceCallSucess(String soapAction,String soapResult);
      void  webserviceCallFailed(String soapAction,String error);
}
