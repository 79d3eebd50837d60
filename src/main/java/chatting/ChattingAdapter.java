/*
 * Backs a RecyclerView chat screen: it keeps the ordered list of ChattingItem rows and binds each
 * row as a sent bubble, a received bubble, a date line or a member-change notice, and it handles
 * taps and long presses on messages. ChatActivity fills the list through setListData,
 * setSendFailMessageListData, addPrevChattingListData, addItem and addListItem, and changes it
 * through changeListItem, onItemRemoved, cancelUpload and the delete actions. Upload and download
 * callbacks find their row by key, scanning from the newest end, store the byte counts on the item
 * and redraw the visible bubble. Every bind reads the search text and the list of matching
 * positions, which setSearchText and startSearch fill and the scroll methods walk with a one-based
 * cursor.
 */
package chatting;

import activity.LoginHelper;
import activity.UserActivity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.velvemex.hubtalk.MyApplication;
import com.velvemex.hubtalk.R;
import com.gun0912.tedpermission.PermissionListener;

import data.ChattingItem;

import helper.CircleImageView;
import helper.DownloadHelper;
import helper.ImageHelper;
import helper.UploadHelper;
import helper.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.piruin.quickaction.ActionItem;
import me.piruin.quickaction.QuickAction;

import util.DialogHelper;
import util.PermissionHelper;

/**
 * Uses the raw RecyclerView.Adapter type, so onBindViewHolder must cast each holder to
 * ItemViewHolder; onCreateViewHolder only ever creates that type.
 */
public class ChattingAdapter extends RecyclerView.Adapter {

    /**
     * Action ids given to each QuickAction ActionItem and compared in the popup's click listener;
     * they only need to be distinct from each other.
     */
    private static final int ACTION_ITEM_COPY = 1;
    private static final int ACTION_ITEM_DELETE = 2;
    private static final int ACTION_ITEM_CALL = 3;
    private static final int ACTION_ITEM_REPLY = 4;

    /**
     * The single store of row data, where an index is an adapter position. setListData,
     * setSendFailMessageListData and addListItem change it without notifying, so their callers
     * must refresh the view; the other mutators notify themselves.
     */
    private final ArrayList<ChattingItem> itemList = new ArrayList<>();

    /**
     * Replaced with a new popup on every long press that passes the checks in onLongClick.
     */
    private QuickAction quickAction;
    private ChatActivity mChatActivity;
    /**
     * When non-empty, long presses open no popup, and each bind passes this text to the bubble
     * along with the match list.
     */
    private String searchText;

    /**
     * Positions in itemList whose content matched searchText, in ascending order, as filled by
     * startSearch.
     */
    ArrayList<Integer> searchResultIndexList = new ArrayList<>();
    /**
     * One-based cursor into searchResultIndexList, where 0 means no result is selected;
     * getSearchResultItemScrollPosition subtracts one before indexing.
     */
    int currentSearchResultIndex = 0;

    /**
     * Count of failed-send rows in the list. setSendFailMessageListData sets it, the increase and
     * decrease methods adjust it, and addListItem compares it to the list size to choose an insert
     * slot.
     */
    private int sendFailMessageCount = 0;

    /**
     * The activity is kept to start activities, show dialogs, resolve colors, fill the input box
     * on reply and resend failed messages.
     */
    public ChattingAdapter(ChatActivity chatActivity) {
        this.mChatActivity = chatActivity;

    }

    /**
     * Every row inflates one layout that holds all variants (date line, member change, received
     * and sent bubbles), and bind switches them with visibility. Listeners are attached once per
     * holder, so each handler finds its item through getAdapterPosition at event time rather than
     * keeping the item that was bound.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        LinearLayout dateLineLayout;
        TextView dateTextView;
        TextView memberChangeTextView;
        FrameLayout receiveMessageLayout;
        CircleImageView otherProfileImageView;
        TextView userNickNameTextView;
        ChattingMessageLayout receiveMessageItem;
        TextView receiveTimeTextView;
        TextView receiveMessageReadCountTextView;

        LinearLayout sendMessageLayout;
        ChattingMessageLayout sendMessageItem;
        TextView sendTimeTextView;
        TextView sendMessageReadCountTextView;
        ImageView sendFailImageView;
        TextView sendFailTempTextView;
        TextView sendFailTextView;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            dateLineLayout = itemView.findViewById(R.id.layout_date_line);
            dateTextView = itemView.findViewById(R.id.textview_date);
            memberChangeTextView = itemView.findViewById(R.id.textview_member_change);
            receiveMessageLayout = itemView.findViewById(R.id.layout_receive_message);
            otherProfileImageView = itemView.findViewById(R.id.imageview_profile);
            userNickNameTextView = itemView.findViewById(R.id.text_nickname);
            receiveMessageItem = itemView.findViewById(R.id.textview_receive_message);
            receiveTimeTextView = itemView.findViewById(R.id.textview_receive_message_time);
            receiveMessageReadCountTextView = itemView.findViewById(R.id.textview_receive_read_count);

            sendMessageLayout = itemView.findViewById(R.id.layout_send_message);
            sendMessageItem = itemView.findViewById(R.id.textview_my_message);
            sendTimeTextView = itemView.findViewById(R.id.textview_send_message_time);
            sendMessageReadCountTextView = itemView.findViewById(R.id.textview_send_read_count);
            sendFailImageView = itemView.findViewById(R.id.imageview_send_fail);
            sendFailTempTextView = itemView.findViewById(R.id.textview_send_fail_temp);
            sendFailTextView = itemView.findViewById(R.id.textview_send_fail);

            // The profile image and both bubbles go to the same onClick, which tells them apart by
            // view id.
            otherProfileImageView.setOnClickListener(this);
            receiveMessageItem.setOnClickListener(this);
            sendMessageItem.setOnClickListener(this);
            receiveMessageItem.setOnLongClickListener(this);
            sendMessageItem.setOnLongClickListener(this);
        }

        /**
         * Returns false, so the press is not consumed, when the holder is no longer at a position,
         * while a search is active, or when the message is not in SUCCESS state. Type "1" gets the
         * popup with Copy, and types "2" and "3" get it without Copy. Any other type opens no
         * popup but still returns true.
         */
        @Override
        public boolean onLongClick(View view) {
            int currentPosition = getAdapterPosition();
            // getAdapterPosition gives -1 (NO_POSITION) while the row is being removed or its data
            // is stale.
            if (currentPosition < 0) {
                return false;
            }

            if (!TextUtils.isEmpty(searchText)) {
                return false;
            }

            final ChattingItem item = getItem(currentPosition);
            if (item.getSendState() != ChattingItem.SENDSTATE.SUCCESS) {
                return false;
            }

            // msg_type must be non-null here, since equals is called on it directly.
            String msgType = item.getChatItem().msg_type;
            if(msgType.equals("1")) {
                showMessageControlPopup(view, currentPosition, item, true);
            } else if(msgType.equals("2") || msgType.equals("3")) {
                showMessageControlPopup(view, currentPosition, item, false);
            }
            return true;
        }

        /**
         * Builds a new horizontal popup with white text on black. Reply is added only when the
         * message's user_id differs from the logged-in user's seq, and Copy only when
         * isTextMessage is true. Delete and Call are always added. The listener keeps the item
         * from the long press, not the row.
         */
        private void showMessageControlPopup(View v, int position, ChattingItem item, boolean isTextMessage) {
            quickAction = new QuickAction(mChatActivity, LinearLayout.HORIZONTAL);
            quickAction.setTextColor(ContextCompat.getColor(mChatActivity, R.color.white));
            quickAction.setColor(ContextCompat.getColor(mChatActivity, R.color.black));

            if(!item.getChatItem().user_id.equals(LoginHelper.getSingleInstance().getLoginUserSeq())) {
                quickAction.addActionItem(new ActionItem(ACTION_ITEM_REPLY, v.getContext().getString(R.string.text_replay)));
                quickAction.setDividerColor(ContextCompat.getColor(mChatActivity, R.color.white));
            }
            if(isTextMessage) { // 메세지
                quickAction.addActionItem(new ActionItem(ACTION_ITEM_COPY, v.getContext().getString(R.string.text_copy)));
                quickAction.setDividerColor(ContextCompat.getColor(mChatActivity, R.color.white));
            }
            quickAction.addActionItem(new ActionItem(ACTION_ITEM_DELETE, v.getContext().getString(R.string.text_delete)));
            quickAction.addActionItem(new ActionItem(ACTION_ITEM_CALL, v.getContext().getString(R.string.text_call)));

            // Runs when an action is picked, which may be after the list has changed, so only the
            // captured item is trusted and not the captured position.
            quickAction.setOnActionItemClickListener(actionItem -> {
                int id = actionItem.getActionId();
                Context context = MyApplication.getContext();
                if(id == ACTION_ITEM_REPLY) {
                    // Reply fills the chat input with the format_reply string built from the
                    // sender name and message text. It does not send anything.
                    mChatActivity.setText(mChatActivity.getString(R.string.format_reply,item.getChatItem().user_name, item.getChatItem().msg));
                } else if (id == ACTION_ITEM_COPY) {
                    // Copy puts the raw message text on the clipboard under the label
                    // "chattingMessage". Any exception skips the toast and does nothing else.
                    try {
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("chattingMessage", item.getChatItem().msg);
                        clipboard.setPrimaryClip(clip);
                        DialogHelper.showToast(context, context.getString(R.string.copy_message), true);
                    } catch (Exception ignored) {

                    }
                } else if (id == ACTION_ITEM_DELETE) {
                    // Delete first asks for confirmation. On OK it deletes through ChattingHelper
                    // for the current chat, then removes the row locally. The cancel listener is
                    // null, so Cancel only closes the dialog.
                    DialogHelper.showDialog(mChatActivity, context.getString(R.string.information), context.getString(R.string.delete_chatting_message),
                            context.getString(R.string.ok), context.getString(R.string.cancel), confirm -> {
                                        String chatId = ChattingHelper.getSingleInstance().getCurrentChattingId();
                                        ChattingHelper.getSingleInstance().deleteChattingMessage(chatId, item);
                                        // The row is found again by its key, as the list may have
                                        // shifted since the popup opened.
                                        int index = getItemIndex(item);
                                        if (index >= 0) {
                                            itemList.remove(index);
                                            notifyItemRemoved(index);
                                        }
                                    }
                                    , null);
                } else if (id == ACTION_ITEM_CALL) {
                    // Call treats the whole message text as the number and opens the dialer only
                    // when its first character is "0" or "1". For example, "0123" opens the dialer
                    // and "abc" shows the no-numbers toast.
                    String number = item.getChatItem().msg;
                    String firstNumber = number.substring(0,1);
                    if(firstNumber.equals("0") || firstNumber.equals("1")) {
                        startCall(v, number);
                    } else {
                        Toast.makeText(context, v.getContext().getString(R.string.msg_no_numbers), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            quickAction.show(v);
        }

        /**
         * ACTION_DIAL opens the dialer with the number filled in and needs no call permission. The
         * number is appended to "tel:" without encoding.
         */
        private void startCall(View v, String number) {
            Intent intent = new Intent(Intent.ACTION_DIAL,
                    Uri.parse("tel:" + number));
            v.getContext().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }

        /**
         * Profile taps open UserActivity for the sender's user_id. Bubble taps act only on SUCCESS
         * messages: type "2" opens ChattingImageListActivity for the current chat and message key.
         * Type "3" opens a file already downloaded under its filename, or else starts a download
         * when the item is not expired and is not already downloading.
         */
        @Override
        public void onClick(View v) {
            final int position = getAdapterPosition();
            if (position < 0) {
                return;
            }
            final ChattingItem item = getItem(position);
            switch (v.getId()) {
                case R.id.imageview_profile:
                    Intent intent = new Intent(mChatActivity, UserActivity.class);
                    intent.putExtra("USER_SEQ", item.getChatItem().user_id);
                    mChatActivity.startActivity(intent);
                    break;
                case R.id.textview_receive_message:
                case R.id.textview_my_message:
                    if(item.getSendState() == ChattingItem.SENDSTATE.SUCCESS) {
                        if(item.getChatItem().msg_type.equals("2")) {
                            intent = new Intent(mChatActivity, ChattingImageListActivity.class);
                            intent.putExtra("CHAT_ID", ChattingHelper.getSingleInstance().getCurrentChattingId());
                            intent.putExtra("MSG_KEY", item.getMsgKey());
                            mChatActivity.startActivity(intent);
                        } else if(item.getChatItem().msg_type.equals("3")) {
                            // The download check goes by filename alone, so any downloaded file
                            // with the same name is opened.
                            if(DownloadHelper.getSingleInstance().isAlreadyDownloadedFile(item.getChatItem().filename)) {
                                openFile(DownloadHelper.getSingleInstance().getDownloadedFilePath(item.getChatItem().filename));
                            } else {
                                if(!item.isExpired()) {
                                    // Skipping rows already in DOWNLOADING keeps repeated taps
                                    // from starting the same download twice.
                                    if(item.getFileState() != ChattingItem.FILE_MESSAGE_STATE.DOWNLOADING) {
                                        PermissionHelper.checkReadAlbumPermission(new PermissionListener() {
                                            @Override
                                            public void onPermissionGranted() {
                                                // The state is set to DOWNLOADING before the
                                                // request, because updateDownloadProgress and
                                                // setDownloadState only match rows in DOWNLOADING.
                                                // notifyItemChanged uses the position captured when
                                                // the tap happened.
                                                item.setFileState(ChattingItem.FILE_MESSAGE_STATE.DOWNLOADING);
                                                notifyItemChanged(position);
                                                DownloadHelper.getSingleInstance().requestDownload(item.getMsgKey(), item.getDownloadUrl());
                                            }
                                            @Override
                                            public void onPermissionDenied(List<String> deniedPermissions) { }
                                        }, MyApplication.getContext().getString(R.string.download_permission_denied_message));
                                    }
                                }
                            }
                        }
                    }
            }
        }

        /**
         * Builds a content URI through FileProvider, whose authority is the package name plus
         * ".CustomFileProvider", and opens it with ACTION_VIEW. The MIME type comes from the file
         * extension and is null for unknown extensions. The read-grant flag lets the receiving app
         * open the URI. Any failure, such as no app for the type or a path outside the provider's
         * roots, is only logged.
         */
        private void openFile(String localPath) {
            try {
                String authority = mChatActivity.getPackageName() + ".CustomFileProvider";
                File localFile  = new File(localPath);
                Uri contentUri = FileProvider.getUriForFile(mChatActivity.getApplicationContext(), authority, localFile);

                String contentType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(UploadHelper.getSingleInstance().getExtension(localPath));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(contentUri, contentType);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mChatActivity.startActivity(intent);
            } catch (Exception e) {
                Util.print("ChattingAdapter", e.getMessage());
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, because RecyclerView attaches the row
        // itself.
        View view = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.item_chat, parent, false);
        return new ItemViewHolder(view);
    }

    /**
     * Blank for 0 or below, the plain number from 1 to 999, and "+999" above that. For example, 5
     * shows "5" and 1200 shows "+999".
     */
    private void setBadgeCountView(TextView badgeCountTextView, int count) {
        if(count <= 0) {
            badgeCountTextView.setText("");
        } else if(count > 999) {
            badgeCountTextView.setText("+999");
        } else {
            badgeCountTextView.setText(""+count);
        }
    }

    /**
     * Type "5" shows only the member-change text. Type "4" shows the date line, filled from
     * getMessageDateTimeText, and the member-change text. Both return early and skip setTimeView.
     * Every other type is drawn as a sent or received bubble, and then setTimeView may add the
     * date line.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        final ChattingItem currentChatItem = getItem(position);
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

        // A recycled holder may still show another row's variant, so every section is hidden
        // before the branches reveal one.
        itemViewHolder.sendMessageLayout.setVisibility(View.GONE);
        itemViewHolder.receiveMessageLayout.setVisibility(View.GONE);
        itemViewHolder.memberChangeTextView.setVisibility(View.GONE);
        itemViewHolder.dateLineLayout.setVisibility(View.GONE);

        if(currentChatItem.getChatItem().msg_type.equals("5")) {
            itemViewHolder.sendMessageLayout.setVisibility(View.GONE);
            itemViewHolder.receiveMessageLayout.setVisibility(View.GONE);
            itemViewHolder.dateLineLayout.setVisibility(View.GONE);
            itemViewHolder.memberChangeTextView.setVisibility(View.VISIBLE);
            itemViewHolder.memberChangeTextView.setText(currentChatItem.getChatItem().msg);
            return;
        } else if(currentChatItem.getChatItem().msg_type.equals("4")) {
            itemViewHolder.sendMessageLayout.setVisibility(View.GONE);
            itemViewHolder.receiveMessageLayout.setVisibility(View.GONE);
            itemViewHolder.dateLineLayout.setVisibility(View.VISIBLE);
            itemViewHolder.dateTextView.setText(currentChatItem.getMessageDateTimeText());
            itemViewHolder.memberChangeTextView.setVisibility(View.VISIBLE);
            itemViewHolder.memberChangeTextView.setText(currentChatItem.getChatItem().msg);
            return;
        }

        if (currentChatItem.isMyChat()) {
            setSentMessage(itemViewHolder, currentChatItem, position);
        } else {
            setReceivedMessage(itemViewHolder, currentChatItem, position);
        }

        // Must run after setSentMessage or setReceivedMessage, because both hide dateLineLayout,
        // which would undo the date divider set here.
        setTimeView(itemViewHolder, currentChatItem, position);
    }

    /**
     * Shows the sent bubble and starts with the read count and all failure views hidden, then
     * fills them by send state. SENDING and UPLOADING show a status text in place of the time.
     * FAIL shows the time plus the failure views and a tappable retry text.
     */
    private void setSentMessage(ItemViewHolder itemViewHolder, final ChattingItem currentChatItem, int position) {
        itemViewHolder.receiveMessageLayout.setVisibility(View.GONE);
        itemViewHolder.memberChangeTextView.setVisibility(View.GONE);
        itemViewHolder.dateLineLayout.setVisibility(View.GONE);

        itemViewHolder.sendMessageLayout.setVisibility(View.VISIBLE);
        // The position, search text and match list let the bubble decide whether and how to
        // highlight this row.
        itemViewHolder.sendMessageItem.setMessage(currentChatItem, position, searchText, searchResultIndexList);

        itemViewHolder.sendTimeTextView.setVisibility(View.VISIBLE);
        itemViewHolder.sendMessageReadCountTextView.setVisibility(View.GONE);
        itemViewHolder.sendFailImageView.setVisibility(View.GONE);
        itemViewHolder.sendFailTempTextView.setVisibility(View.GONE);
        itemViewHolder.sendFailTextView.setVisibility(View.GONE);

        String currentChatItemDate = currentChatItem.getMessageTimeDisplayText();
        switch (currentChatItem.getSendState()) {
            case SUCCESS: {
                itemViewHolder.sendMessageReadCountTextView.setVisibility(View.VISIBLE);
                // The read badge is the size of not_read, the list of members who have not yet
                // read the message.
                setBadgeCountView(itemViewHolder.sendMessageReadCountTextView, currentChatItem.getChatItem().not_read.size());

                // The time is blanked when the next row is also the user's own, has the same
                // display time and was sent successfully, so a run shows its time only on the last
                // bubble. For example, three of the user's messages at the same minute show the
                // time only on the third.
                boolean shouldHideTime = false;
                int nextPosition = position + 1;
                if (nextPosition < getItemCount()) {
                    ChattingItem nextMessage = getItem(nextPosition);

                    if (LoginHelper.getSingleInstance().isMySeq(nextMessage.getChatItem().user_id) &&
                            nextMessage.getMessageTimeDisplayText().equals(currentChatItemDate) &&
                            nextMessage.getSendState() == ChattingItem.SENDSTATE.SUCCESS) {
                        shouldHideTime = true;
                    }
                }

                if (shouldHideTime) {
                    itemViewHolder.sendTimeTextView.setText("");
                } else {
                    itemViewHolder.sendTimeTextView.setText(currentChatItemDate);
                }
                break;
            }
            case SENDING: {
                itemViewHolder.sendTimeTextView.setText(MyApplication.getContext().getString(R.string.text_sending));
                break;
            }
            case UPLOADING: {
                itemViewHolder.sendTimeTextView.setText(MyApplication.getContext().getString(R.string.text_uploading));
                break;
            }
            case FAIL: {
                itemViewHolder.sendTimeTextView.setText(currentChatItemDate);
                itemViewHolder.sendFailImageView.setVisibility(View.VISIBLE);
                itemViewHolder.sendFailTempTextView.setVisibility(View.VISIBLE);
                itemViewHolder.sendFailTextView.setVisibility(View.VISIBLE);
                // A listener is set on each FAIL bind, and it captures the item bound now. That
                // replaces any listener left from an earlier bind of this holder.
                itemViewHolder.sendFailTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Resend hands the item to ChatActivity.resendChatItem. Delete removes it
                        // through ChattingHelper.deleteChattingItem and then through
                        // removeSendFailMessage, which lowers the failed count and redraws the
                        // whole list.
                        DialogHelper.showDialog(mChatActivity, MyApplication.getContext().getString(R.string.information),
                                MyApplication.getContext().getString(R.string.confirm_resend),
                                MyApplication.getContext().getString(R.string.text_resend),
                                MyApplication.getContext().getString(R.string.text_delete),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (mChatActivity != null) {
                                            mChatActivity.resendChatItem(currentChatItem);
                                        }
                                    }
                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ChattingHelper.getSingleInstance().deleteChattingItem(currentChatItem);
                                        removeSendFailMessage(currentChatItem);
                                    }
                                });
                    }
                });

                break;
            }
        }
    }

    /**
     * Groups consecutive messages from the same other user with the same display time. Name and
     * avatar show only on the first row of a group and the time only on the last. A neighbour that
     * is the user's own message, or of type "4" or "5", ends the group.
     */
    private void setReceivedMessage(ItemViewHolder itemViewHolder, ChattingItem currentItem, int position) {
        itemViewHolder.receiveMessageLayout.setVisibility(View.VISIBLE);
        itemViewHolder.sendMessageLayout.setVisibility(View.GONE);
        itemViewHolder.memberChangeTextView.setVisibility(View.GONE);
        itemViewHolder.dateLineLayout.setVisibility(View.GONE);

        String currentItemDate = currentItem.getMessageTimeDisplayText();

        // For example, rows A "10:05", A "10:05", A "10:06": the first shows name and hides time,
        // the second hides name and shows time, and the third shows name and time because its
        // previous row's time differs.
        boolean isPrevPositionPartnerItem = false;
        if (position > 0) {
            ChattingItem prevPartnerItem = getItem(position - 1);
            if (currentItem.getChatItem().user_id.equals(prevPartnerItem.getChatItem().user_id) &&
                    prevPartnerItem.isMyChat() == false &&
                    !prevPartnerItem.getChatItem().msg_type.equals("5") &&
                    !prevPartnerItem.getChatItem().msg_type.equals("4") &&
                    prevPartnerItem.getMessageTimeDisplayText().equals(currentItemDate)) {
                isPrevPositionPartnerItem = true;
            }
        }

        boolean isNextPositionPartnerItem = false;
        int nextPosition = position + 1;
        if (nextPosition < getItemCount()) {
            ChattingItem nextPartnerItem = getItem(nextPosition);
            if (currentItem.getChatItem().user_id.equals(nextPartnerItem.getChatItem().user_id) &&
                    nextPartnerItem.isMyChat() == false &&
                    !nextPartnerItem.getChatItem().msg_type.equals("5") &&
                    !nextPartnerItem.getChatItem().msg_type.equals("4") &&
                    nextPartnerItem.getMessageTimeDisplayText().equals(currentItemDate)) {
                isNextPositionPartnerItem = true;
            }
        }

        itemViewHolder.receiveMessageItem.setMessage(currentItem, position, searchText, searchResultIndexList);
        // Received rows also show how many members have not read the message yet.
        setBadgeCountView(itemViewHolder.receiveMessageReadCountTextView, currentItem.getChatItem().not_read.size());

        if (isPrevPositionPartnerItem) {
            itemViewHolder.userNickNameTextView.setVisibility(View.GONE);
            itemViewHolder.otherProfileImageView.setVisibility(View.GONE);
        } else {
            itemViewHolder.userNickNameTextView.setVisibility(View.VISIBLE);
            itemViewHolder.userNickNameTextView.setText(currentItem.getChatItem().user_name);
            itemViewHolder.otherProfileImageView.setVisibility(View.VISIBLE);

            // The avatar is loaded only when shown, with organi_person2 as the fallback drawable.
            ImageHelper.displayCircle(mChatActivity, currentItem.getImagePath(), R.drawable.organi_person2, itemViewHolder.otherProfileImageView);
        }

        if (isNextPositionPartnerItem) {
            itemViewHolder.receiveTimeTextView.setVisibility(View.GONE);
        } else {
            itemViewHolder.receiveTimeTextView.setVisibility(View.VISIBLE);
            itemViewHolder.receiveTimeTextView.setText(currentItemDate);
        }
    }

    /**
     * Shows a date divider above the first row and above any row whose date text differs from the
     * previous row's. For example, rows dated X, X, Y get a divider above the first and the third.
     * A null previous row adds no divider.
     */
    private void setTimeView(ItemViewHolder itemViewHolder, ChattingItem currentItem, int position) {
        String currentItemDate = currentItem.getMessageDateText();
        if (position > 0) {
            ChattingItem prevItem = getItem(position - 1);
            if (prevItem == null) {
                return;
            }

            String prevItemDate = prevItem.getMessageDateText();
            if (currentItemDate.equals(prevItemDate)) {
                return;
            }
        }

        itemViewHolder.dateLineLayout.setVisibility(View.VISIBLE);
        itemViewHolder.dateTextView.setText(currentItemDate);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Fails with IndexOutOfBoundsException for any position outside 0 to size minus 1.
     */
    public ChattingItem getItem(int position) {
        return this.itemList.get(position);
    }

    /**
     * Scans from the newest row for the first SUCCESS row with a non-empty timestamp key, which
     * skips pending and failed rows at the end. Returns null for an empty list or when no row
     * qualifies.
     */
    public ChattingItem getLastMessageItem() {
        int size = getItemCount();
        if (0 < size) {
            for (int i = size - 1; i >= 0; i--) {
                ChattingItem item = this.itemList.get(i);
                if (item.getSendState() == ChattingItem.SENDSTATE.SUCCESS) {
                    if (!TextUtils.isEmpty(item.getTimestampKey())) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Replaces every row, including failed-send rows, with the given ones in order.
     * sendFailMessageCount is left unchanged here.
     */
    public void setListData(ArrayList<ChattingItem> listData) {
        this.itemList.clear();
        if (listData != null && listData.size() > 0) {
            this.itemList.addAll(listData);
        }
    }

    /**
     * Appends the failed-send rows to the end and sets the count to their number, which is 0 for
     * null or empty input. The count is overwritten, not added to.
     */
    public void setSendFailMessageListData(ArrayList<ChattingItem> listData) {
        sendFailMessageCount = 0;
        if (listData != null && listData.size() > 0) {
            sendFailMessageCount = listData.size();
            this.itemList.addAll(listData);
        }
    }

    public void increaseSendFailMessageCount() {
        sendFailMessageCount++;
    }

    private void decreaseSendFailMessageCount() {
        sendFailMessageCount--;
    }

    /**
     * Removes the first row equal to the given item, lowers the failed count and redraws the whole
     * list. Null input changes nothing.
     */
    public void removeSendFailMessage(ChattingItem removeChattingItem) {
        if (removeChattingItem == null) {
            return;
        }
        decreaseSendFailMessageCount();
        this.itemList.remove(removeChattingItem);
        notifyDataSetChanged();
    }

    /**
     * Inserts an older page at the top in its given order. notifyItemRangeInserted from 0 shifts
     * every existing row down by the page size.
     */
    public void addPrevChattingListData(ArrayList<ChattingItem> listData) {
        if (listData != null && listData.size() > 0) {
            this.itemList.addAll(0, listData);
            notifyItemRangeInserted(0, listData.size());
        }
    }

    /**
     * Appends at the end and notifies that last position.
     */
    public void addItem(ChattingItem chattingItem) {
        this.itemList.add(chattingItem);
        notifyItemInserted(getItemCount() - 1);
    }

    /**
     * Matches by timestamp key from the newest row and returns the last matching index, or -1 for
     * null input or no match. The searched item's key must be non-null, since equals is called on
     * it.
     */
    public int getItemIndex(ChattingItem findItem) {
        if (findItem == null) {
            return -1;
        }

        int size = getItemCount();
        String findKey = findItem.getTimestampKey();
        for (int i = size - 1; i >= 0; i--) {
            ChattingItem item = this.itemList.get(i);
            String itemKey = item.getTimestampKey();
            if (findKey.equals(itemKey)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Places a confirmed message by its cdate among the SUCCESS rows and, when beforeIndex is not
     * negative, takes out the pending placeholder at that index. It locks itemList, which
     * startSearch also locks on. It does not notify, so the caller must refresh.
     */
    public void addListItem(ChattingItem newChattingItem, int beforeIndex) {
        if (newChattingItem == null) {
            return;
        }

        synchronized (itemList) {
            int newListSize = getItemCount();
            if (newListSize == 0) {
                this.itemList.add(newChattingItem);
                return;
            }

            // When the failed-send count equals the list size, the new item goes at the top, above
            // those rows.
            if (sendFailMessageCount == newListSize) {
                this.itemList.add(0, newChattingItem);
                return;
            }

            int index = newListSize - 1;
            int insertIndex = index;
            // The scan walks from the newest row down. For example, in [S100, S300, S400] a new
            // cdate 200 stops at S100 and is inserted at 1, giving [S100, S200, S300, S400].
            for (int i = index; i >= 0; i--) {
                ChattingItem item = this.itemList.get(i);
                // Rows not in SUCCESS pull insertIndex down to themselves, so a confirmed message
                // lands above trailing pending, uploading or failed rows.
                if (item.getSendState() != ChattingItem.SENDSTATE.SUCCESS) {
                    insertIndex = i;
                    continue;
                }

                // cdate on the new item and on every SUCCESS row scanned must be a decimal number,
                // or parseLong throws. Equal timestamps do not stop the scan, so the new item
                // lands before rows with the same cdate.
                long newItemTimestamp = Long.parseLong(newChattingItem.getChatItem().cdate);
                long itemTimestamp = Long.parseLong(item.getChatItem().cdate);

                if (newItemTimestamp > itemTimestamp) {
                    // When the newest row is already older, i equals index and insertIndex stays
                    // at index, so the branch below appends after it.
                    if (i < index) {
                        insertIndex = i + 1;
                    }
                    break;
                }
            }

            // For example, [S100, S200, P] with a new cdate 300 and beforeIndex 2 sets insertIndex
            // to 2, and the placeholder P is replaced in place. In [S100, S200] with beforeIndex
            // -1 and no failed rows, the new item is appended at index 2.
            if (insertIndex == index) {
                if (beforeIndex == insertIndex) {
                    // 같은 아이템의 업로드를 전송 성공했으니 원래 아이템의 파일 경로를 전송하는 아이템에도 넣어준다.
                    if(newChattingItem.getChatItem().msg_type.equals("2") && !TextUtils.isEmpty(itemList.get(beforeIndex ).getFilePath())) {
                        newChattingItem.setFilePath(itemList.get(beforeIndex).getFilePath());
                    }
                    this.itemList.set(insertIndex, newChattingItem);
                } else {
                    // A placeholder somewhere other than the computed slot is removed and the new
                    // item goes at the very end.
                    if (beforeIndex >= 0) {
                        this.itemList.remove(beforeIndex);
                        this.itemList.add(newChattingItem);
                    } else if (beforeIndex == -1) {
                        if (sendFailMessageCount == 0) {
                            this.itemList.add(insertIndex + 1, newChattingItem);
                        } else {
                            this.itemList.add(insertIndex, newChattingItem);
                        }
                    } else {
                        this.itemList.add(insertIndex, newChattingItem);
                    }
                }

            } else {
                // The removal happens before the insert; a placeholder above the computed slot moves
                // that slot up by one.
                if (beforeIndex >= 0) {
                    this.itemList.remove(beforeIndex);
                    if (beforeIndex < insertIndex) insertIndex--;
                }
                this.itemList.add(insertIndex, newChattingItem);
            }
        }
    }

    /**
     * Finds the row with the same timestamp key, scanning from the newest. If the new item is
     * flagged as deleted, the row is removed; otherwise the row is replaced and redrawn. Only the
     * first match from the end is touched, and nothing happens when no row matches.
     */
    public void changeListItem(ChattingItem newChattingItem) {
        if (newChattingItem == null) {
            return;
        }

        int size = getItemCount();
        String newChattingKey = newChattingItem.getTimestampKey();
        int find = size - 1;
        for (int i = find; i >= 0; i--) {
            ChattingItem item = this.itemList.get(i);
            String itemChattingKey = item.getTimestampKey();
            if (newChattingKey.equals(itemChattingKey)) {
                if(newChattingItem.getChatItem().isDeletedMessage()) {
                    this.itemList.remove(i);
                    notifyItemRemoved(i);
                } else {
                    this.itemList.set(i, newChattingItem);
                    notifyItemChanged(i);
                }
                break;
            }
        }
    }

    /**
     * Removes only the newest row whose timestamp key matches. The given item's key must be
     * non-null.
     */
    public void onItemRemoved(ChattingItem removeChattingItem) {
        if (removeChattingItem == null) {
            return;
        }
        int size = getItemCount();
        String removeChattingKey = removeChattingItem.getTimestampKey();
        for (int i = size - 1; i >= 0; i--) {
            ChattingItem item = this.itemList.get(i);
            String itemChattingKey = item.getTimestampKey();
            if (removeChattingKey.equals(itemChattingKey)) {
                this.itemList.remove(i);
                notifyItemRemoved(i);
                return;
            }
        }
    }

    /**
     * Empties the rows and redraws. The failed count and the search state are not touched.
     */
    public void clear() {
        itemList.clear();
        notifyDataSetChanged();
    }

    /**
     * Updates the newest UPLOADING row with the given timestamp key. The byte counts are stored on
     * the item so an off-screen row shows them on its next bind, and a visible holder has its sent
     * bubble redrawn at once.
     */
    public void updateProgress(final RecyclerView listView, String messageKey, long currentByte, long totalByte) {
        int size = getItemCount();
        int find = size - 1;
        for (int i = find; i >= 0; i--) {
            ChattingItem item = itemList.get(i);
            if (item.getSendState() == ChattingItem.SENDSTATE.UPLOADING && messageKey.equals(item.getTimestampKey())) {
                item.setCurrentByte(currentByte);
                item.setTotalByte(totalByte);

                RecyclerView.ViewHolder viewHolder = listView.findViewHolderForAdapterPosition(i);
                if (viewHolder != null) {
                    if (viewHolder instanceof ItemViewHolder) {
                        updateProgress(((ItemViewHolder) viewHolder).sendMessageItem, item, i);
                    }
                }
                break;
            }
        }
    }

    /**
     * post queues the redraw on the view's UI thread, whichever thread calls this. The index and
     * search state are read when the runnable runs.
     */
    public void updateProgress(final ChattingMessageLayout messageLayout, ChattingItem chattingItem, int index) {
        messageLayout.post(new Runnable() {
            @Override
            public void run() {
                messageLayout.setMessage(chattingItem, index,  searchText, searchResultIndexList);
            }
        });
    }

    /**
     * Finds the UPLOADING row with the given timestamp key without changing its state or the list.
     * Returns null when no row matches.
     */
    public ChattingItem getUploadCompleteMessage(String messageKey) {
        int size = getItemCount();
        int find = size - 1;
        for (int i = find; i >= 0; i--) {
            ChattingItem item = itemList.get(i);
            if (item.getSendState() == ChattingItem.SENDSTATE.UPLOADING && messageKey.equals(item.getTimestampKey())) {
                return item;
            }
        }

        return null;
    }

    /**
     * Matches by message key, not timestamp key, and only among SUCCESS rows of type "3" in
     * DOWNLOADING. Either side's file can be downloaded, so the received bubble is used for
     * others' messages and the sent bubble for the user's own.
     */
    public void updateDownloadProgress(final RecyclerView listView, String msgKey, long currentByte, long totalByte) {
        int size = getItemCount();
        int find = size - 1;
        for (int i = find; i >= 0; i--) {
            ChattingItem item = itemList.get(i);
            String itemMsgKey = item.getMsgKey();

            if (item.getSendState() == ChattingItem.SENDSTATE.SUCCESS && item.getChatItem().msg_type.equals("3") && item.getFileState() == ChattingItem.FILE_MESSAGE_STATE.DOWNLOADING &&msgKey.equals(itemMsgKey)) {
                item.setCurrentByte(currentByte);
                item.setTotalByte(totalByte);

                RecyclerView.ViewHolder viewHolder = listView.findViewHolderForAdapterPosition(i);
                if (viewHolder != null) {
                    if (viewHolder instanceof ItemViewHolder) {
                        ChattingMessageLayout messageLayout = ((ItemViewHolder) viewHolder).sendMessageItem;
                        if(!item.isMyChat()) {
                            messageLayout= ((ItemViewHolder) viewHolder).receiveMessageItem;
                        }
                        updateProgress(messageLayout, item, i);
                    }
                }
                break;
            }
        }
    }

    /**
     * Moves the newest matching DOWNLOADING file row to the given state and rebinds it. Once moved
     * out of DOWNLOADING, the row no longer matches, so a repeated call with the same key changes
     * nothing.
     */
    public void setDownloadState(String msgKey, ChattingItem.FILE_MESSAGE_STATE fileState) {
        int size = getItemCount();
        int find = size - 1;
        for (int i = find; i >= 0; i--) {
            ChattingItem item = itemList.get(i);
            if (item.getSendState() == ChattingItem.SENDSTATE.SUCCESS && item.getChatItem().msg_type.equals("3") && item.getFileState() == ChattingItem.FILE_MESSAGE_STATE.DOWNLOADING &&msgKey.equals(item.getMsgKey())) {
                item.setFileState(fileState);
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Finds the UPLOADING row by timestamp key. With isDelete it also removes the row and
     * notifies. It returns the item in both cases, or null when no row matches.
     */
    public ChattingItem cancelUpload(String messageKey, boolean isDelete) {
        int size = getItemCount();
        int find = size - 1;
        for (int i = find; i >= 0; i--) {
            ChattingItem item = itemList.get(i);
            if (item.getSendState() == ChattingItem.SENDSTATE.UPLOADING && messageKey.equals(item.getTimestampKey())) {
                if (isDelete) {
                    itemList.remove(i);
                    notifyItemRemoved(i);
                }
                return item;
            }
        }

        return null;
    }

    /**
     * Only stores the text. Results change only after startSearch, but the next bind already uses
     * this text for long-press blocking and highlighting.
     */
    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    /**
     * Rebuilds the match list and returns its size. Only SUCCESS rows are searched, with
     * case-sensitive substring checks. Type "1" matches on its message text. Type "3" matches on
     * the file name, then the formatted size text, then the expired label or the period label with
     * " ~ " and the expiry date. No other type ever matches.
     */
    public int startSearch() {
        searchResultIndexList.clear();
        if(!TextUtils.isEmpty(searchText)) {
            // Text made only of whitespace clears the results and returns 0.
            if (searchText.trim().length() == 0) {
                return searchResultIndexList.size();
            }
            // Holds the same lock as addListItem, so the scan and the insert cannot interleave.
            synchronized (itemList) {
                for (int i = 0; i < itemList.size(); i++) {
                    ChattingItem item = itemList.get(i);
                    if (item.getSendState() == ChattingItem.SENDSTATE.SUCCESS) {
                        String msgType = item.getChatItem().msg_type;
                        String content = item.getChatItem().msg;
                        if(msgType.equals("1")) {
                            if(content.contains(searchText)) {
                                searchResultIndexList.add(Integer.valueOf(i));
                            }
                        } else if(msgType.equals("3")) {
                            String fileName = UploadHelper.getSingleInstance().getFileName(content);
                            if(fileName.contains(searchText)) {
                                searchResultIndexList.add(Integer.valueOf(i));
                            } else {
                                String fileSize = MyApplication.getContext().getString(R.string.format_size, item.getTotalFileSizeText());
                               if(fileSize.contains(searchText)) {
                                   searchResultIndexList.add(Integer.valueOf(i));
                               } else {
                                   if(item.isExpired()) {
                                       String expiredString = MyApplication.getContext().getString(R.string.text_expired);
                                       if(expiredString.contains(searchText)) {
                                           searchResultIndexList.add(Integer.valueOf(i));
                                       }
                                   } else {
                                       String expiredString = MyApplication.getContext().getString(R.string.text_period) + " ~ " + item.getExpireDateText();
                                       if(expiredString.contains(searchText)) {
                                           searchResultIndexList.add(Integer.valueOf(i));
                                       }
                                   }
                               }
                            }
                        }

                    }
                }
            }
        }
        return searchResultIndexList.size();
    }

    /**
     * The empty string turns long-press popups back on, and the cursor returns to 0, meaning no
     * result is selected.
     */
    public void clearSearchInfo() {
        searchText = "";
        searchResultIndexList.clear();
        currentSearchResultIndex = 0;
    }

    public int getSearchResultCount() {
        return searchResultIndexList.size();
    }

    public int getCurrentSearchResultIndex() {
        return currentSearchResultIndex;
    }

    public void setCurrentSearchResultIndex(int currentSearchResultIndex) {
        this.currentSearchResultIndex = currentSearchResultIndex;
    }

    /**
     * No bounds check is made here; the caller keeps the cursor between 1 and the result count.
     */
    public void increaseSearchResultIndex() {
        this.currentSearchResultIndex++;
    }

    public void decreaseSearchResultIndex() {
        this.currentSearchResultIndex--;
    }

    /**
     * Converts the one-based cursor to a list index, so cursor 1 returns the first match's
     * position. A cursor of 0 or above the result count throws IndexOutOfBoundsException.
     */
    public int getSearchResultItemScrollPosition() {
        return searchResultIndexList.get(currentSearchResultIndex - 1).intValue();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
