/*
 * Lets the logged-in user choose one of five activity states, shown as mutually exclusive
 * selectable text views. updateView marks the current state on open. A tap maps the chosen view to
 * a status constant, updates the user and closes the screen.
 */
package activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velvemex.hubtalk.AppConstants;
import com.velvemex.hubtalk.R;

import network.model.HubTalkUser;

public class ChangeActivityStateActivity extends BaseActivity {
    TextView workingTextView;
    TextView emptyTextView;
    TextView otherTextView;
    TextView doNotDisturbeTextView;
    TextView vacationTextView;

    /**
     * Tapping the state that is already selected does nothing and keeps the screen open. Otherwise
     * the single selection moves to the tapped view before the status is saved.
     */
    private View.OnClickListener stateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.isSelected()) {
                return;
            }
            workingTextView.setSelected(false);
            emptyTextView.setSelected(false);
            otherTextView.setSelected(false);
            doNotDisturbeTextView.setSelected(false);
            vacationTextView.setSelected(false);
            v.setSelected(true);
            int activityState;
            switch (v.getId()) {
                case R.id.textview_empty:
                    activityState = AppConstants.USER_STATUS.EMPTY;
                    break;
                case R.id.textview_other:
                    activityState = AppConstants.USER_STATUS.OTHER_DOING;
                    break;
                case R.id.textview_donot_disturbe:
                    activityState = AppConstants.USER_STATUS.DONOTDISTURBE;
                    break;
                case R.id.textview_vacation:
                    activityState = AppConstants.USER_STATUS.VACATION;
                    break;
                // The working view has no case of its own and reaches WORKING through this
                // default, as would any other view using this listener.
                default:
                    activityState = AppConstants.USER_STATUS.WORKING;
                    break;
            }
            final HubTalkUser loginUser = LoginHelper.getSingleInstance().getLoginUser();
            // Without a logged-in user nothing is saved, but the screen still closes.
            if (loginUser != null) {
                loginUser.updateActivityStatus(activityState);
            }
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_activity_state);
        ((TextView) findViewById(R.id.text_title)).setText(R.string.change_activity_state);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        workingTextView = findViewById(R.id.textview_working);
        emptyTextView = findViewById(R.id.textview_empty);
        otherTextView = findViewById(R.id.textview_other);
        doNotDisturbeTextView = findViewById(R.id.textview_donot_disturbe);
        vacationTextView = findViewById(R.id.textview_vacation);

        workingTextView.setOnClickListener(stateClickListener);
        emptyTextView.setOnClickListener(stateClickListener);
        otherTextView.setOnClickListener(stateClickListener);
        doNotDisturbeTextView.setOnClickListener(stateClickListener);
        vacationTextView.setOnClickListener(stateClickListener);

        updateView();
    }

    /**
     * Clears every view and selects the one matching the user's current status. A status outside
     * the five cases leaves none selected, and with no logged-in user the views are left as they
     * are.
     */
    private void updateView() {
        final HubTalkUser loginInfo = LoginHelper.getSingleInstance().getLoginUser();
        if (loginInfo == null) {
            return;
        }
        workingTextView.setSelected(false);
        emptyTextView.setSelected(false);
        otherTextView.setSelected(false);
        doNotDisturbeTextView.setSelected(false);
        vacationTextView.setSelected(false);
        loginInfo.getUserStatus();
        final int activityState = loginInfo.getUserStatus();
        switch (activityState) {
            case AppConstants.USER_STATUS.WORKING:
                workingTextView.setSelected(true);
                break;
            case AppConstants.USER_STATUS.OTHER_DOING:
                otherTextView.setSelected(true);
                break;
            case AppConstants.USER_STATUS.EMPTY:
                emptyTextView.setSelected(true);
                break;
            case AppConstants.USER_STATUS.DONOTDISTURBE:
                doNotDisturbeTextView.setSelected(true);
                break;
            case AppConstants.USER_STATUS.VACATION:
                vacationTextView.setSelected(true);
                break;
        }
    }
}
