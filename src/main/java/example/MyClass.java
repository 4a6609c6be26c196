/*
 * Reads a text file of integer samples, one per line, and feeds them to MyAlgLib in blocks of 200,
 * collecting whatever filtered data each call leaves in outPutDataArray. When the block loop ends,
 * it runs one whole-recording calculation on every positive sample gathered and prints each result
 * the library returns. All state is held in static lists and fields. The order of calls matters:
 * AlgInit comes before any GetFilterData call, and AlgCalculate_HRV runs before the Get getters
 * are read.
 */
package example;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MyClass {

    // ecg计算用的常量
    private static final int ECG_DATA_LENGTH = 30 * 125;

    // OutputArray存储的是整个测量过程中心电滤波的数据
    private static ArrayList<Integer> outPutDataArrayAll = new ArrayList<Integer>();
    static ArrayList<Integer> outPutDataArray = new ArrayList<Integer>();

    // InputArray存储的是送给算法库原始心电数据集合，用于心率心律计算
    static ArrayList<Integer> DataArrayInput = new ArrayList<Integer>();
    static ArrayList<Integer> DataArrayOutput = new ArrayList<Integer>();

    private static boolean isGraphInProgress = false;
    static String lineTxt = null;

    /**
     * Runs one measurement from start to end. Parse errors are not caught: a line that is not a
     * decimal integer makes Integer.parseInt throw NumberFormatException out of main.
     */
    public static void main(String[] args) {

        // 读取的文件路径
        readTxt("F:\\HX5200data\\20190320\\ecg_measure_cz_righthand.log");


        // If the file cannot be opened or read, this list is empty or holds only the lines read
        // before the error.
        List<String> list = getFileContent("F:\\HX5200data\\20190320\\ecg_measure_cz_righthand.log");

        // The lists are static, so clearing them keeps a second call of main in the same JVM from
        // starting on old samples.
        if (outPutDataArrayAll.size() > 0) {
            outPutDataArrayAll.clear();
        }

        if (DataArrayInput.size() > 0) {
            DataArrayInput.clear();
        }

        // 算法初始化
        MyAlgLib myAlgLib = new MyAlgLib();
        myAlgLib.AlgInit();

        // Both start at 0, so the loop condition 0 < list.size() lets the loop run at least once
        // whenever the file has a line. With an empty list the loop is skipped, and
        // AlgCalculate_HRV still runs on an empty input with goodsValue 0.
        int count = 0;
        int goodsValue = 0;
        // Lines read so far; DataArrayInput keeps only the positive ones, so it can be shorter.
        int linesRead = 0;

        // The loop ends either when the library's count plus goodsValue reaches the line count, or
        // at the break below.
        while (count + goodsValue < list.size()) {

            // 每200个数据进行一次计算
            int startIndex = linesRead;
            // Blocks start at 0, 200, 400 and so on. Example: with 650 lines, the start of 600
            // plus 200 gives 800, which exceeds 650, so the loop breaks and the last 50 lines are
            // never fed.
            linesRead += 200;

            // 剩余待测数据不足200个时，退出当前循环
            if (startIndex + 200 > list.size()) {
                break;
            }

            // 200个数据中大于0的添加到心电数据数组中
            for (int addIndex = 0; addIndex < 200; addIndex++) {

                // Zero and negative readings are dropped. DataArrayInput is never cleared inside
                // the loop, so each call gets every positive sample gathered so far, not just the
                // newest block.
                if (Integer.parseInt(list.get(startIndex + addIndex)) > 0) {
                    DataArrayInput.add(Integer.parseInt(list.get(startIndex + addIndex)));//原始数据
                }

            }

            // 算法调用-实时返回当前滤波后心电数据

            goodsValue = myAlgLib.GetFilterData(DataArrayInput, outPutDataArray, 4000000/100);
            count = myAlgLib.GetNextSendGroup();

            // Whatever outPutDataArray holds after the call is appended to the running total
            // printed after the loop.
            outPutDataArrayAll.addAll(outPutDataArray);


            isGraphInProgress = true;

            try {
                // Spaces the blocks 300 ms apart. If the thread is interrupted, the stack trace is
                // printed and the loop carries on.
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }


        }

        System.out.println("outPutDataArrayAll:" + outPutDataArrayAll);


        //算法调用输入ECG原始数据和返回滤波数据
        myAlgLib.AlgCalculate_HRV(DataArrayInput, DataArrayOutput, goodsValue, 4000000 / 100);
        System.out.println("OUTPUTALL:" + DataArrayOutput);
        // 获取算法计算出的各项数值
        mHrmValue = myAlgLib.GetHrmValue();
        mTiredValue = myAlgLib.GetTiredValue();
        mSpiritValue = myAlgLib.GetSpiritValue();
        mPmValue = myAlgLib.GetPmValue();
        mCardiacTestValue = myAlgLib.GetCardiacTestValue();
        mCardiacFunctionValue = myAlgLib.GetCardiacFunctionValue();
        mLFdHFValue = myAlgLib.GetLFdHFValue();
        mHrSlowValue = myAlgLib.GetHrSlowValue();
        mHrFastalue = myAlgLib.GetHrFastalue();
        mHrMissValue = myAlgLib.GetHrMissValue();
        mHrEarlyValue = myAlgLib.GetHrEarlyValue();
        mHrStopValue = myAlgLib.GetHrStopValue();
        mArrhythmiaValue = myAlgLib.GetArrhythmiaValue();
        mHrsRealtimeValue = myAlgLib.GetHrsRealtimeValue();
        mHrvDataValue = myAlgLib.GetHrvData();

        // Gives one decimal place. For example, 1.26 prints as "1.3" and 3.0 prints as "3.0".
        DecimalFormat df = new DecimalFormat("0.0");
        String lfhf = df.format(mLFdHFValue);

        System.out.println("mHrmValue:" + mHrmValue);
        System.out.println("mTiredValue:" + mTiredValue);
        System.out.println("mSpiritValue:" + mSpiritValue);
        System.out.println("mPmValue:" + mPmValue);
        System.out.println("mCardiacTestValue:" + mCardiacTestValue);
        System.out.println("mCardiacFunctionValue:" + mCardiacFunctionValue);
        System.out.println("mLFdHFValue:" + lfhf);
        System.out.println("mHrSlowValue:" + mHrSlowValue);
        System.out.println("mHrFastalue:" + mHrFastalue);
        System.out.println("mHrMissValue:" + mHrMissValue);
        System.out.println("mHrEarlyValue:" + mHrEarlyValue);
        System.out.println("mHrStopValue:" + mHrStopValue);
        System.out.println("mArrhythmiaValue:" + mArrhythmiaValue);
        System.out.println("mHrsRealtimeValue:" + mHrsRealtimeValue);
        System.out.println("mHrvDataValue:" + mHrvDataValue);


    }

    public static void readTxt(String filePath) {
        try {
            String encoding = "utf-8";
            File file = new File(filePath);
            if (file.isFile() && file.exists()) { // 判断文件是否存在
                InputStreamReader read = new InputStreamReader(
                        new FileInputStream(file), encoding);// 考虑到编码格式
                BufferedReader bufferedReader = new BufferedReader(read);

                while ((lineTxt = bufferedReader.readLine()) != null) {

                }


                bufferedReader.close();
            } else {
                System.out.println("\u87ff\u83e5\u4e00\u548b\u8add!");
            }
        } catch (Exception e) {
            System.out.println("\u87ff\u83e5\u8b88\u53d6\u7a84\u94e3!");

        }
    }

    // 读取原始信号文件
    public static List<String> getFileContent(String path) {
        // Each line is kept as text without trimming. main parses it later.
        List<String> content = new ArrayList<String>();

        File file = new File(path);
        InputStreamReader read = null;
        BufferedReader bufferedReader = null;
        try {
            // The file is decoded as UTF-8. Each of the three caught exceptions prints a stack
            // trace and falls through to return the lines read so far.
            read = new InputStreamReader(new FileInputStream(file), "utf-8");
            String lineTxt = null;

            bufferedReader = new BufferedReader(read);
            while ((lineTxt = bufferedReader.readLine()) != null) {
                content.add(lineTxt);
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each close has its own try, so a failure closing one reader still lets the other be
            // closed.
            if (read != null) {
                try {
                    read.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return content;
    }

    /**
     * These hold the results of the last AlgCalculate_HRV run. They stay 0 or empty until main
     * reaches the getter calls.
     */
    private static int mHrmValue = 0;
    private static int mTiredValue = 0;
    private static int mSpiritValue = 0;
    private static int mPmValue = 0;
    // 心脏测试
    private static int mCardiacTestValue = 0;
    // 心血管功能
    private static int mCardiacFunctionValue = 0;
    // 自主神经平衡(LF/HF)
    private static double mLFdHFValue = 0;
    // 心律失常-心率过缓
    private static int mHrSlowValue = 0;
    // 心律失常-心率过速
    private static int mHrFastalue = 0;
    // 心律失常-早搏漏搏
    private static int mHrMissValue = 0;
    // 心律失常-心搏暂停
    private static int mHrStopValue = 0;
    // 心律失常-早搏
    private static int mHrEarlyValue = 0;
    // 心律失常分析(健康分析项)
    private static int mArrhythmiaValue = 0;
    // 实时心率
    private static int mHrsRealtimeValue = 0;
    //HRV数据
    private static ArrayList<Integer> mHrvDataValue = new ArrayList<Integer>();

    private int mCounter = 0;



}
