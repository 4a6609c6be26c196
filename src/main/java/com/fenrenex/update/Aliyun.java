/*
 * Checks an object storage bucket for newer firmware images and app packages, downloads the chosen
 * one, and tells the rest of the app about each step through broadcasts. initOSSClient must run
 * before any listing or download call, because it builds the client they all use. The usual order
 * is a listing call (getOTAFiles or getApkFiles), which fills its list asynchronously and
 * broadcasts when done, then the matching check (chkOta or chkApk), which picks an object key,
 * then the matching download. The check and download steps share the object key and read offset as
 * instance state.
 */
package com.fenrenex.update;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.common.utils.OSSUtils;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.ListObjectsRequest;
import com.alibaba.sdk.android.oss.model.ListObjectsResult;
import com.fenrenex.app.MyApplication;
import com.fenrenex.service.BluetoothLeService;
import com.fenrenex.service.dialog.SuotaManager;
import com.fenrenex.utils.SPUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class Aliyun {

    /**
     * Gates only the Log.d traces in this class.
     */
    public final static boolean DEBUG = true;

    public final static String TAG = Aliyun.class.getSimpleName();

    /**
     * Endpoint for every request made through the client built in initOSSClient.
     */
    public final static String END_POINT = "https://oss-cn-beijing.aliyuncs.com";
    /**
     * Key pair read only by the signer in initOSSClient, which signs each request's content
     * locally.
     */
    public final static String ACCESS_KEY_ID = "YOUR_ACCESS_KEY_ID";
    public final static String ACCESS_KEY_SECRET = "YOUR_ACCESS_KEY_SECRET";

    /**
     * BUCKET_APK is listed by getApkFiles and read by downloadApkFile; BUCKET_OTA is used by
     * getOTAFiles and downloadOtaFile; BUCKET_FORCE_LIST is not referenced in this class.
     */
    public final static String BUCKET_APK = "android-update";
    public final static String BUCKET_OTA = "mcube-ota";
    public final static String BUCKET_FORCE_LIST = "mcube-force";

    /**
     * Package name that chkApk matches case-insensitively, and the base name of the file
     * downloadApkFile writes.
     */
    public final static String TARGET_APK = "FenreNex";

    private Context mContext;

    /**
     * Set to true when a listing starts; in this class they are reset to false only in the failure
     * callbacks.
     */
    public static boolean otaGetting =  false;
    public static boolean apkGetting =  false;

    private OSS oss;
    /**
     * Replaced by each listing call and filled later by its success callback; each map uses the
     * string keys set in that callback.
     */
    private ArrayList<HashMap<String,Object>> otaList = new ArrayList<>();
    private ArrayList<HashMap<String,Object>> apkList = new ArrayList<>();

    /**
     * Set by chkOta or chkApk and read by the download methods; an empty value means nothing was
     * picked.
     */
    private String objectKey = "";
    /**
     * Write position in the OTA buffer; reset to 0 after a non-empty download or after a read
     * error.
     */
    private int offset = 0;

    /**
     * Stores the context used later for the client and for every broadcast; the client itself is
     * created only in initOSSClient.
     */
    public Aliyun(Context context) {
        if(DEBUG)
            Log.d(TAG,"Aliyun()");

        this.mContext = context;
        otaList = new ArrayList<>();
        apkList = new ArrayList<>();

        OSSLog.disableLog(); //disable OSS log.
    }

    /**
     * Without this call oss stays null, and every listing or download call fails with a
     * NullPointerException.
     */
    public void initOSSClient() {
        if(DEBUG)
            Log.d(TAG,"initOSSClient()");

        OSSCustomSignerCredentialProvider credentialProvider = new OSSCustomSignerCredentialProvider() {
            @Override
            public String signContent(String content) {
                return OSSUtils.sign(ACCESS_KEY_ID, ACCESS_KEY_SECRET, content);
            }
        };

        oss = new OSSClient(mContext,END_POINT,credentialProvider);
    }

    /**
     * Returns the new list at once, while it is still empty; onSuccess fills that same list object
     * later, so callers should read it after ACTION_OTA_SEARCHED. A list returned by an earlier
     * call is not touched, because otaList is replaced first.
     */
    public ArrayList<HashMap<String,Object>> getOTAFiles() {
        if(DEBUG)
            Log.d(TAG,"getOTAFiles()");

        otaGetting = true;
        otaList = new ArrayList<>();

        ListObjectsRequest listObjects = new ListObjectsRequest(BUCKET_OTA);
        // Only one page of up to 500 keys is requested; no continuation marker is sent, so any
        // further objects are not seen.
        listObjects.setMaxKeys(500);

        oss.asyncListObjects(listObjects, new OSSCompletedCallback<ListObjectsRequest, ListObjectsResult>() {
            @Override
            public void onSuccess(ListObjectsRequest request, ListObjectsResult result) {
                OSSLog.logDebug(TAG, "getOTAFiles() - onSuccess()");

                int count = result.getObjectSummaries().size();
                for(int i=0;i<count;i++) {
                    String filename = result.getObjectSummaries().get(i).getKey();
                    OSSLog.logDebug(TAG, "filename: " + filename);
                    Log.i("AAAAA", "filename = " + filename);
                    // Uses contains, not endsWith, so the extension text may appear anywhere in
                    // the key.
                    if(filename.toLowerCase().contains(".bin") || filename.toLowerCase().contains(".img")) {
                        // version is the 11 characters before the file extension
                        String version = filename.substring(filename.length() - 15, filename.length() - 4);
                        HashMap<String,Object> map = new HashMap<>();
                        map.put("ota_filename",filename);
                        map.put("ota_version",version);

                        otaList.add(map);
                    }
                }

                // Sent only after the whole list is built, so receivers can run chkOta on a
                // complete list.
                Intent toMainActivity = new Intent("com.fenrenex.ACTION_OTA_SEARCHED");
                mContext.sendBroadcast(toMainActivity);
            }

            @Override
            public void onFailure(ListObjectsRequest request, ClientException clientExcepion, ServiceException serviceException) {
                OSSLog.logDebug(TAG, "getOTAFiles() - onFailure()");

                // The failure path sends the same action, so listeners get one signal either way
                // and the list stays empty.
                otaGetting = false;
                Intent toMainActivity = new Intent("com.fenrenex.ACTION_OTA_SEARCHED");
                mContext.sendBroadcast(toMainActivity);

                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    OSSLog.logError(TAG,serviceException.getErrorCode());
                    OSSLog.logError(TAG,serviceException.getRequestId());
                    OSSLog.logError(TAG,serviceException.getHostId());
                    OSSLog.logError(TAG,serviceException.getRawMessage());
                }
            }
        });

        return otaList;
    }

    /**
     * Example: stored "AB.1F.00.CD" gives chip AB, major 0x1F = 31, app CD. With files
     * "AB_20_00_CD" (32) and then "AB_2A_00_CD" (42), the first sets objectKey and the second
     * replaces it, so the highest major wins. Files whose chip or app part differs are ignored.
     */
    public boolean chkOta() {
        String current_version = (String)SPUtils.get(mContext,"firmware_version","");

        if(DEBUG)
            Log.d(TAG,"chkOta() - " + current_version);

        // four dot-separated parts: chip, major (hex), unused, app
        String[] current_version_array = current_version.split("\\.");
        // An empty stored value splits into one part, so this returns false and leaves objectKey
        // unchanged.
        if(current_version_array.length != 4) {
            return false;
        }

        String current_version_chip = current_version_array[0];
        String current_version_app = current_version_array[3];
        // Parsed in base 16; a non-hex part throws NumberFormatException, which this method does
        // not catch.
        int current_version_major = Integer.parseInt(current_version_array[1],16);

        if(otaList != null) {
            if(otaList.size() == 0) {
                if(DEBUG)
                    Log.d(TAG,"otaList.size() == 0");
                return false;
            }
        } else {
            if(DEBUG)
                Log.d(TAG,"otaList == null");
            return false;
        }

        boolean need_ota = false;
        for(int i=0;i<otaList.size();i++) {
            String ota_version = (String)otaList.get(i).get("ota_version");

            // the file version is separated either by '_' or by '.'
            String[] ota_version_array = ota_version.split("_");
            // Tries '_' first, then '.'; an entry with neither four-part form is skipped.
            if(ota_version_array.length != 4) {
                ota_version_array = ota_version.split("\\.");
                if(ota_version_array.length != 4) {
                    continue;
                }
            }

            String ota_version_chip = ota_version_array[0];
            String ota_version_app = ota_version_array[3];
            int ota_version_major = Integer.parseInt(ota_version_array[1],16);

            if(current_version_chip.equalsIgnoreCase(ota_version_chip) && current_version_app.equalsIgnoreCase(ota_version_app)) {
                if(current_version_major < ota_version_major) {
                    need_ota = true;
                    // Raising the baseline means a later entry must beat this file, not only the
                    // installed firmware.
                    current_version_major = ota_version_major;
                    objectKey = (String)otaList.get(i).get("ota_filename");
                    Log.i("AAAAA","objectKey = " + objectKey);
                }
            }
        }

        // When false, objectKey keeps whatever value it had before; chkApk clears it instead.
        return  need_ota;
    }

    /**
     * Lets a caller supply the list chkOta will compare, for example one kept from getOTAFiles.
     */
    public void setOtaList(ArrayList<HashMap<String, Object>> otaList) {
        this.otaList = otaList;
    }

    /**
     * Downloads objectKey from the OTA bucket into memory and passes the bytes to the updater
     * chosen by BluetoothLeService.sOtaType; it relies on chkOta having set objectKey.
     */
    public void downloadOtaFile() {
        if(DEBUG)
            Log.d(TAG,"downloadOtaFile()");

        GetObjectRequest get = new GetObjectRequest(BUCKET_OTA, objectKey);

        get.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
            @Override
            public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                OSSLog.logDebug("GetObjectRequest: currentSize = " + currentSize + " totalSize: "
                        + totalSize,false);

                // When all bytes have arrived, the OTA_FORCE preference chooses the broadcast:
                // ACTION_OTA_CONFIRMED if it is true, ACTION_OTA_REQUEST if not.
                if(currentSize == totalSize) {
                    //提示升级弹窗
                    boolean force = (boolean)SPUtils.get(mContext,"OTA_FORCE",false);
                    if(force) {
                        Intent ota = new Intent("com.fenrenex.ACTION_OTA_CONFIRMED");
                        mContext.sendBroadcast(ota);
                    } else {
                        Intent ota = new Intent("com.fenrenex.ACTION_OTA_REQUEST");
                        mContext.sendBroadcast(ota);
                    }
                }
            }
        });

        oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {

                // 请求成功
                int content_length = (int) result.getContentLength();

                if(DEBUG)
                    Log.d(TAG,"Content length = " + content_length);

                InputStream inputStream = result.getObjectContent();

                // Sized to the whole object and filled in place, so the updater receives a single
                // array.
                byte[] buffer = new byte[content_length];

                try {
                    int length;
                    // Each read asks for the bytes still missing. Example: for 1000 bytes, reads
                    // of 600 and then 400 bring offset to 1000 and the loop ends.
                    while (offset < content_length && (length = inputStream.read(buffer, offset, content_length - offset)) != -1) {
                        offset += length;
                    }

                    // buffer.length equals content_length, so an empty object skips the handoff
                    // and keeps objectKey and offset.
                    if(buffer.length != 0) {
                        if (DEBUG)
                            Log.d(TAG, "ota type: " + BluetoothLeService.sOtaType);
                        // Type 1 goes to TelinkOta, type 2 is stored in a static field of
                        // BluetoothLeService, and type 5 goes to SuotaManager; with any other type
                        // the data is dropped but the key is still cleared.
                        if (BluetoothLeService.sOtaType == 1) {
                            TelinkOta.close();
                            TelinkOta.setFile(buffer);
                        } else if (BluetoothLeService.sOtaType == 2) {
                            BluetoothLeService.mxdBinBuf = buffer;
                        } else if (BluetoothLeService.sOtaType == 5) {
                            SuotaManager.setBinData(MyApplication.getContext(), buffer);
                        }

                        // Clearing the key means another download needs a new chkOta first.
                        objectKey = "";
                        offset = 0;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Resets offset so the next download starts writing at index 0.
                    offset = 0;
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException,
                                  ServiceException serviceException) {
                // 请求异常
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e(TAG,serviceException.getErrorCode());
                    Log.e(TAG,serviceException.getRequestId());
                    Log.e(TAG,serviceException.getHostId());
                    Log.e(TAG,serviceException.getRawMessage());
                }
            }
        });
    }

    /**
     * Works like getOTAFiles on the package bucket, but with the default page size, since no
     * maximum key count is set.
     */
    public ArrayList<HashMap<String,Object>> getApkFiles() {
        if(DEBUG)
            Log.d(TAG,"getApkFiles()");

        apkGetting = true;
        apkList = new ArrayList<>();

        ListObjectsRequest listObjects = new ListObjectsRequest(BUCKET_APK);

        oss.asyncListObjects(listObjects, new OSSCompletedCallback<ListObjectsRequest, ListObjectsResult>() {
            @Override
            public void onSuccess(ListObjectsRequest request, ListObjectsResult result) {
                OSSLog.logDebug(TAG, "getApkFiles() - onSuccess()");
                int count = result.getObjectSummaries().size();
                for(int i=0;i<count;i++) {
                    String filename = result.getObjectSummaries().get(i).getKey();
                    OSSLog.logDebug(TAG, "filename: " + filename);
                    if(filename.toLowerCase().contains(".apk")) {
                        // Example: "apps/FenreNex_2.0.60_170.apk" splits into "apps/FenreNex",
                        // "2.0.60" and "170.apk", which give name FenreNex, version name 2.0.60
                        // and code 170. Keys that split into other part counts are skipped.
                        String[] filename_array = filename.split("_");
                        if(filename_array.length != 3) {
                            continue;
                        }

                        String[] path_array = filename_array[0].split("/");
                        if(path_array.length != 2) {
                            continue;
                        }

                        filename_array[2] = filename_array[2].replace(".apk","");
                        HashMap<String,Object> map = new HashMap<>();
                        map.put("apk_filename",filename);
                        map.put("apk_name",path_array[1]);
                        map.put("apk_vname",filename_array[1]);
                        // A code that is not numeric throws NumberFormatException inside the
                        // callback.
                        map.put("apk_vcode",Integer.parseInt(filename_array[2]));

                        apkList.add(map);
                    }
                }

                // Sent only after the loop, so chkApk sees the full list.
                Intent toMainActivity = new Intent("com.fenrenex.ACTION_APK_SEARCHED");
                mContext.sendBroadcast(toMainActivity);
            }

            @Override
            public void onFailure(ListObjectsRequest request, ClientException clientExcepion, ServiceException serviceException) {
                OSSLog.logDebug(TAG, "getApkFiles() - onFailure()");

                // Same signal as on success, so waiting code is always released.
                apkGetting = false;
                Intent toMainActivity = new Intent("com.fenrenex.ACTION_APK_SEARCHED");
                mContext.sendBroadcast(toMainActivity);

                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    OSSLog.logError(TAG,serviceException.getErrorCode());
                    OSSLog.logError(TAG,serviceException.getRequestId());
                    OSSLog.logError(TAG,serviceException.getHostId());
                    OSSLog.logError(TAG,serviceException.getRawMessage());
                }
            }
        });

        return apkList;
    }

    /**
     * Compares a fixed version code, 164, with each listed entry named TARGET_APK and picks the
     * first entry with a larger code, not the largest. For example, with codes 170 then 180, 170
     * is chosen. The version name is only logged.
     */
    public boolean chkApk() {
        int current_vcode = 164;
        String current_vname = "2.0.53";

        if(DEBUG)
            Log.d(TAG,"chkApk() - versionCode = " + current_vcode + ", versionName = " + current_vname);

        if(apkList != null) {
            if(apkList.size() == 0) {
                if(DEBUG)
                    Log.d(TAG,"apkList.size() == 0");
                objectKey = "";
                return false;
            }
        } else {
            if(DEBUG)
                Log.d(TAG,"apkList == null");
            objectKey = "";
            return false;
        }

        //if current apk is older
        for(int i=0;i<apkList.size();i++) {
            String apk_name = (String)apkList.get(i).get("apk_name");
            int apk_vcode = (int)apkList.get(i).get("apk_vcode");
            String apk_vname = (String)apkList.get(i).get("apk_vname");

            // The name comparison ignores case on both sides.
            if(TARGET_APK.toLowerCase().equals(apk_name.toLowerCase())) {
                if(current_vcode < apk_vcode) {
                    objectKey = (String)apkList.get(i).get("apk_filename");
                    return true;
                }
            }
        }
        // Cleared when no entry is newer, so downloadApkFile never uses a key from an older check.
        objectKey = "";
        return false;
    }

    /**
     * Streams the chosen package to TARGET_APK + ".apk" in the external storage root and
     * broadcasts progress in bytes, so a receiver can compare ACTION_APK_CURRENT_LENGTH with
     * ACTION_APK_TOTAL_LENGTH.
     */
    public void downloadApkFile() {
        if(DEBUG)
            Log.d(TAG,"downloadApkFile()");

        GetObjectRequest get = new GetObjectRequest(BUCKET_APK, objectKey);

        get.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
            @Override
            public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                OSSLog.logDebug("GetObjectRequest: currentSize = " + currentSize + " totalSize: "
                        + totalSize,false);

                // Sent on every progress tick with the running byte count.
                Intent toMainActivity = new Intent("com.fenrenex.ACTION_APK_CURRENT_LENGTH");
                toMainActivity.putExtra("apk_current_length",currentSize);
                mContext.sendBroadcast(toMainActivity);

                // Completion is taken from the progress callback reaching totalSize, not from
                // onSuccess.
                if(currentSize == totalSize) {
                    //提示下载完成安装弹窗
                    mContext.sendBroadcast(new Intent("com.fenrenex.ACTION_APK_DOWNLOADED"));
                }
            }
        });

        oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                // 请求成功
                int content_length = (int) result.getContentLength();
                if(DEBUG)
                    Log.d(TAG,"Content length = " + content_length);

                Intent toMainActivity = new Intent("com.fenrenex.ACTION_APK_TOTAL_LENGTH");
                toMainActivity.putExtra("apk_total_length",content_length);
                mContext.sendBroadcast(toMainActivity);

                InputStream inputStream = result.getObjectContent();

                // Here the buffer only holds chunks; each read fills up to its length, and that
                // part is written out in order.
                byte[] buffer = new byte[content_length];

                try {
                    File outfile = new File(Environment.getExternalStorageDirectory(),TARGET_APK + ".apk");
                    // FileOutputStream truncates any file already at that path.
                    OutputStream op = new FileOutputStream(outfile);
                    int length = 0;
                    while ((length = inputStream.read(buffer)) != -1) {
                        op.write(buffer,0, length);
                    }
                    op.flush();
                    op.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException,
                                  ServiceException serviceException) {
                // 请求异常
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e(TAG,serviceException.getErrorCode());
                    Log.e(TAG,serviceException.getRequestId());
                    Log.e(TAG,serviceException.getHostId());
                    Log.e(TAG,serviceException.getRawMessage());
                }
            }
        });
    }

}
