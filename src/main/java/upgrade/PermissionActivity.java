/*
 * Gets the location permission needed for beacon discovery, then finishes with RESULT_OK. Below
 * Android Q it asks for coarse location. On Q and later it asks for fine location and, once that
 * is granted, for background location as a second request. If the needed permission is already
 * held when the screen opens, it finishes at once; otherwise the user starts the request with the
 * button. Any denial shows an alert and finishes without RESULT_OK.
 */
package upgrade;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.velvemex.hubtalk.R;

import helper.AlertHelper;
import helper.Util;

public class PermissionActivity extends AppCompatActivity {

    /**
     * The request codes tell onRequestPermissionsResult which request a result belongs to.
     */
    private static final int PERMISSION_REQUEST_FINE_LOCATION = 1;
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 2;
    private static final int PERMISSION_REQUEST_BACKGROUND_LOCATION = 3;

    private final String tag = PermissionActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_permission);

        // On Q and later only fine location is checked here, so a user who already holds it
        // finishes at once; background location is asked for only after a new fine grant.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (this.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Util.print(tag, "coarse location permission already granted");
                start();
            }

        } else {
            if (this.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Util.print(tag, "fine location permission already granted");
                start();
            }
        }

        // Opens the privacy policy page in a browser with ACTION_VIEW.
        findViewById(R.id.policy).setOnClickListener(view -> startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.company-site.example/privacy.html"))));

        findViewById(R.id.button).setOnClickListener(view -> {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        PERMISSION_REQUEST_COARSE_LOCATION);

            } else {

                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        PERMISSION_REQUEST_FINE_LOCATION);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // An empty grantResults, as happens when a request is interrupted, is treated as a denial
        // by the length checks below.
        switch (requestCode) {

            case PERMISSION_REQUEST_FINE_LOCATION:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Util.print(tag, "fine location permission granted");
                    // The background request is chained onto the fine grant, and its result comes
                    // back here under request code 3.
                    requestPermissions(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, PERMISSION_REQUEST_BACKGROUND_LOCATION);

                } else {

                    AlertHelper.alert(this, "Functionality limited" + "\n\n" +
                            "Since location access has not been granted, this app will not be able to discover beacons.", new AlertHelper.OnCloseListener() {
                        @Override
                        public void onClose() {
                            // Closing the alert finishes the activity without RESULT_OK.
                            finish();
                        }
                    });
                }
                break;

            case PERMISSION_REQUEST_COARSE_LOCATION:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Util.print(tag, "coarse location permission granted");

                    start();

                } else {

                    AlertHelper.alert(this, "Functionality limited" + "\n\n" +
                            "Since location access has not been granted, this app will not be able to discover beacons when in the background.", new AlertHelper.OnCloseListener() {
                        @Override
                        public void onClose() {
                            finish();
                        }
                    });
                }

                break;

            case PERMISSION_REQUEST_BACKGROUND_LOCATION:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Util.print(tag, "background location permission granted");

                    start();

                } else {

                    AlertHelper.alert(this, "Functionality limited" + "\n\n" +
                            "Since background location access has not been granted, this app will not be able to discover beacons when in the background.", new AlertHelper.OnCloseListener() {
                        @Override
                        public void onClose() {
                            finish();
                        }
                    });
                }

                break;
        }
    }

    /**
     * The common success exit: reports RESULT_OK and closes; it is reached from onCreate and from
     * the coarse and background grants.
     */
    void start() {
        setResult(RESULT_OK);
        finish();
    }
}
