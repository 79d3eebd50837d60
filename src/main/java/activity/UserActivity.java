/*
 * Shows one user's profile and offers chat, call and add-friend actions on it. onCreate binds the
 * views and wires the buttons. It then calls loadUser, which fills the shared user field from the
 * local user table or, when that has no row, from the server. setData then renders it, and a
 * failed server lookup closes the screen. The chat, call and add-friend handlers all read that
 * same field, and setData is what makes the button row visible.
 */
package activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import chatting.ChattingHelper;

import com.velvemex.hubtalk.AppConstants;
import com.velvemex.hubtalk.MyApplication;
import com.velvemex.hubtalk.R;

import helper.CircleImageView;
import helper.ImageHelper;
import helper.Util;

import java.util.ArrayList;
import java.util.HashMap;

import network.model.BaseResponse;
import network.model.HubTalkUser;
import network.model.UserInfoData;
import network.retrofit.RetroCallback;
import network.retrofit.RetroClient;

import util.DialogHelper;
import util.SharedPreferenceHelper;

/**
 * Profile of the user whose seq comes in the String extra USER_SEQ: read from the local database,
 * or from the server when it is not stored.
 */
public class UserActivity extends BaseActivity {

    /**
     * Null until loadUser sets it, either at once from the database or later in the server
     * callback.
     */
    HubTalkUser user;

    CircleImageView profileImageView;
    TextView nameTextView;
    TextView partTextView;
    TextView dutyTextView;
    TextView stateTextView;
    TextView stateMessageTextView;
    ImageView deviceImageView;
    View addFriendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);

        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        profileImageView = findViewById(R.id.imageview_profile);
        nameTextView = findViewById(R.id.text_nickname);
        partTextView = findViewById(R.id.text_part);
        dutyTextView = findViewById(R.id.text_duty);
        stateTextView = findViewById(R.id.text_active_state);
        deviceImageView = findViewById(R.id.icon);
        stateMessageTextView = findViewById(R.id.text_state_message);
        addFriendButton = findViewById(R.id.btn_add_friend);

        profileImageView.setOnClickListener(v -> showPhoto());
        findViewById(R.id.btn_chat).setOnClickListener(v -> ChattingHelper.getSingleInstance().startChat(UserActivity.this, user));
        findViewById(R.id.btn_call).setOnClickListener(v -> call());
        addFriendButton.setOnClickListener(v -> addFriend());

        // The seq comes as a String; loadUser turns it into an int with Util.getInt for the local
        // lookup but sends the original string to the server.
        loadUser(getIntent().getStringExtra(AppConstants.EXTRA.USER_SEQ));
    }

    /**
     * The local table is checked first, and the server is asked only when it has no row for this
     * seq, so setData then runs from the network callback instead of synchronously.
     */
    private void loadUser(String seq) {
        user = MyApplication.getDatabase().userDao().get(Util.getInt(seq));
        if (user != null) {
            setData();
            return;
        }

        HashMap<String, String> param = new HashMap<>();
        param.put("seq", seq);

        RetroClient.getApiInterface().getUserInfo(param).enqueue(new RetroCallback<UserInfoData>() {
            @Override
            public void onSuccess(BaseResponse response) {
                // The response is cast to UserInfoData, the type this request's callback is
                // declared with.
                user = ((UserInfoData) response).getUser();
                setData();
            }

            @Override
            public void onFailure(BaseResponse response) {
                // Without a user there is nothing to show, so the screen closes instead of staying
                // empty.
                finish();
            }
        });
    }

    private void setData() {
        ImageHelper.displayCircle(this, user.getImagePath(), R.drawable.single_people, profileImageView);
        nameTextView.setText(user.getUserName());
        partTextView.setText(user.getDepart());
        dutyTextView.setText(user.getDuty());
        stateTextView.setText(user.getActivityStatus());
        stateMessageTextView.setText(user.getStateMessage());

        // An empty device text hides the icon. Exactly "PC" picks the PC icon, and any other
        // non-empty value picks the mobile one, so "Mobile" gives state_m.
        String loginDevice = user.getLoginDeviceText();
        if (TextUtils.isEmpty(loginDevice)) {
            deviceImageView.setVisibility(View.GONE);
        } else {
            deviceImageView.setVisibility(View.VISIBLE);
            deviceImageView.setImageResource(loginDevice.equals("PC") ? R.drawable.state_pc : R.drawable.state_m);
        }

        findViewById(R.id.layout_buttons).setVisibility(View.VISIBLE);
        // The call button shows only when hasPhone is true, so call() is reached only for users
        // with a number.
        findViewById(R.id.btn_call).setVisibility(user.hasPhone() ? View.VISIBLE : View.GONE);
        // Colleagues and buddies are already in the member list; only other users can be added.
        addFriendButton.setVisibility(user.isOutMember() && !user.isBuddy()
                && MyApplication.getDatabase().userDao().get(user.getSeq()) == null ? View.VISIBLE : View.GONE);
    }

    private void showPhoto() {
        // Tapping does nothing before the user is loaded or when there is no image path.
        if (user == null || TextUtils.isEmpty(user.getImagePath())) return;

        ArrayList<String> imageUrlList = new ArrayList<>();
        // The stored path is turned into a full URL by ImageHelper.getImageUrl; the preview screen
        // takes a list, here holding one URL.
        imageUrlList.add(ImageHelper.getImageUrl(user.getImagePath()));

        Intent intent = new Intent(this, ImagePreviewActivity.class);
        intent.putStringArrayListExtra(AppConstants.EXTRA.ALBUM_IMAGE_URL_LIST, imageUrlList);
        startActivity(intent);
    }

    private void call() {
        // With one number it dials at once. With two, a picker lists mobile first and direct
        // second, and the chosen index maps back into numbers, so 0 dials the mobile phone and 1
        // the direct line.
        if (!user.hasTwoPhoneNum()) {
            startCall(user.getPhoneNum());
            return;
        }

        ArrayList<String> numbers = new ArrayList<>();
        numbers.add(user.getMobilePhone());
        numbers.add(user.getDirectPhone());
        DialogHelper.showMaterialSelectDialog(this, getString(R.string.text_call), numbers, true,
                (dialog, itemView, which, text) -> startCall(numbers.get(which)), null);
    }

    private void startCall(String number) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    private void addFriend() {
        HashMap<String, String> param = new HashMap<>();
        // seq is the logged-in user and yourSeq the user on this profile.
        param.put("seq", LoginHelper.getSingleInstance().getLoginUserSeq());
        param.put("yourSeq", "" + user.getSeq());

        RetroClient.getApiInterface().addFriend(param).enqueue(new RetroCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                // Marking the in-memory user as buddy keeps it in step with the server, and the
                // button is hidden right away.
                user.setBuddy();
                addFriendButton.setVisibility(View.GONE);
                // BuddyListFragment reloads the member list on its next resume.
                SharedPreferenceHelper.getInstance().setSharedPreference("needBuddyListRefresh", true);
            }

            @Override
            public void onFailure(BaseResponse response) {}
        });
    }
}
