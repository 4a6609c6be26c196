/*
 * A four-digit code entry panel. initView binds four digit boxes, a 3x4 on-screen keypad grid and
 * the cancel, OK and forgot-password buttons, and tapping any box shows the keypad with the boxes
 * emptied. Keypad taps fill the boxes left to right through currentIndex. A watcher on the last
 * box joins all four digits into strPassword; it then hides the keypad or, in confirm mode, asks
 * for the code again and compares the two entries. The buttons only forward to the
 * PasswordCallback, and the caller reads the code with getStrPassword.
 */
package com.fenrenex.my;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenrenex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PasswordView extends ConstraintLayout {
    Context context;
    /**
     * Must match the number of digit boxes bound in initView, since tvList is sized from it and
     * the completion watcher sits on index PWD_LENGTH - 1.
     */
    private final int PWD_LENGTH = 4;    //密码的长度
    private TextView[] tvList;//存放密码的textview
    private String strPassword; //密码
    private String strConfirm;
    /**
     * -1 means no digit has been entered; otherwise it is the index of the last filled box, so it
     * stays between -1 and PWD_LENGTH - 1.
     */
    private int currentIndex = -1; //表示当前输入第几个密码了

    private GridView gridView; //软键盘
    private ArrayList<Map<String, String>> valueList; //存放键的集合
    private PasswordCallback callback;
    /**
     * When true, the first full code is held in strConfirm and must be typed again identically
     * before the keypad hides.
     */
    private boolean needConfir = false;

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        valueList = new ArrayList<>();
        tvList = new TextView[PWD_LENGTH];
    }

    public PasswordView(Context context) {
        this(context, null);
    }

    /**
     * Call once, after the layout's children exist: the lookups need those views, setOnFinishInput
     * needs tvList filled and setView needs gridView.
     */
    public void initView(PasswordCallback callback) {
        this.callback = callback;
        tvList[0] = findViewById(R.id.tv_pass1);
        tvList[1] = findViewById(R.id.tv_pass2);
        tvList[2] = findViewById(R.id.tv_pass3);
        tvList[3] = findViewById(R.id.tv_pass4);
        gridView = findViewById(R.id.gv_keybord);
        setOnFinishInput();
        setView();
        for (int i=0; i < tvList.length; i++) {
            tvList[i].setOnClickListener(view -> {
                showKeyBoard(true);
            });
        }

        findViewById(R.id.tv_negative).setOnClickListener(v -> {
            onCancel();
        });

        findViewById(R.id.tv_positive).setOnClickListener(v -> {
            onOK();
        });
        findViewById(R.id.tv_forget_pwd).setOnClickListener(v -> {
            onForget();
        });
    }

    /**
     * Also drops any first entry already held, so the next full code starts a new confirm round.
     */
    public void setNeedConfir(boolean needConfir) {
        this.needConfir = needConfir;
        strConfirm = null;
    }

    public void setTitleText(String text) {
        ((TextView)findViewById(R.id.tv_enter_password)).setText(text);
    }

    public void showForget(boolean show) {
        findViewById(R.id.tv_forget_pwd).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Whatever the argument, the keypad becomes visible and any partial entry is cleared.
     */
    private void showKeyBoard(boolean show) {
        gridView.setVisibility(View.VISIBLE);
        reset();
    }

    /**
     * Clearing the last box fires its watcher with empty text, which the length check there
     * ignores, so a reset never counts as a completed entry.
     */
    private void reset() {
        strPassword = "";
        currentIndex = -1;
        for (int i=0; i < PWD_LENGTH; i ++) {
            tvList[i].setText("");
        }
    }

    /**
     * Only notifies the callback; the entered code is read separately through getStrPassword.
     */
    private void onOK() {
        if (callback != null) {
            callback.inputFinish();
        }
    }

    private void onCancel() {
        if (callback != null) {
            callback.inputCancel();
        }
        gridView.setVisibility(GONE);
    }

    private void onForget() {
        if (callback != null) {
            callback.forgetPwd();
        }
    }

    BaseAdapter adapter =new BaseAdapter() {
        @Override
        public int getCount() {
            return valueList.size();
        }

        @Override
        public Object getItem(int position) {
            return valueList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_gride, null);
                holder = new ViewHolder();
                holder.btnKey =  convertView.findViewById(R.id.btn_keys);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.btnKey.setText(valueList.get(position).get("name"));
            // Position 9 is the blank cell: it gets the delete background but is disabled, and the
            // click listener does nothing for it either.
            if (position == 9) {
                holder.btnKey.setBackgroundResource(R.drawable.selector_key_del);
                holder.btnKey.setEnabled(false);
            }
            if (position == 11) {
                holder.btnKey.setBackgroundResource(R.drawable.selector_key_del);
            }
            return convertView;
        }
    };

    public final class ViewHolder {
        public TextView btnKey;
    }
    //为软键盘添加数据
    private void setView() {
        // Builds 12 cells for a 3x4 pad: key=1..9 give "1".."9" at positions 0-8, key=10 the blank
        // at 9, key=11 "0" at 10, key=12 backspace at 11.
        for (int key = 1; key < 13; key++) {
            Map<String, String> valueMap = new HashMap<>();
            if (key < 10) {
                valueMap.put("name", String.valueOf(key));
            } else if (key == 10) {
                valueMap.put("name", "");
            } else if (key == 12) {
                valueMap.put("name", "<<-");//退格键
            }else if (key ==11) {
                valueMap.put("name", String.valueOf(0));
            }
            valueList.add(valueMap);
        }
        gridView.setAdapter(adapter);
        //为digit绑定字符点击事件，包括数字和退格键
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Positions 0-8 and 10 are digits, 11 is backspace and 9 is ignored.
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                //点击数字键
                if (position < 11 && position != 9 ) {
                    // A digit is accepted only while currentIndex is -1 to 2, so the pre-increment
                    // writes boxes 0 to 3. For example, with three digits in, currentIndex is 2;
                    // the fourth lands in tvList[3] and leaves the index at 3, and a fifth tap is
                    // dropped.
                    if (currentIndex >= -1 && currentIndex < PWD_LENGTH - 1) {//判断输入位置 ——要小心数组越界
                        tvList[++currentIndex].setText(valueList.get(position).get("name")); // 设置 输入的值
                    }
                } else {
                    //点击退格键
                    if (position == 11) {
                        // Holds whenever currentIndex is at least 0: that box is cleared and the
                        // index steps back, e.g. from 3 to 2. At -1 the tap does nothing.
                        if ((currentIndex - 1) >= -1) {
                            tvList[currentIndex--].setText("");
                        }
                    }
                }
            }
        });

    }
    //密码输入回调方法
    public void setOnFinishInput() {
        //为第四個密碼數字添加監聽,當第四個密碼框有密碼輸入時，說明密碼已經輸入完畢，
        // 此時將四位密碼取出來，拼接為String類型
        tvList[PWD_LENGTH - 1].addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            // Runs on every change to the last box, including those made by backspace and reset.
            public void afterTextChanged(Editable s) {
                // Only a single character in the last box counts as a completed entry; the code is
                // then rebuilt from all four boxes.
                if (s.toString().length() == 1) { //判斷最後一個是否有輸入
                    strPassword = "";
                    //重新獲取每一個密碼框中的值

                    for (int i =0 ; i < PWD_LENGTH; i ++) {
                        strPassword += tvList[i].getText().toString().trim();
                    }
                    // In confirm mode, the first pass saves the code and restarts entry under the
                    // verify title. The second pass compares; on a mismatch it shows the error
                    // title, forgets the first code and starts over.
                    if (needConfir) {
                        if (strConfirm == null) {
                            strConfirm = strPassword;
                            setTitleText(getResources().getString(R.string.verify_password));
                            reset();
                        } else {
                            if (!strConfirm.equals(strPassword)) {
                                setTitleText(getResources().getString(R.string.error_password));
                                strConfirm = null;
                                reset();
                            } else {
                                // On a match the keypad is hidden only when a callback is set, and
                                // strPassword keeps the confirmed code.
                                if (callback != null) {
                                    gridView.setVisibility(GONE);
                                }
                            }
                        }
                    } else {
                        gridView.setVisibility(GONE);
                    }
                }
            }
        });
    }

    /**
     * Null until the keypad is first shown, empty after a reset, and the four concatenated digits
     * after a completed entry.
     */
    public String getStrPassword() {
        return strPassword;
    }
}
