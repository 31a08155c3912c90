/*
 * Runnable that makes one SOAP 1.0 call with ksoap2 and reports the outcome to a Handler. The
 * message has MSG_WS in what, MSG_SUCCESS or MSG_FAIL in arg1, and the method name and returned
 * text in its Bundle. Callers configure an instance through the setters and then start it on a
 * Thread; run calls CallWebservice and maps its return value to a message. ERROR_INFO is static,
 * so every instance shares it.
 */
package com.ixnonix.app.webservice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 该类为具体实现Webservice功能的类
 * 
 */
public class WebServiceOperate implements Runnable
{
	private static final String TAG = "WebServiceMLog";

	/**
	 * In the message, what is 4096, while arg1 is 4352 for failure or 4353 for success.
	 */
	public static final int MSG_WS = 4096;
	public static final int MSG_FAIL = 4096 + 256;
	public static final int MSG_SUCCESS = 4096 + 256 + 1;

	/**
	 * Result types; run handles both the same way and sends nothing for any other value.
	 */
	public static final int STRING_JSON_RESULT = 4096 + 512 + 1;
	public static final int STRING_RESULT = 4096 + 512 + 2;

	public static final String METHOD_NAME = "MethodName";
	public static final String VALUE = "Value";

	private String mNameSpace = ""; // WebService的命名空间
	private String mURL = ""; // WebService的URL
	private String mMethodName = null; // 需要调用的WebService的方法名
	private Handler mHandler = null; // 处理WebService访问结果的Handler
	private List<WebParam> mParamList = null; // WebService调用需要的参数列表
	private int mResultType = 0; // 该调用的WebService返回的结果类型
	private boolean mIsDebug = false; // 标记该调用是否在调试状态下执行


	/**
	 * Sentinel that CallWebservice returns after an exception; run also treats a reply whose text
	 * is exactly "error" as a failure.
	 */
	private static final String ERROR = "error";
	/**
	 * Reset to "" at the start of each call and then set to the exception text if the call throws.
	 */
	public static String ERROR_INFO = "";

	public WebServiceOperate(String nameSpace, String url, String methodName)
	{
		mNameSpace = nameSpace;
		mURL = url;
		mMethodName = methodName;
		mResultType = STRING_JSON_RESULT;
	}

	public void setHandler(Handler handler)
	{
		mHandler = handler;
	}

	public void setParameters(List<WebParam> paramList)
	{
		mParamList = paramList;
	}

	public void isDebug(boolean isDebug)
	{
		mIsDebug = isDebug;
	}

	public void setResultType(int resultType)
	{
		mResultType = resultType;
	}

	private String CallWebservice()
	{
		// A missing namespace or method name returns null, which run reports as MSG_FAIL.
		if (mNameSpace == null || mNameSpace.equalsIgnoreCase("") || mMethodName == null || mMethodName.equalsIgnoreCase(""))
			return null;

		SoapObject soapObject = new SoapObject(mNameSpace, mMethodName);

		if (mParamList != null && mParamList.size() > 0)
		{
			// Each WebParam becomes one SOAP property, in list order.
			for (int i = 0; i < mParamList.size(); i++)
				soapObject.addProperty(mParamList.get(i).getParName(), mParamList.get(i).getParValue());
		}

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
		envelope.bodyOut = soapObject;
		// Turns on ksoap2's encoding for .NET services.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(soapObject);

		HttpTransportSE ht = new HttpTransportSE(mURL);
		ht.debug = mIsDebug;
		ERROR_INFO = "";
		try
		{
			// The SOAP action is the namespace joined to the method name, so "ns/" and "Login"
			// give "ns/Login".
			ht.call(mNameSpace + mMethodName, envelope);
			// The response's toString text is passed on unchanged; WebServiceRequest later maps
			// "anyType{}" to an empty string.
			return envelope.getResponse().toString();

		} catch (IOException e)
		{
			ERROR_INFO = e.toString();
			e.printStackTrace();
		} catch (XmlPullParserException e)
		{
			ERROR_INFO = e.toString();
			e.printStackTrace();
		} catch (Exception e)
		{
			ERROR_INFO = e.toString();
			e.printStackTrace();
		}
		// Reached only after one of the catches above.
		return ERROR;
	}

	// 该函数在线程中执行
	@Override
	public void run()
	{
		// Blocks this worker thread until the call returns or fails.
		String resultStr = CallWebservice();

		Message msg = Message.obtain();
		// 服务返回"false"时按调用失败处理
		if ("false".equalsIgnoreCase(resultStr))
		{
			Bundle bundle = new Bundle();
			bundle.putString(METHOD_NAME, mMethodName);
			msg.what = MSG_WS;
			msg.arg1 = MSG_FAIL;
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		} else
		{
			// Only the two string result types produce a message; the default case sends nothing.
			switch (mResultType)
			{
			case WebServiceOperate.STRING_JSON_RESULT:
			case WebServiceOperate.STRING_RESULT:
				// Both null, from missing configuration, and the ERROR sentinel become MSG_FAIL.
				if (resultStr != null && !resultStr.equals(ERROR))
				{
					Bundle bundle = new Bundle();
					bundle.putString(VALUE, resultStr);
					bundle.putString(METHOD_NAME, mMethodName);

					msg.what = MSG_WS;
					msg.arg1 = MSG_SUCCESS;
					msg.setData(bundle);
				} else
				{
					Bundle bundle = new Bundle();
					bundle.putString(METHOD_NAME, mMethodName);

					msg.what = MSG_WS;
					msg.arg1 = MSG_FAIL;
					msg.setData(bundle);
				}

				// With no handler set, the result is dropped without notice.
				if (null == mHandler)
					return;
				mHandler.sendMessage(msg);
				break;

			default:
				break;
			}
		}
	}
}
