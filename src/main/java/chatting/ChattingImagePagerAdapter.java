/*
 * Pager adapter for chat image messages. It keeps its own copy of the message list, inflates a
 * zoomable image page for each position, and records each loaded bitmap's path, byte count and
 * size under the message key for getImageInfo to return. getItemPosition returns POSITION_NONE, so
 * every notifyDataSetChanged rebuilds all live pages.
 */
package chatting;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.velvemex.hubtalk.R;

import data.ChattingItem;
import data.ImageInfo;

import helper.ImageHelper;

import java.util.ArrayList;
import java.util.HashMap;

import util.ZoomInOutImageView;

public class ChattingImagePagerAdapter extends PagerAdapter {
    private Context mContext;
    /**
     * Final and refilled in place by setData, so the caller's list is copied, not kept.
     */
    private final ArrayList<ChattingItem> itemList = new ArrayList<ChattingItem>();
    /**
     * Filled only as bitmaps arrive, keyed by message key; a page whose image has not loaded has
     * no entry.
     */
    private HashMap<String, ImageInfo> imageInfoMap = new HashMap<>();

    public ChattingImagePagerAdapter(Context context){
        mContext = context;
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is the inflated root view that instantiateItem returns.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_album_show, container, false);

        final ZoomInOutImageView imageView = view.findViewById(R.id.layout_imageview);

        ChattingItem item = itemList.get(position);
        // The callback stores its result under this item's key, so the info belongs to the message
        // shown when the page was built.
        ImageHelper.displayWithInfo(mContext, item.getChatItem().filename, imageView, new ImageHelper.IGetBitmapInfoListener() {
            @Override
            public void onBitmapReceived(String imagePath, Bitmap bitmap) {
                // A failed load leaves no entry, and getImageInfo then returns null.
                if (bitmap == null){
                    return;
                }

                ImageInfo imageInfo = new ImageInfo();

                imageInfo.setImagePath(imagePath);
                imageInfo.setByteCount(bitmap.getByteCount());
                imageInfo.setWidth(bitmap.getWidth());
                imageInfo.setHeight(bitmap.getHeight());

                imageInfoMap.put(item.getMsgKey(), imageInfo);
            }
        });

        container.addView(view);
        
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager recreate every page after a data change, so removed or
        // reordered items never keep stale views.
        return POSITION_NONE;
    }

    public void setData(ArrayList<ChattingItem> messageList) {
        itemList.clear();
        itemList.addAll(messageList);
    }

    /**
     * A negative position returns null; callers must still keep the position below getCount.
     */
    public ImageInfo getImageInfo(int position) {
        if (position < 0){
            return null;
        }

        return imageInfoMap.get(itemList.get(position).getMsgKey());
    }

    public ChattingItem getItem(int position) {
        if (position < 0){
            return null;
        }

        return itemList.get(position);
    }

    /**
     * Removes the entry and notifies the pager, which rebuilds its pages because of POSITION_NONE.
     */
    public void removeItem(int currentPosition) {
        itemList.remove(currentPosition);
        notifyDataSetChanged();
    }
}
