/*
 * Edits an introduction text for an activity or, when is_team_modify is set, for a team, and hands
 * it back to the calling screen. Existing text arrives in the intro extra and fills the field; the
 * complete item rejects empty text and returns it under the intro extra with result code 5, which
 * the caller must check for instead of RESULT_OK.
 */
package com.action.hzzq.sporter;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.action.hzzq.util.ErrorTipToast;

public class PublishActionIntroActivity extends BaseActivity {

    private static final int RETRUE_SELECT_INTRO = 5;
    private EditText editText_publishintro_intro;
    private ActionBar actionBar;
    private Activity activity;
    private String intro;
    private TextView textView_publishintro_intro;
    // 是不是球队修改页面
    private boolean state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_publish_action_intro);
        activity = this;
        // 获取传入数据
        Intent intent = getIntent();
        if (intent != null) {
            intro = intent.getStringExtra("intro");
            // The flag selects the title, the hint text and which empty-text message is shown.
            state = intent.getBooleanExtra("is_team_modify", false);
        }
        actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true); // 显示返回键
        //球队修改页面显示
        if (state) {
            actionBar.setTitle(getResources().getString(R.string.textview_update_teamdata_introduction_text));
        }
        initView();
    }

    private void initView() {
        editText_publishintro_intro = (EditText) findViewById(R.id.editText_publishintro_intro);
        textView_publishintro_intro = (TextView) findViewById(R.id.textView_publishintro_intro);
        // A null or empty intro leaves the field as the layout defines it.
        if (!TextUtils.isEmpty(intro)) {
            editText_publishintro_intro.setText(intro);
        }
        //球队修改页面显示
        if (state) {
            textView_publishintro_intro.setText(getResources().getString(R.string.textview_update_teamdata_edit_introduction_intro));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_invite_list_ok, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Stays true even when validation fails, so the menu event is consumed and the screen
        // stays open for editing.
        boolean b = true;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            keyboardForces();
            finish();
        } else if (id == R.id.action_invite_ok) {
            //点击完成
            keyboardForces();
            intro = editText_publishintro_intro.getText().toString();
            // Both branches reject empty text; they differ only in the message string.
            if (state) {
                if (TextUtils.isEmpty(intro)) {
                    ErrorTipToast errorTipToast = new ErrorTipToast(activity,
                            getResources().getString(R.string.tip_team_intro_no_null));
                    errorTipToast.show();
                    return b;
                }
            } else {
                if (TextUtils.isEmpty(intro)) {
                    ErrorTipToast errorTipToast = new ErrorTipToast(activity,
                            getResources().getString(R.string.tip_activity_intro_no_null));
                    errorTipToast.show();
                    return b;
                }
            }

            Intent intent = new Intent();
            intent.putExtra("intro", intro);
            // Leaving through the home button sets no result, so the caller then receives
            // RESULT_CANCELED and no intro.
            setResult(RETRUE_SELECT_INTRO, intent);
            finish();
        } else {
            b = super.onOptionsItemSelected(item);
        }
        return b;
    }

}
