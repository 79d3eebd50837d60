/*
 * Gates app start-up. It stops when the device is offline, waits for a result from
 * PermissionActivity, stores the push token, and half a second later signs in again with the
 * credentials saved in shared preferences. After a successful sign-in it may show a
 * server-supplied image notice before moving on. A failed sign-in, or no saved sign-in, goes to
 * LoginActivity instead. startApp picks the next screen from push extras on the launching intent
 * and then closes the splash screen.
 */
package com.velvemex.hubtalk;

import activity.BaseActivity;
import activity.LoginActivity;
import activity.LoginHelper;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import chatting.ChatActivity;

import com.google.firebase.messaging.FirebaseMessaging;

import helper.FireBaseHelper;
import helper.ImageHelper;
import helper.NetworkHelper;
import helper.Util;

import network.model.BaseResponse;
import network.model.HubTalkUser;
import network.model.ImagePopupData;
import network.model.PopupData;
import network.retrofit.RetroCallback;
import network.retrofit.RetroClient;

import upgrade.PermissionActivity;

import util.DialogHelper;
import util.SharedPreferenceHelper;

public class SplashScreen extends BaseActivity {
    /**
     * getNotice makes this visible only when the server returns an enabled popup with an image,
     * and the user then leaves through its OK button.
     */
    LinearLayout noticeLayout;
    ImageView noticeImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);
        noticeLayout = findViewById(R.id.layout_notice);
        noticeImageView = findViewById(R.id.imageview_notice);
        TextView okTextView = findViewById(R.id.notice_ok);
        // The notice OK button goes on into the app.
        okTextView.setOnClickListener(v -> startApp());
        // When the device is offline at launch, the dialog's button closes the activity, so the
        // permission step and sign-in never start.
        if (!NetworkHelper.isNetworkConnected()) {
            DialogHelper.showNetWorkCheckDialog(this, v -> finish());
        } else {
            startActivityForResult(new Intent(this, PermissionActivity.class), AppConstants.REQUEST_CODE.PERMISSION);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK closes the splash screen. So does an OK result for any
        // request code other than PERMISSION.
        if (resultCode != RESULT_OK) {
            finish();
        } else {
            if (requestCode == AppConstants.REQUEST_CODE.PERMISSION) {
                prepare();
            } else {
                finish();
            }
        }
    }

    public void prepare() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    // When the token request fails, the empty string is still written, replacing
                    // any earlier "pushid" value.
                    String token = "";
                    if (task.isSuccessful())
                        token = task.getResult();
                    Util.print("SplashScreen", "prepare", token);
                    SharedPreferenceHelper.getInstance().setSharedPreference(
                            "pushid", token);
                    // init runs 500 ms after the token is stored, posted through the application's
                    // UI handler rather than called straight from the listener.
                    MyApplication.getUiHandler().postDelayed(() ->{
                        init();
                    }, 500);
                });
        FireBaseHelper.getSingleInstance();

    }

    protected void init() {
        // With no saved email there is no earlier sign-in to replay, so the user goes straight to
        // the login screen.
        if (TextUtils.isEmpty(SharedPreferenceHelper.getInstance().getStringPreference("email"))) {
            startLoginActivity();
        } else {
            // Replays the sign-in with the saved email, password, host and companyseq preferences.
            // Success continues to the notice check, and failure falls back to the login screen.
            LoginHelper.getSingleInstance().requestLogin(SharedPreferenceHelper.getInstance().getStringPreference("email"),
                    SharedPreferenceHelper.getInstance().getStringPreference("password"),
                    SharedPreferenceHelper.getInstance().getStringPreference("host"),
                    SharedPreferenceHelper.getInstance().getStringPreference("companyseq"),
                    new LoginHelper.ILoginListener() {
                @Override
                public void loginSuccess(HubTalkUser user) {
                    getNotice();
                }

                @Override
                public void loginFail(BaseResponse response) {
                    startLoginActivity();
                }
            });
        }
    }

    private void startLoginActivity() {
        // finish removes the splash screen from the back stack, so pressing back on the login
        // screen does not return here.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    private void getNotice() {
        // Being offline here skips the notice instead of blocking start-up.
        if (!NetworkHelper.isNetworkConnected()) {
            startApp();
            return;
        }
        RetroClient.getApiInterface().getpopupData().enqueue(new RetroCallback<PopupData>() {
            @Override
            public void onSuccess(BaseResponse response) {
                PopupData data = (PopupData) response;
                // A null body and a failed request both go straight into the app, so the notice
                // never stops start-up.
                if (data == null) startApp();
                else {
                    ImagePopupData popupData = data.getImagePopup();
                    // The notice appears only when the popup exists, its use flag is set and its
                    // image value is non-empty. In that case startApp is not called here and waits
                    // for the OK button.
                    if (popupData != null && popupData.getUseYn() && !TextUtils.isEmpty(popupData.getImage())) {
                        noticeLayout.setVisibility(View.VISIBLE);
                        ImageHelper.display(SplashScreen.this, popupData.getImage(), noticeImageView);
                    } else startApp();
                }
            }

            @Override
            public void onFailure(BaseResponse response) {
                startApp();
            }
        });

    }

    private void startApp() {
        // PUSH_TYPE comes from the launching intent. "3" opens MainActivity on the alarm-list tab,
        // "1" or "2" opens ChatActivity for the chat id in PUSH_KEY, and any other value,
        // including a missing extra, opens MainActivity normally.
        String pushType = getIntent().getStringExtra("PUSH_TYPE");
        if ("3".equals(pushType)) {
            Intent intent = new Intent(SplashScreen.this, MainActivity.class);
            intent.putExtra("TAB_INDEX", MainActivity.TAB_INDEX_ALARM_LIST);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        } else if ("1".equals(pushType) || "2".equals(pushType)) {
            Intent intent = new Intent(SplashScreen.this, ChatActivity.class);
            intent.putExtra("CHAT_ID", getIntent().getStringExtra("PUSH_KEY"));
            intent.putExtra("FROM_NOTI", true);

            startActivity(intent);
        } else {
            Intent intent = new Intent(SplashScreen.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
        finish();
    }


}
