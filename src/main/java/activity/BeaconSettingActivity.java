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
    protected ImageView check;
    protected SeekBar seekBar;
    protected LinearLayout layout;
    protected TextView value;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beacon_setting);
        findViewById(R.id.btn_back).setOnClickListener(view -> finish());
        ((TextView) findViewById(R.id.text_title)).setText(R.string.text_beacon_setting);

        check = findViewById(R.id.image_use);
        layout = findViewById(R.id.layout_distance);
        value = findViewById(R.id.text);
        seekBar = findViewById(R.id.seekBar);
        // The seek bar is zero-based while the distance is one-based. For example, a distance of 5
        // puts the bar at progress 4.
        value.setText(MainService.getDistance() + "");
        seekBar.setProgress(MainService.getDistance() - 1);
        // The toggle shows as on only when enabled and the service is not stopped.
        check.setSelected(MainService.isChecked() && !MainService.isStopped());
        layout.setVisibility(check.isSelected() ? View.VISIBLE : View.GONE);

        check.setOnClickListener(v -> {
            check.setSelected(!check.isSelected());
            layout.setVisibility(check.isSelected() ? View.VISIBLE : View.GONE);
            MainService.setChecked(check.isSelected());
            if (check.isSelected()) {
                // If the service is stopped, it is not started from here. The user is shown the
                // reboot message instead.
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
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // This undoes the one-based offset: progress 0 stores a distance of 1.
                int val = progress + 1;
                MainService.setDistance(val);
                value.setText(String.valueOf(val));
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
