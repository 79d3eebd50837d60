/*
 * Keeps the signed-in user in a lazily created singleton and mirrors it to shared preferences
 * under "pref.userinfo", so getLoginUser can reload it once the in-memory copy is cleared.
 * requestLogin posts the credentials through Retrofit. On success it stores the returned user and
 * the login fields, starts an email-encryption request, notifies the listener and then initialises
 * a running MainService. Logout goes the other way: a status update, a preference reset, the
 * listener callback and MainService.uninit. startHomeWebView later reads the stored encrypted
 * email and password to build a web login URL.
 */
package activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import chatting.ChattingListHelper;

import data.ServerAPIConstants;

import fragment.UserStatusHelper;

import helper.BadgeManager;
import helper.Util;

import java.util.HashMap;

import network.model.BaseResponse;
import network.model.HubTalkUser;
import network.model.LoginResult;
import network.retrofit.RetroCallback;
import network.retrofit.RetroClient;

import upgrade.location.MainService;

import util.DebugLogger;
import util.SharedPreferenceHelper;

public class LoginHelper {

    /**
     * Created on the first getSingleInstance call and shared by every caller after that.
     */
    private static LoginHelper instance;
    /**
     * Null means "not loaded", which makes getLoginUser fall back to preferences; the starting
     * empty object is returned until initLoginUserInfo or setLoggedInUserInfo replaces it.
     */
    private HubTalkUser loginUser = new HubTalkUser();

    /**
     * The outer check skips the lock once the instance exists; the inner check stops two threads
     * that both saw null from each creating one.
     */
    public static LoginHelper getSingleInstance() {
        if (instance == null) {
            synchronized (LoginHelper.class) {
                if(instance == null) instance = new LoginHelper();
            }
        }
        return instance;
    }

    /**
     * Clears only the cache; the preference copy stays, so the next getLoginUser call reloads it.
     */
    public void initLoginUserInfo() {
        loginUser = null;
    }

    public HubTalkUser getLoginUser() {
        // The result is null whenever the preference lookup returns null, so callers must handle a
        // missing user.
        if(loginUser == null)     loginUser = SharedPreferenceHelper.getInstance().getObject("pref.userinfo", HubTalkUser.class);

        return loginUser;
    }

    /**
     * Compared as text, so seq 42 matches only a stored seq rendered as "42"; with no user the seq
     * is "", which the int overload never matches but the String overload matches for "".
     */
    public boolean isMySeq(int seq){
        return getLoginUserSeq().equals(""+seq);
    }
    public boolean isMySeq(String seq){
        return getLoginUserSeq().equals(seq);
    }

    public String getLoginUserSeq(){
        return getLoginUser() != null ? ""+getLoginUser().getSeq() : "";
    }

    /**
     * Cache and preferences are written together; passing null stores null and leaves the cache
     * empty.
     */
    public void setLoggedInUserInfo(HubTalkUser user) {
        loginUser = user;
        SharedPreferenceHelper.getInstance().putObject("pref.userinfo", loginUser);
    }

    public void resetUserInfo() {
        setLoggedInUserInfo(null);
        // The current "email" is copied into "login" before "email" is blanked below, so this
        // order keeps the last used id.
        SharedPreferenceHelper.getInstance().setSharedPreference("login", SharedPreferenceHelper.getInstance().getStringPreference("email"));
        BadgeManager.getSingleInstance().initBadgeInfo();
        ChattingListHelper.getSingleInstance().resetListeners();

        SharedPreferenceHelper.getInstance().setSharedPreference("email", "");
        SharedPreferenceHelper.getInstance().setSharedPreference("email_encrypt", "");
    }

    /**
     * Runs asynchronously: callers must react in the listener, not after this returns. The push id
     * comes from preferences and "device" is fixed at "2".
     */
    public void requestLogin(String id, String password, String host, String companySeq, ILoginListener listener) {
        HashMap<String, String> sendData = new HashMap<>();
        sendData.put("id", id);
        sendData.put("passwd", password);
        sendData.put("host", host);
        sendData.put("companySeq", companySeq);
        sendData.put("pushId", SharedPreferenceHelper.getInstance().getStringPreference("pushid"));
        sendData.put("device", "2");

        RetroClient.getApiInterface().login(sendData).enqueue(new RetroCallback<LoginResult>() {
            @Override
            public void onSuccess(BaseResponse response) {
                LoginResult loginResult = (LoginResult)response;
                // The user is stored first so that loginSuccess and MainService.init both see the
                // new user.
                setLoggedInUserInfo(loginResult.getLoginUserInfo());
                Util.print("LoginHelper", "requestLogin", Util.toJson(getLoginUser()));
                SharedPreferenceHelper.getInstance().setSharedPreference("email", id);
                // "email_encrypt" is written only when the task's callback runs, so it may not be
                // set yet when loginSuccess fires.
                encryptEmail(id);
                SharedPreferenceHelper.getInstance().setSharedPreference("password", password);
                SharedPreferenceHelper.getInstance().setSharedPreference("host", host);
                SharedPreferenceHelper.getInstance().setSharedPreference("companyseq", companySeq);

                if(listener != null) listener.loginSuccess(loginUser);

                if(MainService.getInstance() != null) MainService.getInstance().init();
            }

            @Override
            public void onFailure(BaseResponse response) {
                // A failure leaves the stored user unchanged but stops a running MainService.
                if (listener != null) listener.loginFail(response);

                if(MainService.getInstance() != null) MainService.getInstance().uninit();
            }
        });
    }

    /**
     * Makes no server call, so only logOutSuccess is ever called. sendLogoutEvent must run before
     * resetUserInfo because it reads the login seq that the reset clears.
     */
    public void requestLogout(ILogOutListener listener) {
        // 파이어베이스 접속정보 갱신
        sendLogoutEvent();
        resetUserInfo();

        if(listener != null) listener.logOutSuccess();

        if(MainService.getInstance() != null) MainService.getInstance().uninit();
    }

    public void sendLogoutEvent() {
        UserStatusHelper.getSingleInstance().updateFireStoreInfo(LoginHelper.getSingleInstance().getLoginUserSeq(), "isLogin", 0);
    }

    /**
     * The email is Base64-encoded (DEFAULT flag, so a trailing newline is included), URL-encoded
     * into the query, and the response text is stored as "email_encrypt".
     */
    private void encryptEmail(String useremail) {
        RetroClient.GetInputStreamTask task = new RetroClient.GetInputStreamTask();
        task.setCallback(result -> SharedPreferenceHelper.getInstance().setSharedPreference("email_encrypt", result));

        String url = ServerAPIConstants.FILE_SERVER_PATH+"/encrypt.php?passwd="+Uri.encode(new String(Base64.encode(useremail.getBytes(), Base64.DEFAULT)));
        task.execute(url);
    }

    public void startHomeWebView(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        String encrypted_email = SharedPreferenceHelper.getInstance().getStringPreference("email_encrypt");
        String password = SharedPreferenceHelper.getInstance().getStringPreference("password");

        // Returns quietly when the activity is gone or no user is loaded.
        if(LoginHelper.getSingleInstance().getLoginUser() == null) return;
        String host = LoginHelper.getSingleInstance().getLoginUser().getHost();
        // Both "host" and "host/" yield "host/hubAPI/login.php".
        if(!host.endsWith("/")) host = host + "/";
        String url = host + "hubAPI/login.php?id=" + Uri.encode(encrypted_email) + "&pass=" + Uri.encode(password);
        // The logged URL leaves out the pass parameter.
        DebugLogger.i("LoginHelper", "url : " + host + "hubAPI/login.php?id=" + encrypted_email);

        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * requestLogin calls loginSuccess after the user is stored and loginFail from the failure
     * callback.
     */
    public interface ILoginListener {
        void loginSuccess(HubTalkUser user);
        void loginFail(BaseResponse response);
    }

    public interface ILogOutListener {
        void logOutSuccess();
        void logOutFail(BaseResponse response);
    }
}
