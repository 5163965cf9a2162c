/*
 * Asks a random addition question before unlocking a ringtone. It broadcasts an UnlockItem intent
 * saying whether the answer button was pressed and whether the typed sum was right. Answer, no,
 * back, a touch outside and destruction each end in a broadcast, and resultSent keeps onDestroy
 * from adding a second one.
 */
package com.obralix.ringtone.forphone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Random;

public class DialogRingtoneQuestion extends AppCompatActivity {

    /**
     * True only after the answer button.
     */
    private boolean answerClicked = false;
    /**
     * True once a result was broadcast. While it is false, onDestroy sends a refusal, unless the
     * activity is only being recreated for a configuration change.
     */
    private boolean resultSent = false;
    private int questionResult = 0;

    private class AnswerClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The no button also arrives here and reports false.
            answerClicked = v.getId() == R.id.answer_btn;
            finishWithResult(answerClicked);

        }
    }

    protected TextView titleView;
    protected TextView questionView;

    private String generateQuestion(){
        Random generator = new Random();
        // Each operand is 0 to 49, so the sum is 0 to 98. For 12 and 30 the view shows 12 + 30 =
        // and questionResult holds 42.
        int a = generator.nextInt(50);
        int b = generator.nextInt(50);

        questionResult = a + b;
        String addQuestion = String.valueOf(a).concat(" + ").concat(String.valueOf(b)).concat(" = ");

        Logger.logDebug("questionResult = " + questionResult);

        return addQuestion;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState){
        if (savedInstanceState != null) {
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_question);
        // Touching outside finishes without a result, so onDestroy sends the refusal.
        setFinishOnTouchOutside(true);

        findViewById(R.id.btn_no).setOnClickListener(new AnswerClickListener());
        findViewById(R.id.answer_btn).setOnClickListener(new AnswerClickListener());
        titleView = findViewById(R.id.txtMessageDialog);
        titleView.setText(getTitleResId());
        questionView = findViewById(R.id.question_txt);
        // A fresh question is generated on every create, including after a configuration change,
        // since no state is kept.
        questionView.setText(generateQuestion());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(findViewById(R.id.answer) != null) {
            findViewById(R.id.answer).requestFocus();
        }
    }

    protected int getTitleResId(){
        return R.string.msg_popup_unlock_ringtone;
    }

    protected void finishWithResult(Boolean isApproved) {
        boolean isCorrect = false;
        try {
            // Empty or non-numeric input makes parseInt throw. The exception is logged and the
            // answer counts as wrong.
            EditText answerInput = findViewById(R.id.answer);
            if(questionResult == Integer.parseInt(answerInput.getText().toString())){
                isCorrect = true;
            }
        } catch (Exception e){
            Logger.logError(e);
        }

        Intent intent = new Intent("UnlockItem");
        intent.putExtra("SendFrom", DialogRingtoneQuestion.class.getSimpleName());
        intent.putExtra("isApproved", isApproved);
        intent.putExtra("isCorrect", isCorrect);
        getApplicationContext().sendBroadcast(intent);
        resultSent = true;
        this.finish();
    }

    @Override
    protected void onDestroy() {
        if(!resultSent && !isChangingConfigurations()) {
            finishWithResult(false);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // resultSent is set here, so the destroy that follows super.onBackPressed sends nothing
        // more.
        finishWithResult(false);
        super.onBackPressed();
    }
}
