/*
 * Abstract activity base that sends a SOAP request through WebServiceOperate on a worker thread
 * and receives the outcome on the thread that made the first request, through an MHandler bound to
 * that thread's Looper. The handler takes the method name and value from the message Bundle and
 * calls one of the two abstract callbacks. The field methodName keeps the most recently requested
 * method, and the handler checks it to decide whether to dismiss the dialog.
 */
package com.ixnonix.app.webservice;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixnonix.app.activity.MapActivity;
import com.ixnonix.app.base.BaseActivity;
import com.ixnonix.app.config.Constants;

import java.util.List;

/**
 * 该类为webservice连接
 * 
 */
public abstract class WebServiceActivity extends BaseActivity
{
	protected static final String TAG = "WebServiceActivity";

	@SuppressWarnings("unused")
	private final String mStrNameSpace = "http://tempuri.org/";

	/**
	 * When true, the request goes through a WebServiceTask on the thread pool; otherwise the
	 * worker thread is started directly. Both paths reach the same private webRequest.
	 */
	private boolean isShowPrgBar = true;
	private Handler mHandler = null;
	private ProgressDialog dialog = null;
	private String methodName;

	/**
	 * Both callbacks run on the handler's thread, not on the worker thread.
	 */
	protected abstract void webserviceCallSucess(String methodName, String result);

	protected abstract void webserviceCallFailed(String methodName, String errorInfo);

	public void setShowPrgBar(boolean isShow)
	{
		isShowPrgBar = isShow;
	}

	public void webRequest(String strNameSpace, String strURL, String method, List<WebParam> params)
	{
		// The strURL argument is ignored; the endpoint is always Constants.WEBSERVICE_ADDRESS()
		// followed by "/Service1.asmx".
		strURL = Constants.WEBSERVICE_ADDRESS() + "/Service1.asmx";
		methodName = method;
		// With null params no request is sent and no callback ever fires.
		if (params != null)
		{
			// The handler is created once and reused, so replies always go to the looper of the
			// thread that made the first request.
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
	 * Always returns true because it only starts the thread; the real outcome arrives later as a
	 * handler message.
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
			// The varargs must carry namespace, URL and method in that order, matching the array
			// that webRequest builds.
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
				// For every method except these two names, the dialog is dismissed as soon as any
				// reply arrives.
				if (!methodName.equals("GetCeBaoStandard") && !methodName.equals("LoginOpt2020"))
					dismissDialog();

				if (WebServiceOperate.MSG_SUCCESS == msg.arg1)
				{
					Bundle bundle = msg.getData();
					if (bundle != null)
					{
						// This local shadows the field and uses the name carried in the message,
						// which stays correct even if a later request has changed the field.
						String methodName = bundle.getString(WebServiceOperate.METHOD_NAME);
						String resultData = bundle.getString(WebServiceOperate.VALUE);
						// A successful SaveRecord sets MapActivity.needrefresd before the subclass
						// callback runs.
						if (methodName.equals("SaveRecord"))
							MapActivity.needrefresd = true;
						webserviceCallSucess(methodName, resultData);
					}
				} else if (WebServiceOperate.MSG_FAIL == msg.arg1)
				{
					String methodName = "";
					dismissDialog();
					Bundle bundle = msg.getData();
					if (bundle != null)
						methodName = bundle.getString(WebServiceOperate.METHOD_NAME);
					// The error text comes from the static WebServiceOperate.ERROR_INFO, which
					// holds whatever the latest failing call wrote.
					webserviceCallFailed(methodName, WebServiceOperate.ERROR_INFO);
				}
			}
		}
	}

}
