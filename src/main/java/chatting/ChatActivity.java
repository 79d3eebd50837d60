package chatting;

import activity.LoginHelper;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.afollestad.materialdialogs.MaterialDialog;
import com.velvemex.hubtalk.AppConstants;
import com.velvemex.hubtalk.MainActivity;
import com.velvemex.hubtalk.MyApplication;
import com.velvemex.hubtalk.R;
import com.obsez.android.lib.filechooser.ChooserDialog;

import data.ChatItem;
import data.ChattingItem;
import data.ChattingMember;

import fragment.UserStatusHelper;

import helper.DownloadHelper;
import helper.ImageHelper;
import helper.NetworkHelper;
import helper.UploadHelper;
import helper.Util;

import imagepicker.ImagePicker;
import imagepicker.OnImagePickedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import network.download.DownloadRequest;
import network.model.BaseResponse;
import network.retrofit.RetroCallback;
import network.upload.UploadRequest;

import service.MessagingService;

import util.DebugLogger;
import util.DialogHelper;
import util.SharedPreferenceHelper;

/**
 * 선택된 채팅방의 채팅내용을 보는 액티비티
 */


public class ChatActivity extends ChatBaseActivity {

    private View.OnClickListener onBackBtnClicked = (View v) -> {
        // When opened from a notification, the main screen is started before finishing, so there
        // is a screen to go back to.
        if(fromNotification){
            Intent intent = new Intent(ChatActivity.this, MainActivity.class);
            startActivity(intent);
        }
        Util.hideKeyboard(ChatActivity.this);
        finish();
    };

    //보내기(Send) 버튼
    private View.OnClickListener onSendBtnClicked = (View v) -> {
        if(NetworkHelper.isNetworkConnected() == false){
            DialogHelper.showNetWorkCheckDialog(ChatActivity.this);
            return;
        }

        if(chattingRoomInfo == null){
            DialogHelper.showToast(ChatActivity.this, getString(R.string.msg_no_chat), true);
            return;
        }
        else if(chattingRoomInfo.getMemberCount() == 0){
            DialogHelper.showToast(ChatActivity.this, getString(R.string.msg_no_receiver), true);
            return;
        }
        String chatMessage = chattingEditText.getText().toString();
        // Text messages use type "1" with size 0 and empty expire date, width and height.
        // resendChatItem relies on "1" to take the text path.
        ChatItem chatItem = getChatItem(chatMessage, "1", 0, "", "", "");
        ChattingItem chattingItem = new ChattingItem(chatItem, chattingId, ChattingItem.SENDSTATE.SENDING);
        sendMessage(chattingItem);
    };

    //채팅창(RecyclerView) 스크롤 리스너
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int tailCount = chattingAdapter.getItemCount();

            //위로 스크롤하다가 최상단에 도달하는 경우(dy < 0 => up), 추가로 읽을 메시지 있으면 읽어옴
            if((dy < 0) && (tailCount > 0)){
                int firstVisiblePos = linearLayoutManager.findFirstVisibleItemPosition();
                // The load runs while scrolling up once one of the first five rows is visible.
                // This check runs again on every scroll callback inside that range.
                if(firstVisiblePos < 5){
                    loadPrevMessage(true);
                }
            }

            //최하단 메시지 안내 뷰가 표시되어 있으면서 해당 메시지가 보여지는 경우에 해당 레이아웃은 숨기기
            if(lastMessageLayout.getVisibility() == View.VISIBLE) {
                // The new-message banner is hidden only once the last row is completely visible,
                // not merely partly shown.
                if (isLastItemCompletelyVisible()) {
                    hideLastMessageLayout();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // No CHAT_ID default is given, so chattingId is null when the extra is absent. FROM_NOTI
        // defaults to false.
        chattingId = getIntent().getStringExtra("CHAT_ID");
        fromNotification = getIntent().getBooleanExtra("FROM_NOTI", false);
        chattingHelper = ChattingHelper.getSingleInstance();

        initView();
        UploadHelper.getSingleInstance().addUpLoadListener(uploadListener);
        DownloadHelper.getSingleInstance().addDownloadListener(downloadListener);
        UserStatusHelper.getSingleInstance().addEventListener(userStatusChangeEventListener);
        ChattingListHelper.getSingleInstance().addChatListUpdateListener(chatListUpdateListener);
        startChatting();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //현재 채팅할 방의 id 설정
        chattingHelper.setCurrentChattingId(chattingId);
    }

    @Override
    public void onBackPressed() {
        // Back closes the side menu first, then the search bar, and only then leaves the room.
        if(drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.RIGHT)){ //사이드메뉴가 열려있는 경우
            changeDrawerLayout(false);
        }
        else if(searchLayout.getVisibility() == View.VISIBLE){ //메시지 검색창이 열려있을 경우
            changeSearchMode(false);
        }
        else {
            // Same handling as the back button: opening from a notification replaces the default
            // back behavior with a jump to MainActivity.
            if(fromNotification){ //알림에서 시작된 경우
                Intent intent = new Intent(ChatActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
            else
                super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        chattingHelper.removeChattingEventListener();
        chattingHelper.removeChattingRoomListListener(chattingRoomListListener);
        ChattingListHelper.getSingleInstance().removeChatListUpdateListener(chatListUpdateListener);
        UserStatusHelper.getSingleInstance().removeEventListener(userStatusChangeEventListener);
        UploadHelper.getSingleInstance().removeUploadListener(uploadListener);
        // The listeners are detached before the cancels. The cancels issued here are therefore not
        // handled by this activity's uploadListener and downloadListener.
        UploadHelper.getSingleInstance().cancelAllUpload(false);
        DownloadHelper.getSingleInstance().removeDownloadListener(downloadListener);
        DownloadHelper.getSingleInstance().cancelAllRequest();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //갤러리나 사진촬영 액티비티의 실행결과가 있을 경우
        if(mImagePicker != null)
            mImagePicker.handleActivityResult(
                    resultCode, requestCode, data);
        // After the room-name change screen returns RESULT_OK, the drawer is closed and the room
        // info is reloaded so the member list is refreshed. The add-member result only closes the
        // drawer.
        if(requestCode == AppConstants.REQUEST_CODE.CHANGE_CHAT_ROOM_NAME) //멤버 추가하고 돌아온 경우
        {
            //사이드메뉴 화면을 닫는다.
            if(resultCode == RESULT_OK) {
                changeDrawerLayout(false);
                updateChattingRoomInfo(); //채팅방 정보 갱신하기 -> 멤버리스트뷰 갱신위해.
            }
        }
        else if(requestCode == AppConstants.REQUEST_CODE.ADD_CHAT_ROOM_MEMBER){
            if(resultCode == RESULT_OK){
                changeDrawerLayout(false);
            }
        }
    }

    private void initView() {
        //타이틀 레이아웃
        titleLayout = findViewById(R.id.layout_title);

        //하단 보내기 레이아웃
        sendLayout = findViewById(R.id.send_layout);

        //사이드 메뉴 드로워 레이아웃
        drawerLayout = findViewById(R.id.drawer_layout);

        //채팅방 이름 텍스트뷰
        roomNameTextView = findViewById(R.id.textview_room_name);

        //채팅방 멤버 집계 텍스트뷰
        roomMemberCountTextView = findViewById(R.id.textview_count);

        //닫기 버튼
        View backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(onBackBtnClicked);

        initSearch();
        initSideMenu();
        initMainView();
    }

    private void initMainView() {
        //채팅방 레이아웃(소프트키보드 상태가 바뀌는 경우 체크용)
        ChattingRoomLayout chattingRoomLayout = findViewById(R.id.layout_chattingroom);
        chattingRoomLayout.setOnResizeEventListener(()->{
            //키보드 변경에 따라 채팅리스트가 스크롤 되도록 한다. (최하단위치로)
            if (chattingListView != null && chattingAdapter != null) {
                int itemCount = chattingAdapter.getItemCount();
                if (itemCount <= 0)
                    return;
                // Auto-scroll only when the last row is already on screen. For example, with 20
                // items and last visible position 19, 20 <= 20 and the list scrolls. If position
                // 15 is the last visible, the user is reading older messages and is left there.
                if (itemCount <= linearLayoutManager.findLastVisibleItemPosition() + 1) {
                    scrollToLastListItem(); //최하단 아이템 위치로 스크롤하기
                }
            }
        });

        //채팅리스트 (RecyclerView);
        chattingListView = findViewById(R.id.chatting_listview);

        //채팅리스트에 animation 적용 안함.
        try {
            ((SimpleItemAnimator) chattingListView.getItemAnimator()).setSupportsChangeAnimations(false);
        }catch (Exception e){
            e.printStackTrace();
        }

        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        //메시지 아이템 어댑터 붙히기
        chattingAdapter = new ChattingAdapter(this);
        chattingListView.setAdapter(chattingAdapter);
        chattingListView.setLayoutManager(linearLayoutManager);

        //리스너 추가하기 - 맨 위로 스크롤 시에 이전 메시지 읽어오기
        chattingListView.addOnScrollListener(onScrollListener);

        //하단바 +버튼
        plusImageView = findViewById(R.id.btn_plus);
        plusImageView.setOnClickListener((View v)->{
            //+버튼 mode가 켜져있는데 다시 누르는 경우 ======> mode 해제
            if(plusButtonLayout.getVisibility() == View.VISIBLE){
                updateBottomMenuVisible(false);
            }
            else{ //+버튼 mode 비활성화 경우 ======> mode 활성화
                //소프트키보드가 보여질 때 누를 경우는 키보드를 숨긴다.
                Util.hideKeyboard(ChatActivity.this);

                //+버튼 mode 활성화
                updateBottomMenuVisible(true);
            }
        });

        //+버튼 펼침 레이아웃
        plusButtonLayout = findViewById(R.id.layout_plus);

        //버튼들 초기화
        initBottomLayoutButton();

        //하단바 에디트 텍스트
        chattingEditText = findViewById(R.id.chatting_edittext);
        chattingEditText.setOnTouchListener((View v, MotionEvent event)->{
            if(event.getAction() == MotionEvent.ACTION_UP){
                //에디트 텍스트가 눌러지면 플러스버튼 기능은 해제한다.
                if(plusButtonLayout.getVisibility() == View.VISIBLE)
                    updateBottomMenuVisible(false);
            }
            // Returning false lets the EditText still handle the touch, for focus and cursor
            // placement.
            return false;
        });
        chattingEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                //입력된 텍스트 여부에 따라 보내기 버튼 활성화
                if(TextUtils.isEmpty(text))
                    sendButton.setEnabled(false);
                else
                    sendButton.setEnabled(true);
            }
        });

        //보내기 버튼
        sendButton = findViewById(R.id.button_send);
        // Send stays disabled until the TextWatcher sees non-empty text.
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(onSendBtnClicked);

        //최하단 메시지 안내 레이아웃
        lastMessageLayout = findViewById(R.id.layout_last_message);
        lastMessageLayout.setOnClickListener((View v)->{
            scrollToLastListItem();
            hideLastMessageLayout(); //최하단 메시지 안내 레이아웃 숨기기
        });
        //최하단 메시지 보낸 사람 사진 View
        lastMessageUserImageView = findViewById(R.id.imageview_chat_user);

        //최하단 메시지 안내 텍스트
        lastMessageUserNickNameTextView = findViewById(R.id.textview_last_message_nickname);
        lastMessageTextView = findViewById(R.id.textview_last_message);
    }

    /**
     * 서버로 전송하여 관리될 '보낸 메시지와 관련된' 아이템 정보
     */
    private ChatItem getChatItem(String msg, String msgType, int size, String expire_date, String width, String height){
        // The current user is left out of not_read. In a room whose only member is the user, the
        // list is empty.
        ArrayList<String> not_read = new ArrayList<>();
        for(ChattingMember member : chattingRoomInfo.getMemberList()){
            String user_id = member.getUserId();

            //멤버 중에 나인 경우에는 not_read 명단에 포함하지 않는다.
            if(user_id.equals(LoginHelper.getSingleInstance().getLoginUserSeq()) == false)
                not_read.add(user_id);
        }

        // The key is the send time in milliseconds, as a decimal string. The same key is passed to
        // requestUpload and comes back in the upload callbacks to find this item in the adapter.
        return new ChatItem("" + System.currentTimeMillis(), //ms단위의 보낸 시간 -> key로 사용
                msg, //메시지
                msgType, //메시지 타입
                not_read, //안읽은 멤버 목록
                LoginHelper.getSingleInstance().getLoginUserSeq(), //전송한 유저 seq
                LoginHelper.getSingleInstance().getLoginUser().getUserName(), //전송한 유저 사용자이름
                LoginHelper.getSingleInstance().getLoginUser().getImagePath(), //전송한 유저 이미지 path
                "" + size, //파일의 바이트 사이즈
                expire_date, //파일 만료 날짜
                width, height); //width, height
    }

    private void hideLastMessageLayout(){
        if(lastMessageLayout.getVisibility() != View.GONE)
            lastMessageLayout.setVisibility(View.GONE); //최하단 메시지 안내 레이아웃 안보여지도록 설정
    }

    //하단바 버튼 클릭 이벤트 초기화
    private void initBottomLayoutButton(){
        LinearLayout layoutGallery = findViewById(R.id.layout_gallery);
        layoutGallery.setOnClickListener((View v)->{
            doTakeAlbumAction();
        });
        LinearLayout layoutMedia = findViewById(R.id.layout_media);
        layoutMedia.setOnClickListener((View v)->{
            doTakeMediaAction();
        });
        LinearLayout layoutCamera = findViewById(R.id.layout_camera);
        layoutCamera.setOnClickListener((View v)->{
            doTakePhotoAction();
        });
        LinearLayout layoutFile = findViewById(R.id.layout_file);
        layoutFile.setOnClickListener((View v)->{
            showFileSelectDialog();
        });
    }

    //파일선택 Dialog UI 보여주기
    private void showFileSelectDialog(){
        new ChooserDialog(this)
                .withChosenListener((String path, File pathFile) -> {
                    //파일 선택된 경우 발생되는 event
                    addUploadingMessage(path, UploadHelper.UPLOAD_TYPE.FILE);
                })
                .build().show();
    }

    /**
     * 메시지를 추가하고 서버로 전송하기
     */
    private void sendMessage(ChattingItem chattingItem){
        chattingAdapter.addItem(chattingItem); //마지막 아이템으로 추가하고 RecyclerView에 반영
        // Clearing the text fires afterTextChanged, which disables the send button again.
        chattingEditText.setText("");
        chattingHelper.saveChattingMessageToDataBase(chattingItem); //DB에 저장
        chattingHelper.sendChattingMessageToServer(chattingId, chattingItem, new RetroCallback<BaseResponse>(){
            @Override
            public void onSuccess(BaseResponse result) {
                //서버에 전송 완료된 이 시점에서 onMessage로 이미 수신한 경우도 있다.
                //채팅방을 벗어난 경우가 아닌데도 DataBase에 저장이 되있으면 안되므로 삭제한다.
                if(isFinishing()){
                    DebugLogger.e("test", "onMessage sended but chattingRoom is not showing");
                    ChattingHelper.getSingleInstance().deleteChattingItem(chattingItem);
                }
            }
            @Override
            public void onFailure(BaseResponse result) {
                setMessageSendFail(chattingItem);
            }
        });
        scrollToLastListItem();
    }

    /**
     * 전송하고자 메시지 미리 추가하기
     */
    private void addUploadingMessage(ChattingItem chattingItem, boolean postScroll){
        chattingAdapter.addItem(chattingItem); //마지막 아이템으로 추가하고 RecyclerView에 반영
        chattingEditText.setText("");
        chattingHelper.saveChattingMessageToDataBase(chattingItem); //DB에 저장
        if(postScroll){
            chattingListView.post(()->{
                scrollToLastListItem();
            });
        }
        else
            scrollToLastListItem();
    }

    //채팅 시작 로직
    private void startChatting(){
        //채팅방으로 입장하는 경우는 채팅방으로 들어왔다는 의미이기 때문에 메시지 표시했던 노티를 지워준다.
        String lastPushId = SharedPreferenceHelper.getInstance().getStringPreference("pref.lastpushid");
        // The notification is cleared only when the last push belongs to this room. An empty or
        // missing stored id leaves it alone.
        if(TextUtils.isEmpty(lastPushId) == false && lastPushId.equals(chattingId)){
            MessagingService.resetNotification(MyApplication.getContext());
        }

        //현재 채팅할 방의 id 설정
        chattingHelper.setCurrentChattingId(chattingId);

        //채팅방 리스트 업데이트 리스너
        chattingHelper.addChattingRoomListListener(chattingRoomListListener);

        //채팅방 정보 업데이트. 업데이트가 된 경우 UI Update
        updateChattingRoomInfo();

        //기존 채팅 메시지 가져오기
        loadPrevMessage(false);
    }

    //사진/동영상 촬영 선택 UI 보여주기
    private void doTakePhotoAction(){
        ArrayList<String> selectMenuList = new ArrayList<>();
        selectMenuList.add(getString(R.string.text_take_photo));
        selectMenuList.add(getString(R.string.text_take_video));

        DialogHelper.showMaterialSelectDialog(ChatActivity.this, getString(R.string.text_take), selectMenuList, true,
                (MaterialDialog dialog, View itemView, int position, CharSequence text) -> {
                    initImagePicker();
                    if(position == 0)
                        ImageHelper.getCameraImage(mImagePicker);
                    else
                        ImageHelper.getVideoImage(mImagePicker);
                }, null);
    }

    //앨범에서 사진 선택하기
    private void doTakeAlbumAction(){
        initImagePicker();
        ImageHelper.getAlbumImage(mImagePicker);
    }

    //미디어 파일선택
    private void doTakeMediaAction(){
        initImagePicker();
        mImagePicker.chooseMedia();
    }

    //ImagePicker 생성 및 초기화
    private void initImagePicker(){
        // The picker is created once and reused by the camera, album and media actions.
        if(mImagePicker == null) {
            mImagePicker = new imagepicker.ImagePicker(this, true, new OnImagePickedListener() {
                @Override
                public void onImagePickedPath(String path, int requestCode) {
                    DebugLogger.e("onImagePickedPath : " + path);
                    if(requestCode == 200)
                        addUploadingMessage(path, UploadHelper.UPLOAD_TYPE.IMAGE);
                    else if(requestCode == ImagePicker.PICK_VIDEO_CHOOSER_REQUEST_CODE)
                        addUploadingMessage(path, UploadHelper.UPLOAD_TYPE.MEDIA);
                    else if(requestCode == ImagePicker.TAKE_VIDEO_CHOOSER_REQUEST_CODE)
                        addUploadingMessage(path, UploadHelper.UPLOAD_TYPE.MEDIA);
                }

                @Override
                public void onImagePicked(Uri imageUri) {}
            });
        }
    }

    //업로드 중인 메시지 추가하기
    private void addUploadingMessage(String path, UploadHelper.UPLOAD_TYPE uploadType){
        DebugLogger.i("addUploadingMessage uploadType : " + uploadType + ", path : " + path);
        File uploadFile = new File(path);
        // Existence is checked before the size check, because File.length() reports 0 for a
        // missing file.
        if(!uploadFile.exists()) {
            DialogHelper.showToast(ChatActivity.this, getString(R.string.msg_no_file),true);
            return;
        }

        //업로드 제한 크기 체크
        if(UploadHelper.getSingleInstance().isOverMaxFileSize(uploadFile.length())){
            DialogHelper.showToast(ChatActivity.this, getString(R.string.msg_upload_limit),true);
            return;
        }

        //파일 및 이미지 타입 체크
        if(UploadHelper.getSingleInstance().isSupportFile(path) == false){
            DialogHelper.showToast(ChatActivity.this, getString(R.string.msg_unsupported_type),true);
            return;
        }

        //보낼 유저가 한명도 없는 경우
        if(chattingRoomInfo.getMemberCount() == 0){
            DialogHelper.showToast(ChatActivity.this, getString(R.string.msg_no_receiver), true);
            return;
        }

        //이미지 업로드 타입으로 시작하는 경우에 이미지 타입으로 전송 가능 여부 체크
        String msgType = "3";
        // Only an image small enough for isAvailableSendImageType is sent as type "2". A larger
        // image becomes a type "3" message with upload type FILE, so it gets a size and expire
        // date like any other file.
        if(uploadType == UploadHelper.UPLOAD_TYPE.IMAGE){
            //이미지 선택으로 시작했으나 이미지로 보낼 수 있는 크기를 넘는 경우는 파일로 변경
            if(UploadHelper.getSingleInstance().isAvailableSendImageType(uploadFile.length())){
                msgType = "2";
            }
            else //IMAGE 타입 Upload 기준 초과로 인한 파일전환
            {
                uploadType = UploadHelper.UPLOAD_TYPE.FILE;
            }
        }

        String expireDate = "";
        int size = 0;
        int width = 0;
        int height = 0;
        if(msgType.equals("3")){
            size = (int)uploadFile.length(); //bytes
            Calendar calendar = Calendar.getInstance();
            // Files expire 15 days from now, written as yyyy.MM.dd. Calendar.MONTH is zero-based,
            // hence the +1: a month value of 0 is written as "01".
            calendar.add(Calendar.DATE, 15); //file expire value: 15 days
            expireDate = (String.format("%04d", calendar.get(Calendar.YEAR)) + "." +
                    (String.format("%02d", calendar.get(Calendar.MONTH) + 1)) + "." +
                    (String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH))));
        }
        else{
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // With inJustDecodeBounds set, only the dimensions are read and no bitmap is
                // allocated. If the file cannot be decoded, outWidth and outHeight are -1.
                BitmapFactory.decodeFile(new File(path).getAbsolutePath(), options);
                width = options.outWidth; height = options.outHeight;

                //exif 정보 받아오기(카메라로 찍은 사진의 경우의 orientation 적용)
                int orientation = 0;
                try {
                    ExifInterface exif = new ExifInterface(path);
                    int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    orientation = exifToDegrees(exifOrientation);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A 90° or 270° EXIF rotation means the stored pixels are sideways, so width and
                // height are swapped to match how the photo is shown. For example, a 4000x3000
                // file tagged ROTATE_90 is reported as 3000 wide and 4000 tall.
                if(orientation == 90 || orientation == 270){
                    width = options.outHeight; height = options.outWidth;
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
        DebugLogger.i("uploadFile fileSize : " + size);
        DebugLogger.i("uploadFile expireDate : " + expireDate);

        //메시지 item 추가
        ChatItem chatItem = getChatItem(UploadHelper.getSingleInstance().getFileName(path),
                msgType, size, expireDate, width == 0 ? "" : "" + width, height == 0 ? "" : "" + height);
        chatItem.uploadType = uploadType.toString();
        ChattingItem chattingItem = new ChattingItem(chatItem, chattingId, ChattingItem.SENDSTATE.UPLOADING);

        //업로드 전용 파라미터 설정하기
        chattingItem.setFilePath(path);
        // Progress starts at 0 of size. For images size stays 0, so the total is 0.
        chattingItem.setCurrentByte(0L);
        chattingItem.setTotalByte(size);

        //업로드할 메시지 추가하기
        addUploadingMessage(chattingItem, msgType.equals("2"));
        updateBottomMenuVisible(false);

        //네트워크 상태를 체크하여 업로드 요청
        if(NetworkHelper.isNetworkConnected() == false){
            DialogHelper.showNetWorkCheckDialog(ChatActivity.this);
            setMessageSendFail(chattingItem);
        }
        else
            UploadHelper.getSingleInstance().requestUpload(chattingItem.getTimestampKey(), path, uploadType);
    }

    /**
     * The FAIL state is written to the database even while finishing, so the message can be
     * retried later. Only the adapter update is skipped once the activity is going away.
     */
    private void setMessageSendFail(ChattingItem chattingItem){
        chattingItem.setSendState(ChattingItem.SENDSTATE.FAIL);
        ChattingHelper.getSingleInstance().saveChattingMessageToDataBase(chattingItem); //바뀐 상태 저장하기
        if(isFinishing())
            return;
        if(chattingAdapter != null){
            chattingAdapter.increaseSendFailMessageCount();
            chattingAdapter.notifyDataSetChanged();
        }
    }

    public void resendChatItem(ChattingItem oldChattingItem){
        //전송할 네트워크 상태 체크
        if(NetworkHelper.isNetworkConnected() == false){
            DialogHelper.showNetWorkCheckDialog(ChatActivity.this);
            return;
        }

        //전송할 채팅 정보 없는 경우
        if(chattingRoomInfo == null){
            DialogHelper.showToast(ChatActivity.this, getString(R.string.msg_no_chat), true);
            return;
        }
        //보낼 유저가 한명도 없는 경우
        else if(chattingRoomInfo.getMemberCount() == 0){
            DialogHelper.showToast(ChatActivity.this, getString(R.string.msg_no_receiver), true);
            return;
        }

        //우선 통째로 삭제 (이미 등록되어 있을 경우도 있음 : 사진파일 전송 실패할 경우 미리 등록된 경우)
        chattingHelper.deleteChattingItem(oldChattingItem);

        //삭제와 함께 adapter에서도 해당 아이템을 지운다.
        chattingAdapter.removeSendFailMessage(oldChattingItem);



        //전송 실패에 대해서 재전송을 위한 데이터 수정 작업 및 메시지 재전송 및 업로드 재시작
        ChatItem chatItem = oldChattingItem.getChatItem();
        if(chatItem.msg_type.equals("1")){
            ArrayList<String> not_read = new ArrayList<>();
            for(ChattingMember member : chattingRoomInfo.getMemberList()){
                String user_id = member.getUserId();

                //멤버 중에 나인 경우에는 not_read 명단에 포함하지 않는다.
                if(user_id.equals(LoginHelper.getSingleInstance().getLoginUserSeq()) == false)
                    not_read.add(user_id);
            }
            chatItem.not_read = not_read;
            // A new key is needed so the resent message is not the same record as the one just
            // deleted, and so it sorts as the latest.
            chatItem.key = "" + System.currentTimeMillis(); //ms단위의 보낸 시간 -> key로 사용
            chatItem.user_name = LoginHelper.getSingleInstance().getLoginUser().getUserName();
            chatItem.user_photo = LoginHelper.getSingleInstance().getLoginUser().getImagePath();
            oldChattingItem.setSendState(ChattingItem.SENDSTATE.SENDING);
            sendMessage(oldChattingItem);
        }
        else{
            addUploadingMessage(chatItem.filePath,
                    UploadHelper.UPLOAD_TYPE.getUploadType(chatItem.uploadType));
        }
    }

    //바뀐 텍스트를 edittext에 셋팅
    public void setText(String text){
        chattingEditText.setText(text);
        chattingEditText.setSelection(text.length()+0, text.length()+0);
    }

    /**
     * Only the three pure rotations are mapped. Every other EXIF value, including mirrored ones,
     * is treated as 0°.
     */
    private int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90)
            return 90;
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180)
            return 180;
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270)
            return 270;
        else
            return 0;
    }


    //파일 다운로드 상태를 해당 리스너로 관리
    private DownloadHelper.IDownloadListener downloadListener = new DownloadHelper.IDownloadListener() {
        @Override
        public void onDownloadProgress(DownloadRequest downloadRequest, long currentByte, long totalByte) {
            DebugLogger.i("test", "updateProgress onDownloadProgress key : " + downloadRequest.getKey() + ", currentByte : "  +currentByte + ", totalByte : " + totalByte);
            if(chattingAdapter != null)
                chattingAdapter.updateDownloadProgress(chattingListView, downloadRequest.getKey(), currentByte, totalByte);
        }

        @Override
        public void onDownloadComplete(DownloadRequest downloadRequest) {
            DebugLogger.i("test", "chatActivity onDownloadComplete");
            if(chattingAdapter != null)
                chattingAdapter.setDownloadState(downloadRequest.getKey(), ChattingItem.FILE_MESSAGE_STATE.NORMAL); //아이템 처리
        }

        @Override
        public void onDownloadFail(DownloadRequest downloadRequest, String errorMessage) {
            if(chattingAdapter != null)
                chattingAdapter.setDownloadState(downloadRequest.getKey(), ChattingItem.FILE_MESSAGE_STATE.NORMAL); //아이템 처리
            if(TextUtils.isEmpty(errorMessage) == false)
                Toast.makeText(ChatActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onDownloadCanceled(DownloadRequest downloadRequest) {
            if(chattingAdapter != null)
                chattingAdapter.setDownloadState(downloadRequest.getKey(), ChattingItem.FILE_MESSAGE_STATE.NORMAL); //아이템 처리
        }
    };

    //사진과 파일의 업로드를 해당 리스너로 관리
    private UploadHelper.IUploadListener uploadListener = new UploadHelper.IUploadListener(){
        @Override
        public void onUploadProcess(UploadRequest uploadRequest, String key, long current, long totalSize) {
            chattingAdapter.updateProgress(chattingListView, key, current, totalSize);
        }

        @Override
        public void onUploaded(UploadRequest uploadRequest, String key, String fileName) {
            DebugLogger.i("test", "chatActivity uploadResult : " + fileName);
            //업로드가 완료된 아이템을 찾는다.
            ChattingItem chattingItem = chattingAdapter.getUploadCompleteMessage(key);
            if(chattingItem == null)
                return;

            //완료된 경우 filename을 업로드된 파일이름으로 설정한다.
            chattingItem.getChatItem().filename = fileName;
            chattingItem.setSendState(ChattingItem.SENDSTATE.SENDING);

            // Same success and failure handling as sendMessage, applied to the message that
            // follows a finished upload.
            chattingHelper.sendChattingMessageToServer(chattingId, chattingItem, new RetroCallback<BaseResponse>(){
                @Override
                public void onSuccess(BaseResponse result) {
                    //서버에 전송 완료된 이 시점에서 onMessage로 이미 수신한 경우도 있다.
                    //채팅방을 벗어난 경우가 아닌데도 DataBase에 저장이 되있으면 안되므로 삭제한다.
                    if(isFinishing()){
                        DebugLogger.e("test", "onMessage sended but chattingRoom is not showing");
                        ChattingHelper.getSingleInstance().deleteChattingItem(chattingItem);
                    }
                }
                @Override
                public void onFailure(BaseResponse result) {
                    setMessageSendFail(chattingItem);
                }
            });
            chattingAdapter.notifyDataSetChanged();
        }

        @Override
        public void onUploadCanceled(String key, boolean isSystemCanceled) {
            ChattingItem uploadingMessage = null;
            if(chattingAdapter != null)
                uploadingMessage = chattingAdapter.cancelUpload(key, isSystemCanceled);
            if(uploadingMessage == null)
                return;

            // A cancel that did not come from the system leaves the message as a failed send that
            // can be retried. A system cancel removes it from the database.
            if(isSystemCanceled == false){
                setMessageSendFail(uploadingMessage);
            } else
                chattingHelper.deleteChattingItem(uploadingMessage);
        }
    };


}
