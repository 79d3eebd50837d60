/*
 * Settings screen for notification sound, vibration, popup and message preview. Each checkbox is
 * stored in shared preferences as an inverted "*_off" flag. Turning popups off also forces preview
 * off and greys out the preview row, so preview can only be enabled while popups are on.
 */
package activity;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvemex.hubtalk.R;

import util.SharedPreferenceHelper;

public class AlarmSettingActivity extends BaseActivity {
    LinearLayout messagePreviewLayout;
    CheckBox messagePreviewCheckBox;
    CheckBox checkPopupCheckBox;

    /**
     * Shared by all four checkboxes and dispatches on the view id. Each branch stores the negation
     * of the checked state, so a checked box writes false to its "*_off" key.
     */
    CompoundButton.OnCheckedChangeListener checkStateChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.getId() == R.id.checkSound) {
                SharedPreferenceHelper.getInstance().setSharedPreference("is_sound_off", !isChecked);
                if (isChecked) {
                    final AudioManager audio = (AudioManager) AlarmSettingActivity.this.getSystemService(Context.AUDIO_SERVICE);
                    // ADJUST_SAME with FLAG_SHOW_UI leaves the notification volume unchanged and
                    // only shows the system volume panel, so the user sees the current level when
                    // turning sound on.
                    audio.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
                }
            } else if (buttonView.getId() == R.id.checkVibration) {
                SharedPreferenceHelper.getInstance().setSharedPreference("is_vibrate_off", !isChecked);
            } else if (buttonView.getId() == R.id.checkPopup) {
                SharedPreferenceHelper.getInstance().setSharedPreference("is_push_off", !isChecked);
                // Unchecking popups also writes the preview-off flag and unchecks the preview box,
                // which fires this listener again for the preview branch.
                if (!isChecked) {
                    SharedPreferenceHelper.getInstance().setSharedPreference("is_message_off", true);
                    messagePreviewCheckBox.setChecked(false);
                }
                updateEnable(!isChecked);
            } else if (buttonView.getId() == R.id.check_message_preview) {
                SharedPreferenceHelper.getInstance().setSharedPreference("is_message_off", !isChecked);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_settings);

        ((TextView) findViewById(R.id.text_title)).setText(R.string.title_alarm_settings);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        messagePreviewLayout = findViewById(R.id.message_preview);


        ((CheckBox) findViewById(R.id.checkSound)).setChecked(
                !SharedPreferenceHelper.getInstance().getBooleanPreference("is_sound_off")
        );
        ((CheckBox) findViewById(R.id.checkVibration)).setChecked(
                !SharedPreferenceHelper.getInstance().getBooleanPreference("is_vibrate_off")
        );
        checkPopupCheckBox = findViewById(R.id.checkPopup);
        messagePreviewCheckBox = findViewById(R.id.check_message_preview);

        ((CheckBox) findViewById(R.id.checkSound)).setOnCheckedChangeListener(checkStateChangeListener);
        ((CheckBox) findViewById(R.id.checkVibration)).setOnCheckedChangeListener(checkStateChangeListener);
        checkPopupCheckBox.setOnCheckedChangeListener(checkStateChangeListener);
        messagePreviewCheckBox.setOnCheckedChangeListener(checkStateChangeListener);

        final boolean isPushOff = SharedPreferenceHelper.getInstance().getBooleanPreference("is_push_off");
        // This runs after the listener is attached, so if the state changes the listener rewrites
        // the same flag and, when popups are off, forces preview off.
        checkPopupCheckBox.setChecked(!isPushOff);
        updateEnable(isPushOff);

        // Preview is restored last, from its stored flag, after any forcing done by the popup
        // listener above.
        messagePreviewCheckBox.setChecked(!SharedPreferenceHelper.getInstance().getBooleanPreference("is_message_off"));

    }


    /**
     * Takes an "off" flag. When true, the preview row and checkbox are disabled and the row is
     * drawn at half opacity.
     */
    private void updateEnable(boolean isOff) {
        messagePreviewLayout.setEnabled(!isOff);
        messagePreviewCheckBox.setEnabled(!isOff);
        if (!isOff) {
            messagePreviewLayout.setAlpha(1.0f);
        } else {
            messagePreviewLayout.setAlpha(0.5f);
        }
    }
}
