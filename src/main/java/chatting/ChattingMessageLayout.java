/*
 * Renders one chat message inside a bubble whose content depends on the item's msg_type: "1" shows
 * text, "2" shows an image sized from its stored dimensions, and any other value shows a file
 * card. The constructor inflates the layout and caches its child views once, and setMessage is
 * then called per item to switch which child is visible and fill it from the ChattingItem. Search
 * highlighting goes through setMessageText, which colors keyword matches only for messages whose
 * position is in the given index list. File cards show upload or download progress, and tapping
 * their progress area cancels the transfer.
 */
package chatting;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvemex.hubtalk.MyApplication;
import com.velvemex.hubtalk.R;

import data.ChattingItem;

import helper.DownloadHelper;
import helper.ImageHelper;
import helper.UploadHelper;
import helper.Util;

import java.io.File;
import java.util.ArrayList;

public class ChattingMessageLayout extends LinearLayout {

    private Context mContext;
    TextView messageTextView;
    ImageView messageImageView;

    RelativeLayout fileLayout;
    TextView fileNameTextView;
    TextView fileSizeTextView;
    TextView fileExpireDateTextView;
    ImageView fileIconImageView;
    ProgressBar progressBar;
    FrameLayout progressLayout;
    /**
     * Item most recently passed to setMessage; the bubble background choice reads its isMyChat
     * flag.
     */
    ChattingItem currentChatItem;

    public ChattingMessageLayout(Context context) {
        this(context, null);
    }

    public ChattingMessageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_chatting_message, this, true);
        mContext = context;
        messageTextView = findViewById(R.id.textview_message);
        messageImageView = findViewById(R.id.imageview_message);

        //file part
        fileLayout = findViewById(R.id.layout_file);
        fileNameTextView = findViewById(R.id.textview_file_name);
        fileSizeTextView = findViewById(R.id.textview_file_size);
        fileExpireDateTextView = findViewById(R.id.textview_file_info);
        fileIconImageView = findViewById(R.id.imageview_file_icon);
        progressLayout = findViewById(R.id.layout_progress);
        progressBar = findViewById(R.id.progress_progressbar);
    }

    /**
     * Highlights keyword matches only when the keyword is non-blank, the index list is non-empty
     * and it contains messageWhere; every other case sets the raw text. For example, with keyword
     * "abc" and indexes [3, 7], position 7 is colored through Util.changeAllIncludedTextColor
     * while position 5 is shown plain.
     */
    public void setMessageText(TextView textView, String msgText, int messageWhere, String keyword, ArrayList<Integer> messageIdxs) {
        if (TextUtils.isEmpty(keyword) == false && keyword.trim().length() > 0 && messageIdxs.size() > 0) {
            if (messageIdxs.contains(messageWhere)) {
                textView.setText(Util.changeAllIncludedTextColor(mContext, msgText, keyword));
            }
            else {
                textView.setText(msgText);
            }
        }
        else {
            textView.setText(msgText);
        }
    }

    public void setMessage(final ChattingItem item, int messageWhere, String keyword, ArrayList<Integer> messageIdxs){
        this.currentChatItem = item;
        String msgType = item.getChatItem().msg_type;
        ChattingItem.SENDSTATE sendState = item.getSendState();
        String text = item.getChatItem().msg;
        // Restores full opacity first, since only the expired-file branch lowers it and a later
        // call for a non-expired item would otherwise stay half transparent.
        updateAlpha(false);
        if (msgType.equals("1")) {
            // My messages and others' messages get different bubble drawables; the file branch
            // below uses the same rule.
            if (currentChatItem.isMyChat()) {
                setBackgroundResource(R.drawable.chatbox_01);
            }
            else {
                setBackgroundResource(R.drawable.chatbox_02);
            }
            messageTextView.setVisibility(View.VISIBLE);
            messageImageView.setVisibility(View.GONE);
            fileLayout.setVisibility(View.GONE);

            // Only successfully sent text is searched for the keyword; text in any other send
            // state is shown as is.
            if (sendState == ChattingItem.SENDSTATE.SUCCESS) {
                setMessageText(messageTextView, text, messageWhere, keyword, messageIdxs);
            }
            else {
                messageTextView.setText(text);
            }
        }
        else if (msgType.equals("2")) {
            // Images are drawn without a bubble background.
            setBackgroundResource(0);
            messageTextView.setVisibility(View.GONE);
            fileLayout.setVisibility(View.GONE);

            messageImageView.setVisibility(View.VISIBLE);

            String width = item.getChatItem().width;
            String height = item.getChatItem().height;

            // Display width is fixed at 220 dp; height defaults to 320 dp and is replaced by an
            // aspect-scaled height only when both stored dimensions are present and non-zero.
            int dp_width = 220;
            int dp_height = 320;
            if (TextUtils.isEmpty(width) == false && TextUtils.isEmpty(height) == false) {
                int imageWidth = Integer.parseInt(width);
                int imageHeight = Integer.parseInt(height);
                if (imageWidth != 0 && imageHeight != 0) {
                    int w_dp = (int)Util.convertPixelsToDp(imageWidth, MyApplication.getContext());
                    int h_dp = (int)Util.convertPixelsToDp(imageHeight, MyApplication.getContext());

                    // Scales the height to keep the image's aspect ratio at 220 dp width; if the
                    // conversions give 360 and 640 dp, the height is 640 * 220 / 360 = 391 dp
                    // after integer division.
                    dp_height = h_dp * dp_width / w_dp;
                }
            }

            int w = (int)Util.convertDpToPixel(dp_width, MyApplication.getContext());
            int h = (int)Util.convertDpToPixel(dp_height, MyApplication.getContext());
            // The computed dp sizes are converted back to pixels and fixed on the image view
            // through FrameLayout params.
            messageImageView.setLayoutParams(new FrameLayout.LayoutParams(w, h));

            // A local file path, when present, is displayed from disk; otherwise the image is
            // loaded by the item's file name.
            if (TextUtils.isEmpty(item.getFilePath()) == false) {
                Uri uri = Uri.fromFile(new File(item.getFilePath()));
                ImageHelper.display(mContext, uri, messageImageView);
            }
            else {
                ImageHelper.display(mContext, item.getFileName(), messageImageView);
            }
        }
        else {
            if (currentChatItem.isMyChat()) {
                setBackgroundResource(R.drawable.chatbox_01);
            }
            else {
                setBackgroundResource(R.drawable.chatbox_02);
            }
            messageTextView.setVisibility(View.GONE);
            messageImageView.setVisibility(View.GONE);
            fileLayout.setVisibility(View.VISIBLE);
            // Progress area and icon start hidden, and each send-state branch below shows only
            // what it needs.
            progressLayout.setVisibility(View.GONE);
            fileIconImageView.setVisibility(View.GONE);
            if (sendState == ChattingItem.SENDSTATE.UPLOADING) {
                fileNameTextView.setText(text);

                progressLayout.setVisibility(View.VISIBLE);
                // Tapping the progress area during upload cancels the upload identified by the
                // item's timestamp key.
                progressLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UploadHelper.getSingleInstance().cancelUpload(item.getTimestampKey());
                    }
                });
                // Size text is cleared, and the info line shows the upload state instead of an
                // expiry period.
                fileSizeTextView.setText("");

                progressBar.setProgress(item.getPercent());
                fileExpireDateTextView.setText(getContext().getString(R.string.format_uploading, item.uploadStateText()));
            }
            else if (sendState == ChattingItem.SENDSTATE.SUCCESS || sendState == ChattingItem.SENDSTATE.SENDING) {
                // Name, size and expiry text all pass through setMessageText so search hits in any
                // of them are highlighted.
                setMessageText(fileNameTextView, text, messageWhere, keyword, messageIdxs);
                setMessageText(fileSizeTextView, getContext().getString(R.string.format_size, item.getTotalFileSizeText()), messageWhere, keyword, messageIdxs);

                // Expired files are dimmed to half opacity and show the cracked-file icon instead
                // of progress or the normal icon.
                if (item.isExpired()) {
                    updateAlpha(true);
                    fileIconImageView.setVisibility(View.VISIBLE);
                    fileIconImageView.setImageResource(R.drawable.file_crack);
                    setMessageText(fileExpireDateTextView, getContext().getString(R.string.text_expired), messageWhere, keyword, messageIdxs);
                }
                else {
                    if (item.getFileState() == ChattingItem.FILE_MESSAGE_STATE.DOWNLOADING) {
                        progressLayout.setVisibility(View.VISIBLE);
                        // While downloading, the progress area replaces the file icon and a tap
                        // cancels the download by message key.
                        progressLayout.setOnClickListener(v -> {
                            DownloadHelper.getSingleInstance().cancelDownload(item.getMsgKey());
                        });
                        progressBar.setProgress(item.getPercent());
                    }
                    else {
                        fileIconImageView.setVisibility(View.VISIBLE);
                        fileIconImageView.setImageResource(R.drawable.file_file);
                    }

                    setMessageText(fileExpireDateTextView, getContext().getString(R.string.format_period, item.getExpireDateText()), messageWhere, keyword, messageIdxs);
                }
            }
            else if (item.getSendState() == ChattingItem.SENDSTATE.FAIL) {
                // Failed uploads keep the name and size but show the error icon and an empty info
                // line.
                fileNameTextView.setText(text);
                fileIconImageView.setVisibility(View.VISIBLE);
                fileIconImageView.setImageResource(R.drawable.file_error);

                fileSizeTextView.setText(getContext().getString(R.string.format_size, item.getTotalFileSizeText()));
                fileExpireDateTextView.setText("");
            }
        }
    }

    /**
     * Sets full opacity when not expired and 0.5 when expired.
     */
    private void updateAlpha(boolean bExpired) {
        if (bExpired == false)
            setAlpha(1f);
        else
            setAlpha(0.5f);
    }
}
