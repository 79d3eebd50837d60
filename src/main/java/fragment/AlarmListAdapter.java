/*
 * Shows notices in a RecyclerView with the newest at the top, and handles taps on each row. The
 * owning AlarmListFragment fills the list through reset and addAll, or empties it with clear. Each
 * row's holder calls back into that fragment. Tapping the info area opens the notice's link
 * through a login URL and marks the notice read. Tapping the delete icon removes the row. Both
 * paths lower the unread badge through BadgeManager only when the notice was still unread, which
 * keeps the badge in step with the read flags.
 */
package fragment;

import activity.LoginHelper;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvemex.hubtalk.MyApplication;
import com.velvemex.hubtalk.R;

import helper.BadgeManager;
import helper.TimeHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import network.model.Notice;

import util.SharedPreferenceHelper;

public class AlarmListAdapter extends RecyclerView.Adapter {

    /**
     * Display order: index 0 is the top row, because addAll appends reversed input and add inserts
     * at 0.
     */
    private ArrayList<Notice> itemList = new ArrayList<>();
    private AlarmListFragment mFragment;

    /**
     * Empties the list without notifying the RecyclerView, so the caller must notify afterwards,
     * as loadNoticeList does after addAll.
     */
    public void reset() {
        this.itemList.clear();
    }

    public AlarmListAdapter(AlarmListFragment fragment) {
        this.mFragment = fragment;
    }

    /**
     * Reverses the caller's list in place and then appends it. For example, [a, b, c] from the
     * database is shown as c, b, a, and the caller's own list object is left in that reversed
     * order. Null input is ignored.
     */
    public void addAll(List<Notice> items) {
        if (items != null) {
            Collections.reverse(items);
            this.itemList.addAll(items);
        }
    }

    /**
     * Inserts one notice at the top without notifying the view.
     */
    public void add(Notice item) {
        this.itemList.add(0, item);
    }

    public Notice getItem(int position) {
        return this.itemList.get(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.item_notice_list, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Notice info = itemList.get(position);
        // A null entry returns before any view is set, so the holder keeps whatever it showed
        // last.
        if (info == null) return;

        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        viewHolder.titleView.setText(info.getName());
        viewHolder.messageView.setText(info.getContents());
        // The "new" marker is visible only while the notice is unread.
        viewHolder.newView.setVisibility(info.isRead() ? View.GONE : View.VISIBLE);
        viewHolder.timeView.setText(TimeHelper.getTimeStringValue(info.getTime(), "yyyy-MM-dd HH:mm:ss.s"));

    }

    /**
     * Unlike reset, this notifies, so the cleared rows disappear at once.
     */
    public void clear() {
        this.itemList.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.itemList.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    /**
     * Both the info area and the delete icon use this holder as their click listener, and onClick
     * tells them apart by view id.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView;
        TextView timeView;
        TextView messageView;
        TextView newView;
        TextView titleView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageview_delete);
            timeView = itemView.findViewById(R.id.textview_time);
            messageView = itemView.findViewById(R.id.textview_message);
            newView = itemView.findViewById(R.id.textview_new);
            titleView = itemView.findViewById(R.id.text_title);
            itemView.findViewById(R.id.layout_notice_info).setOnClickListener(this);
            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The current adapter position is used so that rows shifted by earlier removals still
            // map to the right notice.
            int position = getAdapterPosition();
            Notice info = itemList.get(position);

            if (info == null) return;
            if (v.getId() == R.id.layout_notice_info) readNotice(position, info);
            if (v.getId() == R.id.imageview_delete) delete(position, info);
        }

        /**
         * The link is opened first, and the read bookkeeping runs only for unread notices. Any
         * exception, such as a missing login user or no app to handle the intent, ends the method
         * silently, leaving the badge and read flag unchanged.
         */
        public void readNotice(int position, Notice info) {
            try {
                String link = info.getLink();
                String id = SharedPreferenceHelper.getInstance().getStringPreference("email_encrypt");
                String password = SharedPreferenceHelper.getInstance().getStringPreference("password");
                String host = LoginHelper.getSingleInstance().getLoginUser().getHost();
                String path = String.format("hubAPI/login.php?id=%s&pass=%s&link=%s", Uri.encode(id), Uri.encode(password), Uri.encode(link));
                String url = host + (host.endsWith("/") ? "" : "/") + path;

                mFragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

                if (info.isRead()) return;

                BadgeManager.getSingleInstance().minusNewAlarmBadgeCount();
                // The rebind requested here happens on a later layout pass, after requestRead has
                // set the read flag on this same object, so the new marker ends up hidden.
                notifyItemChanged(position);
                mFragment.requestRead(info);
            } catch (Exception e) {
            }
        }

        /**
         * The row is removed from the list and the view before the fragment is told, so the screen
         * updates even if the database write fails. requestDelete clears the notice's date instead
         * of removing the record.
         */
        private void delete(int position, Notice info) {
            itemList.remove(position);
            notifyItemRemoved(position);
            mFragment.requestDelete(info);

            if (info.isRead()) return;
            BadgeManager.getSingleInstance().minusNewAlarmBadgeCount();
        }
    }
}
