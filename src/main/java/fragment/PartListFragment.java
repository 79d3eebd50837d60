/*
 * Shows the organization as a tree of departments and their members in a multi-level recycler
 * view, with a keyword search and a multi-select that can start a group chat. One second after the
 * view is inflated, the part list for the logged-in user's company is requested; a non-empty
 * result replaces the local part table, is read back, turned into a tree by sortList and given to
 * a new, fully expanded adapter. Mode changes (none, search, select) go through the hosting
 * activity's updatePartListMode, while setPartListMode resets the search state and passes the mode
 * to the adapter. Once the list is built, the fragment registers with UserStatusHelper so status
 * changes redraw the rows, and it unregisters when the view is destroyed.
 */
package fragment;

import activity.LoginHelper;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import chatting.ChattingHelper;

import com.velvemex.hubtalk.MainActivity;
import com.velvemex.hubtalk.MyApplication;
import com.velvemex.hubtalk.R;

import helper.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import multilevellistview.MultiLevelRecyclerView;
import multilevellistview.models.RecyclerViewItem;

import network.model.BaseResponse;
import network.model.ChatCreate;
import network.model.PartData;
import network.model.PartListData;
import network.retrofit.RetroCallback;
import network.retrofit.RetroClient;

import upgrade.dao.PartUserDao;

public class PartListFragment extends Fragment {
    private static final String tag = "PartListFragment";

    MultiLevelRecyclerView multiLevelRecyclerView;
    PartListAdapter myAdapter;
    EditText editTextSearch;
    ImageView btnDelete;
    RelativeLayout searchCountLayout;
    TextView searchResultCountTextView;
    ImageView resultUp, resultDown;
    /**
     * Matches are stored as adapter positions, and currentSearchResultIndex is 1-based, with 0
     * meaning no current match; for matches at positions [3, 8, 15] and index 2 the list scrolls
     * to position 8 and the counter reads "2/3".
     */
    ArrayList<Integer> searchResultIndexList = new ArrayList<>();
    int currentSearchResultIndex = 0;

    public enum PARTLIST_MODE {NONE, SEARCH, SELECT}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_organization, container, false);

        initUi(view);

        // The no-argument Handler posts to the looper of the thread running onCreateView, so the
        // request starts one second after the view is created, on that thread.
        new Handler().postDelayed(() -> requestPartList(), 1000);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration made in setMemberList; if the list was never built, the listener
        // is simply not in the helper's list.
        UserStatusHelper.getSingleInstance().removeEventListener(userStatusChangeEventListener);
    }

    private void initUi(View view) {
        editTextSearch = view.findViewById(R.id.edit_search);
        editTextSearch.setOnTouchListener((v, event) -> {
            // Touching the field switches into search mode through the activity only once the list
            // has loaded and if not already searching; returning false lets the touch still reach
            // the EditText.
            if (myAdapter == null || myAdapter.getPartListMode() == PARTLIST_MODE.SEARCH) {
            } else {
                ((MainActivity) getActivity()).updatePartListMode(PARTLIST_MODE.SEARCH);
            }

            return false;
        });
        // Only afterTextChanged is used, to show the clear button while the field holds any text.
        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                btnDelete.setVisibility(s.toString().length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        // Only the keyboard's search action is consumed; any other action returns false so the
        // default handling still runs. An empty field shows a toast but still runs startSearch
        // with an empty keyword.
        editTextSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                return false;
            }

            if (editTextSearch.getText().length() == 0) {
                Toast.makeText(getActivity(), R.string.msg_input_name_part, Toast.LENGTH_SHORT).show();
            }

            startSearch();
            return true;
        });

        btnDelete = view.findViewById(R.id.search_close);
        btnDelete.setVisibility(View.GONE);
        // Clearing sets the mode to NONE through the activity rather than only emptying the field,
        // so the counter and search results are reset as well.
        btnDelete.setOnClickListener(v -> {
            ((MainActivity) getActivity()).updatePartListMode(PARTLIST_MODE.NONE);
        });

        multiLevelRecyclerView = view.findViewById(R.id.rv_list);
        multiLevelRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        multiLevelRecyclerView.setAccordion(false);

        searchCountLayout = view.findViewById(R.id.layout_search);
        searchResultCountTextView = view.findViewById(R.id.textview_search_resultcount);
        resultUp = view.findViewById(R.id.imageview_up);
        resultDown = view.findViewById(R.id.imageview_down);
    }

    /**
     * Search mode is read from the visibility of the result counter layout, which only
     * setPartListMode(SEARCH) makes visible.
     */
    public boolean isSearchMode() {
        return searchCountLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Does nothing unless the adapter is in SEARCH mode. Every group is expanded before the
     * adapter is asked for matches, so the positions it returns refer to the fully expanded list
     * used for scrolling. The first match becomes current when there is at least one.
     */
    private void startSearch() {
        Util.debug(">>> startSearch " + myAdapter.getPartListMode());
        if (myAdapter.getPartListMode() != PARTLIST_MODE.SEARCH) {
            return;
        }

        String keyword = editTextSearch.getText().toString().trim();

        Util.hideKeyboard(getActivity());
        searchResultIndexList.clear();
        currentSearchResultIndex = 0;
        openAll();
        searchResultIndexList.addAll(myAdapter.startSearch(keyword));
        myAdapter.notifyDataSetChanged();

        if (searchResultIndexList.size() > 0) {
            currentSearchResultIndex = 1;
        }

        updateSearchResultInfo();
    }

    /**
     * Does nothing until the adapter and list exist. Every mode change first empties the field
     * (which hides the clear button through the text watcher), the counter and the stored results,
     * and disables both arrows. Only then does it set focus and cursor for the new mode.
     */
    public void setPartListMode(PARTLIST_MODE mode) {
        if (myAdapter == null || multiLevelRecyclerView == null) {
            return;
        }

        editTextSearch.setText("");
        searchResultCountTextView.setText("");
        searchCountLayout.setVisibility(View.GONE);
        searchResultIndexList.clear();
        currentSearchResultIndex = 0;

        resultUp.setEnabled(false);
        resultDown.setEnabled(false);

        if (mode == PARTLIST_MODE.SELECT) {
            editTextSearch.clearFocus();
            editTextSearch.setCursorVisible(false);
        } else if (mode == PARTLIST_MODE.SEARCH) {
            searchCountLayout.setVisibility(View.VISIBLE);
            editTextSearch.requestFocus();
            editTextSearch.setCursorVisible(true);
        } else {
            Util.hideKeyboard(getActivity());
            editTextSearch.clearFocus();
            editTextSearch.setCursorVisible(false);
        }

        myAdapter.setPartListMode(mode);
    }

    /**
     * Scrolls to the current match (index minus one turns the 1-based index into a list slot) and
     * writes "current/total". With 3 matches, index 1 leaves only down enabled and index 3 leaves
     * only up enabled; with no matches the text is "0/0" and both are disabled. Each arrow's click
     * listener is set again on each call and moves the index by one before calling this method
     * again.
     */
    private void updateSearchResultInfo() {
        if (currentSearchResultIndex > 0) {
            multiLevelRecyclerView.scrollToPosition(searchResultIndexList.get(currentSearchResultIndex - 1));
        }

        int size = searchResultIndexList.size();
        searchResultCountTextView.setText(currentSearchResultIndex + "/" + size);

        if (currentSearchResultIndex <= 1) {
            resultUp.setEnabled(false);
        } else {
            resultUp.setEnabled(true);
            resultUp.setOnClickListener(view -> {
                currentSearchResultIndex--;
                updateSearchResultInfo();
            });
        }

        if (currentSearchResultIndex == 0 || currentSearchResultIndex == size) {
            resultDown.setEnabled(false);
        } else {
            resultDown.setEnabled(true);
            resultDown.setOnClickListener(view -> {
                currentSearchResultIndex++;
                updateSearchResultInfo();
            });
        }
    }

    /**
     * Sends the logged-in user's company seq as "seq". A null or empty list and any failure leave
     * the stored parts and the current tree unchanged.
     */
    private void requestPartList() {
        Util.print(tag, "requestPartList");
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("seq", "" + LoginHelper.getSingleInstance().getLoginUser().getCompanySeq());

        RetroClient.getApiInterface().getPartListData(hashMap).enqueue(new RetroCallback<PartListData>() {
            @Override
            public void onSuccess(BaseResponse response) {
                PartListData partListData = (PartListData) response;
                ArrayList<PartData> partList = partListData.getPartListData();

                if (partList != null && partList.size() > 0) {
                    savePartList(partList);
                }
            }

            @Override
            public void onFailure(BaseResponse response) {
            }
        });
    }

    /**
     * Deletes every stored part before inserting the new ones, then rebuilds the tree from the
     * database instead of from the response.
     */
    private void savePartList(ArrayList<PartData> partList) {
        PartUserDao dao = MyApplication.getDatabase().partDao();
        dao.delete();

        for (PartData p : partList) {
            dao.insert(p);
        }

        setMemberList();
    }

    /**
     * Returns false without building an adapter when the table is empty. A new adapter is created
     * on each call and old item click listeners are removed first; clicks only report a position
     * to the activity in SELECT mode. Registering the status listener again is harmless because
     * addEventListener ignores duplicates.
     */
    private boolean setMemberList() {
        List<PartData> partList = MyApplication.getDatabase().partDao().get();
        if (partList.size() == 0) {
            return false;
        }
        Util.print(tag, "setMemberList " + partList.size());

        myAdapter = new PartListAdapter(getContext(), sortList(partList), multiLevelRecyclerView);
        multiLevelRecyclerView.removeItemClickListeners();
        myAdapter.setListener(position -> {
            if (myAdapter.getPartListMode() == PARTLIST_MODE.SELECT) {
                ((MainActivity) getActivity()).updateSelectedMemberCount(position);
            }
        });
        multiLevelRecyclerView.setAdapter(myAdapter);

        openAll();

        multiLevelRecyclerView.scrollToPosition(0);

        UserStatusHelper.getSingleInstance().addEventListener(userStatusChangeEventListener);

        return true;
    }

    /**
     * Groups rows by level, moves each member out of its department row into a synthetic child
     * row, then links each level to its parent level by idx and returns the level-1 rows as the
     * roots.
     */
    private List<PartData> sortList(List<PartData> partList) {
        HashMap<Integer, ArrayList<PartData>> groupList = new HashMap<>();

        int level = 0;
        int maxLevel = 0;
        // Synthetic member rows get idx values counting up from 1000000, one per row that carries
        // a user name.
        int fakePartIndex = 1000000;
        boolean isDuplicatePart;

        for (PartData p : partList) {
            isDuplicatePart = false;
            level = p.getLevel();

            ArrayList<PartData> currentLevelList = groupList.get(level);
            if (currentLevelList == null) {
                currentLevelList = new ArrayList<>();
                groupList.put(level, currentLevelList);
            }

            PartData fakePart = null;
            // For a level-2 row with idx 7 and a user name, the department keeps level 2 and idx 7
            // with duty, name and seq cleared, and the new row has level 3, pIdx 7 and idx 1000000
            // with the member fields. Several rows for the same department share its idx, so only
            // the first is kept as the department while each still adds its own member row.
            if (!TextUtils.isEmpty(p.getUserName())) {
                // 부서밑에 멤버가 있을때
                // 해당부서를 1레벨 밑에 하위부서로 만들고 멤버 정보를 하위부서에 셋팅
                fakePart = new PartData(p.getLevel() + 1);
                fakePart.setPIdx(p.getIdx());
                fakePart.setIdx(fakePartIndex++);
                fakePart.setPartName("");
                fakePart.setDuty(p.getDuty());
                fakePart.setUserName(p.getUserName());
                fakePart.setSeq(p.getSeq());
                p.setDuty("");
                p.setUserName("");
                p.setSeq(0);
            }

            // Duplicates are detected by idx within the same level only.
            for (PartData addedPart : currentLevelList) {
                if (p.getIdx() == addedPart.getIdx()) {
                    isDuplicatePart = true;
                    break;
                }
            }

            if (!isDuplicatePart) {
                currentLevelList.add(p);
            }

            if (fakePart != null) {
                int fakePartLevel = fakePart.getLevel();

                ArrayList<PartData> fakePartLevelList = groupList.get(fakePartLevel);
                if (fakePartLevelList == null) {
                    fakePartLevelList = new ArrayList<>();
                    groupList.put(fakePartLevel, fakePartLevelList);
                }
                fakePartLevelList.add(fakePart);

                if (maxLevel < fakePartLevel) {
                    maxLevel = fakePartLevel;
                }
            }

            // The deepest level, counting synthetic member levels, sets where the linking loop
            // starts.
            if (maxLevel < level) {
                maxLevel = level;
            }
        }

        // Walks from the deepest level up to level 2 and attaches each row to the row one level up
        // whose idx equals its pIdx. A row without a matching parent is left out of the tree.
        for (int i = maxLevel; i > 1; i--) {
            ArrayList<PartData> childrenList = groupList.get(i);
            ArrayList<PartData> parentList = groupList.get(i - 1);

            for (PartData p : childrenList) {
                int parentIdx = p.getPIdx();
                for (PartData parentPart : parentList) {
                    if (parentPart.getIdx() == parentIdx) {
                        List<RecyclerViewItem> children = parentPart.getChildren();
                        if (children == null) {
                            children = new ArrayList<>();
                        }

                        // A member is inserted before the first child that has no user name, so
                        // members come before sub-departments, while departments are appended;
                        // children [member A, dept X] plus member B gives [A, B, X].
                        int lastManIdx = -1;
                        if (!TextUtils.isEmpty(p.getUserName()) && children.size() > 0) {
                            for (int j = 0; j < children.size(); j++) {
                                PartData childPart = (PartData) children.get(j);

                                if (TextUtils.isEmpty(childPart.getUserName())) {
                                    lastManIdx = j;
                                    break;
                                }
                            }
                        }

                        if (lastManIdx == -1) {
                            children.add(p);
                        } else {
                            children.add(lastManIdx, p);
                        }
                        parentPart.addChildren(children);
                        break;
                    }
                }
            }
        }

        // Only level-1 rows are returned as roots; the result is null when no row has level 1.
        return groupList.get(1);
    }

    /**
     * The loop bound is reread on each pass, so any rows that expanding a group adds after
     * position i are checked and expanded too.
     */
    private void openAll() {
        for (int i = 0; i < myAdapter.getItemCount(); i++) {
            PartData item = myAdapter.getItem(i);
            if (item.hasChildren() && !item.isExpanded()) {
                multiLevelRecyclerView.toggleItemsGroup(i);
            }
        }
    }

    /**
     * Joins the seqs of the selected users other than the logged-in user with commas, puts the
     * logged-in user's seq first, and builds the title from their names. Nothing happens when no
     * one, or only the user, is selected. With the login seq 5 and 5, 9, 12 selected, the list is
     * "5,9,12".
     */
    public void startChat() {
        ArrayList<PartData> selectedUserList = myAdapter.getSelectedUserList();
        if (selectedUserList == null || selectedUserList.size() <= 0) {
            return;
        }

        Util.print(tag, "startChat selectedUserList : " + selectedUserList.size());

        StringBuilder sb = new StringBuilder();
        StringBuilder sbTitle = new StringBuilder();
        for (PartData p : selectedUserList) {
            if (LoginHelper.getSingleInstance().isMySeq(p.getSeq())) {
                continue;
            }

            sb.append(p.getSeq());
            sb.append(",");

            sbTitle.append(getString(R.string.format_name_comma, p.getUserName()));
        }

        String userSeqListOther = sb.toString();
        if (TextUtils.isEmpty(userSeqListOther)) {
            return;
        }

        userSeqListOther = userSeqListOther.substring(0, userSeqListOther.length() - 1);
        String userSeqListUser = LoginHelper.getSingleInstance().getLoginUserSeq();
        String userSeqList = userSeqListUser + "," + userSeqListOther;

        String title = sbTitle.toString();
        // Drops the title's last character, as the trailing comma was dropped from the seq list.
        title = title.substring(0, title.length() - 1);

        ChattingHelper.getSingleInstance().startChat(getActivity(), userSeqList, title, new RetroCallback<ChatCreate>() {
            @Override
            public void onSuccess(BaseResponse response) {
                // After creation, waits 300 ms on the UI handler, then resets the mode and
                // switches to the chat list tab; failures are ignored.
                MyApplication.getUiHandler().postDelayed(() -> {
                    ((MainActivity) getActivity()).updatePartListMode(PartListFragment.PARTLIST_MODE.NONE);
                    ((MainActivity) getActivity()).changeTab(MainActivity.TAB_INDEX_CHAT_LIST);
                }, 300);
            }

            @Override
            public void onFailure(BaseResponse response) {
            }
        });
    }

    /**
     * True only when an adapter exists and has at least one row.
     */
    public boolean hasMember() {
        if (myAdapter == null || myAdapter.getItemCount() <= 0) {
            return false;
        }

        return true;
    }

    /**
     * Any status change redraws every row; the document name is not used.
     */
    UserStatusHelper.IUserStatusChangeListener userStatusChangeEventListener = new UserStatusHelper.IUserStatusChangeListener() {
        @Override
        public void onStateChanged(String documentName) {
            if (myAdapter != null) {
                myAdapter.notifyDataSetChanged();
            }
        }
    };
}
