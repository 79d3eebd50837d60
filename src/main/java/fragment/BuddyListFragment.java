/*
 * Shows the company's member list in three modes: the full list, a local filter over the members
 * already loaded, and a server-side user search. After the view is built, init fills the main
 * adapter from the local database, then asks the server for the list. It stores each returned user
 * by insert or update and reloads from the database into the adapter. findMode decides which list
 * and search bar are visible and which search the text box runs. A shared-preference flag triggers
 * a new server request on resume or when the fragment is shown again.
 */
package fragment;

import activity.LoginHelper;
import activity.UserActivity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import chatting.ChattingHelper;

import com.velvemex.hubtalk.MainActivity;
import com.velvemex.hubtalk.MyApplication;
import com.velvemex.hubtalk.R;

import helper.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import network.model.BaseResponse;
import network.model.HubTalkUser;
import network.model.UserListData;
import network.retrofit.RetroCallback;
import network.retrofit.RetroClient;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import upgrade.dao.HubTalkUserDao;

import util.DebugLogger;
import util.DialogHelper;
import util.SharedPreferenceHelper;

public class BuddyListFragment extends Fragment {
    private static final String tag = "BuddyListFragment";
    private BuddyListAdapter buddyListAdapter = null;
    private BuddyListAdapter localSearchAdapter = null;
    BuddyListAdapter totalSearchAdapter = null;

    StickyListHeadersListView totalSearchListView;
    TextView totalSearchTextView;

    private StickyListHeadersListView listView;
    private StickyListHeadersListView localSearchListView;

    private LinearLayout listLayout;
    private LinearLayout searchLayout;

    private TextView emptyTextView;

    private ImageView searchDeleteImageView;

    EditText searchEditText;

    /**
     * NONE shows the full member list, FIND_BUDDY filters loaded members locally and FIND_ALL
     * searches the server. It starts at NONE and is changed only through setFindMode.
     */
    FIND_MODE findMode = FIND_MODE.NONE;

    public static enum FIND_MODE {
        NONE, FIND_BUDDY, FIND_ALL,
    }

    public BuddyListFragment() {
        super();
    }

    /**
     * Only redraws existing rows in the three adapters and reloads no data. It is added to the
     * status helper in init and removed in onDestroyView.
     */
    UserStatusHelper.IUserStatusChangeListener userStatusChangeEventListener = event -> {
        if(buddyListAdapter != null)
            buddyListAdapter.notifyDataSetChanged();

        if(localSearchAdapter != null)
            localSearchAdapter.notifyDataSetChanged();

        if(totalSearchAdapter != null)
            totalSearchAdapter.notifyDataSetChanged();
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_buddy, container, false);

        initView(v);

        // Loading is held back one second after the view is built, and skipped if the view is gone
        // by then. The view fields are already set by initView, so init can touch them safely.
        new Handler().postDelayed(() -> {
            if (getView() != null) init();
        }, 1000);

        return v;
    }

    /**
     * If the database already held members, they are shown at once and the server request waits
     * another second. With an empty database the request goes out immediately, since nothing else
     * would be on screen. User status loading and listener registration follow in both cases.
     */
    private void init() {
        if(loadUserList()) {
            new Handler().postDelayed(() -> {
                requestUserList();
            }, 1000);
        } else {
            requestUserList();
        }

        UserStatusHelper.getSingleInstance().loadUserStatus();
        UserStatusHelper.getSingleInstance().addEventListener(userStatusChangeEventListener);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the addEventListener in init; without it the singleton helper would keep holding
        // this listener after the views are gone.
        UserStatusHelper.getSingleInstance().removeEventListener(userStatusChangeEventListener);
    }

    /**
     * True only in NONE mode; in either search mode this reports that back is not available.
     */
    public boolean isBackAvailable() {
        if(findMode == FIND_MODE.NONE)
            return true;

        return false;
    }

    /**
     * Each of the three lists gets its own adapter, built here before the lists are looked up. All
     * three lists share the same click and long-click handlers, which read the item from whichever
     * adapter raised the event.
     */
    private void initView(View v) {
        buddyListAdapter = new BuddyListAdapter(getContext(), FIND_MODE.NONE);
        localSearchAdapter = new BuddyListAdapter(getContext(), FIND_MODE.FIND_BUDDY);
        totalSearchAdapter = new BuddyListAdapter(getContext(), FIND_MODE.FIND_ALL);

        listLayout = v.findViewById(R.id.layout_list);
        searchLayout = v.findViewById(R.id.layout_search);

        searchEditText = v.findViewById(R.id.edit_search);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is shown only while there is text to clear.
                if(s.toString().length() > 0) {
                    searchDeleteImageView.setVisibility(View.VISIBLE);
                } else {
                    searchDeleteImageView.setVisibility(View.GONE);
                }

                // Every text change reruns the search for the current mode, and NONE mode also
                // takes the network branch. The setText("") in updateSearchModeUi lands here too,
                // after findMode has already been switched.
                if(findMode == FIND_MODE.FIND_BUDDY) {
                    startLocalSearch();
                } else {
                    startNetworkSearch();
                }
            }
        });

        // The search key only hides the keyboard, because searching already runs on each text
        // change; returning true consumes the action.
        searchEditText.setOnEditorActionListener((textView, actionId, event) -> {

            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                Util.hideKeyboard(getActivity());
                return true;
            }

            return false;
        });

        searchDeleteImageView = v.findViewById(R.id.search_close);
        // Clearing the text goes through the watcher above, which resets the view for the current
        // search mode.
        searchDeleteImageView.setOnClickListener(view -> searchEditText.setText(""));

        listView = v.findViewById(R.id.list);
        listView.setAdapter(buddyListAdapter);
        listView.setOnItemClickListener(listItemClickListener);
        listView.setOnItemLongClickListener(onItemLongClickListener);

        localSearchListView = v.findViewById(R.id.list_local);
        localSearchListView.setAdapter(localSearchAdapter);
        localSearchListView.setOnItemClickListener(listItemClickListener);
        localSearchListView.setOnItemLongClickListener(onItemLongClickListener);

        totalSearchListView = v.findViewById(R.id.list_total);
        totalSearchListView.setAdapter(totalSearchAdapter);
        totalSearchListView.setOnItemClickListener(listItemClickListener);
        totalSearchListView.setOnItemLongClickListener(onItemLongClickListener);

        emptyTextView = v.findViewById(R.id.empty_textview);

        totalSearchTextView = v.findViewById(R.id.total_search_hint_textview);

    }



    /**
     * The item is read from the parent's own adapter, so one listener works for all three lists.
     * The seq is passed as a string extra.
     */
    private AdapterView.OnItemClickListener listItemClickListener = (parent, v, position, id) -> {

        HubTalkUser user = (HubTalkUser) parent.getAdapter().getItem(position);

        Intent intent = new Intent(getActivity(), UserActivity.class);
        intent.putExtra("USER_SEQ", ""+user.getSeq());
        startActivity(intent);
    };


    /**
     * Opens a popup with a chat action and a delete action for the pressed member; returning true
     * consumes the long press so no click follows.
     */
    private AdapterView.OnItemLongClickListener onItemLongClickListener = (parent, v, position, id) -> {
        HubTalkUser user = (HubTalkUser) parent.getAdapter().getItem(position);
        DialogHelper.showBuddyManagePopup(getActivity(), user, view -> startChatWith(user, view), view -> confirmDeleteBuddy(user, view));
        return true;
    };


    private void startChatWith(HubTalkUser user, View v) {
        ChattingHelper.getSingleInstance().startChat(getActivity(), user);
    }

    private void confirmDeleteBuddy(HubTalkUser user, View v) {
        // The member's rows are removed and the count updated before the server call, and the
        // result is not checked. If the server delete fails, the list and the server disagree until
        // the next reload.
        buddyListAdapter.delete(user);
        localSearchAdapter.delete(user);
        setCountText();

        deleteBuddy(user);
    }


    /**
     * Sends the login user's seq and the member's seq. The local database row is deleted only when
     * the server reports success; onFailure does nothing.
     */
    private void deleteBuddy(HubTalkUser user) {
        HashMap map = new HashMap<>();

        map.put("seq", LoginHelper.getSingleInstance().getLoginUserSeq());
        map.put("yourSeq", ""+user.getSeq());

        RetroClient.getApiInterface().deleteFriend(map).enqueue(new RetroCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse responseData) {
                MyApplication.getDatabase().userDao().delete(user);
            }

            @Override
            public void onFailure(BaseResponse responseData) {

            }
        });
    }

    /**
     * Holds the last network search posted, so a newer keystroke or a mode change can cancel it
     * before it runs.
     */
    private Runnable mSearchRunnable;
    private Handler mSearchHandler = new Handler();

    /**
     * Debounces server searches by 200 ms. Example: typing "kim" quickly posts three runnables,
     * and each one removes the one before, so only the "kim" search is sent, 200 ms after the last
     * key. Empty text shows the hint and cancels nothing, but any late response is dropped by the
     * keyword check in onSuccess.
     */
    private void startNetworkSearch() {

        String searchString = searchEditText.getText().toString();
        if(TextUtils.isEmpty(searchString)) {
            totalSearchListView.setVisibility(View.GONE);

            totalSearchTextView.setVisibility(View.VISIBLE);
            totalSearchTextView.setText(getString(R.string.msg_total_search_hint));

        } else {

            Runnable r;
            if(mSearchRunnable != null)
                mSearchHandler.removeCallbacks(mSearchRunnable);
            // searchString is captured when the runnable is posted and compared with the live text
            // once the response arrives.
            r = () -> {
                HashMap map = new HashMap<String, String>();
                map.put("searchKeyword", searchString);

                RetroCallback retroCallback = new RetroCallback<UserListData>() {
                    @Override
                    public void onSuccess(BaseResponse responseData) {

                        // ignore stale responses for an older keyword or another mode
                        if(findMode != FIND_MODE.FIND_ALL)
                            return;

                        if(!searchString.equals(searchEditText.getText().toString()))
                            return;

                        List<HubTalkUser> list = ((UserListData)responseData).getUserList();

                        if(list != null && list.size() > 0) {
                            totalSearchTextView.setVisibility(View.GONE);
                            totalSearchListView.setVisibility(View.VISIBLE);
                            // Sorted by HubTalkUser's natural ordering before being handed to the
                            // adapter.
                            Collections.sort(list);

                            totalSearchAdapter.setData(list);
                            totalSearchAdapter.notifyDataSetChanged();
                        } else {
                            totalSearchListView.setVisibility(View.GONE);

                            totalSearchTextView.setVisibility(View.VISIBLE);
                            totalSearchTextView.setText(R.string.msg_not_found);
                        }
                    }

                    @Override
                    public void onFailure(BaseResponse responseData) {
                    }
                };

                RetroClient.getApiInterface().searchUser(map).enqueue(retroCallback);

            };
            mSearchRunnable = r;

            mSearchHandler.postDelayed(r, 200);
        }

    }

    /**
     * Filters the main adapter's full member list by user name off the main thread, then shows the
     * matches in the local list or the not-found text.
     */
    private class SearchTask extends AsyncTask<String, Void, ArrayList<HubTalkUser>> {
        @Override
        protected ArrayList<HubTalkUser> doInBackground(String... params) {
            ArrayList<HubTalkUser> matchedUsers = new ArrayList<>();
            String searchString = params[0];

            try {
                List<HubTalkUser> buddyAllList = buddyListAdapter.getList();
                for (HubTalkUser u : buddyAllList) {
                    // String.contains is a case-sensitive substring match: "Li" matches "Lisa" but
                    // not "lisa". A member with a null name throws here, and the catch below then
                    // returns the matches found so far.
                    if (u.getUserName().contains(searchString))
                        matchedUsers.add(u);
                }
            } catch (Exception e) {
                DebugLogger.d(e);
            }

            return matchedUsers;
        }

        @Override
        protected void onPostExecute(ArrayList<HubTalkUser> result) {
            try {
                // An empty result, including one cut short by an exception, hides the local list
                // and shows the not-found text. Exceptions while updating views are swallowed.
                if(result != null && result.size() > 0) {
                    localSearchListView.setVisibility(View.VISIBLE);
                    totalSearchTextView.setVisibility(View.GONE);
                    localSearchAdapter.setData(result);

                    localSearchAdapter.notifyDataSetChanged();
                } else {
                    localSearchListView.setVisibility(View.GONE);

                    totalSearchTextView.setVisibility(View.VISIBLE);
                    totalSearchTextView.setText(R.string.msg_not_found);

                }

            }catch(Exception e){
            }

        }
    }

    /**
     * Empty text clears the local results and shows the empty local list, not all members.
     * Non-empty text starts a new SearchTask on every change, with no delay.
     */
    private void startLocalSearch() {

        String searchString = searchEditText.getText().toString();
        if(TextUtils.isEmpty(searchString)) {
            localSearchAdapter.clear();
            localSearchAdapter.notifyDataSetChanged();
            totalSearchTextView.setVisibility(View.GONE);
            localSearchListView.setVisibility(View.VISIBLE);
        } else {
            new SearchTask().execute(searchString);
        }

    }

    /**
     * Cancels any pending network search first, so a search posted in FIND_ALL cannot fire after a
     * switch. NONE hides the search bar and shows either the list or the empty text, depending on
     * the main adapter's count. Both search modes clear and focus the search box.
     */
    public void setFindMode(FIND_MODE mode) {

        if(mSearchRunnable != null)
            mSearchHandler.removeCallbacks(mSearchRunnable);

        findMode = mode;

        totalSearchTextView.setVisibility(View.GONE);

        if(findMode == FIND_MODE.NONE) {
            searchLayout.setVisibility(View.GONE);
            localSearchListView.setVisibility(View.GONE);
            totalSearchListView.setVisibility(View.GONE);

            buddyListAdapter.notifyDataSetChanged();

            if(buddyListAdapter.getCount() <= 0) {
                listLayout.setVisibility(View.GONE);
                emptyTextView.setVisibility(View.VISIBLE);
            } else {
                listLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.VISIBLE);
                emptyTextView.setVisibility(View.GONE);
            }

            Util.hideKeyboard(getActivity());

        } else if (findMode == FIND_MODE.FIND_BUDDY) {
            searchLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            localSearchListView.setVisibility(View.VISIBLE);
            totalSearchListView.setVisibility(View.GONE);

            localSearchAdapter.notifyDataSetChanged();

            updateSearchModeUi();

        } else if (findMode == FIND_MODE.FIND_ALL) {
            searchLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            localSearchListView.setVisibility(View.GONE);
            totalSearchListView.setVisibility(View.GONE);

            totalSearchAdapter.notifyDataSetChanged();

            // The hint is set after updateSearchModeUi, so it is the final state whatever the text
            // watcher did when the box was cleared.
            updateSearchModeUi();

            totalSearchTextView.setVisibility(View.VISIBLE);
            totalSearchTextView.setText(getString(R.string.msg_total_search_hint));

        }
    }

    private void updateSearchModeUi() {
        searchEditText.setText("");
        searchEditText.requestFocus();
        searchEditText.setCursorVisible(true);

        Util.showKeyboard(getActivity(), searchEditText);
    }

    /**
     * Upserts one user at a time, keyed by seq: insert when no row exists, update otherwise. Rows
     * for members the server no longer returns are left in the database.
     */
    private void saveUserList(List<HubTalkUser> userList) {
        HubTalkUserDao dao = MyApplication.getDatabase().userDao();

        for(HubTalkUser user : userList) {
            HubTalkUser item = dao.get(user.getSeq());
            if(item == null) {
                dao.insert(user);
            }
            else {
                dao.update(user);
            }
        }
    }

    /**
     * Returns false when the database holds no members, which tells init to request the server
     * list without delay. Otherwise it replaces the adapter data with the sorted database contents
     * and updates the member count on the host tab.
     */
    private boolean loadUserList() {
        List<HubTalkUser> userList = MyApplication.getDatabase().userDao().get();
        if(userList == null || userList.size() == 0)
            return false;

        Collections.sort(userList);

        buddyListAdapter.setData(userList);
        buddyListAdapter.notifyDataSetChanged();

        setCountText();

        return true;
    }

    /**
     * Asks for the member list of the login user's company. On success the new users are stored
     * and the list is reloaded from the database, not taken from the response directly.
     */
    private void requestUserList() {

        Util.print(tag, "requestUserList");

        HashMap map = new HashMap<>();
        map.put("companySeq", ""+LoginHelper.getSingleInstance().getLoginUser().getCompanySeq());
        map.put("seq", LoginHelper.getSingleInstance().getLoginUserSeq());

        RetroCallback retroCallback = new RetroCallback<UserListData>() {

            @Override
            public void onSuccess(BaseResponse responseData) {
                List<HubTalkUser> list = ((UserListData)responseData).getUserList();

                if(list == null || list.size() == 0) {
                    // An empty response hides the list but leaves the adapter's data as it was.
                    setEmpty();
                    return;
                }

                listLayout.setVisibility(View.VISIBLE);
                emptyTextView.setVisibility(View.GONE);

                saveUserList(list);
                loadUserList();
            }

            @Override
            public void onFailure(BaseResponse responseData) {
                // On failure the empty state is shown only when nothing is loaded, so a list
                // already shown from the database stays visible.
                if (buddyListAdapter.getCount() == 0) setEmpty();
            }
        };

        RetroClient.getApiInterface().getUserList(map).enqueue(retroCallback);
    }

    private void setEmpty() {
        listLayout.setVisibility(View.GONE);
        emptyTextView.setVisibility(View.VISIBLE);
        setCountText();
    }


    public void setCountText() {

        int count = buddyListAdapter.getCount();

        // Assumes the host activity is MainActivity. A call while the fragment is detached shows
        // nothing.
        MainActivity activity = (MainActivity)(getActivity());
        if (activity != null) activity.setCount(count, MainActivity.TAB_INDEX_CHAT_MEMBER);

    }

    @Override
    public void onResume() {
        super.onResume();
        checkRefresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden) {
            checkRefresh();
        }
    }

    /**
     * Called from both onResume and onHiddenChanged, because showing a hidden fragment does not
     * call onResume. The flag is cleared before the request, so a later resume does not repeat it.
     */
    private void checkRefresh() {

        if(SharedPreferenceHelper.getInstance().getBooleanPreference("needBuddyListRefresh")) {
            SharedPreferenceHelper.getInstance().setSharedPreference("needBuddyListRefresh", false);
            requestUserList();
        }

    }

    /**
     * Based on the main adapter alone, whatever search mode is active.
     */
    public boolean hasMember() {
        return buddyListAdapter.getCount() > 0;
    }

    /**
     * The same redraw as the status listener, open to callers. The null checks cover a call before
     * initView has created the adapters.
     */
    public void notifyViewUpdate() {
        if(buddyListAdapter != null)
            buddyListAdapter.notifyDataSetChanged();

        if(localSearchAdapter != null)
            localSearchAdapter.notifyDataSetChanged();

        if(totalSearchAdapter != null)
            totalSearchAdapter.notifyDataSetChanged();
    }

}
