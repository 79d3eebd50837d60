/*
 * Settings screen for the logged-in user. It shows fields from LoginHelper's cached user and
 * re-reads them in every onResume, so edits made in the state and message screens it opens appear
 * on return. A new profile photo comes from ImagePicker (camera or album, cropped to 800x800) and
 * is uploaded by UploadHelper, whose listener updates the cached user and the view. The
 * search-allow toggle is sent to the server and applied locally only on success. Logout goes
 * through LoginHelper and returns RESULT_OK with "islogout" to the caller.
 */
package activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.afollestad.materialdialogs.MaterialDialog;
import com.velvemex.hubtalk.R;

import helper.CircleImageView;
import helper.ImageHelper;
import helper.UploadHelper;
import helper.Util;

import imagepicker.ImagePicker;
import imagepicker.OnImagePickedListener;

import java.io.File;
import java.util.HashMap;

import network.model.BaseResponse;
import network.model.HubTalkUser;
import network.retrofit.RetroCallback;
import network.retrofit.RetroClient;
import network.upload.UploadRequest;

import util.DebugLogger;
import util.DialogHelper;
import util.ProgressDialogHelper;
import util.SharedPreferenceHelper;

public class SettingActivity extends BaseActivity {

    /**
     * Bound in initView from onCreate, which runs before onResume calls setData, so these views
     * are set by the time setData uses them.
     */
    CircleImageView profileImageView;
    TextView nicknameTextView;
    TextView partTextView;
    TextView emailTextView;
    TextView stateTextView;
    TextView stateMessageTextView;
    ImageView searchAllowCheckImageView;
    ImageView circleProfileCheckImageView;
    /**
     * Created on the first camera or album choice and reused afterwards; results reach it only
     * once it exists.
     */
    private ImagePicker mImagePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        initView();
    }

    private void initView(){
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.text_title)).setText(getString(R.string.title_setting));

        profileImageView = findViewById(R.id.imageview_profile);
        // The chosen index follows R.array.image_choice: 0 camera, 1 album, 2 delete. Any other
        // index just closes the dialog, so the array's order must match these cases.
        profileImageView.setOnClickListener(v -> new MaterialDialog.Builder(SettingActivity.this).items(R.array.image_choice).itemsCallback((dialog, itemView, which, text) -> {
            switch (which) {
                case 0:
                    doTakePhotoAction();
                    break;
                case 1:
                    doTakeAlbumAction();
                    break;
                case 2:
                    deletePhoto();
                    break;
                default:
                    dialog.dismiss();
            }
        }).show());

        nicknameTextView = findViewById(R.id.text_nickname);
        partTextView = findViewById(R.id.text_part);
        emailTextView = findViewById(R.id.text_email);
        LinearLayout stateLayout = findViewById(R.id.layout_state);
        stateLayout.setOnClickListener(v -> startActivity(new Intent(SettingActivity.this, ChangeActivityStateActivity.class)));
        stateTextView = findViewById(R.id.text_active_state);
        LinearLayout stateMessageLayout = findViewById(R.id.layout_state_message);
        stateMessageLayout.setOnClickListener(v -> startActivity(new Intent(SettingActivity.this, ChangeStateMessageActivity.class)));
        stateMessageTextView = findViewById(R.id.text_state_message);
        TextView alarmTextView = findViewById(R.id.text_alarm);
        alarmTextView.setOnClickListener(v -> startActivity(new Intent(SettingActivity.this, AlarmSettingActivity.class)));

        searchAllowCheckImageView = findViewById(R.id.image_search_allow);
        // Requests the opposite of the current state. The icon flips only in the success callback,
        // so a failed request leaves it as it was.
        searchAllowCheckImageView.setOnClickListener(v -> changeSearchAllow(!v.isSelected()));
        circleProfileCheckImageView = findViewById(R.id.image_circle);
        View circleProfileLayout = findViewById(R.id.layout_circle_profile);
        circleProfileLayout.setOnClickListener(v->{
            boolean circleProfile = circleProfileCheckImageView.isSelected();
            // The preference and the icon are flipped together. RESULT_OK tells the caller a
            // display setting changed, and the photo is redrawn afterwards.
            SharedPreferenceHelper.getInstance().setSharedPreference("show_profile_circle", !circleProfile);
            circleProfileCheckImageView.setSelected(!circleProfile);
            setResult(RESULT_OK);
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            updateImageView(LoginHelper.getSingleInstance().getLoginUser().getImagePath());
        });

        TextView logoutTextView = findViewById(R.id.text_logout);
        logoutTextView.setOnClickListener(v ->
                DialogHelper.showDialog(SettingActivity.this, getString(R.string.information),
                        getString(R.string.confirm_logout), getString(R.string.ok),
                        getString(R.string.cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LoginHelper.getSingleInstance().requestLogout(new LoginHelper.ILogOutListener() {
                                    @Override
                                    public void logOutSuccess() {
                                        Intent intent = new Intent();
                                        // "islogout" set to true lets the caller tell a logout
                                        // apart from other RESULT_OK returns.
                                        intent.putExtra("islogout",true);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }
                                    @Override
                                    public void logOutFail(BaseResponse response) {}
                                });
                            }
                        }, null));

        findViewById(R.id.text_beacon).setOnClickListener(v->startActivity(new Intent(SettingActivity.this, BeaconSettingActivity.class)));

        LinearLayout versionLayout = findViewById(R.id.layout_app_version);
        versionLayout.setOnClickListener(v -> Util.goStore(SettingActivity.this));
        TextView versionTextView = findViewById(R.id.textv_app_version);
        versionTextView.setText(Util.appVersion(this));
    }

    /**
     * Posts the user seq and "1" or "0". On success the updated user is saved back through
     * setLoggedInUserInfo so the preference copy matches. A failure does nothing, not even show a
     * message.
     */
    private void changeSearchAllow(boolean isAllow){
        HashMap<String, String> param = new HashMap<>();
        param.put("seq", LoginHelper.getSingleInstance().getLoginUserSeq());
        param.put("isSearchYN", isAllow ? "1" : "0");

        RetroClient.getApiInterface().setSearchAllow(param).enqueue(new RetroCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                HubTalkUser user = LoginHelper.getSingleInstance().getLoginUser();
                user.setSearchAllow(isAllow);
                LoginHelper.getSingleInstance().setLoggedInUserInfo(user);
                searchAllowCheckImageView.setSelected(isAllow);
            }
            @Override
            public void onFailure(BaseResponse response) {}
        });
    }
    /**
     * Called from onResume. An empty name, department or email disables its view and shows a
     * placeholder string; an empty department, for example, shows R.string.text_part.
     */
    private void setData(){
        HubTalkUser user = LoginHelper.getSingleInstance().getLoginUser();

        updateImageView(user.getImagePath());
        if(!TextUtils.isEmpty(user.getUserName())){
            nicknameTextView.setEnabled(true);
            nicknameTextView.setText(user.getUserName());
        }else{
            nicknameTextView.setEnabled(false);
            nicknameTextView.setText(R.string.text_name);
        }
        if(!TextUtils.isEmpty(user.getDepart())){
            partTextView.setEnabled(true);
            partTextView.setText(user.getDepart());
        }else{
            partTextView.setEnabled(false);
            partTextView.setText(R.string.text_part);
        }
        if(!TextUtils.isEmpty(user.getEmail())){
            emailTextView.setEnabled(true);
            emailTextView.setText(user.getEmail());
        }else{
            emailTextView.setEnabled(false);
            emailTextView.setText(R.string.text_email);
        }
        stateTextView.setText(user.getActivityStatus());
        stateMessageTextView.setText(user.getStateMessage());
        searchAllowCheckImageView.setSelected(user.searchAllow());
        circleProfileCheckImageView.setSelected(SharedPreferenceHelper.getInstance().getBooleanPreference("show_profile_circle"));
    }

    private void doTakePhotoAction() {
        initImagePicker();
        ImageHelper.getCameraImage(mImagePicker);
    }

    private void doTakeAlbumAction() {
        initImagePicker();
        ImageHelper.getAlbumImage(mImagePicker);
    }

    private void deletePhoto(){

        HubTalkUser user = LoginHelper.getSingleInstance().getLoginUser();
        // Does nothing when there is no photo; otherwise it clears the cached user's path and
        // shows the default image.
        if(TextUtils.isEmpty(user.getImagePath())) return;

        user.updatePhotoPath("");
        updateImageView("");
        DialogHelper.showToast(this, getString(R.string.delete_complete), true);
    }
    private void uploadPhoto(Uri uri){

        // The picked Uri's path is read as a local file path for the size and type checks.
        File imageFile = new File(uri.getPath());

        // 첨부파일 용량 제한 처리
        if (UploadHelper.getSingleInstance().isOverMaxFileSize(imageFile.length())) {
            DialogHelper.showToast(this, getString(R.string.msg_upload_limit), true);
            return;
        }

        // 지원하는 파일 타입 처리
        if (!UploadHelper.getSingleInstance().isSupportFile(imageFile.getAbsolutePath())) {
            DialogHelper.showToast(this, getString(R.string.msg_unsupported_type), true);
            return;
        }

        // The progress dialog opens before the upload starts and is closed by the listener on
        // upload or cancel. The upload id is the current time in milliseconds as text.
        ProgressDialogHelper.show(this);
        UploadHelper.getSingleInstance().addUpLoadListener(uploadListener);
        UploadHelper.getSingleInstance().requestUpload("" + System.currentTimeMillis(), imageFile.getAbsolutePath(), UploadHelper.UPLOAD_TYPE.PROFILE);
    }

    private void updateImageView(String imagePath) {
        ImageHelper.displayCircle(this, imagePath, R.drawable.single_people, profileImageView);
    }
    private void initImagePicker() {
        // Built only once, with cropping fixed at 800 by 800. A null Uri is ignored and the path
        // callback is unused.
        if ( mImagePicker != null ) return;

        mImagePicker = new ImagePicker(this, new OnImagePickedListener() {

                    @Override
                    public void onImagePicked(Uri imageUri) {
                        if(imageUri == null) return;
                        uploadPhoto(imageUri);
                    }

                    @Override
                    public void onImagePickedPath(String filePath, int type) {}
                })
                .setWithImageCrop(800, 800);
    }

    /**
     * Registered for each upload and removed on completion, on cancel and in onDestroy, so it does
     * not stay registered beyond this activity.
     */
    private UploadHelper.IUploadListener uploadListener = new UploadHelper.IUploadListener() {

        @Override
        public void onUploadProcess(UploadRequest uploadRequest, String uploadID, long uploadedBytes, long totalBytes) {}

        @Override
        public void onUploaded(UploadRequest uploadRequest, String uploadID, String uploadResult) {
            DebugLogger.i("SettingActivity", "uploadResult : " + uploadResult);

            ProgressDialogHelper.dismiss();
            DialogHelper.showToast(SettingActivity.this, getString(R.string.edit_complete), true);
            // The server's result string becomes the new image path of the cached user.
            LoginHelper.getSingleInstance().getLoginUser().updatePhotoPath(uploadResult);
            updateImageView(uploadResult);
            UploadHelper.getSingleInstance().removeUploadListener(uploadListener);
        }

        @Override
        public void onUploadCanceled(String uploadID, boolean isCanceled) {
            ProgressDialogHelper.dismiss();
            UploadHelper.getSingleInstance().removeUploadListener(uploadListener);
        }

    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Until a photo action has created the picker, results are handled only by the superclass.
        if(mImagePicker != null) mImagePicker.handleActivityResult(resultCode, requestCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UploadHelper.getSingleInstance().removeUploadListener(uploadListener);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshing here, not in onCreate, makes changes made in the screens this one opens show
        // when the user returns.
        setData();
    }
}
