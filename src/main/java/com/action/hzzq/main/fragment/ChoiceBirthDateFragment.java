/*
 * Lets the user pick a birth date as one step of a paged sign-up flow, and shows the user's head
 * image above the pickers. Three pickers hold the year, month and day. Their change listeners
 * narrow the day range to fit the chosen month and year, then post UPDATE_VIEW so the handler
 * copies all three picker values into the text views. The Next button builds the date from those
 * text views, stores it on the host activity and moves the pager to page 3. initViews must run,
 * from onActivityCreated, before any listener or the handler touches the views.
 */
package com.action.hzzq.main.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.action.hzzq.sporter.BaseActivity;
import com.action.hzzq.sporter.PerfectInformationActivity;
import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.view.CircleImageView;
import com.action.hzzq.util.CustomNumberPicker;
import com.action.hzzq.util.Tool;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Calendar;

/**
 *
 * 选择生日页面
 *
 *
 */
public class ChoiceBirthDateFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The only message code the handler acts on; each picker listener sends it after a value
     * change.
     */
    private static final int UPDATE_VIEW = 0X01;

    private CircleImageView imageView_fragment_choicebirthdate_new_head; // 头像

    private TextView textView_fragment_choicebirthdate_new_year; // 年数字
    private TextView textView_fragment_choicebirthdate_new_month; // 月数字
    private TextView textView_fragment_choicebirthdate_new_date; // 日数字

    private CustomNumberPicker numberPicker_fragment_choicebirthdate_new_year; // 年
    private CustomNumberPicker numberPicker_fragment_choicebirthdate_new_month; // 月
    private CustomNumberPicker numberPicke_fragment_choicebirthdate_new_day; // 日

    private View view;

    private Activity activity; // 本页面的activity

    /**
     * Path of a local head image, read from PerfectInformationActivity each time the page becomes
     * visible; it is used only when a file exists at that path.
     */
    private String url; // 本地头像路径

    private Button button_select_date_next; // 下一步按钮
    private Button button_select_date_last; // 上一步按钮

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * creates the fragment. Each UPDATE_VIEW copies all three picker values, not only the one that
     * changed, so the text views always show the pickers' current state.
     */
    private Handler handler = new Handler() { // 更新视图的handler
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_VIEW: // 更新年月日的显示
                    textView_fragment_choicebirthdate_new_date
                            .setText(String.valueOf(numberPicke_fragment_choicebirthdate_new_day.getValue())); // 设置日
                    textView_fragment_choicebirthdate_new_month
                            .setText(String.valueOf(numberPicker_fragment_choicebirthdate_new_month.getValue())); // 设置月
                    textView_fragment_choicebirthdate_new_year
                            .setText(String.valueOf(numberPicker_fragment_choicebirthdate_new_year.getValue())); // 设置年
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field because initViews looks up its children later, from
        // onActivityCreated.
        view = inflater.inflate(R.layout.fragment_choicebirthdate_new, container, false);

        activity = getActivity(); // 本页面的activity
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initViews casts the activity to BaseActivity, and onClick also casts it to
        // PerfectInformationActivity, so this page needs a host of that type.
        initViews(); // 初始化页面元素
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Runs whenever the pager shows or hides this page. When it is shown, a local head image
        // chosen on an earlier step replaces the image that initViews displayed.
        if (isVisibleToUser) {
            url = ((PerfectInformationActivity) activity).getMy_head_url();

            if (!TextUtils.isEmpty(url)) {
                // 判断本地头像是否存在
                if (new File(url).exists()) {

                    // 解码本地头像
                    Tool tool = new Tool(activity);

                    Bitmap bm = null;

                    try {
                        // If decoding throws, the stack trace is printed and the image shown
                        // before stays in place.
                        bm = tool.decodeFile(new File(url));
                        imageView_fragment_choicebirthdate_new_head.setImageBitmap(bm);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }

    }

    /**
     * 初始化页面元素
     */
    private void initViews() {
        // 设置年月日显示的数字
        textView_fragment_choicebirthdate_new_year = (TextView) view
                .findViewById(R.id.textView_fragment_choicebirthdate_new_year);
        textView_fragment_choicebirthdate_new_month = (TextView) view
                .findViewById(R.id.textView_fragment_choicebirthdate_new_month);
        textView_fragment_choicebirthdate_new_date = (TextView) view
                .findViewById(R.id.textView_fragment_choicebirthdate_new_date);

        // 得到年月日的numberPicker
        numberPicker_fragment_choicebirthdate_new_year = (CustomNumberPicker) view
                .findViewById(R.id.numberPicker_fragment_choicebirthdate_new_year);
        numberPicker_fragment_choicebirthdate_new_month = (CustomNumberPicker) view
                .findViewById(R.id.numberPicker_fragment_choicebirthdate_new_month);
        numberPicke_fragment_choicebirthdate_new_day = (CustomNumberPicker) view
                .findViewById(R.id.numberPicke_fragment_choicebirthdate_new_day);

        // 得到用户头像的ImageView
        imageView_fragment_choicebirthdate_new_head = (CircleImageView) view
                .findViewById(R.id.imageView_fragment_choicebirthdate_new_head);

        button_select_date_next = (Button) view.findViewById(R.id.button_select_date_next); // 下一步按钮
        button_select_date_last = (Button) view.findViewById(R.id.button_select_date_last); // 上一步按钮

        // 设置用户头像
        if (TextUtils.isEmpty(((BaseActivity) activity).getUserHeadUrl())) {
            imageView_fragment_choicebirthdate_new_head.setImageResource(R.drawable.no_user_head);
        } else {
            ImageLoader.getInstance().displayImage(((BaseActivity) activity).getUserHeadUrl(),
                    imageView_fragment_choicebirthdate_new_head);
        }

        button_select_date_last.setOnClickListener(this); // 给上一步按钮设置点击监听事件
        button_select_date_next.setOnClickListener(this); // 给下一步按钮设置点击监听事件

        // 初始化时间选择
        initTimeTick();
    }

    /**
     * 初始化时间选择的相关信息
     */
    private void initTimeTick() {
        /*
         * 设置当前时间的日月年
         */
        Calendar mDate = Calendar.getInstance(); // 获取一个日历对象
        int year = mDate.get(Calendar.YEAR); // 获取年
        // Calendar.MONTH counts from zero; for example March is 2 and becomes 3, which matches the
        // month picker's 1 to 12 range.
        int month = mDate.get(Calendar.MONTH) + 1; // 获取月份（从零开始-记得+1）
        int day = mDate.get(Calendar.DAY_OF_MONTH); // 获取日

        // 设置默认显示当前时间的年月日
        textView_fragment_choicebirthdate_new_year.setText(String.valueOf(year));
        textView_fragment_choicebirthdate_new_month.setText(String.valueOf(month));
        textView_fragment_choicebirthdate_new_date.setText(String.valueOf(day));

        /*
         * 设置时间的选择框参数
         */
        EditText editText_day = (EditText) numberPicke_fragment_choicebirthdate_new_day.getChildAt(0);
        EditText editText_month = (EditText) numberPicker_fragment_choicebirthdate_new_month.getChildAt(0);
        EditText editText_year = (EditText) numberPicker_fragment_choicebirthdate_new_year.getChildAt(0);

        editText_day.setFocusable(false); // 禁止键盘弹出
        editText_month.setFocusable(false);
        editText_year.setFocusable(false);

        /*
         * 设置日信息
         */
        numberPicke_fragment_choicebirthdate_new_day.setMaxValue(31);
        numberPicke_fragment_choicebirthdate_new_day.setMinValue(1);
        // 为天数添加值改变监听事件
        numberPicke_fragment_choicebirthdate_new_day
                .setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        // Posts a message rather than writing the text directly; the handler reads
                        // all three pickers.
                        handler.sendEmptyMessage(UPDATE_VIEW);
                    }
                });

        /*
         * 设置月信息
         */
        numberPicker_fragment_choicebirthdate_new_month.setMaxValue(12);
        numberPicker_fragment_choicebirthdate_new_month.setMinValue(1);
        // 为月添加值改变监听事件
        numberPicker_fragment_choicebirthdate_new_month
                .setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        // February's length depends on the year as well as the month, so the year
                        // is read from its picker here.
                        int year = numberPicker_fragment_choicebirthdate_new_year.getValue();

                        if (newVal == 2) {
                            // Gregorian leap rule: divisible by 4 but not by 100, or divisible by
                            // 400. For example, 2000 gives 29 days and 1900 gives 28.
                            if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) { // 闰年
                                numberPicke_fragment_choicebirthdate_new_day.setMaxValue(29);
                                numberPicke_fragment_choicebirthdate_new_day.setMinValue(1);
                            } else { // 平年
                                numberPicke_fragment_choicebirthdate_new_day.setMaxValue(28);
                                numberPicke_fragment_choicebirthdate_new_day.setMinValue(1);
                            }
                        } else if (newVal == 1 || newVal == 3 || newVal == 5 || newVal == 7 || newVal == 8
                                || newVal == 10 || newVal == 12) {
                            numberPicke_fragment_choicebirthdate_new_day.setMaxValue(31);
                            numberPicke_fragment_choicebirthdate_new_day.setMinValue(1);
                        } else { // 其他的标准月份
                            numberPicke_fragment_choicebirthdate_new_day.setMaxValue(30);
                            numberPicke_fragment_choicebirthdate_new_day.setMinValue(1);
                        }

                        // Sent after the day range changes, so the handler shows the day picker's
                        // value as it stands after the new range.
                        handler.sendEmptyMessage(UPDATE_VIEW);
                    }
                });

        /*
         * 设置年信息
         */
        numberPicker_fragment_choicebirthdate_new_year.setMaxValue(3000);
        // Years run from 1800 to 3000.
        numberPicker_fragment_choicebirthdate_new_year.setMinValue(1800);
        // 为年添加值改变监听事件
        numberPicker_fragment_choicebirthdate_new_year
                .setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        // Only February's length depends on the year, so other months keep their
                        // current day range when the year changes.
                        if (numberPicker_fragment_choicebirthdate_new_month.getValue() == 2) { // 判断月份是否为2月份
                            if ((newVal % 4 == 0 && newVal % 100 != 0) || newVal % 400 == 0) { // 闰年
                                numberPicke_fragment_choicebirthdate_new_day.setMaxValue(29);
                                numberPicke_fragment_choicebirthdate_new_day.setMinValue(1);
                            } else { // 平年
                                numberPicke_fragment_choicebirthdate_new_day.setMaxValue(28);
                                numberPicke_fragment_choicebirthdate_new_day.setMinValue(1);
                            }
                        }

                        handler.sendEmptyMessage(UPDATE_VIEW);
                    }
                });

        // 默认选择为当前日期
        numberPicker_fragment_choicebirthdate_new_year.setValue(year);
        numberPicker_fragment_choicebirthdate_new_month.setValue(month);
        numberPicke_fragment_choicebirthdate_new_day.setValue(day);

        // Applies the month listener's rule once for today's month. For example, if today falls in
        // February 2023, the day maximum becomes 28.
        if (month == 2) { // 判断月份是否为2月份
            if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) { // 闰年
                numberPicke_fragment_choicebirthdate_new_day.setMaxValue(29);
                numberPicke_fragment_choicebirthdate_new_day.setMinValue(1);
            } else { // 平年
                numberPicke_fragment_choicebirthdate_new_day.setMaxValue(28);
                numberPicke_fragment_choicebirthdate_new_day.setMinValue(1);
            }
        } else if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12) {
            numberPicke_fragment_choicebirthdate_new_day.setMaxValue(31);
            numberPicke_fragment_choicebirthdate_new_day.setMinValue(1);
        } else { // 其他的标准月份
            numberPicke_fragment_choicebirthdate_new_day.setMaxValue(30);
            numberPicke_fragment_choicebirthdate_new_day.setMinValue(1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.button_select_date_last: // 上一步
            ((PerfectInformationActivity) activity).seleterPager(1); // 返回上一步

            ((BaseActivity) activity).keyboardForces(); // 隐藏键盘

            break;

        case R.id.button_select_date_next: // 下一步
            // 获取日期选择框所选的时间日期
            String birthDate = textView_fragment_choicebirthdate_new_year.getText().toString() + "-"
                    + textView_fragment_choicebirthdate_new_month.getText().toString() + "-"
                    + textView_fragment_choicebirthdate_new_date.getText().toString();

            ((BaseActivity) activity).setUserBirthDate(birthDate);

            ((PerfectInformationActivity) activity).seleterPager(3); // 跳转至下一步

            ((BaseActivity) activity).keyboardForces(); // 隐藏键盘

            break;

        default:
            break;
        }
    }
}
