/*
 * Ends, silences or answers an incoming call from a single call(type) entry point. On API 28+
 * ending a call, and on API 26+ answering one, go through TelecomManager and run only when
 * ANSWER_PHONE_CALLS is granted. On older releases ending a call reaches the hidden telephony
 * binder through reflection. Muting relies on the ITelephony the constructor fetches, which is
 * only done below API 28.
 */
package com.fenrenex.service.nordic;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.internal.telephony.ITelephony;
import com.fenrenex.app.MyApplication;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CallReject {


	private static final String TAG = CallReject.class.getSimpleName();

	/**
	 * The values call(int) accepts; any other value does nothing.
	 */
	private static final int REJECT = 0;

	private static final int MUTE = 1;

	private static final int ANSWER = 2;

	/**
	 * Set only below API 28, so on newer releases it stays null and mute's catch takes the
	 * resulting exception.
	 */
	ITelephony telephonyService;
	TelephonyManager telephonyManager;

	public CallReject() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			telephonyManager = (TelephonyManager) MyApplication.instance.getSystemService(Context.TELEPHONY_SERVICE);
			Class telephonyClass = null;
			try {
				// Resolves the manager's runtime class so that getDeclaredMethod can find its
				// non-public getITelephony.
				telephonyClass = Class.forName(telephonyManager.getClass().getName());
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			Method method = null;
			try {
				// If the class lookup failed, telephonyClass is null here and this throws
				// NullPointerException, which none of the catches handle.
				method = telephonyClass.getDeclaredMethod("getITelephony");
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			try {
				// getITelephony is not public, so it has to be made accessible before the invoke.
				method.setAccessible(true);
				telephonyService = (ITelephony) method.invoke(telephonyManager);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	public void answer4(Context context) {
	}
	/**
	 * The off-hook broadcast is sent only after endCall returns without throwing. On API 28+ it is
	 * also skipped when the permission is missing.
	 */
	public void reject() {
		Log.d(TAG, "end Call");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			try {
				TelecomManager telecomManager = (TelecomManager) MyApplication.getContext().getSystemService(Context.TELECOM_SERVICE);
				if (telecomManager != null) {
					if (MyApplication.getContext().checkSelfPermission(Manifest.permission.ANSWER_PHONE_CALLS) ==
							PackageManager.PERMISSION_GRANTED) {
						telecomManager.endCall();
						Intent intent = new Intent("com.fenrenex.ACTION_INCOMING_OFFHOOK");   //关闭电话，返回来电界面
						MyApplication.getContext().sendBroadcast(intent);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				

				// Gets the telephony binder straight from the hidden ServiceManager and wraps it
				// with the ITelephony stub.
				@SuppressLint("PrivateApi") Class<?> serviceManager = Class.forName("android.os.ServiceManager");
				// 取得ServiceManager的getService方法
				Method getService = serviceManager.getMethod("getService", String.class);
				// 获取远程TELEPHONY_SERVICE的IBinder对象的代理
				IBinder ibinder = (IBinder) getService.invoke(null, Context.TELEPHONY_SERVICE);
				// 将IBinder对象的代理转换为ITelephony对象
				ITelephony telephony = ITelephony.Stub.asInterface(ibinder);
				// 挂断电话
				telephony.endCall();
				Intent intent = new Intent("com.fenrenex.ACTION_INCOMING_OFFHOOK");   //关闭电话，返回来电界面
				MyApplication.getContext().sendBroadcast(intent);
			} catch (NoSuchMethodException e) {
				Log.d("CallReject","",e);
			} catch (ClassNotFoundException e) {
				Log.d("CallReject","",e);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Answers only on API 26 and later with the permission granted. On older releases the method
	 * does nothing.
	 */
	public void answer() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Log.d(TAG, "api not support endcall");
			try {
				TelecomManager telecomManager = (TelecomManager) MyApplication.getContext().getSystemService(Context.TELECOM_SERVICE);
				if (telecomManager != null) {
					if (MyApplication.getContext().checkSelfPermission(Manifest.permission.ANSWER_PHONE_CALLS) ==
							PackageManager.PERMISSION_GRANTED) {
						telecomManager.acceptRingingCall();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
	}

	/**
	 * Also catches NoSuchMethodError, which is thrown when the device's ITelephony lacks
	 * silenceRinger at runtime.
	 */
	public void mute() {
		try {
			Log.d("Reject", "mute");
			telephonyService.silenceRinger();
		} catch (Exception | NoSuchMethodError ex) {
			ex.printStackTrace();
		}
	}
	public void call(int type) {
		if(type == REJECT) {
			reject();
		}else if(type == MUTE) {
			mute();
		}else if (type == ANSWER) {
			answer();
		}
	}
}
