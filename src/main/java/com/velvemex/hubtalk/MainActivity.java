/*
 * Runs the main four-tab screen: a ViewPager with chat list, member, department and alarm
 * fragments, under a shared top bar whose buttons change with the tab and its sub-mode. onCreate
 * builds the views and the adapter, opens the tab named in the launching Intent, registers a badge
 * listener, and may clear or migrate the local database. Tab taps and swipes both end in setTab,
 * which hides every top-bar control and then shows the ones for that tab. updateFindUserMode and
 * updatePartListMode add the member-search and department select/search modes on top of that. The
 * adapter creates the fragments once, and click handlers and result handling share them.
 */
package com.velvemex.hubtalk;

import activity.AddChatActivity;
import activity.BaseActivity;
import activity.LoginActivity;
import activity.LoginHelper;
import activity.SettingActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import chatting.ChattingListHelper;

import fragment.AlarmListFragment;
import fragment.BuddyListFragment;
import fragment.ChattingListFragment;
import fragment.PartListFragment;

import helper.BadgeManager;

import service.MessagingService;

import upgrade.MigrationActivity;
import upgrade.location.MainService;

import util.SharedPreferenceHelper;

public class MainActivity extends BaseActivity {
    private static final String tag = "MainActivity";

    /**
     * ViewPager positions 0 to 3; PagerAdapter.getItem, setTab and the tab click listener all map
     * these same values to their fragment and tab view.
     */
    public static final int TAB_INDEX_CHAT_LIST = 0; // 채팅
    public static final int TAB_INDEX_CHAT_MEMBER = 1; // 회원
    public static final int TAB_INDEX_PART_LIST = 2; // 부서
    public static final int TAB_INDEX_ALARM_LIST = 3;// 알림

    private ImageView homeImageView;
    private ImageView settingImageView;
    private ImageView backImageView;
    private ImageView checkImageView;
    private TextView selectCountTextView;
    private ImageView addChatImageView;
    private ImageView findBuddyImageView;
    private ImageView findAllBuddyImageView;
    private TextView leftTitleTextView;
    private ViewPager viewPager;
    private ImageView makeChatImageView;
    private ImageView alarmDeleteImageView;
    private TextView titleTextView;
    private TextView titleCountTextView;
    private LinearLayout tabLayout;

    private TextView badgeAlarm;
    private TextView badgeChatting;

    private RelativeLayout tab1;
    private RelativeLayout tab2;
    private RelativeLayout tab3;
    private RelativeLayout tab4;
    private BuddyListFragment buddyFragment;
    private ChattingListFragment chatFragment;
    private AlarmListFragment alarmListFragment;
    private PartListFragment partListFragment;


    /**
     * Every badge change event, whatever its type, refreshes both badges. The listener is kept in
     * a field so that the same instance can be removed in onDestroy.
     */
    private BadgeManager.IBadgeCountChangeEventListener badgeEventListener = type -> updateBadgeCount();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // initUi has to run first, because handleIntent below calls changeTab, which uses the
        // pager and the top-bar views.
        initUi();
        //화면 시작 시 키보드를 숨김
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // 앱을 실행 하면 알림을 초기화하고 화면에 나올 수 있도록 한다.
        MessagingService.resetNotification(MainActivity.this);
        // When the Intent has no TAB_INDEX extra, the chat list tab opens.
        handleIntent(getIntent());

        // Bagde Event Listener
        BadgeManager.getSingleInstance().addBadgeCountChangeEventListener(badgeEventListener);
        // Without a logged-in user or company name the screen closes at once. The badge listener
        // was already added above, and Android still calls onDestroy after finish here, so it gets
        // removed.
        if (LoginHelper.getSingleInstance().getLoginUser() == null || LoginHelper.getSingleInstance().getLoginUser().getCompanyName() == null) {
            finish();
            return;
        }
        // The location service is restarted only when it is enabled and not marked as stopped.
        if (MainService.isChecked() && !MainService.isStopped())
            MainService.startService();
        // The "login" preference keeps the email of the last account that reached this screen.
        // When the current "email" differs, every local table is emptied and the new email is
        // recorded. getStringPreference must return non-null for "email", or equals throws.
        String lastEmail = SharedPreferenceHelper.getInstance().getStringPreference("login");
        String email = SharedPreferenceHelper.getInstance().getStringPreference("email");
        if (!email.equals(lastEmail)) {
            SharedPreferenceHelper.getInstance().setSharedPreference("login", email);
            MyApplication.deleteDatabase();
        }

        // An empty user table, either on first run or right after the clearing above, opens the
        // migration screen one second later. Its result reloads the chat list in onActivityResult.
        if (MyApplication.getDatabase().userDao().get().size() == 0) {
            new Handler().postDelayed(() -> startMigration(), 1000);
        }
    }

    void startMigration() {
        startActivityForResult(new Intent(this, MigrationActivity.class), AppConstants.REQUEST_CODE.MIGRATION);
    }

    // 다른 Activity에 갔다가 시작된다면
    @Override
    protected void onResume() {
        // Badge counts may have changed while another activity was in front.
        super.onResume();
        // 알림 개수 업데이트
        updateBadgeCount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoginHelper.getSingleInstance().initLoginUserInfo();
        // Remove Bagde Event Listener
        try {
            // Each cleanup step has its own try, so a failure while removing the badge listener
            // does not skip resetting the chat list listeners.
            BadgeManager.getSingleInstance().removeBadgeCountChangeEventListener(badgeEventListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            ChattingListHelper.getSingleInstance().resetListeners();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When this activity is reused by a new launch, for example from a notification, it
        // switches to the tab that the new Intent asks for.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        changeTab(intent.getIntExtra(AppConstants.EXTRA.TAB_INDEX, TAB_INDEX_CHAT_LIST));
    }

    @Override
    public void onBackPressed() {

        // Back first leaves any sub-mode on the current tab, and only leaves the screen when no
        // sub-mode is active.
        int index = viewPager.getCurrentItem();
        // On the department tab, search mode and select mode both return to NONE. Select mode is
        // recognised by the visible left title showing exactly the select_buddy text.
        if (index == TAB_INDEX_PART_LIST && (partListFragment.isSearchMode())) {
            updatePartListMode(PartListFragment.PARTLIST_MODE.NONE);
        } else if (index == TAB_INDEX_PART_LIST && leftTitleTextView.getVisibility() == View.VISIBLE && leftTitleTextView.getText().equals(getString(R.string.select_buddy))) {
            updatePartListMode(PartListFragment.PARTLIST_MODE.NONE);
        } else if (index == TAB_INDEX_CHAT_MEMBER && !buddyFragment.isBackAvailable()) {
            // On the member tab, when the fragment reports that back is not available, back leaves
            // the find mode.
            updateFindUserMode(BuddyListFragment.FIND_MODE.NONE);
        } else {
            // Every other case, including the chat and alarm tabs, uses the default back
            // behaviour.
            super.onBackPressed();
        }
    }

    /**
     * Binds every view and click handler. Other methods use these fields without null checks, so
     * this must run before setTab, changeTab or any mode update.
     */
    private void initUi() {
        // 홈버튼 클릭 시 웹 화면 띄움
        homeImageView = findViewById(R.id.imageview_home);
        homeImageView.setOnClickListener(view -> {
            LoginHelper.getSingleInstance().startHomeWebView(MainActivity.this);
        });

        // 설정 버튼 클릭 시 설정화면 띄움
        settingImageView = findViewById(R.id.setting);
        settingImageView.setOnClickListener(v -> startActivityForResult(new Intent(this, SettingActivity.class), AppConstants.REQUEST_CODE.SETTING));

        // 부서 선택/검색 또는 회원 검색 화면 취소
        backImageView = findViewById(R.id.image_back);
        // The back arrow cancels the sub-mode of the current tab. On the chat and alarm tabs it
        // does nothing.
        backImageView.setOnClickListener(v -> {
            int index = viewPager.getCurrentItem();
            if (index == TAB_INDEX_PART_LIST) {
                updatePartListMode(PartListFragment.PARTLIST_MODE.NONE);
            } else if (index == TAB_INDEX_CHAT_MEMBER) {
                updateFindUserMode(BuddyListFragment.FIND_MODE.NONE);
            }
        });
        checkImageView = findViewById(R.id.image_check);
        // A chat is started only when partListFragment.hasMember() is true.
        checkImageView.setOnClickListener(v -> {
            if (partListFragment != null && partListFragment.hasMember()) {
                partListFragment.startChat();
            }
        });

        selectCountTextView = findViewById(R.id.text_select_count);
        titleTextView = findViewById(R.id.title);
        leftTitleTextView = findViewById(R.id.left_title);
        addChatImageView = findViewById(R.id.add_chat);
        addChatImageView.setOnClickListener(view -> startActivity(new Intent(this, AddChatActivity.class)));
        findBuddyImageView = findViewById(R.id.find);
        // Member search opens only when buddyFragment.hasMember() is true. The find-all button
        // below has no such check.
        findBuddyImageView.setOnClickListener(view -> {
            if (buddyFragment != null && buddyFragment.hasMember()) {
                updateFindUserMode(BuddyListFragment.FIND_MODE.FIND_BUDDY);
            }
        });
        findAllBuddyImageView = findViewById(R.id.find_all);
        findAllBuddyImageView.setOnClickListener(view -> {
            if (buddyFragment != null) {
                updateFindUserMode(BuddyListFragment.FIND_MODE.FIND_ALL);
            }
        });
        makeChatImageView = findViewById(R.id.make_chat);
        // Enters department select mode, which shows the check button and the selected count.
        makeChatImageView.setOnClickListener(view -> {
            if (partListFragment != null && partListFragment.hasMember()) {
                updatePartListMode(PartListFragment.PARTLIST_MODE.SELECT);
            }
        });
        alarmDeleteImageView = findViewById(R.id.alarm_delete);
        alarmDeleteImageView.setOnClickListener(view -> {
            alarmListFragment.deleteAll();
        });

        viewPager = findViewById(R.id.view_pager);
        // With four pages and a limit of 4, every other page stays within the offscreen range, so
        // none of the four fragments is destroyed while the pager is swiped.
        viewPager.setOffscreenPageLimit(4);
        // Building the adapter also assigns the four fragment fields. From this point on, click
        // handlers, onBackPressed and onActivityResult can use them.
        PagerAdapter pagerAdapter = new PagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes reach setTab here. A tap also comes here through setCurrentItem in
                // changeTab, so setTab can run twice for one tap; because it resets everything
                // first, the second run gives the same result.
                setTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        badgeChatting = findViewById(R.id.badge_chat);
        badgeAlarm = findViewById(R.id.badge_alarm);

        titleCountTextView = findViewById(R.id.title_count);

        tabLayout = findViewById(R.id.tab_layout);

        tab1 = findViewById(R.id.tab1);
        tab2 = findViewById(R.id.tab2);
        tab3 = findViewById(R.id.tab3);
        tab4 = findViewById(R.id.tab4);
        // All four tabs share one listener, which decides the target tab by view id.
        tab1.setOnClickListener(tabClickListener);
        tab2.setOnClickListener(tabClickListener);
        tab3.setOnClickListener(tabClickListener);
        tab4.setOnClickListener(tabClickListener);
    }

    /**
     * NONE restores the normal member-tab bar. Any other mode hides the home, title, count, find
     * and settings controls and the tab strip, and shows the back arrow with a left title naming
     * the search kind. The mode is always passed on to buddyFragment at the end.
     */
    private void updateFindUserMode(BuddyListFragment.FIND_MODE mode) {
        if (mode == BuddyListFragment.FIND_MODE.NONE) {
            backImageView.setVisibility(View.GONE);
            leftTitleTextView.setVisibility(View.GONE);
            homeImageView.setVisibility(View.VISIBLE);
            titleTextView.setVisibility(View.VISIBLE);
            titleCountTextView.setVisibility(View.VISIBLE);
            findBuddyImageView.setVisibility(View.VISIBLE);
            findAllBuddyImageView.setVisibility(View.VISIBLE);
            settingImageView.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            homeImageView.setVisibility(View.GONE);
            titleTextView.setVisibility(View.GONE);
            titleCountTextView.setVisibility(View.GONE);
            findBuddyImageView.setVisibility(View.GONE);
            findAllBuddyImageView.setVisibility(View.GONE);
            settingImageView.setVisibility(View.GONE);

            backImageView.setVisibility(View.VISIBLE);
            leftTitleTextView.setVisibility(View.VISIBLE);

            // FIND_ALL gets its own title; every other non-NONE mode, such as FIND_BUDDY, uses the
            // find_buddy title.
            if (mode == BuddyListFragment.FIND_MODE.FIND_ALL) {
                leftTitleTextView.setText(getString(R.string.find_all_buddy));
            } else {
                leftTitleTextView.setText(getString(R.string.find_buddy));
            }
            tabLayout.setVisibility(View.GONE);
        }

        buddyFragment.setFindMode(mode);
    }

    /**
     * SELECT keeps the tab strip visible and adds the check button and the selected count. SEARCH
     * hides the tab strip. Any other mode restores the normal department bar. The chosen mode is
     * always passed on to partListFragment at the end.
     */
    public void updatePartListMode(PartListFragment.PARTLIST_MODE mode) {
        if (mode == PartListFragment.PARTLIST_MODE.SELECT) {
            tabLayout.setVisibility(View.VISIBLE);
            backImageView.setVisibility(View.VISIBLE);
            checkImageView.setVisibility(View.VISIBLE);
            selectCountTextView.setVisibility(View.VISIBLE);
            homeImageView.setVisibility(View.GONE);
            makeChatImageView.setVisibility(View.GONE);
            settingImageView.setVisibility(View.GONE);
            titleTextView.setVisibility(View.GONE);
            leftTitleTextView.setVisibility(View.VISIBLE);
            // onBackPressed compares the left title against this same string to detect select
            // mode, so a change here must be matched there.
            leftTitleTextView.setText(R.string.select_buddy);
        } else if (mode == PartListFragment.PARTLIST_MODE.SEARCH) {
            tabLayout.setVisibility(View.GONE);
            backImageView.setVisibility(View.VISIBLE);
            checkImageView.setVisibility(View.GONE);
            selectCountTextView.setVisibility(View.GONE);
            homeImageView.setVisibility(View.GONE);
            makeChatImageView.setVisibility(View.GONE);
            settingImageView.setVisibility(View.GONE);
            titleTextView.setVisibility(View.GONE);
            leftTitleTextView.setVisibility(View.VISIBLE);
            leftTitleTextView.setText(R.string.search_title);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
            backImageView.setVisibility(View.GONE);
            checkImageView.setVisibility(View.GONE);
            selectCountTextView.setVisibility(View.GONE);
            homeImageView.setVisibility(View.VISIBLE);
            makeChatImageView.setVisibility(View.VISIBLE);
            settingImageView.setVisibility(View.VISIBLE);
            leftTitleTextView.setVisibility(View.GONE);
            // Clearing the text stops the select-mode check in onBackPressed from matching once
            // the mode is left.
            leftTitleTextView.setText("");
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(R.string.title_part);
        }
        partListFragment.setPartListMode(mode);
    }

    /**
     * A count above zero is shown as plain digits, so 3 shows "3". Zero or a negative count hides
     * the view. The null check allows calls before initUi has bound the view.
     */
    public void updateSelectedMemberCount(int count) {
        if (selectCountTextView != null) {
            if (count > 0) {
                selectCountTextView.setVisibility(View.VISIBLE);
                selectCountTextView.setText(count + "");
            } else {
                selectCountTextView.setVisibility(View.GONE);
            }
        }
    }

    public void updateBadgeCount() {
        // The chatting badge count is narrowed to int with a cast before it is passed to
        // setBadgeView.
        BadgeManager.getSingleInstance().setBadgeView(badgeChatting, (int) BadgeManager.getSingleInstance().getChattingBadgeCount());
        BadgeManager.getSingleInstance().setBadgeView(badgeAlarm, BadgeManager.getSingleInstance().getNewAlarmBadgeCount());
    }

    /**
     * Only the tab now showing can set the title count. For example, 12 on the current index shows
     * " (12)", 0 clears it, and calls for other indexes are ignored.
     */
    public void setCount(int count, int index) {
        if (viewPager.getCurrentItem() == index) {
            if (count > 0)
                titleCountTextView.setText(" (" + count + ")");
            else
                titleCountTextView.setText("");
        }
    }

    View.OnClickListener tabClickListener = v -> {
        if (v.getId() == R.id.tab1) {
            changeTab(TAB_INDEX_CHAT_LIST);
        } else if (v.getId() == R.id.tab2) {
            changeTab(TAB_INDEX_CHAT_MEMBER);
        } else if (v.getId() == R.id.tab3) {
            changeTab(TAB_INDEX_PART_LIST);
        } else if (v.getId() == R.id.tab4) {
            changeTab(TAB_INDEX_ALARM_LIST);
        }
    };

    /**
     * setTab is called directly because ViewPager does not fire onPageSelected when the index
     * equals the current page. Without it, opening on tab 0 at start-up would leave the bar unset.
     */
    public void changeTab(int index) {
        viewPager.setCurrentItem(index);
        setTab(index);
    }

    /**
     * Hides every tab-specific control, shows the default ones and deselects all four tabs, then
     * turns on the controls of the given tab. An index outside 0 to 3 leaves no tab selected and
     * the title text unchanged.
     */
    public void setTab(int index) {
        addChatImageView.setVisibility(View.GONE);
        findBuddyImageView.setVisibility(View.GONE);
        findAllBuddyImageView.setVisibility(View.GONE);
        makeChatImageView.setVisibility(View.GONE);
        alarmDeleteImageView.setVisibility(View.GONE);
        backImageView.setVisibility(View.GONE);
        leftTitleTextView.setVisibility(View.GONE);
        checkImageView.setVisibility(View.GONE);
        selectCountTextView.setVisibility(View.GONE);
        titleCountTextView.setVisibility(View.VISIBLE);
        titleTextView.setVisibility(View.VISIBLE);
        homeImageView.setVisibility(View.VISIBLE);
        settingImageView.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.VISIBLE);

        tab1.setSelected(false);
        tab2.setSelected(false);
        tab3.setSelected(false);
        tab4.setSelected(false);

        titleCountTextView.setText("");
        if (index == TAB_INDEX_CHAT_LIST) {
            titleTextView.setText(R.string.title_chat);
            tab1.setSelected(true);
            addChatImageView.setVisibility(View.VISIBLE);
        } else if (index == TAB_INDEX_CHAT_MEMBER) {
            titleTextView.setText(R.string.title_buddy);
            tab2.setSelected(true);
            // Returning to the member tab always leaves any member search and refreshes the member
            // count text.
            updateFindUserMode(BuddyListFragment.FIND_MODE.NONE);
            buddyFragment.setCountText();
        } else if (index == TAB_INDEX_PART_LIST) {
            titleTextView.setText(R.string.title_part);
            tab3.setSelected(true);
            // Resetting to NONE also sets the title to title_part again and shows the make-chat
            // button.
            updatePartListMode(PartListFragment.PARTLIST_MODE.NONE);
        } else if (index == TAB_INDEX_ALARM_LIST) {
            titleTextView.setText(R.string.title_notice);
            tab4.setSelected(true);
            alarmDeleteImageView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The constructor creates the four fragments and stores them in the activity's fields. getItem
     * returns those same instances rather than new ones, and returns null for any position outside
     * 0 to 3.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {
        PagerAdapter (FragmentManager fm) {
            super(fm);
            buddyFragment = new BuddyListFragment();
            chatFragment = new ChattingListFragment();
            alarmListFragment = new AlarmListFragment();
            partListFragment = new PartListFragment();
        }

        @Override
        public Fragment getItem(int position) {
            if (position == TAB_INDEX_CHAT_LIST) {
                return chatFragment;
            } else if (position == TAB_INDEX_CHAT_MEMBER) {
                return buddyFragment;
            } else if (position == TAB_INDEX_PART_LIST) {
                return partListFragment;
            } else if (position == TAB_INDEX_ALARM_LIST) {
                return alarmListFragment;
            }
            return null;
        }

        @Override
        public int getCount() {
            // Four pages, one per TAB_INDEX constant.
            return 4;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The migration result is handled whatever its resultCode: the chat list is reloaded and
        // nothing else is done.
        if (requestCode == AppConstants.REQUEST_CODE.MIGRATION) {
            chatFragment.init();
            return;
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case AppConstants.REQUEST_CODE.SETTING: {
                    // A SETTING result with data and "islogout" true closes this screen and opens
                    // login with CLEAR_TOP. Data without that flag does nothing. A result without
                    // data refreshes the member and chat lists.
                    if (data != null) {
                        boolean isLogout = data.getBooleanExtra("islogout", false);
                        if (isLogout) {
                            finish();
                            Intent intent = new Intent(MyApplication.getActivity(), LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    } else {
                        if (buddyFragment != null)
                            buddyFragment.notifyViewUpdate();
                        if (chatFragment != null)
                            chatFragment.notifyViewUpdate();
                    }
                    break;
                }
            }
        }
    }
}
