/*
 * Shows the locally stored notices and keeps them in sync with the server. On view creation it
 * loads the notice table into the adapter and registers with MessagingService so that an incoming
 * message triggers a fetch. It also schedules a first fetch after a delay. A successful fetch
 * inserts only notices whose id is not yet stored, then reloads the whole list from the database,
 * which also recomputes the unread badge. The adapter calls requestRead and requestDelete to
 * persist per-row changes, and deleteAll wipes everything after a confirmation dialog.
 */
package fragment;

import activity.LoginHelper;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvemex.hubtalk.MyApplication;
import com.velvemex.hubtalk.R;

import helper.BadgeManager;
import helper.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import network.model.BaseResponse;
import network.model.Notice;
import network.model.NoticeListData;
import network.retrofit.RetroCallback;
import network.retrofit.RetroClient;

import retrofit2.Call;

import service.MessagingService;

import upgrade.dao.NoticeDao;

import util.DialogHelper;
import util.SharedPreferenceHelper;

public class AlarmListFragment extends Fragment {

    private RecyclerView listView;
    private TextView emptyView;
    private AlarmListAdapter adapter = null;

    private String tag = "AlarmListFragment";

    /**
     * onCreateView fills this through loadNoticeList before the listener and the delayed fetch are
     * set up, and requestNoticeList relies on it being non-null.
     */
    private List<Notice> noticeList = null;

    /**
     * Runs the same fetch as the delayed one, whenever the messaging service invokes it.
     */
    private MessagingService.IMessagingServiceListener listener = () -> requestNoticeList();

    public AlarmListFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_notice, container, false);


        emptyView = root.findViewById(R.id.textPannel);
        listView = root.findViewById(R.id.list);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new AlarmListAdapter(this);

        listView.setAdapter(adapter);

        loadNoticeList();
        MessagingService.setListener(listener);

        // 1초 후에 알림 목록을 서버에 요청함
        new Handler().postDelayed(() -> requestNoticeList(), 1000);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every row from the adapter's current objects, so read flags set while the
        // fragment was paused show up.
        adapter.notifyDataSetChanged();
    }

    /**
     * The DAO query runs directly on the calling thread.
     */
    private void loadNoticeList() {
        noticeList = MyApplication.getDatabase().noticeDao().get();
        Util.print(tag, "loadNoticeList " + noticeList.size());

        // When nothing is stored, the method returns before the adapter is reset or the badge is
        // recomputed, so both keep their previous state.
        if (noticeList.size() == 0) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            return;
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

        adapter.reset();
        adapter.addAll(noticeList);

        adapter.notifyDataSetChanged();

        // 읽지 않음 뱃지 갯수 설정
        int newAlarmCount = 0;
        // The count comes from the database list. For example, 5 stored notices with 2 read set
        // the badge to 3.
        for (Notice info : noticeList) {
            if (!info.isRead()) newAlarmCount++;
        }
        BadgeManager.getSingleInstance().setNewAlarmBadgeCount(newAlarmCount);
    }

    /**
     * Inserts only notices whose id has no stored record, so the server copy never overwrites a
     * stored record's read flag or cleared date. It then reloads the list and badge from the
     * database.
     */
    private void saveNoticeList(ArrayList<Notice> noticeList) {
        Util.print(tag, "saveNoticeList " + noticeList.size());

        NoticeDao noticeDao = MyApplication.getDatabase().noticeDao();

        for (Notice notice : noticeList) {

            Notice storedNotice = noticeDao.get(notice.getNoticeId());

            if (storedNotice == null) {
                noticeDao.insert(notice);
            }
        }

        loadNoticeList();
    }


    public void requestNoticeList() {
        // Logs the id at index 0 of noticeList. Because adapter.addAll reversed that list in
        // place, this is the last row the DAO returned, or 0 when the list is empty.
        Util.debug(">>> requestNoticeList " + (noticeList.isEmpty() ? 0L : noticeList.get(0).getNoticeId()));

        HashMap<String, String> request = new HashMap<>();
        // The request carries only the logged-in user's seq.
        request.put("seq", LoginHelper.getSingleInstance().getLoginUserSeq());

        Call<NoticeListData> call = RetroClient.getApiInterface().getNoticeList(request);
        RetroCallback<NoticeListData> callback = new RetroCallback<NoticeListData>() {

            @Override
            public void onSuccess(BaseResponse result) {
                NoticeListData noticeListData = (NoticeListData) result;
                ArrayList<Notice> noticeList = noticeListData.getNoticeList();
                saveNoticeList(noticeList);
            }

            @Override
            public void onFailure(BaseResponse result) {
                // The empty panel is shown only when the adapter has no rows, so a failed refresh
                // never hides notices already displayed.
                if (adapter.getItemCount() > 0) return;
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        };

        call.enqueue(callback);
    }

    /**
     * Writes only to the local database. It sets the flag on the same object the adapter holds, so
     * the next bind sees it. Exceptions are swallowed.
     */
    public void requestRead(Notice info) {
        try {

            info.setRead(true);
            MyApplication.getDatabase().noticeDao().update(info);

        } catch (Exception e) {
        }
    }

    /**
     * Marks a notice by clearing its cDate and updating the record, instead of removing the
     * record.
     */
    public void requestDelete(Notice info) {

        try {

            info.setCDate(null);
            MyApplication.getDatabase().noticeDao().update(info);

        } catch (Exception e) {
        }
    }

    /**
     * Re-inserts every notice the DAO returns, with cDate cleared. deleteAll calls this after
     * noticeDao().deleteAll(), so it sees only what the DAO returns at that point.
     */
    public void requestDelete() {

        NoticeDao noticedao = MyApplication.getDatabase().noticeDao();
        List<Notice> noticeList = noticedao.get();

        for (Notice info : noticeList) {

            info.setCDate(null);
            noticedao.insert(info);
        }
    }


    public void deleteAll() {

        // Does nothing before onCreateView has built the adapter, or when there are no rows.
        if (adapter == null || adapter.getItemCount() <= 0) return;

        View.OnClickListener listener = v -> {
            // The top row's id must be read before adapter.clear(), because item 0 no longer
            // exists afterwards.
            SharedPreferenceHelper.getInstance().setSharedPreference("DELETED_ALARM_LAST_ID", adapter.getItem(0).getNoticeId());
            adapter.clear();

            MyApplication.getDatabase().noticeDao().deleteAll();
            BadgeManager.getSingleInstance().setNewAlarmBadgeCount(0);

            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

            requestDelete();
        };

        // The delete work lives in the listener passed with the ok and cancel labels; the cancel
        // side gets null.
        DialogHelper.showDialog(getActivity(), getString(R.string.information), getString(R.string.confirm_delete), getString(R.string.ok), getString(R.string.cancel), listener, null);
    }
}
