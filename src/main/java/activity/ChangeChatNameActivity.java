/*
 * Lets the user rename a chat room. The current name arrives in the launching Intent and is shown
 * in an editable field with a character counter. On confirm, the new name is written through
 * ChattingHelper and returned to the caller. onCreate must run initView before filling the field,
 * so the text watcher already exists and the counter and clear button match the initial name.
 * Saving and cancelling both end in finishActivity; the caller gets RESULT_OK with a "roomName"
 * extra, or RESULT_CANCELED.
 */
package activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import chatting.ChattingHelper;

import com.velvemex.hubtalk.R;

import helper.NetworkHelper;
import helper.Util;

import util.DialogHelper;

public class ChangeChatNameActivity extends BaseActivity {

    /**
     * Used both to cut an over-long incoming name and as the denominator of the counter text.
     */
    static final int MAX_LENGTH = 30;

    TextView inputLengthTextView;

    ImageView deleteImageView;
    EditText messageEditText;

    /**
     * Room key passed to ChattingHelper when saving; set from the "chatId" extra in onCreate.
     */
    String chatId;
    /**
     * Name as received, never truncated; saveChattingRoomName compares the edited text against it
     * to detect no change.
     */
    String receivedName = "";

    /**
     * Substituted for the name when the field is left completely empty on save.
     */
    String roomTitleDefault = "";

    public ChangeChatNameActivity() {
        chatId = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_chat_name);

        initView();

        Intent intent = getIntent();
        chatId = intent.getStringExtra("chatId");


        receivedName = intent.getStringExtra("roomName");
        // Example: a 35-character name is shown as its first 30 characters with the cursor at 30,
        // and a 12-character name is shown whole with the cursor at 12. Because receivedName keeps
        // all 35 characters, saving the untouched truncated text counts as a change.
        int len = receivedName.length();

        messageEditText.setText(len > MAX_LENGTH ? receivedName.substring(0, MAX_LENGTH) : receivedName);
        messageEditText.setSelection(len > MAX_LENGTH ? MAX_LENGTH : len);
        // Together with the next line, this lets a long name wrap over as many lines as needed
        // instead of scrolling sideways.
        messageEditText.setHorizontallyScrolling(false);
        messageEditText.setMaxLines(Integer.MAX_VALUE);

        showKeyboard();
    }

    private void initView() {
        TextView textTitle = findViewById(R.id.text_title);
        textTitle.setText(R.string.change_chat_name);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back reports a cancel, so the caller keeps its current name.
                setResult(Activity.RESULT_CANCELED);
                finishActivity();
            }
        });

        ImageView imgOkBtn = findViewById(R.id.imageview_ok);
        imgOkBtn.setVisibility(View.VISIBLE);
        imgOkBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 저장 처리 로직
                saveChattingRoomName();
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
        // The keyboard's Done action saves the same way as the OK button; returning true consumes
        // the action, while other actions fall through.
        messageEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    saveChattingRoomName();
                    return true;
                }
                return false;
            }
        });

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
                // The clear button appears only when there is text to clear. The counter shows the
                // current length against MAX_LENGTH, for example "12/30".
                if (length <= 0) {
                    deleteImageView.setVisibility(View.GONE);
                } else {
                    deleteImageView.setVisibility(View.VISIBLE);
                }
                inputLengthTextView.setText(length + "/" + MAX_LENGTH);
            }
        });

    }

    private void showKeyboard() {
        // Focus and the keyboard are requested half a second later, posted on the field so they
        // run on the UI thread. The same method is reused after the empty-name dialog is closed.
        messageEditText.postDelayed(new Runnable() {

            @Override
            public void run() {
                messageEditText.setCursorVisible(true);
                messageEditText.requestFocus();
                Util.showKeyboard(ChangeChatNameActivity.this, messageEditText);
            }
        }, 500);
    }

    /**
     * Checks run in order: empty text falls back to roomTitleDefault; whitespace-only text shows a
     * dialog and stays open; an unchanged name cancels; with no network a check dialog is shown
     * and the screen stays open. The update is sent and RESULT_OK returned only after all of these
     * pass.
     */
    private void saveChattingRoomName() {
        String chatName = messageEditText.getText().toString();

        if (TextUtils.isEmpty(chatName)) {
            chatName = roomTitleDefault;
        } else {
            // Text such as "   " is rejected rather than saved; closing the dialog brings the
            // keyboard back.
            if (chatName.trim().length() <= 0) {
                DialogHelper.showDialog(this, getString(R.string.not_empty_message), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showKeyboard();
                    }
                });
                return;
            }
        }

        // 기존과 동일한 이름인 경우
        if (receivedName.equals(chatName)) {
            setResult(Activity.RESULT_CANCELED);
            finishActivity();
            return;
        }

        if (!NetworkHelper.isNetworkConnected()) {
            DialogHelper.showNetWorkCheckDialog(ChangeChatNameActivity.this);
            return;
        }

        // The toast is shown before the update call, and the outcome of updateMyCustomRoomData is
        // not awaited here.
        DialogHelper.showToast(this, getString(R.string.msg_chat_name_changed), true);

        ChattingHelper helper = ChattingHelper.getSingleInstance();
        helper.updateMyCustomRoomData(chatId, "custom_room_name", chatName);

        Intent intent = new Intent();
        intent.putExtra("roomName", chatName);
        setResult(Activity.RESULT_OK, intent);
        finishActivity();
    }

    /**
     * Hides the soft keyboard first so it goes away together with this screen; both save and back
     * paths use this.
     */
    private void finishActivity() {
        Util.hideKeyboard(this);
        finish();
    }
}
