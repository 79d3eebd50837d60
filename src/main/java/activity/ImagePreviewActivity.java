/*
 * Full-screen image browser. It reads a list of paths from the "ALBUM_IMAGE_URL_LIST" extra and
 * shows them in a ViewPager through ImagePagerAdapter, with a depth page transition. It finishes
 * at once when the Intent is missing or the list is null or empty, so initAlbumPreview only ever
 * receives a non-empty list.
 */
package activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.velvemex.hubtalk.R;

import java.util.ArrayList;

import util.DepthPageTransformer;

public class ImagePreviewActivity extends BaseActivity {

    private ViewPager mViewPager;

    public ImagePreviewActivity() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_preview);

        Intent albumPreviewIntent = getIntent();
        if (albumPreviewIntent == null) {
            finish();
            return;
        }

        ArrayList<String> imageUrlList = albumPreviewIntent.getStringArrayListExtra("ALBUM_IMAGE_URL_LIST");
        if (imageUrlList == null || imageUrlList.size() <= 0) {
            finish();
            return;
        }

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initAlbumPreview(imageUrlList);
    }

    private void initAlbumPreview(ArrayList<String> paths) {

        mViewPager = findViewById(R.id.page_control_layout);
        mViewPager.setPageTransformer(true, new DepthPageTransformer());
        // Keeps up to two pages on each side of the current one built, so neighbouring images are
        // already loaded while swiping.
        mViewPager.setOffscreenPageLimit(2);

        ImagePagerAdapter adapter = new ImagePagerAdapter(this);
        adapter.setData(paths);

        mViewPager.setAdapter(adapter);
        // Notifies after setAdapter so the pager reads the count from the data that setData just
        // filled.
        adapter.notifyDataSetChanged();

    }

    /**
     * Public and taking a View, the form needed for a layout android:onClick handler.
     */
    public void onCloseClicked(View view) {
        finish();
    }
}
