/*
 * Pager adapter that shows one zoomable image per path. Each page inflates a layout, loads its
 * path with ImageHelper and adds itself to the container, and the inflated view itself serves as
 * the page key. Paths live in an internal list that setData replaces; the caller notifies the
 * adapter after calling it.
 */
package activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.velvemex.hubtalk.R;

import helper.ImageHelper;

import java.util.ArrayList;

import util.ZoomInOutImageView;

public class ImagePagerAdapter extends PagerAdapter {

    private Context mContext;
    /**
     * Owned by the adapter; setData clears and refills it instead of keeping the caller's list.
     */
    private final ArrayList<String> filePathList = new ArrayList<>();

    public ImagePagerAdapter(Context context) {
        mContext = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_profile_album_show, container, false);

        ZoomInOutImageView zoomImageView = view.findViewById(R.id.layout_imageview);

        String filePath = filePathList.get(position);

        ImageHelper.display(mContext, filePath, zoomImageView);

        container.addView(view);

        return view;
    }

    public void setData(ArrayList<String> filePathList) {
        this.
                filePathList.clear();
        this.filePathList.addAll(filePathList);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view instantiateItem returned, which isViewFromObject matches by
        // identity.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return filePathList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
