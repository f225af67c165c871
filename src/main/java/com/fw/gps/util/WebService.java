/*
 * Runs one SOAP 1.1 call per instance on a background thread and hands the result string to
 * registered listeners. The constructors fix the method name, caller id, optional loading text and
 * error mode; SyncGet or SyncGetReturnByThread adds the parameters plus Key and starts the thread.
 * The thread shows and hides the loading dialog through handlers, runs Get, and delivers the
 * result either through mhandler or directly on the worker thread. On failure the error handler
 * shows a toast or delivers a marker string, and the null result is still delivered afterwards.
 */
package com.fw.gps.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.fw.xc.R;

import java.util.Enumeration;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebService {
	/**
	 * The SOAP action is this namespace followed by the method name.
	 */
	private static final String NAMESPACE = "http://tempuri.org/";
	private String Key = "YOUR_API_KEY";
	private SoapObject rpc;
	private String methodName;
	private SoapSerializationEnvelope envelope; // 创建SOAP的信息
	private String result = null; 		// 保存返回的字符
	private Thread getThread = null;//线程对象
	private Context content;	//上下文对象
	private ProgressDialog loadingProgressDialog;	//加载进度对话框
	/**
	 * Every listener added here receives each delivery made by notifyGet.
	 */
	private Vector<WebServiceListener> WebServiceRepository = new Vector<WebServiceListener>();//回调上一层接口库
	private Lock WebServiceRepositorylock = new ReentrantLock();//WebServiceRespository锁
	private int id;	//Web Service Id
	/**
	 * When true, listeners run on the worker thread instead of the handler's thread, so they must
	 * not touch views directly.
	 */
	private boolean returnByThread;//在请求线程中直接回调
	private String dialog;//加载提示
	/**
	 * The service address can be overridden with the system property gps.service.url.
	 */
	private String url = System.getProperty("gps.service.url", "http://gps-service.example:8080/openapiv3.asmx");
	/**
	 * When false, a failed call is delivered to listeners as the string "waring_internet_error"
	 * instead of showing a toast.
	 */
	private boolean error= true;//出错时是否提示错误信息，默认提示
	
	//get回调接口
	public interface WebServiceListener extends EventListener 
	{
		public void onWebServiceReceive(String methodName, int id,String data);
	}
	
	/**
	 * 构造函数，设置
	 * @param content
	 * @param id
	 * @param dialog
	 * @param methodName
	 */
	public WebService(Context content,int id,boolean dialog,	 String methodName){
		this.methodName=methodName;
		this.rpc = new SoapObject(NAMESPACE, methodName);
		this.content = content;
		this.id = id;
		// A loading text is set only when dialog is true; a null text later means no progress
		// dialog and no error toast.
		if (dialog) {
			//设置加载提示
			this.dialog = (String)content.getResources().getText(R.string.loading);
		}
	}
	/**
	 * 构造函数，设置
	 * @param content
	 * @param id
	 * @param dialog
	 * @param error
	 * @param methodName
	 */
	public WebService(Context content,int id,boolean dialog, boolean error,	 String methodName){
		this.methodName=methodName;
		this.rpc = new SoapObject(NAMESPACE, methodName);
		this.content = content;
		this.id = id;
		if (dialog) {
			//设置加载提示
			this.dialog = (String)content.getResources().getText(R.string.loading);
		}
		this.error=error;
	}
	
	/**
	 * 构造函数，设置
	 * @param content
	 * @param id
	 * @param dialog
	 * @param methodName
	 */
	public WebService(Context content,int id,String  dialog,	 String methodName){
		this.methodName=methodName;
		this.rpc = new SoapObject(NAMESPACE, methodName);
		this.content = content;
		this.id = id;
		this.dialog = dialog;
	}
	
	/**
	 * 构造函数，设置
	 * @param content
	 * @param id
	 * @param dialog
	 * @param error
	 * @param methodName
	 */
	public WebService(Context content,int id,String  dialog,boolean error,	 String methodName){
		this.methodName=methodName;
		this.rpc = new SoapObject(NAMESPACE, methodName);
		this.content = content;
		this.id = id;
		this.dialog = dialog;
		this.error =error;
	}
	
	
	
	
	
	
	
	//get线程
	private Runnable getRunnable = new Runnable() {
        public void run() {
            // The dialog is shown through a handler because it must be created on the handler's
            // thread, not on this worker.
            if (dialog != null) 
            {
            	//发送显示加载Loading进度
            	loadingDialogHandler.sendEmptyMessage(0);
            }
            //获取返回结果
            result = Get();
            // The result is stored in the shared result field first; mhandler reads it later on
            // its own thread.
            if (!returnByThread)
            {
            	mhandler.sendEmptyMessage(0);
            }else {
            	notifyGet(methodName, id, result);
			}
            if (dialog != null) 
            {
            	//隐藏加载Loading进度
                loadingDialogDismissHandler.sendEmptyMessage(0);
            }
        }
    };
    
    //通用回调Handler
    private Handler mhandler = new Handler() {
        public void handleMessage(Message msg) {
        	  try {
	              super.handleMessage(msg);
	      		// 通知回调
	      			notifyGet(methodName, id, result);
        	  		} 
        	  catch (Exception e) 
        	  { 
        		  e.printStackTrace();
        	  }
        }
    };
    //加载进度Handler
    private Handler loadingDialogHandler = new Handler() {
        public void handleMessage(Message msg) {
      	  try {
	              super.handleMessage(msg);
      			loadingProgressDialog = new ProgressDialog(content);
      			loadingProgressDialog.setMessage(dialog);
      			loadingProgressDialog.setCancelable(true);
      			loadingProgressDialog
      					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      			loadingProgressDialog.show();
      		} catch (Exception e) {
      			e.printStackTrace();
      		}
        }
    };
    
    //销毁Loading进度Handler
    private Handler loadingDialogDismissHandler = new Handler() {
        public void handleMessage(Message msg) {
      	  try {
	            super.handleMessage(msg);
      			if (loadingProgressDialog != null)
      			{
      				loadingProgressDialog.dismiss();
      			}
      		} catch (Exception e) 
      			{
      				e.printStackTrace();
      			}
        }
    };
    //错误消息Handler
    private Handler loadingErrorHandler = new Handler() {
        public void handleMessage(Message msg) {
      	  try {
	              super.handleMessage(msg);
      			// With error on, the toast appears only if a loading text was set, so calls made
      			// without a dialog report nothing.
      			if (error)
				{
					// 提示网络错误
					if (dialog != null)
			      			Toast.makeText(content, R.string.waring_internet_error,3000).show();
				
				}else {
					// 通知回调
      					notifyGet(methodName, id, "waring_internet_error");
	      		}
      		}
        
      		catch (Exception e) 
      		{
      			e.printStackTrace();
      		}
        }
    };
	
    /**
	 * 
	 * @param property
	 */
	public void SyncGet(HashMap<String,Object> property){
		// Key is put into the caller's own map before its entries are copied into the request, so
		// the caller's map is changed too.
		property.put("Key",Key);
		//遍历MAP获取设置参数
		for (Map.Entry<String, Object> item : property.entrySet())
		{
			this.rpc.addProperty(item.getKey(), item.getValue());
		}
		//启动线程异步获取WebService返回值
		getThread = new Thread(getRunnable);
		getThread.start();
	}
	
	public void SyncGetReturnByThread(HashMap<String,Object> property){
		// Same as SyncGet except that listeners are called on the worker thread.
		returnByThread = true;
		property.put("Key",Key);
		//遍历MAP获取设置参数
		for (Map.Entry<String, Object> item : property.entrySet())
		{
			this.rpc.addProperty(item.getKey(), item.getValue());
		}
		//启动线程异步获取WebService返回值
		getThread = new Thread(getRunnable);
		getThread.start();
	}
	/**
	 * 
	 * @return
	 */
	private String Get() {
		String _cs = null;
	
		// 创建SoapSerializationEnvelope 对象，同时指定soap版本号
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	
		MarshalBase64 mb = new MarshalBase64();
		envelope.bodyOut = rpc;
		// 设置是否调用的是.Net开发的WebService
		envelope.dotNet = true;
		// 等价于 envelope.bodyOut = rpc;
		envelope.setOutputSoapObject(rpc);
		// Registers base64 marshalling so byte-array parameters can be serialized.
		mb.register(envelope);
		// 创建HttpTransportSE对象。传递WebService服务器地址
		HttpTransportSE httpTransportSE = new HttpTransportSE(url);
		httpTransportSE.debug = true;
	
		// 调用WebService
		try {
			Log.i("WebService.Get", methodName);
	
			// 使用call方法调用WebService方法
			httpTransportSE.call(NAMESPACE + methodName, envelope);
	
			// The response body is read as a SoapObject holding a property named methodName plus
			// "Result"; for a method GetX the value comes from GetXResult.
			SoapObject soapObject = (SoapObject) envelope.bodyIn;
			Log.i("WebService.Get", soapObject.toString());
			// 获取返回的数据
			Object object = soapObject.getProperty(methodName + "Result");
			_cs = object.toString();// 服务器返回的字符串
		} catch (Exception e) {
			// Any failure in the call or in reading the result property lands here; the method
			// still returns null, and that null is then delivered to listeners as well.
			loadingErrorHandler.sendEmptyMessage(0);
			e.printStackTrace();
		}
	
		return _cs;
	}
    
	public void addWebServiceListener(WebServiceListener dl) {
		WebServiceRepositorylock.lock();
		try {
			WebServiceRepository.addElement(dl);
		} finally {
			WebServiceRepositorylock.unlock();
		}
	}

	public void removeWebServiceListener(WebServiceListener dl) {
		WebServiceRepositorylock.lock();
		try {
			WebServiceRepository.remove(dl);
		} finally {
			WebServiceRepositorylock.unlock();
		}
	}

	/**
	 * Listener exceptions are caught around the whole loop, so one listener that throws stops
	 * delivery to the listeners after it.
	 */
	public void notifyGet(String methodName, int id,String data) {
		try {
			Enumeration<WebServiceListener> _enumeration = WebServiceRepository.elements();
			while (_enumeration.hasMoreElements()) {
				WebServiceListener dl = _enumeration.nextElement();
				dl.onWebServiceReceive(methodName, id, data);
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
		} 
	}
}
