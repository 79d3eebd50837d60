/*
 * Base screen for one chat room: it keeps the room's views, adapter, helper and room id, and wires
 * up search, the right-side drawer and message loading around them. The room listener's
 * load-completed event refreshes the header from the local room database and calls
 * loadPrevMessage(false). That first load fills the adapter, adds failed sends, scrolls to the end
 * and only then registers the live message listener, so new, changed and removed messages are
 * applied on top of the loaded page. Search uses the same older-page request to pull in history
 * before matching the keyword in the adapter. Paging and search share lastLoadMoreMessageKey,
 * which stops a page from being requested twice for the same oldest key.
 */
package chatting;

import activity.AddChatActivity;
import activity.BaseActivity;
import activity.ChangeChatNameActivity;
import activity.LoginHelper;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvemex.hubtalk.AppConstants;
import com.velvemex.hubtalk.MyApplication;
import com.velvemex.hubtalk.R;

import data.ChattingItem;
import data.ChattingListItem;
import data.ChattingMember;

import fragment.UserStatusHelper;

import helper.BadgeManager;
import helper.CircleImageView;
import helper.ImageHelper;
import helper.Util;

import imagepicker.ImagePicker;

import java.lang.reflect.Field;
import java.util.ArrayList;

import util.DialogHelper;
import util.ProgressDialogHelper;

public class ChatBaseActivity extends BaseActivity {

    protected DrawerLayout drawerLayout;
    protected RecyclerView chattingListView;
    protected EditText chattingEditText;

    protected ImageView sendButton;
    protected ImageView plusImageView;
    protected LinearLayout plusButtonLayout;
    protected SideMenuLayout sideMenuLayout;
    protected LinearLayout lastMessageLayout;
    protected TextView lastMessageTextView;
    protected TextView lastMessageUserNickNameTextView;
    protected CircleImageView lastMessageUserImageView;

    protected TextView roomNameTextView;
    protected TextView roomMemberCountTextView;
    protected LinearLayout titleLayout;
    protected LinearLayout sendLayout;

    // 검색
    protected LinearLayout searchLayout;
    protected EditText searchEditText;
    protected LinearLayout searchResultNextLayout;
    protected TextView searchResultPosition;
    protected ImageView searchResultPrev;
    protected ImageView searchResultNext;

    protected ChattingAdapter chattingAdapter;
    protected LinearLayoutManager linearLayoutManager;
    protected ChattingHelper chattingHelper;

    protected String chattingId;
    protected ChattingListItem chattingRoomInfo;
    /**
     * Key of the oldest message an older-page request was last made for; empty means none yet.
     * loadPrevMessage compares the current oldest key with it to skip duplicate requests, and
     * startSearch overwrites it.
     */
    protected String lastLoadMoreMessageKey = "";
    protected ImagePicker mImagePicker;
    boolean fromNotification = false;

    /**
     * Reads the room record for chattingId from the local database on the calling thread and
     * pushes it into the title and side menu; if the record is gone, the views keep their previous
     * values.
     */
    protected void updateChattingRoomInfo(){
        Util.debug(">>> ChatBaseActivity updateChattingRoomInfo");
        chattingRoomInfo = MyApplication.getDatabase().chatRoomDao().get(chattingId);
        if(chattingRoomInfo == null){ //방이사라졌어.
            return;
        }
        roomNameTextView.setText(chattingRoomInfo.getDisplayRoomName());
        // The count appears only for rooms above two members, so a room of 5 shows "(5)" and a
        // one-to-one room shows nothing.
        if(chattingRoomInfo.getMemberCount() > 2) {
            roomMemberCountTextView.setText("(" + chattingRoomInfo.getMemberCount() + ")");
        } else {
            roomMemberCountTextView.setText("");
        }
        sideMenuLayout.setChattingRoomInfo(this, chattingRoomInfo);
    }

    protected void initSearch(){
        searchLayout = findViewById(R.id.layout_search);//검색창레이아웃
        searchEditText = findViewById(R.id.edittext_search);//검색어입력창
        // Only the keyboard's search action starts a search, and it returns true to consume it;
        // any other action returns false so default handling continues. The work is posted with a
        // 200 ms delay, hiding the keyboard first.
        searchEditText.setOnEditorActionListener((view, actionId, event) -> {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchEditText.postDelayed(() -> {
                    Util.hideKeyboard(this);
                    startSearch();
                }, 200);
                handled = true;
            }
            return handled;
        });
        // Sets TextView's private cursor drawable field by reflection; any failure (field missing
        // or inaccessible) is only printed, and the search box keeps its default cursor.
        try {
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            try {
                mCursorDrawableRes.set(searchEditText, R.drawable.cursor_drawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ImageView searchClose = findViewById(R.id.search_close);//검색창닫기
        searchClose.setOnClickListener(view -> {
            changeSearchMode(false);
        });

        searchResultNextLayout = findViewById(R.id.layout_search_result_next);
        searchResultPosition = findViewById(R.id.textview_search_position);// 검색결과 / 전체
        searchResultPrev = findViewById(R.id.imageview_up);//검색결과이전
        // Both navigation arrows start disabled and stay so until a search finds matches.
        searchResultPrev.setEnabled(false);
        searchResultNext = findViewById(R.id.imageview_down);//검색결과다음
        searchResultNext.setEnabled(false);
    }

    /**
     * Search
     * 이전 결과 모두 있는 상태에서 검색
     * 검색완료후 R.string.msg_not_found 없음시표기
     */
    protected void startSearch() {
        // Blank or whitespace-only keywords do nothing. Otherwise previous matches are cleared,
        // the counter resets to 0/0 and a progress dialog is shown while older messages are
        // fetched.
        String keyword = searchEditText.getText().toString();
        if(TextUtils.isEmpty(keyword) == false && keyword.trim().length() > 0) {
            chattingAdapter.clearSearchInfo();

            searchResultPosition.setText("0/0");
            searchResultNext.setEnabled(false);
            searchResultPrev.setEnabled(false);
            ProgressDialogHelper.show(this);

            // The oldest loaded key is the starting point, empty when the list is empty; recording
            // it makes a later paging call for the same oldest key count as already made.
            String key = "";
            if(chattingAdapter.getItemCount() > 0){
                key = chattingAdapter.getItem(0).getChatItem().key;
            }
            lastLoadMoreMessageKey = key;
            chattingHelper.getPrevMessage(key, false, fullDataList -> {
                // The callback can arrive after the screen is closing, so views are left untouched
                // in that case.
                if(isFinishing() || isDestroyed()){
                    return;
                }
                // The fetched history is merged at the top before matching, so search also covers
                // messages that were not on screen yet.
                if(fullDataList != null && fullDataList.size() > 0){
                    chattingAdapter.addPrevChattingListData(fullDataList);
                }
                chattingAdapter.setSearchText(keyword);
                int currentSearchIndex = chattingAdapter.startSearch();
                chattingAdapter.notifyDataSetChanged();
                ProgressDialogHelper.dismiss();
                // A returned index of 0 or less means no match and shows the not-found toast;
                // otherwise that index becomes current and the counter and arrows are updated.
                if(currentSearchIndex <= 0){
                    // 검색결과가 없습니다.
                    DialogHelper.showToast(this, getString(R.string.msg_not_found), true);
                } else {
                    chattingAdapter.setCurrentSearchResultIndex(currentSearchIndex);
                    updateSearchResultInfo();
                }
            });
        }
    }

    /**
     * The index runs from 1 to the result count, and 0 means no result. For example, with 3
     * results at index 2 the counter reads "2/3" and both arrows work; at index 3 the next arrow
     * is disabled. Each arrow click moves the index and calls this method again, which scrolls to
     * the match and rebuilds the arrows.
     */
    protected void updateSearchResultInfo(){
        int currentSearchResultIndex = chattingAdapter.getCurrentSearchResultIndex();
        if(currentSearchResultIndex > 0) {
            // Scrolls only when a result is selected; the adapter maps the current result to a
            // list position.
            int scrollPosition = chattingAdapter.getSearchResultItemScrollPosition();
            chattingListView.scrollToPosition(scrollPosition);
        }
        int searchResultCount = chattingAdapter.getSearchResultCount();
        searchResultPosition.setText(currentSearchResultIndex + "/" + searchResultCount);
        if(currentSearchResultIndex <= 1){
            searchResultPrev.setEnabled(false);
        } else {
            searchResultPrev.setEnabled(true);
            searchResultPrev.setOnClickListener(view -> {
                chattingAdapter.decreaseSearchResultIndex();
                updateSearchResultInfo();
            });
        }
        if(currentSearchResultIndex == 0 || currentSearchResultIndex == searchResultCount ){
            searchResultNext.setEnabled(false);
        } else {
            searchResultNext.setEnabled(true);
            searchResultNext.setOnClickListener(view -> {
                chattingAdapter.increaseSearchResultIndex();
                updateSearchResultInfo();
            });
        }
    }

    /**
     * Closing search restores the title and input bar, hides the search bars and clears the
     * adapter's search text so highlights disappear. Opening hides the title and input bar, closes
     * the plus menu, resets the counter and field, and shows the keyboard on the search box.
     */
    protected void changeSearchMode(boolean showSearch){
        if(showSearch == false){
            titleLayout.setVisibility(View.VISIBLE);
            sendLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
            searchResultNextLayout.setVisibility(View.GONE);
            chattingAdapter.setSearchText("");
            chattingAdapter.notifyDataSetChanged();
            Util.hideKeyboard(this);
        } else {
            titleLayout.setVisibility(View.GONE);
            sendLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
            searchResultNextLayout.setVisibility(View.VISIBLE);
            searchResultPosition.setText("0/0");
            searchResultNext.setEnabled(false);
            searchResultPrev.setEnabled(false);
            updateBottomMenuVisible(false);
            searchEditText.setText("");
            searchEditText.setCursorVisible(true);
            Util.showKeyboard(this ,searchEditText);
        }
        // Redraws the list in both modes, so the closing path notifies the adapter twice.
        chattingAdapter.notifyDataSetChanged();
    }

    /**
     * Rotates the plus icon to 45 degrees while the attachment menu is shown and back to 0 when it
     * is hidden.
     */
    protected void updateBottomMenuVisible(boolean visible){
        if(visible) {
            plusImageView.animate().rotation(45).start();
            plusButtonLayout.setVisibility(View.VISIBLE);
        } else {
            plusImageView.animate().rotation(0).start();
            plusButtonLayout.setVisibility(View.GONE);
        }

    }

    protected void initSideMenu() {
        sideMenuLayout = findViewById(R.id.layout_slide_menu);
        sideMenuLayout.setSideMenuEventListener(new SideMenuLayout.ISideMenuEventListener() {
            @Override
            public void onChangeRoomName() {
                // Renaming is refused when the room info is missing or the room has exactly two
                // members; otherwise the rename screen opens and its result comes back under the
                // rename request code.
                if (chattingRoomInfo == null || chattingRoomInfo.getMemberCount() == 2) {
                    DialogHelper.showToast(ChatBaseActivity.this, ChatBaseActivity.this.getString(R.string.cannot_change_room_name_11), true);
                    return;
                }
                Intent intent = new Intent(ChatBaseActivity.this, ChangeChatNameActivity.class);
                intent.putExtra("chatId", chattingRoomInfo.getChatId());
                intent.putExtra("roomName", chattingRoomInfo.getDisplayRoomName());
                startActivityForResult(intent, AppConstants.REQUEST_CODE.CHANGE_CHAT_ROOM_NAME);
            }

            @Override
            public void onDeleteAllMessage() {
                // An empty list does nothing; otherwise the room's stored messages are deleted
                // through the helper, the adapter is emptied and the drawer closes.
                if (chattingAdapter.getItemCount() <= 0) {
                    return;
                }
                chattingHelper.deleteAllChattingMessage(chattingId);
                chattingAdapter.clear();
                changeDrawerLayout(false);
            }

            @Override
            public void onAddFriend() {
                if (chattingRoomInfo == null) {
                    DialogHelper.showToast(ChatBaseActivity.this, getString(R.string.msg_no_chat), true);
                    return;
                }
                Intent intent = new Intent(ChatBaseActivity.this, AddChatActivity.class);
                // Builds a comma-separated list of member ids and then cuts the last character to
                // drop the trailing comma, so members a and b give "a,b," and then "a,b".
                StringBuilder chatStringBuilder = new StringBuilder();
                for(ChattingMember member : chattingRoomInfo.getMemberList()){
                    chatStringBuilder.append(member.getUserId());
                    chatStringBuilder.append(",");
                }
                intent.putExtra("CHAT_ID", chattingRoomInfo.getChatId());

                String userIds = chatStringBuilder.toString();
                userIds = userIds.substring(0, userIds.length()-1);
                intent.putExtra("USER_SEQ_LIST",userIds);
                startActivityForResult(intent, AppConstants.REQUEST_CODE.ADD_CHAT_ROOM_MEMBER);
            }

            @Override
            public void onExitChatRoom() {
                // Deletes the room for the logged-in user through the shared helper instance, then
                // closes this screen.
                ChattingHelper.getSingleInstance().deleteChattingRoom(chattingId, LoginHelper.getSingleInstance().getLoginUserSeq());
                finish();
            }
        });

        ImageView findView = findViewById(R.id.find);
        findView.setOnClickListener(view -> {
            changeSearchMode(true);
        });

        ImageView menuView = findViewById(R.id.ham);
        menuView.setOnClickListener(view -> {
            changeDrawerLayout(true);
        });
    }

    /**
     * The drawer sits on the right edge; the keyboard is hidden before it opens so it does not
     * cover the menu.
     */
    protected void changeDrawerLayout(boolean open) {
        if (open) {
            Util.hideKeyboard(this);
            drawerLayout.openDrawer(Gravity.RIGHT);
        } else {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        }
    }

    /**
     * The oldest adapter item's key marks where the older page should start, and it is empty when
     * nothing is loaded. isLoadMore true merges the page at the top. false replaces all data, adds
     * failed sends, scrolls to the end, registers the live listener and marks the page read. The
     * listener is registered after the data is set, so the last message it receives is from the
     * loaded page.
     */
    protected void loadPrevMessage(boolean isLoadMore){

        String prevKey = "";
        if(chattingAdapter.getItemCount() > 0){
            prevKey = chattingAdapter.getItem(0).getChatItem().key;
        }

        // An empty key never blocks, so first loads always go through; a repeated non-empty oldest
        // key means that page was already requested and is skipped.
        if(TextUtils.isEmpty(lastLoadMoreMessageKey) == false && lastLoadMoreMessageKey.equals(prevKey)){
            Util.debug(">>> ChatBaseActivity loadPrevMessage : already request prevMessage : " + prevKey);
            return;
        }

        lastLoadMoreMessageKey = prevKey;
        chattingHelper.getPrevMessage(prevKey, true, prevMessageList -> {
            if(isFinishing() || isDestroyed()){
                return;
            }
            // 더보기
            if(isLoadMore){
                chattingAdapter.addPrevChattingListData(prevMessageList);

            } else {
                chattingAdapter.setListData(prevMessageList);

                // 전송 실패했던 메시지를 리스트에 추가함.
                ArrayList<ChattingItem> failedMessageList = chattingHelper.getSendFailMessageList();
                chattingAdapter.setSendFailMessageListData(failedMessageList);
                chattingAdapter.notifyDataSetChanged();

                scrollToLastListItem();
                addChattingEventListener();
                chattingHelper.updateMessageRead(prevMessageList);
            }
        });


    }

    /**
     * Reacts to the chat-list events only for this room and refreshes the header each time; after
     * a delete the database lookup finds no record and the header stays as it was.
     */
    protected ChattingListHelper.IChatListUpdateListener chatListUpdateListener = new ChattingListHelper.IChatListUpdateListener() {
        @Override
        public void onItemInsert(ChattingListItem chattingListItem) {
            if(chattingListItem.getChatId().equals(chattingId)){
                updateChattingRoomInfo();
            }
        }

        @Override
        public void onItemUpdate(ChattingListItem chattingListItem) {
            if(chattingListItem.getChatId().equals(chattingId)){
                updateChattingRoomInfo();
            }
        }

        @Override
        public void onItemChange(ChattingListItem chattingListItem) {
            if(chattingListItem.getChatId().equals(chattingId)){
                updateChattingRoomInfo();
            }
        }

        @Override
        public void onItemDelete(ChattingListItem chattingListItem) {
            if(chattingListItem.getChatId().equals(chattingId)){
                updateChattingRoomInfo();
            }
        }
    };

    /**
     * Load completion dismisses the progress dialog, refreshes the header and starts the initial
     * message load; each other event only refreshes the header, and only when its chat id is this
     * room's.
     */
    protected ChattingHelper.IChattingRoomEventListener chattingRoomListListener = new ChattingHelper.IChattingRoomEventListener() {
        @Override
        public void onChattingRoomLoadCompleted() {
            ProgressDialogHelper.dismiss();
            updateChattingRoomInfo();
            loadPrevMessage(false);
        }

        @Override
        public void onChattingRoomDetailInfoChange(String receivedChatId, ChattingListItem chattingListItem) {
            Util.debug(">>> ChatBaseActivity onChattingRoomDetailInfoChange receivedChatId : " + receivedChatId + ", chattingId : " + chattingId);
            if(receivedChatId.equals(chattingId) == false){
                return;
            }

            updateChattingRoomInfo();
        }

        @Override
        public void onChattingRoomAdded(String addChatId, ChattingListItem chattingListItem) {
            Util.debug(">>> ChatBaseActivity onChattingRoomAdded chatId : " + addChatId);
            if(addChatId.equals(chattingId) == false){
                return;
            }
            updateChattingRoomInfo();
        }

        @Override
        public void onChattingRoomInfoChanged(String changeChatId) {
            Util.debug(">>> ChatBaseActivity onChattingRoomInfoChanged chatId : " + changeChatId);
            if(changeChatId.equals(chattingId) == false){
                return;
            }
            updateChattingRoomInfo();
        }

        @Override
        public void onChattingRoomRemoved(String removeChatId) {
            Util.debug(">>> ChatBaseActivity onChattingRoomRemoved chatId : " + removeChatId);
            if(removeChatId.equals(chattingId) == false){
                return;
            }
            updateChattingRoomInfo();
        }

        @Override
        public void onMemberUpdate(String chatId) {
            Util.debug(">>> ChatBaseActivity onMemberUpdate chatId : " + chatId);
            if(chatId.equals(chattingId) == false){
                return;
            }
            updateChattingRoomInfo();
        }


    };

    /**
     * Any user's status change refreshes the header and redraws every row; the adapter is checked
     * for null before redrawing.
     */
    protected UserStatusHelper.IUserStatusChangeListener userStatusChangeEventListener = new UserStatusHelper.IUserStatusChangeListener() {
        @Override
        public void onStateChanged(String userId) {
            updateChattingRoomInfo();
            if(chattingAdapter != null){
                chattingAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Clears this room's unread badge first, then passes the newest loaded message and an item
     * listener to the helper; each callback returns early once the screen is finishing.
     */
    private void addChattingEventListener(){
        Util.debug(">>> ChatBaseActivity addChattingEventListener");

        initMyBadgeCount();

        ChattingItem lastMessageItem = chattingAdapter.getLastMessageItem();
        chattingHelper.addChattingEventListener(lastMessageItem, new ChattingHelper.IChattingItemEventListener() {
            @Override
            public void onItemAdded(ChattingItem item) {
                if(isFinishing()){
                    return;
                }
                // The index stays -1 for other people's messages. For one's own message, the
                // helper's deleteChattingItem is called and the adapter index of the matching item
                // is passed to addListItem.
                int index = -1;
                if(item.isMyChat()){
                    chattingHelper.deleteChattingItem(item);
                    index = chattingAdapter.getItemIndex(item);
                }
                chattingAdapter.addListItem(item, index);

                chattingAdapter.notifyDataSetChanged();

                // Scroll decisions are skipped while the RecyclerView is computing its layout.
                if(chattingListView.isComputingLayout() == false) {

                    // 자동로딩때 스크롤
                    if (isLastItemCompletelyVisible()) {
                        // If the user was already at the bottom, follow the new message; otherwise
                        // someone else's message is shown in the preview bubble instead of moving
                        // the list.
                        scrollToLastListItem();
                    } else if(item.isMyChat() == false) {
                        // 스크롤자동은 아닌데 내가쓴메세지가 아니면 말풍선 띄워주자.
                        showNewMessageItem(item);
                    }
                }

                // Member-change messages are not marked read; every other added message is marked
                // read one at a time.
                if(item.isMemberChangeMessage() == false){
                    ArrayList<ChattingItem> readUpdateItemList = new ArrayList<>();
                    readUpdateItemList.add(item);
                    chattingHelper.updateMessageRead(readUpdateItemList);
                }

            }

            @Override
            public void onItemChanged(ChattingItem item) {
                if(isFinishing()){
                    return;
                }
                Util.debug(">>> ChatBaseActivity onChattingItemChanged : " + item);
                if(chattingAdapter != null) {
                    chattingAdapter.changeListItem(item);
                }

                // Every changed message is sent for a read update, including member-change
                // messages.
                ArrayList<ChattingItem> readUpdateItemList = new ArrayList<>();
                readUpdateItemList.add(item);
                chattingHelper.updateMessageRead(readUpdateItemList);

            }

            @Override
            public void onItemRemoved(ChattingItem item) {
                if(isFinishing()){
                    return;
                }

                if(chattingAdapter != null) {
                    chattingAdapter.onItemRemoved(item);
                }

            }
        });
    }

    /**
     * Allows one item of slack: with 10 items, a last fully visible position of 8 or 9 counts as
     * at the bottom. An empty list gives -1 >= -2, which also counts.
     */
    protected boolean isLastItemCompletelyVisible(){
        return linearLayoutManager.findLastCompletelyVisibleItemPosition() >= chattingAdapter.getItemCount() - 2;
    }

    /**
     * Writes a badge count of 0 for this room only when the stored badge is positive, which avoids
     * a needless update.
     */
    private void initMyBadgeCount(){
        long chatRoomBadge = BadgeManager.getSingleInstance().getChattingRoomBadge(chattingId);
        if(chatRoomBadge > 0){
           chattingHelper.updateChatListInfo(chattingId, "badge_cnt", 0);
        }
    }

    private void showNewMessageItem(ChattingItem item){

        lastMessageLayout.setVisibility(View.VISIBLE);

        // Member-change messages hide the avatar and name, leaving only the text in the bubble.
        if(item.isMemberChangeMessage() == false){
            lastMessageUserImageView.setVisibility(View.VISIBLE);
            ImageHelper.displayCircle(this, item.getImagePath(), R.drawable.organi_person2, lastMessageUserImageView);
            lastMessageUserNickNameTextView.setVisibility(View.VISIBLE);
            lastMessageUserNickNameTextView.setText(item.getChatItem().user_name);
        } else {
            lastMessageUserImageView.setVisibility(View.GONE);
            lastMessageUserNickNameTextView.setVisibility(View.GONE);
        }

        lastMessageTextView.setText(item.getChatItem().msg);
    }

    /**
     * Does nothing on an empty list or while finishing; otherwise it places the last item at
     * offset 0 through the layout manager.
     */
    protected void scrollToLastListItem() {
        int itemCount = chattingAdapter.getItemCount();
        if (itemCount <= 0 || isFinishing()) {
            return;
        }
        if (linearLayoutManager != null && chattingListView != null) {
            linearLayoutManager.scrollToPositionWithOffset(itemCount - 1, 0);
        }
    }
}
