/*
 * Runs the same request flow as WebServiceActivity but outside an activity: each webRequest takes
 * a WebServiceCallBack, and the handler sends success or failure to it on the Looper of the thread
 * that first called webRequest. The callback and method name are fields that each call overwrites,
 * so replies that arrive after a newer request go to the newest callback. A reply of "anyType{}"
 * is handed on as an empty string.
 */
package com.ixnonix.app.webservice;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixnonix.app.activity.MapActivity;
import com.ixnonix.app.config.Constants;
import com.ixnonix.app.interfaces.WebServiceCallBack;

import java.util.List;

/**
 * 该类为webservice连接
 * 
 */
public class WebServiceRequest
{
	private String methodName;

	/**
	 * Nothing in this class changes it, so requests always go through WebServiceTask.
	 */
	private boolean isShowPrgBar = true;
	private Handler mHandler = null;
	private WebServiceCallBack webServiceCallBack;

	public void webRequest(String strNameSpace, String strURL, String method, List<WebParam> params, WebServiceCallBack webServiceCallBack)
	{
		// As in WebServiceActivity, the strURL argument is replaced by the configured address
		// followed by "/Service1.asmx".
		strURL = Constants.WEBSERVICE_ADDRESS() + "/Service1.asmx";
		methodName = method;
		this.webServiceCallBack = webServiceCallBack;
		if (params != null)
		{
			// Created on the first request and bound to that thread's Looper; later requests reuse
			// it.
			if (mHandler == null)
				mHandler = new MHandler(Looper.myLooper());
			if (isShowPrgBar)
			{
				WebServiceTask wst = new WebServiceTask(params);
				wst.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { strNameSpace, strURL, method });
			} else
				webRequest(strNameSpace, strURL, method, params, mHandler, WebServiceOperate.STRING_RESULT);
		}
	}

	/**
	 * Returns true once the worker thread has started; the result arrives later as a message.
	 */
	private boolean webRequest(String strNameSpace, String strURL, String method, List<WebParam> params, Handler handler, int resultType)
	{
		WebServiceOperate wop = new WebServiceOperate(strNameSpace, strURL, method);
		wop.setResultType(resultType);
		wop.setParameters(params);
		wop.setHandler(handler);
		wop.isDebug(true);
		new Thread(wop).start();
		return true;
	}

	private class WebServiceTask extends AsyncTask<String, String, Boolean>
	{
		private List<WebParam> webParams = null;

		public WebServiceTask(List<WebParam> params)
		{
			webParams = params;
		}

		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected Boolean doInBackground(String... params)
		{
			Boolean isSuccess = false;
			// Expects namespace, URL and method in that order, as webRequest packs them.
			if (params != null && params.length > 2 && webParams != null)
				isSuccess = webRequest(params[0], params[1], params[2], webParams, mHandler, WebServiceOperate.STRING_RESULT);
			return isSuccess;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
		}
	}

	private class MHandler extends Handler
	{

		public MHandler(Looper myLooper)
		{
			super(myLooper);
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == WebServiceOperate.MSG_WS)
			{
				if (!methodName.equals("GetCeBaoStandard") && !methodName.equals("LoginOpt2020"))
				{
				}
				if (WebServiceOperate.MSG_SUCCESS == msg.arg1)
				{
					Bundle bundle = msg.getData();
					if (bundle != null)
					{
						// Uses the method name from the message rather than the field, which a
						// newer request may have overwritten.
						String methodName = bundle.getString(WebServiceOperate.METHOD_NAME);
						String resultData = bundle.getString(WebServiceOperate.VALUE);
						if (methodName.equals("SaveRecord"))
							MapActivity.needrefresd = true;
						// An empty response arrives as the text "anyType{}", so a method that
						// returns nothing reaches the callback as "".
						if (resultData.equals("anyType{}"))
							resultData = "";
						webServiceCallBack.webserviceCallSucess(methodName, resultData);
					}
				} else if (WebServiceOperate.MSG_FAIL == msg.arg1)
				{
					String methodName = "";
					Bundle bundle = msg.getData();
					if (bundle != null)
						methodName = bundle.getString(WebServiceOperate.METHOD_NAME);
					// ERROR_INFO is the static text left by the latest failing WebServiceOperate
					// call.
					webServiceCallBack.webserviceCallFailed(methodName, WebServiceOperate.ERROR_INFO);
				}
			}
		}
	}

}
