/*
 * Shows a feedback form: a question type picked from question_array in a dialog, plus free text.
 * Submitting runs CommitFeedBackTask, which sends a DriverFeedBackVo with the stored phone number,
 * subscriber id, text and type to the "feedBack" service. A true result clears the text, shows a
 * success toast and closes the screen. Any other result shows a failure toast. When launched with
 * a "feedbackContent" extra, the form starts filled with that text and the fifth question type.
 */
package com.garlerel.zhwl.view.more;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import cn.pelsatec.phone.model.DriverFeedBackVo;

import com.garlerel.mobile.business.SpringServicesImpl;
import com.garlerel.mobile.task.TmsAsyncTask;
import com.garlerel.mobile.tools.EnvironmentShare;
import com.garlerel.mobile.tools.StringUtil;
import com.garlerel.zhwl.R;
import com.garlerel.zhwl.prefences.PreferencesUtils;
import com.garlerel.zhwl.tools.AppToast;
import com.garlerel.zhwl.view.TmsBaseActivity;
import com.tendcloud.tenddata.TCAgent;

public class FeedbackActivity extends TmsBaseActivity implements View.OnClickListener {
    private String[] questionTypeArray;
    private TextView questionTypeTv;
    private EditText questionEt;
    /**
     * Set from the text box when Commit is pressed, then read by the task.
     */
    private String question;
    /**
     * Set by the type dialog or the prefill. It stays null, and is sent as null, if neither
     * happens.
     */
    private String questionType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_feedback);
        super.onCreate(savedInstanceState);
        initData();
    }

    private void initData() {

        questionTypeTv = findViewById(R.id.questionType);
        questionTypeArray = getResources().getStringArray(R.array.question_array);
        questionTypeTv.setOnClickListener(this);

        questionEt = findViewById(R.id.question);
        if(getIntent().hasExtra("feedbackContent")){
            question = getIntent().getStringExtra("feedbackContent");
            questionEt.setText(question);
            // Index 4 requires question_array to have at least five entries.
            questionType = getResources().getStringArray(R.array.question_array)[4];
            questionTypeTv.setText(questionType);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.questionType:
                // Hides the keyboard so it does not cover the type dialog.
                hideInput();
                new AlertDialog.Builder(this)
                        .setAdapter(new ArrayAdapter<String>(this, R.layout.item_simple_list_text, questionTypeArray), questionTypeOnClickListener
                        ).show();
                break;

            case R.id.questionCommitBtn:
                // The text is read at commit time into the field the task sends.
                question = questionEt.getText().toString();
                // When StringUtil.isNullEmpty rejects the text, nothing is sent and no message is
                // shown.
                if (!StringUtil.isNullEmpty(question)) {
                    // The progress message is the two strings joined with a comma.
                    String commitFeedbackString = getString(R.string.waitInfo) + "," + getString(R.string.waitMsg);
                    new CommitFeedBackTask(this, commitFeedbackString).execute();
                }
                break;
        }

    }

    private DialogInterface.OnClickListener questionTypeOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which is the tapped row, an index into questionTypeArray.
            questionType = questionTypeArray[which];
            questionTypeTv.setText(questionType);
        }
    };

    private void hideInput() {
        // 隐藏输入法
        if (getCurrentFocus() != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    class CommitFeedBackTask extends TmsAsyncTask<Void, String, Boolean> {

        public CommitFeedBackTask(Context context, String info) {
            super(context, info);
        }

        @Override
        protected void post(Boolean result) {
            // A null Boolean counts as failure, the same as false.
            if (result != null && result) {
                // The text is cleared before finish closes the screen.
                questionEt.getText().clear();
                AppToast.showCenterShort(getString(R.string.waitInfoSucceed));
                finish();
            } else {
                AppToast.showCenterShort(getString(R.string.waitInfoFailed));
            }
        }

        @Override
        protected Boolean run(Void... params) throws Exception {
            DriverFeedBackVo feedBackVo = new DriverFeedBackVo();
            // The phone number comes from saved preferences and the subscriber id from
            // EnvironmentShare. The content and type are the activity's current field values.
            feedBackVo.setPhoneNo(PreferencesUtils.getPhoneNumber());
            feedBackVo.setImsi(EnvironmentShare.getSubscriberId());
            feedBackVo.setContent(question);
            feedBackVo.setType(questionType);
            // Posts the value object as JSON to "feedBack". The service's Boolean reply decides
            // which toast post shows.
            return new SpringServicesImpl<Boolean>().HttpPostJsonForBoolean("feedBack", feedBackVo);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
    }
}
