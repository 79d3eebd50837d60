/*
 * Edits the logged-in user's state message. The current message from LoginHelper's login user
 * fills a field with a "length/60" counter, and the OK button passes the text to
 * HubTalkUser.updateStateMessage before finishing. The watcher is attached before updateView fills
 * the field, so the counter already matches the loaded message. Back finishes without saving.
 */
package activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvemex.hubtalk.R;

import helper.Util;

import network.model.HubTalkUser;

public class ChangeStateMessageActivity extends BaseActivity {

    /**
     * Used only as the denominator of the counter text.
     */
    static final int MAX_LENGTH = 60;

    TextView inputLengthTextView;

    ImageView deleteImageView;
    EditText messageEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_state_message);

        TextView textTitle = findViewById(R.id.text_title);
        textTitle.setText(R.string.change_state_message);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView imgOkBtn = findViewById(R.id.imageview_ok);
        imgOkBtn.setVisibility(View.VISIBLE);
        imgOkBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 저장 처리 로직
                String message = messageEditText.getText().toString();
                // The text is saved as typed, including empty text. With no logged-in user nothing
                // is saved, but the screen still closes.
                HubTalkUser loginUser = LoginHelper.getSingleInstance().getLoginUser();
                if (loginUser != null) {
                    loginUser.updateStateMessage(message);
                }
                finish();
            }
        });

        deleteImageView = findViewById(R.id.imageview_delete);
        deleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageEditText.setText("");
            }
        });

        messageEditText = findViewById(R.id.edittext_message);

        inputLengthTextView = findViewById(R.id.textview_input_length);
        messageEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();
                inputLengthTextView.setText(length + "/" + MAX_LENGTH);
            }
        });

        updateView();
    }

    /**
     * Returns early when there is no logged-in user, leaving the field empty and the keyboard
     * closed. Otherwise it loads the message, puts the cursor at its end, and opens the keyboard
     * 200 ms later on the UI thread.
     */
    private void updateView() {

        HubTalkUser loginUser = LoginHelper.getSingleInstance().getLoginUser();
        if (loginUser == null) {
            return;
        }

        String stateMessage = loginUser.getStateMessage();

        // This triggers the watcher attached in onCreate, so the counter shows, for example,
        // "14/60" for a 14-character message.
        messageEditText.setText(stateMessage);
        messageEditText.setSelection(stateMessage.length());

        messageEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                messageEditText.requestFocus();
                Util.showKeyboard(ChangeStateMessageActivity.this, messageEditText);
            }
        }, 200);
    }

}
