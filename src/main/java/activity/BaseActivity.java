/*
 * Base activity that records itself in MyApplication on every resume, so subclasses share this
 * tracking.
 */
package activity;

import androidx.fragment.app.FragmentActivity;

import com.velvemex.hubtalk.MyApplication;

public class BaseActivity extends FragmentActivity {
    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.setActivity(this);
    }
}
