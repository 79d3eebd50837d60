/*
 * Lets the user pick contacts, either to start a new chat or, when a chat id is passed in, to
 * invite them to that chat. onCreate reads the extras, builds the views and fills the contact list
 * from the local user table. Taps on the list or on the selected-user strip go through
 * onUserSelectUpdate, which keeps the selected adapter, both list adapters, the counter and the
 * confirm button in step. Typing in the search box runs a background filter that swaps the list to
 * a second adapter. A user-status listener is registered in onCreate and must be removed in
 * onDestroy.
 */
package activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import chatting.ChattingHelper;

import com.velvemex.hubtalk.MyApplication;
import com.velvemex.hubtalk.R;

import fragment.BuddyListAdapter;
import fragment.BuddyListFragment;
import fragment.UserStatusHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import network.model.BaseResponse;
import network.model.ChatCreate;
import network.model.HubTalkUser;
import network.retrofit.RetroCallback;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import util.DebugLogger;
import util.ProgressDialogHelper;

public class AddChatActivity extends BaseActivity {
    /**
     * Shows either buddyListAdapter or localSearchAdapter, depending on whether a search filter is
     * active.
     */
    private StickyListHeadersListView listView;
    private ImageView checkImageView;
    private RecyclerView selectedUserListView;
    private TextView selectCountTextView;
    private EditText searchEditText;
    private ImageView searchDeleteImageView;
    /**
     * Holds the full sorted contact list; it is also the source that SearchTask filters.
     */
    private BuddyListAdapter buddyListAdapter = null;
    /**
     * Holds only the current search matches; it is swapped into listView by
     * SearchTask.onPostExecute.
     */
    private BuddyListAdapter localSearchAdapter = null;
    SelectedUserAdapter selectUserListAdapter;
    /**
     * A non-empty value switches the screen to invite mode, both for the title and for the confirm
     * action.
     */
    String chatId = "";
    /**
     * Seqs of users who cannot be picked, split from a comma-separated extra; null when the extra
     * is empty or missing.
     */
    String[] notAvailableUserSeqs = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_chat);

        if (getIntent() != null) {
            chatId = getIntent().getStringExtra("CHAT_ID");
            String userSeqs = getIntent().getStringExtra("USER_SEQ_LIST");
            if (!TextUtils.isEmpty(userSeqs)) {
                notAvailableUserSeqs = userSeqs.split(",");
            }
        }
        initView();

        if (!TextUtils.isEmpty(chatId)) {
            TextView title = findViewById(R.id.text_title);
            title.setText(getString(R.string.invite_chat_members));
        }
        loadUserList();

        // The result stays canceled unless an invite succeeds, which overrides it with RESULT_OK.
        setResult(RESULT_CANCELED);
        // The same listener instance is removed in onDestroy, so the field must not be reassigned
        // in between.
        UserStatusHelper.getSingleInstance().addEventListener(userStatusChangeEventListener);

    }

    /**
     * Returns false and leaves the adapter untouched when the table is null or empty. Otherwise it
     * sorts the rows by their natural order before handing them to the adapter.
     */
    private boolean loadUserList() {
        final List dbData = MyApplication.getDatabase().userDao().get();
        if (dbData == null || dbData.size() == 0) {
            return false;
        } else {
            Collections.sort(dbData);
            buddyListAdapter.setData(dbData);
            buddyListAdapter.notifyDataSetChanged();
        }
        return true;
    }


    /**
     * Any user's status change redraws all three adapters, so presence indicators refresh whether
     * or not a search is showing.
     */
    UserStatusHelper.IUserStatusChangeListener userStatusChangeEventListener
            = new UserStatusHelper.IUserStatusChangeListener() {
        @Override
        public void onStateChanged(String userSeq) {
            if (selectUserListAdapter != null) {
                selectUserListAdapter.notifyDataSetChanged();
            }
            if (buddyListAdapter != null) {
                buddyListAdapter.notifyDataSetChanged();
            }
            if (localSearchAdapter != null) {
                localSearchAdapter.notifyDataSetChanged();
            }

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UserStatusHelper.getSingleInstance().removeEventListener(userStatusChangeEventListener);
    }

    private void initView() {
        findViewById(R.id.image_back).setOnClickListener(v -> finish());


        checkImageView = findViewById(R.id.image_check);
        // Does nothing when no one is selected. In invite mode it calls inviteMember and, only on
        // success, posts the invite notice and returns RESULT_OK. Otherwise it starts a new chat
        // named after the selected users.
        checkImageView.setOnClickListener(v -> {
            final ArrayList<HubTalkUser> userList = selectUserListAdapter.getItemList();
            // This guard also keeps the name trimming below from running on an empty builder,
            // where the substring end would be -1.
            if (userList.size() <= 0) {
                return;
            }
            if (!TextUtils.isEmpty(chatId)) {
                ProgressDialogHelper.show(this);
                ChattingHelper.getSingleInstance().inviteMember(chatId, userList, new RetroCallback() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        ProgressDialogHelper.dismiss();
                        sendInviteMessage(chatId, userList);
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailure(BaseResponse response) {
                        ProgressDialogHelper.dismiss();

                    }
                });
            } else {
                StringBuilder builder = new StringBuilder();
                for (HubTalkUser user : userList) {
                    builder.append(user.getUserName());
                    builder.append(getString(R.string.user_separator));
                }
                // Drops the last character of the joined names. With a one-character separator,
                // users A and B give A<sep>B with no trailing separator.
                final String chatName = builder.toString().substring(0, builder.length() - 1);

                ChattingHelper.getSingleInstance().startChat(this, userList, chatName, new RetroCallback<ChatCreate>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        finish();
                    }

                    @Override
                    public void onFailure(BaseResponse response) {
                    }
                });
            }


        });
        setCheckImageEnable(false);
        selectCountTextView = findViewById(R.id.text_select_count);
        selectedUserListView = findViewById(R.id.list_selected_user);
        selectedUserListView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        selectUserListAdapter = new SelectedUserAdapter();
        // A tap on a chip in the horizontal strip removes it by position, then onUserSelectUpdate
        // clears the user's selected flag and refreshes the counts.
        selectUserListAdapter.setClickListener((user, position) -> {
            selectUserListAdapter.removeItem(position);
            onUserSelectUpdate(user);
        });
        selectedUserListView.setAdapter(selectUserListAdapter);

        searchEditText = findViewById(R.id.edit_search);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                final String filter = s.toString();
                if (filter.length() > 0) {
                    searchDeleteImageView.setVisibility(View.VISIBLE);
                } else {
                    searchDeleteImageView.setVisibility(View.GONE);
                }
                // Runs on every edit, including the clear button setting the text to empty, which
                // restores the full list.
                startSearch();
            }
        });
        // Assigned after the watcher is added; this works because the watcher only fires on later
        // edits.
        searchDeleteImageView = findViewById(R.id.search_close);
        searchDeleteImageView.setOnClickListener(v -> searchEditText.setText(""));

        buddyListAdapter = new BuddyListAdapter(this, BuddyListFragment.FIND_MODE.NONE);
        buddyListAdapter.setNotAvailableUserList(notAvailableUserSeqs);
        localSearchAdapter = new BuddyListAdapter(this, BuddyListFragment.FIND_MODE.NONE);
        localSearchAdapter.setNotAvailableUserList(notAvailableUserSeqs);

        buddyListAdapter.setCheckMode(true);
        localSearchAdapter.setCheckMode(true);
        listView = findViewById(R.id.list);
        listView.setAdapter(buddyListAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The item is read through the parent's current adapter, so the same handler works for
            // the full list and for search results.
            HubTalkUser user = (HubTalkUser) parent.getAdapter().getItem(position);
            if (isAvailableUser(user)) {
                onUserSelectUpdate(user);
            }
        });
    }

    /**
     * Builds a comma-style list of the invited names in the same way as the chat name. It formats
     * it with the logged-in user's name into the invite text and sends it to the chat as a
     * member-change message of type "4".
     */
    final void sendInviteMessage(String chatId, ArrayList<HubTalkUser> userList) {
        StringBuilder builder = new StringBuilder();
        for (HubTalkUser user : userList) {
            builder.append(user.getUserName());
            builder.append(getString(R.string.user_separator));
        }
        final String userNames = builder.toString().substring(0, builder.length() - 1);
        final String inviteMessage = String.format(getString(R.string.invite_message),
                LoginHelper.getSingleInstance().getLoginUser().getUserName(), userNames);
        ChattingHelper.getSingleInstance().sendMemberChangeMessage(chatId, inviteMessage, "4");
    }


    /**
     * Compares each blocked entry with the user's seq turned into a string. A null blocked list
     * means everyone can be picked.
     */
    private boolean isAvailableUser(HubTalkUser user) {
        if (notAvailableUserSeqs == null) {
            return true;
        }
        for (String s : notAvailableUserSeqs) {
            if (s.equals(user.getSeq() + ""))
                return false;
        }
        return true;
    }


    /**
     * Toggles the user in or out of the selection. Both list adapters are updated, so the check
     * mark agrees whether the user was tapped in the full list or in the search results.
     */
    private void onUserSelectUpdate(HubTalkUser user) {
        if (user.isSelected()) {
            selectUserListAdapter.removeItem(user);
            user.setSelected(false);
        } else {
            selectUserListAdapter.addItem(user);
            user.setSelected(true);
        }
        buddyListAdapter.updateCheckState(user);
        localSearchAdapter.updateCheckState(user);
        final int selectCount = selectUserListAdapter.getItemCount();
        // The counter and the strip are shown only while at least one user is selected, and the
        // confirm button is enabled under the same condition.
        if (selectCount > 0) {
            selectCountTextView.setVisibility(View.VISIBLE);
            selectCountTextView.setText(selectCount + "");
            selectedUserListView.setVisibility(View.VISIBLE);
        } else {
            selectCountTextView.setVisibility(View.GONE);
            selectedUserListView.setVisibility(View.GONE);
        }
        setCheckImageEnable(selectCount > 0);
    }

    /**
     * When disabled, the confirm button is shown at half opacity as well as ignoring taps.
     */
    private void setCheckImageEnable(boolean enable) {
        checkImageView.setEnabled(enable);
        if (enable) {
            checkImageView.setAlpha(1.0f);
        } else {
            checkImageView.setAlpha(0.5f);
        }
    }

    SearchTask searchUserTask;

    /**
     * Cancels any running search before deciding what to do, so a slow earlier query cannot
     * overwrite newer results.
     */
    private void startSearch() {
        final String filter = searchEditText.getText().toString();

        if (searchUserTask != null) {
            searchUserTask.cancel(true);
        }

        if (TextUtils.isEmpty(filter)) {
            listView.setAdapter(buddyListAdapter);
            buddyListAdapter.notifyDataSetChanged();
            return;
        }
        searchUserTask = new SearchTask();
        searchUserTask.execute(filter);
    }

    /**
     * Filters the full contact list on a background thread using a case-sensitive substring match
     * on the user name. Any exception is logged and whatever matched so far is returned.
     */
    private class SearchTask extends AsyncTask<String, Void, ArrayList<HubTalkUser>> {

        protected ArrayList<HubTalkUser> doInBackground(String... queries) {
            ArrayList<HubTalkUser> result = new ArrayList<>();
            String query = queries[0];
            try {
                for (HubTalkUser user : buddyListAdapter.getList()) {
                    if (user.getUserName().contains(query)) {
                        result.add(user);
                    }
                }
            } catch (Exception e) {
                DebugLogger.d(e);
            }
            return result;
        }

        protected void onPostExecute(ArrayList<HubTalkUser> result) {
            try {
                // Results from a task that was cancelled in the meantime are dropped, so the list
                // keeps the state set by the newer call.
                if (isCancelled()) return;
                listView.setAdapter(localSearchAdapter);
                localSearchAdapter.setData(result);
                localSearchAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
