/*
 * Signs a user in with company name, email and password, as a chain of steps. requestLogin checks
 * the network and non-blank fields, then checkCompanySeq looks up companies by name. The user
 * confirms a single match or picks one of several, and startLogin fetches an encrypted password
 * from the file server before calling LoginHelper.requestLogin; success opens MainActivity and
 * closes this screen. The progress dialog shown in requestLogin is dismissed in the company lookup
 * callbacks and again in the login callbacks. Each field's watcher switches the login button to
 * the active background only when all three fields are non-empty.
 */
package activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.velvemex.hubtalk.MainActivity;
import com.velvemex.hubtalk.R;

import data.ServerAPIConstants;

import helper.NetworkHelper;

import java.util.ArrayList;
import java.util.HashMap;

import network.model.BaseResponse;
import network.model.HubTalkUser;
import network.model.UserListData;
import network.retrofit.RetroCallback;
import network.retrofit.RetroClient;

import util.DialogHelper;
import util.ProgressDialogHelper;

public class LoginActivity extends BaseActivity {

    private EditText editCompany;
    private EditText editEmail;
    private EditText editPassword;
    private Button loginButton;

    /**
     * Row picked in the company dialog; -1 means nothing is picked yet, and it is reset each time
     * the dialog opens.
     */
    private int selectedCompanyIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        editCompany = findViewById(R.id.editCompany);
        editCompany.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable editable) {
                // All three watchers share this rule, each reading its own text plus the other two
                // fields. Watchers attached early refer to fields assigned later, which works
                // because they only fire once text changes, after onCreate has assigned all four
                // views.
                if (editable.toString().length() > 0 && editPassword.getText().toString().length() > 0 && editEmail.getText().toString().length() > 0)
                    loginButton.setBackgroundResource(R.drawable.circle_corner_1ab394);
                else
                    loginButton.setBackgroundResource(R.drawable.circle_corner_cccccc);
            }
        });

        editEmail = findViewById(R.id.editEmail);
        editEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().length() > 0 && editCompany.getText().toString().length() > 0 && editPassword.getText().toString().length() > 0)
                    loginButton.setBackgroundResource(R.drawable.circle_corner_1ab394);
                else
                    loginButton.setBackgroundResource(R.drawable.circle_corner_cccccc);
            }
        });

        editPassword = findViewById(R.id.editPassword);
        editPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().length() > 0 && editCompany.getText().toString().length() > 0 && editEmail.getText().toString().length() > 0)
                    loginButton.setBackgroundResource(R.drawable.circle_corner_1ab394);
                else
                    loginButton.setBackgroundResource(R.drawable.circle_corner_cccccc);
            }
        });

        loginButton = findViewById(R.id.btnLogin);
        // Starts in the inactive style. The colour is only a hint: every click reaches
        // requestLogin, which checks the fields itself.
        loginButton.setBackgroundResource(R.drawable.circle_corner_cccccc);
        loginButton.setOnClickListener(view -> {
            requestLogin();
        });

        editCompany.setFocusableInTouchMode(true);
        editCompany.requestFocus();

        // Open soft keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Asks for the keyboard on the company field, the first one to fill.
        imm.showSoftInput(editCompany, 0);
    }

    /**
     * Values are trimmed, so a field holding only spaces counts as empty and the click does
     * nothing. With no network, a check dialog is shown instead.
     */
    private void requestLogin() {

        if (!NetworkHelper.isNetworkConnected()) {
            DialogHelper.showNetWorkCheckDialog(this);
            return;
        }

        String company = editCompany.getText().toString().trim();
        String email = editEmail.getText().toString().trim();
        String password = editPassword.getText().toString().trim();

        // The progress dialog opened here is closed by the callbacks later in the chain.
        if (!TextUtils.isEmpty(company) && !TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
            ProgressDialogHelper.show(LoginActivity.this);
            checkCompanySeq(company, email, password);
        }
    }

    //대표자 seq 조회
    private void checkCompanySeq(String enteredCompanyTxt, String email, String password) {
        // Sends only the company name; the response lists matching companies, each carrying the
        // host and seq that login needs.
        HashMap<String, String> map = new HashMap<>();
        map.put("companyName", enteredCompanyTxt);

        RetroClient.getApiInterface().getCompanySeq(map).enqueue(new RetroCallback<UserListData>() {
            @Override
            public void onSuccess(BaseResponse response) {
                // Dismissed before branching, so the confirm or picker dialog appears without the
                // progress dialog. A null or empty list simply ends here with nothing shown.
                ProgressDialogHelper.dismiss();
                UserListData result = (UserListData) response;
                ArrayList<HubTalkUser> userList = result.getUserList();
                if ((userList == null) || (userList.size() <= 0)) {
                    return;
                }

                // One match asks for confirmation; several matches open a picker. The seq becomes
                // text with + "" here and with String.valueOf in the picker, which gives the same
                // string.
                if (userList.size() == 1) { // 단일 회사
                    HubTalkUser user = userList.get(0);
                    // 로그인 처리해주기, 확인 창 보여주고 로그인 처리해주면 됩니다.
                    DialogHelper.showDialog(LoginActivity.this, getString(R.string.login),
                            getString(R.string.confirm_login, user.getCompanyName()),
                            getString(R.string.yes), getString(R.string.no), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    startLogin(email, password, user.getHost(), user.getSeq() + "");
                                }
                            }, null);
                } else {    // 다중회사
                    // 회사 선택 다이얼로그 만들어주고 alert 처리
                    showCompanySelectDialog(email, password, userList);
                }
            }
            @Override
            public void onFailure(BaseResponse errorData) {
                ProgressDialogHelper.dismiss();
            }
        });
    }

    /**
     * Builds a single-choice list of company names in userList order, so the picked index maps
     * straight back into userList.
     */
    private void showCompanySelectDialog(String email, String password, ArrayList<HubTalkUser> userList) {
        selectedCompanyIndex = -1;
        ArrayList<String> companyData = new ArrayList<>();
        for (HubTalkUser companyInfo: userList) {
            companyData.add(companyInfo.getCompanyName());
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.theme(Theme.LIGHT);
        builder.title(getString(R.string.select_company));
        builder.items(companyData);
        builder.alwaysCallSingleChoiceCallback();
        builder.autoDismiss(false);

        // With alwaysCallSingleChoiceCallback, each tap records its row at once; returning true
        // lets the selection stand.
        builder.itemsCallbackSingleChoice(-1, (dialog, view, which, text) -> {
            selectedCompanyIndex = which;
            return true;
        });

        builder.positiveText(getString(R.string.ok));
        builder.onPositive((dialog, which) -> {
            // Pressing OK with no row picked does nothing, so login only starts for a chosen
            // company.
            if (selectedCompanyIndex < 0) return;
            HubTalkUser user = userList.get(selectedCompanyIndex);
            startLogin(email, password, user.getHost(), String.valueOf(user.getSeq()));
        });

        // For dismissing dialog when positive / negative buttons clicked
        builder.autoDismiss(true);

        builder.cancelable(true);
        builder.show();
    }

    // 로그인 시작하기
    private void startLogin(String email, String password, final String companyHost, final String companySeq) {

        // The task is given its callback before execute, and the value it delivers is passed to
        // LoginHelper as the encrypted password along with the chosen company's host and seq.
        RetroClient.GetInputStreamTask task = new RetroClient.GetInputStreamTask();
        task.setCallback(encryptedPassword -> {
            LoginHelper.getSingleInstance().requestLogin(email, encryptedPassword, companyHost, companySeq, new LoginHelper.ILoginListener() {
                @Override
                public void loginSuccess(HubTalkUser user) {
                    // The no-animation flag opens MainActivity without a transition, and finish
                    // removes the login screen from the back stack.
                    ProgressDialogHelper.dismiss();

                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    finish();
                }
                @Override
                public void loginFail(BaseResponse errorData) {
                    // A failed login only closes the progress dialog; the fields keep their values
                    // for another try.
                    ProgressDialogHelper.dismiss();
                }
            });
        });
        // 텍스트 암호화 하기
        String encPasswd = new String(Base64.encode(password.getBytes(), Base64.DEFAULT));
        // Uri.encode is needed because Base64 output can hold "+", "/" and "=", and with DEFAULT
        // it also ends in a newline, which would otherwise break the query parameter. Example:
        // "abc" encodes to "YWJj" plus a newline and is sent as "YWJj%0A".
        task.execute(ServerAPIConstants.FILE_SERVER_PATH + "/encrypt.php?passwd=" + Uri.encode(encPasswd));
    }
}
