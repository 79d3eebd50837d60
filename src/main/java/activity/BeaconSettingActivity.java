/*
 * Screen for turning the beacon location service on or off and for setting its distance through a
 * seek bar. The toggle and the distance are read from and written to MainService's static state.
 */
package activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velvemex.hubtalk.R;

import helper.AlertHelper;

import upgrade.location.MainService;

public class BeaconSettingActivity extends BaseActivity {
    protected ImageView useImageView;
    protected SeekBar seekBar;
    protected LinearLayout distanceLayout;
    protected TextView distanceTextView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beacon_setting);
        findViewById(R.id.btn_back).setOnClickListener(view -> finish());
        ((TextView) findViewById(R.id.text_title)).setText(R.string.text_beacon_setting);

        useImageView = findViewById(R.id.image_use);
        distanceLayout = findViewById(R.id.layout_distance);
        distanceTextView = findViewById(R.id.text);
        seekBar = findViewById(R.id.seekBar);
        // The seek bar is 0-based while the distance starts at 1, so a stored distance of 5 sets
        // progress 4. This runs before the listener is attached, so it writes nothing back.
        distanceTextView.setText(MainService.getDistance() + "");
        seekBar.setProgress(MainService.getDistance() - 1);
        // The toggle shows on only when the service is both enabled and not stopped.
        useImageView.setSelected(MainService.isChecked() && !MainService.isStopped());
        distanceLayout.setVisibility(useImageView.isSelected() ? View.VISIBLE : View.GONE);

        useImageView.setOnClickListener(v -> {
            useImageView.setSelected(!useImageView.isSelected());
            distanceLayout.setVisibility(useImageView.isSelected() ? View.VISIBLE : View.GONE);
            MainService.setChecked(useImageView.isSelected());
            if (useImageView.isSelected()) {
                // If the service is stopped, enabling it only shows a reboot message and does not
                // start the service. The enabled flag is still saved above.
                if (MainService.isStopped()) {
                    AlertHelper.alert(this, getString(R.string.msg_reboot));
                } else {
                    MainService.startService();
                }
            } else {
                MainService.stopService();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Converts the progress back to a 1-based distance, so progress 0 gives 1. Each
                // drag step is saved right away, not only when the touch ends.
                int distance = progress + 1;
                MainService.setDistance(distance);
                distanceTextView.setText(String.valueOf(distance));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }
}
