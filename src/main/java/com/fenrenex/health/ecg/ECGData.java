/*
 * Turns raw ECG samples into filtered trace data and heart metrics through MyAlgLib, both while
 * streaming and for a whole recording. Streaming goes from readRawData to setRawData, which
 * gathers samples and runs the filter on the shared alg every 200 samples, returning the filtered
 * batch and updating rate. getECGData instead runs a fresh MyAlgLib over a complete list in
 * 200-sample windows, computes the HRV metrics into the fields, logs them and makes that instance
 * the new alg. getFileContent separately reads an asset text file into lines.
 */
package com.fenrenex.health.ecg;

import android.content.Context;
import android.util.Log;

import example.MyAlgLib;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ECGData {
    /**
     * Threshold passed to every filter and HRV call.
     */
    private static final double SIGNAL_THRE = 40000;
    private ArrayList<Integer> outPutDataArrayAll = new ArrayList<Integer>();
    ArrayList<Integer> ecgdata = new ArrayList<Integer>();
    ArrayList<Integer> rawdata = new ArrayList<Integer>();
    ArrayList<Integer> DataArrayOutput = new ArrayList<Integer>();
    ArrayList<Integer> fliterData = new ArrayList<Integer>();
    private int mHrmValue = 0;// 心率RrmValue
    private int mTiredValue = 0;// 疲劳值TiredValue
    private int mSpiritValue = 0;// 精神值SpiritValue
    private int mPmValue = 0;// 压力值PmValue
    private int mCardiacTestValue = 0;// 心脏检查CardiacTestValue
    private int mCardiacFunctionValue = 0;// cardiacFunctionValue心功能
    private double mLFdHFValue = 0;// 自主神经活力LFdHFValue
    private int mHrSlowValue = 0;// 实时心率变慢数目HrSlowValue
    private int mHrFastalue = 0;// 实时心率变快数目HrFastalue
    private int mHrMissValue = 0;// 实时心率漏跳数目HrMissValue
    private int mHrStopValue = 0;// 心跳停顿数目HrStopValue
    private int mHrEarlyValue = 0;// 心率早搏数HrEarlyValue
    private int mArrhythmiaValue = 0;// 心律不齐数ArrhythmiaValue
    private int mHrsRealtimeValue = 0;// 心率数值HrsRealtimeValue
    private int rate;

    /**
     * Samples left before the next filter pass; it counts down by 4 per packet, so the filter runs
     * every 50 packets.
     */
    private int next_size = 200;

    private Context mContext;
    MyAlgLib alg = new MyAlgLib();

    protected ECGData(Context context) {
        mContext = context;
    }

    /**
     * Returns the lines of an asset decoded as UTF-8; on a read error it logs and returns whatever
     * lines were read, possibly none. Both reader and stream are closed in finally.
     */
    public List<String> getFileContent(String file_name) {
        List<String> appList = new ArrayList<>();
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            isr = new InputStreamReader(mContext.getAssets().open(file_name), "utf-8");
            br = new BufferedReader(isr);
            String line = null;
            while ((line = br.readLine()) != null) {
                appList.add(line);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return appList;
    }

    /**
     * Unpacks four big-endian ints from bytes 2 to 17. Bytes are signed, so each lower byte is
     * masked to 0..255 before it is added.
     */
    public ArrayList<Integer> readRawData(byte[] bytes) {
        // The top byte is left unmasked so its sign carries into the result: bytes 00 01 02 03
        // give 66051, while FF in byte 2 makes the value negative. The array needs at least 18
        // bytes.
        int d1 = (bytes[5] & 0xFF) + ((bytes[4] & 0xFF) << 8) + ((bytes[3] & 0xFF) << 16) + (bytes[2] << 24);
        int d2 = (bytes[9] & 0xFF) + ((bytes[8] & 0xFF) << 8) + ((bytes[7] & 0xFF) << 16) + (bytes[6] << 24);
        int d3 = (bytes[13] & 0xFF) + ((bytes[12] & 0xFF) << 8) + ((bytes[11] & 0xFF) << 16) + (bytes[10] << 24);
        int d4 = (bytes[17] & 0xFF) + ((bytes[16] & 0xFF) << 8) + ((bytes[15] & 0xFF) << 16) + (bytes[14] << 24);
        return setRawData(d1, d2, d3, d4);
    }

    /**
     * Returns null until 200 samples have built up since the last pass, then the filtered output.
     * rawdata is not cleared here, so each pass gets every sample collected since reset.
     */
    public ArrayList<Integer> setRawData(int x1, int x2, int x3, int x4) {
        rawdata.add(x1);
        rawdata.add(x2);
        rawdata.add(x3);
        rawdata.add(x4);
        next_size -= 4;
        if (next_size <= 0) {
            alg.GetFilterData(rawdata, ecgdata, SIGNAL_THRE);// 使200个点的数据滤波
            rate = alg.GetHrsRealtimeValue();//实时心率计算
            next_size = 200;
            // Only non-empty filter output is appended to fliterData, though the same ecgdata list
            // is returned either way.
            if (ecgdata.size()>0)
            fliterData.addAll(ecgdata);
            return ecgdata;
        }
        return null;
    }

    /**
     * Starts a new stream and re-initialises alg. next_size keeps its count, so the first pass
     * after this may come before 200 new samples.
     */
    public void reset() {
        rawdata.clear();
        fliterData.clear();
        ecgdata.clear();
        alg.AlgInit();
    }

    public int getRate() {
        return rate;
    }


    /**
     * Works on a fresh MyAlgLib and reuses this.rawdata as the growing input, so any streaming
     * samples held there are discarded.
     */
    public ArrayList<Integer> getECGData(ArrayList<Integer> rawdata) {
        if (outPutDataArrayAll.size() > 0) {
            outPutDataArrayAll.clear();
        }
        this.rawdata.clear();
        DataArrayOutput.clear();
        MyAlgLib getdata = new MyAlgLib();
        getdata.AlgInit();
        int addsnum = 0;
        int packeage_size = 200;
        int size = rawdata.size();
        int nextsendgroup = 0;
        // Each round appends the next 200 input samples and filters the whole collected list.
        // Rounds stop when fewer than 200 samples remain or when the library's next send group
        // plus the added count reaches the input size. Example: 650 samples give rounds at 0, 200
        // and 400, and the last 50 are never fed.
        while ((nextsendgroup + addsnum) < size) {
            int index = this.rawdata.size();
            if ((index + 200) > size)
                break;
            for (int i = 0; i < packeage_size; i++) {
                this.rawdata.add(rawdata.get(index + i));
            }
            // addsnum from the final round is passed on to the HRV calculation below.
            addsnum = getdata.GetFilterData(this.rawdata, ecgdata, SIGNAL_THRE);// 使200个点的数据滤波
            nextsendgroup = getdata.GetNextSendGroup();
            this.outPutDataArrayAll.addAll(ecgdata);
        }
        // The metrics are computed over all fed samples by this call; the getters below copy them
        // into fields.
        getdata.AlgCalculate_HRV(this.rawdata, DataArrayOutput, addsnum, SIGNAL_THRE);// 求取心率、疲劳、精神、压力、心功、心脏检查等指标
        mHrmValue = getdata.GetHrmValue();
        mTiredValue = getdata.GetTiredValue();
        mSpiritValue = getdata.GetSpiritValue();
        mPmValue = getdata.GetPmValue();
        mCardiacTestValue = getdata.GetCardiacTestValue();
        mCardiacFunctionValue = getdata.GetCardiacFunctionValue();
        mLFdHFValue = getdata.GetLFdHFValue();
        mHrSlowValue = getdata.GetHrSlowValue();
        mHrFastalue = getdata.GetHrFastalue();
        mHrMissValue = getdata.GetHrMissValue();
        mHrEarlyValue = getdata.GetHrEarlyValue();
        mHrStopValue = getdata.GetHrStopValue();
        mArrhythmiaValue = getdata.GetArrhythmiaValue();
        mHrsRealtimeValue = getdata.GetHrsRealtimeValue();
        mHrEarlyValue = getdata.GetHrEarlyValue();

        // Only the LF/HF ratio is a double, so it is the one value formatted before logging.
        DecimalFormat decimalFormat = new DecimalFormat("0.0");//保留一位小数
        String p;//格式后的结果

        p = decimalFormat.format(mLFdHFValue);
        Log.d("ECG", "mTiredValue:" + mTiredValue);
        Log.d("ECG", "mHrSlowValue:" + mHrSlowValue);
        Log.d("ECG", "mHrsRealtimeValue:" + mHrsRealtimeValue);
        Log.d("ECG", "mArrhythmiaValue:" + mArrhythmiaValue);
        Log.d("ECG", "mHrStopValue:" + mHrStopValue);
        Log.d("ECG", "mLFdHFValue:" + p);
        Log.d("ECG", "mHrMissValue:" + mHrMissValue);
        Log.d("ECG", "mHeartRate:" + mHrmValue);
        Log.d("ECG", "mSpiritValue:" + mSpiritValue);
        Log.d("ECG", "mPmValue:" + mPmValue);
        Log.d("ECG", "mCardiacTestValue:" + mCardiacTestValue);
        Log.d("ECG", "mCardiacFunctionValue:" + mCardiacFunctionValue);
        Log.d("ECG", "mHrFastalue:" + mHrFastalue);
        // Later streaming calls and getAlg now use this instance, carrying over its state from the
        // offline run.
        this.alg = getdata;
        return DataArrayOutput;
    }

    public MyAlgLib getAlg() {
        return alg;
    }
}
