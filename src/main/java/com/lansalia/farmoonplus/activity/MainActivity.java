/*
 * Hosts the app's main screen: one container in which fragments replace one another, a bottom
 * navigation bar, an end-side drawer, and a toolbar whose buttons other screens show and hide
 * through the public show/hide methods. onCreate runs a fixed setup chain. It ends an expired
 * subscription, applies the stored locale before inflating the layout, and builds the fragment
 * instances that navigation and launcher shortcuts later swap in. It also opens the driving-test
 * Room database that onDestroy closes, and registers launcher shortcuts whose intent extras
 * openShortcutIntents reads a second later. Premium state lives in SpManager: onActivityResult
 * writes it after a gateway purchase, while openShopFragment and the shortcut toggles read it.
 */
package com.lansalia.farmoonplus.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.room.Room;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.application.App;
import com.lansalia.farmoonplus.dialogs.AddVairalitycodeDialog;
import com.lansalia.farmoonplus.driving_test.DrivingTestDatabase;
import com.lansalia.farmoonplus.driving_test.fragment.DrivingTestQuizFragment;
import com.lansalia.farmoonplus.driving_test.fragment.DrivingTestResultFragment;
import com.lansalia.farmoonplus.fragment.CameraAlarmSetting;
import com.lansalia.farmoonplus.fragment.CameraFragment;
import com.lansalia.farmoonplus.fragment.CameraSetting;
import com.lansalia.farmoonplus.fragment.ContactsFragment;
import com.lansalia.farmoonplus.fragment.KhalafiFragment;
import com.lansalia.farmoonplus.fragment.LoginFragment;
import com.lansalia.farmoonplus.fragment.NavigationDrawerFragment;
import com.lansalia.farmoonplus.fragment.ProfileCompletionFragment;
import com.lansalia.farmoonplus.fragment.SpeedometerFragment;
import com.lansalia.farmoonplus.fragment.bottomsheet.BottomNavigationCarFragment;
import com.lansalia.farmoonplus.fragment.bottomsheet.BottomNavigationDrivingFragment;
import com.lansalia.farmoonplus.fragment.bottomsheet.BottomNavigationPenaltiesFragment;
import com.lansalia.farmoonplus.fragment.bottomsheet.BottomNavigationRulesFragment;
import com.lansalia.farmoonplus.fragment.car_mode.CarModeFragment;
import com.lansalia.farmoonplus.fragment.car_mode.FavoriteContactFragment;
import com.lansalia.farmoonplus.fragment.car_mode.FavoriteMapFragment;
import com.lansalia.farmoonplus.interfaces.IDeleteAll;
import com.lansalia.farmoonplus.interfaces.IDrawerLocker;
import com.lansalia.farmoonplus.interfaces.ISelectAll;
import com.lansalia.farmoonplus.model.DeveloperMetadata;
import com.lansalia.farmoonplus.shop_pro.FragmentCountDownPremiumPro;
import com.lansalia.farmoonplus.shop_pro.ShopProNew;
import com.lansalia.farmoonplus.shop_pro.ShopProNewOneTime;
import com.lansalia.farmoonplus.util.CustomToast;
import com.lansalia.farmoonplus.util.FireBaseUtility;
import com.lansalia.farmoonplus.util.NetworkUtil;
import com.lansalia.farmoonplus.util.SpManager;
import com.lansalia.farmoonplus.util.Utility;
import com.lansalia.farmoonplus.util.Views.CustomDialog;
import com.lansalia.farmoonplus.util.shortcut.Shortcut;
import com.lansalia.farmoonplus.util.shortcut.ShortcutUtils;
import com.lansalia.forum.model.UserModel;
import com.lansalia.forum.ui.activity.ForumActivity;

import java.util.ArrayList;
import java.util.Locale;

import ir.zenvadex.payment.Payment;
import ir.zenvadex.util.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

import net.melsafen.amaroidsdk.TrackHelper;

/**
 * Registers itself as the listener for clicks, touches, popup-menu items, bottom-navigation
 * selection and the delete-all checkbox, so each of these callbacks switches on the view or item
 * id to tell its sources apart.
 */
public class MainActivity extends AppCompatActivity implements View.OnTouchListener, IDrawerLocker,
        View.OnClickListener, PopupMenu.OnMenuItemClickListener,
        BottomNavigationView.OnNavigationItemSelectedListener, CompoundButton.OnCheckedChangeListener {


    /**
     * Created once in initFragments and used only when a CameraAlarmSetting launcher extra puts it
     * in the container; the alarm-setting menu item shows a separate new instance instead.
     */
    public CameraAlarmSetting cameraAlarmSetting;
    public ArrayList<DeveloperMetadata> developerMetadata;
    public FragmentCountDownPremiumPro fragmentCountDownPremiumPro;
    public UserModel userModel;
    /**
     * Shared by the camera shortcut route and the notify methods, which call into this instance
     * directly, so initFragments must have created it first.
     */
    public CameraFragment cameraFragment;
    public ImageView img_more;
    public ImageView img_back;
    public boolean isJustLoggedIn;
    /**
     * Typed as Fragment, but initFragments sets it to a KhalafiFragment; it is the home tab's
     * content and the one screen for which checkCurrentFragment hides the back arrow.
     */
    public Fragment viewPagerMainFragment;
    public BottomNavigationView bottomNavigationView;
    public FrameLayout container;
    public ImageView img_drawer;
    public DrawerLayout drawerLayout;
    public FavoriteMapFragment favoriteMapFragment;
    public FavoriteContactFragment favoriteContactFragment;
    public CarModeFragment carModeFragment;
    /**
     * Set by whichever screen owns the delete-all button; a click on img_delete_all is forwarded
     * to it only when it is non-null, and otherwise the click does nothing.
     */
    public IDeleteAll iDeleteAll;
    /**
     * Unlike iDeleteAll, this is called without a null check whenever chk_delete_all changes, so
     * it must be set before that checkbox can be toggled.
     */
    public ISelectAll iSelectAll;
    public ImageView img_delete_all;
    public CheckBox chk_delete_all;
    public Toolbar toolbar;
    /**
     * Static, so one value is shared by every MainActivity instance and outlives any single
     * instance within the process.
     */
    public static boolean SHOW_AD_ON_BACK;
    public ImageView img_shop;
    private Dialog supportDialog = null;
    public ImageView img_forum;
    /**
     * Both showRatingDialog and showResourceDialog store their dialog here, so the field holds
     * whichever of the two was built last.
     */
    private Dialog ratingDialog;
    private ShortcutUtils shortcutUtils;
    /**
     * Passed to startActivityForResult in launchPurchase; onActivityResult returns early for
     * results carrying any other code.
     */
    private static final int PURCHASE_REQUEST_CODE = 1001;
    private Dialog loginDialog;
    /**
     * Opened in getDrivingTestData during onCreate and closed in onDestroy; it is public so that
     * code holding this activity can query it.
     */
    public DrivingTestDatabase drivingTestDatabase;
    private TextView txtAppName;
    private CoordinatorLayout coor;

    /**
     * The four bottom-tab fragments are created once in initFragments and reused, so switching
     * tabs hands the same instance to Utility.transactFragment each time rather than a fresh one.
     */
    private BottomNavigationCarFragment bottomNavigationCarFragment;
    private BottomNavigationDrivingFragment bottomNavigationDrivingFragment;
    private BottomNavigationPenaltiesFragment bottomNavigationPenaltiesFragment;
    private BottomNavigationRulesFragment bottomNavigationRulesFragment;
    /**
     * Reused by the speedometer shortcut route, which adds it only when it is not already added.
     */
    public SpeedometerFragment speedometerFragment;
    /**
     * Reused by openLoginFragment, which creates a new one only if this is null.
     */
    public LoginFragment loginFragment;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A subscription whose stored expiry has passed ends premium; a one-time purchase stores 0.
        long expiration = SpManager.getSubscriptionExpiration(this);
        if (expiration != 0 && expiration < System.currentTimeMillis())
            SpManager.setIsPremiumUser(this, false);
        // Runs before setContentView so that the layout and its strings are inflated under the
        // stored locale.
        changeLocale();
        setContentView(R.layout.activity_main);
        CustomDialog.getInstance().initArcDialog(this);

        // The order of these calls matters. Fragments must exist and views must be bound before
        // setWidgetListeners, because selecting the home item there runs onNavigationItemSelected,
        // which uses viewPagerMainFragment.
        initFragments();
        initViews();
        setWidgetListeners();
        // initToolbar and initNavigationDrawer both rely on toolbar and drawerLayout, which
        // initViews bound above.
        initToolbar();
        openFragments();
        initNavigationDrawer();
        addShortCuts();
        getDrivingTestData();
        // Sends a purchase event on every onCreate, chosen only from the stored premium flag and
        // not from any purchase made in this session.
        trackFireBaseEvents();
        TrackHelper.trackViewSubject(this, this);
        TrackHelper.setAutoTrackViewActivity(getApplication(), true);
        // Waits 1000 ms before reading the shortcut extras, so a shortcut's fragment replaces
        // whatever the startup home selection already put in the container.
        new Handler().postDelayed(this::openShortcutIntents, 1000);
        // Each onCreate of this activity adds 1 to the stored session count. For example, a stored
        // count of 4 becomes 5.
        int appSessionCount = SpManager.getAppSessionCount(this);
        SpManager.setAppSessionCount(this, appSessionCount + 1);
        bottomSheetIconVisibility();
        // A user who ticked "I have an invite code" at the phone step is asked for it once.
        if (SpManager.isLogin(this) && SpManager.haveInviteCode(this)) {
            SpManager.setHaveInviteCode(this, false);
            // The flag was cleared just before this call, so the prompt appears at most once, even
            // if the dialog is dismissed without a code.
            new AddVairalitycodeDialog().show(getSupportFragmentManager(), "vairalityCodeDialog");
        }
    }

    private void getDrivingTestData() {

        // createFromAsset copies DrivingTests.db from assets only when no "DrivingTests" database
        // exists yet. allowMainThreadQueries lets callers query from the UI thread. A new builder
        // runs on each onCreate, and onDestroy closes it.
        drivingTestDatabase = Room.databaseBuilder(getApplicationContext(),
                        DrivingTestDatabase.class, "DrivingTests")
                .createFromAsset("DrivingTests.db")
                .allowMainThreadQueries()
                .build();
    }

    /**
     * Each field is created only when it is null, so a repeated call keeps the existing instances;
     * on a fresh activity all ten are new.
     */
    private void initFragments() {
        if (bottomNavigationPenaltiesFragment == null) {
            bottomNavigationPenaltiesFragment = new BottomNavigationPenaltiesFragment();
        }
        if (bottomNavigationCarFragment == null) {
            bottomNavigationCarFragment = new BottomNavigationCarFragment();
        }
        if (bottomNavigationRulesFragment == null) {
            bottomNavigationRulesFragment = new BottomNavigationRulesFragment();
        }
        if (bottomNavigationDrivingFragment == null) {
            bottomNavigationDrivingFragment = new BottomNavigationDrivingFragment();
        }
        if (cameraFragment == null) {
            cameraFragment = new CameraFragment();
        }
        if (viewPagerMainFragment == null) {
            viewPagerMainFragment = new KhalafiFragment();
        }
        if (loginFragment == null) {
            loginFragment = new LoginFragment();
        }
        if (speedometerFragment == null) {
            speedometerFragment = new SpeedometerFragment();
        }
        if (cameraAlarmSetting == null) {
            cameraAlarmSetting = new CameraAlarmSetting();
        }
        if (carModeFragment == null) {
            carModeFragment = new CarModeFragment();
        }

    }

    /**
     * Returns the toolbar's laid-out height, which is 0 until the first layout pass has run.
     */
    public int getToolbarHeight() {
        return toolbar.getHeight();
    }


    /**
     * Unlike initFragments, this replaces both fragments with new instances on every call;
     * onBackPressed forwards to these exact instances when their tags are found.
     */
    private void openFragments() {
        favoriteMapFragment = new FavoriteMapFragment();
        favoriteContactFragment = new FavoriteContactFragment();
    }


    /**
     * Sends PURCHASE_COMPLETED when the stored premium flag is set and PURCHASE_FAILED otherwise,
     * once per onCreate.
     */
    private void trackFireBaseEvents() {
        if (SpManager.isPremiumUser(this)) {
            FireBaseUtility.sendEvent("PURCHASE_COMPLETED");
        } else {
            FireBaseUtility.sendEvent("PURCHASE_FAILED");
        }
    }


    /**
     * Builds a fresh Configuration holding only the stored language and applies it to this
     * activity's resources; other configuration fields are not carried over from the current one.
     */
    public void changeLocale() {
        Locale locale = new Locale(SpManager.getLocale(this));
        Configuration config = new Configuration();
        config.setLocale(locale);
        // The layout direction is taken from English, so views lay out left to right whatever
        // language is stored.
        config.setLayoutDirection(new Locale("en"));
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        getResources().getConfiguration().locale.getDisplayName();
    }


    /**
     * Binds the toolbar, navigation and container views. The shop icon starts hidden and appears
     * only after showImgShop is called.
     */
    private void initViews() {
        chk_delete_all = findViewById(R.id.chk_delete_all);
        img_delete_all = findViewById(R.id.img_delete_all);
        toolbar = findViewById(R.id.toolbar);
        txtAppName = findViewById(R.id.appName);
        coor = findViewById(R.id.coor);
        img_more = findViewById(R.id.img_more);
        img_back = findViewById(R.id.img_back);
        img_drawer = findViewById(R.id.img_drawer);
        bottomNavigationView = findViewById(R.id.navigation);
        container = findViewById(R.id.container);
        img_shop = findViewById(R.id.img_shop);
        drawerLayout = findViewById(R.id.drawer_layout);
        img_forum = findViewById(R.id.img_forum);
        img_shop.setVisibility(View.GONE);
    }

    /**
     * Must run after initViews, because every view it touches is bound there.
     */
    private void setWidgetListeners() {


        coor.setOnTouchListener(this);
        img_more.setOnClickListener(this);
        img_drawer.setOnClickListener(this);
        img_delete_all.setOnClickListener(this);
        img_back.setOnClickListener(this);
        img_shop.setOnClickListener(this);
        bottomNavigationView.setOnNavigationItemSelectedListener(this);
        // A null tint list makes the bar draw each item icon in its own colours instead of tinting
        // them.
        bottomNavigationView.setItemIconTintList(null);
        // This is set after the listener is attached, so the selection reaches
        // onNavigationItemSelected and puts the home fragment in the container at startup.
        bottomNavigationView.setSelectedItemId(R.id.navigation_home);
        chk_delete_all.setOnCheckedChangeListener(this);
        img_forum.setOnClickListener(this);
    }


    /**
     * The drawer fragment is declared in the layout, so it is looked up by id rather than added;
     * setUp then links it to drawerLayout and toolbar.
     */
    private void initNavigationDrawer() {
        NavigationDrawerFragment drawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawerFragment.setUp(drawerLayout, toolbar);
    }

    /**
     * getSupportActionBar returns the toolbar only after setSupportActionBar has run, so the two
     * calls below depend on this line.
     */
    private void initToolbar() {
        setSupportActionBar(toolbar);
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(
                Toolbar.LayoutParams.WRAP_CONTENT,
                Toolbar.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.RIGHT;
        // The action bar draws no title of its own; the visible title is txtAppName, which
        // setToolbarText changes.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    public void notifyTrafficVisibility() {
        cameraFragment.trafficVisibility();
    }

    public void notifyOddEvenVisibility() {
        cameraFragment.oddEvenVisibility();
    }

    /**
     * Refreshes the camera markers first, then the traffic and odd-even overlays; all three calls
     * go to cameraFragment.
     */
    public void notifySpeedVisibility() {
        cameraFragment.hideOrVisibleMarkers();
        notifyTrafficVisibility();
        notifyOddEvenVisibility();
    }


    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the Room database opened in onCreate, so drivingTestDatabase from this instance
        // must not be queried after this point.
        drivingTestDatabase.close();
    }


    /**
     * Returns true for every touch on the coordinator layout, so those touch events are consumed
     * here and go no further.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {

        }

        return true;
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.img_more:
                showPopup(img_more);
                break;
            case R.id.img_drawer:
                // The drawer sits on the end side, so this button toggles it: it closes the drawer
                // when open and opens it otherwise.
                if (drawerLayout.isDrawerOpen(Gravity.END))
                    drawerLayout.closeDrawer(Gravity.END);
                else {
                    drawerLayout.openDrawer(Gravity.END);
                }
                break;
            case R.id.img_back:
                // The toolbar back arrow goes through the same onBackPressed chain as the system
                // back button.
                onBackPressed();
                break;
            case R.id.img_delete_all:
                if (iDeleteAll != null)
                    iDeleteAll.onDelete();
                break;
            case R.id.img_shop:
                openShopFragment();
                break;
            case R.id.img_forum:
                openForum();

                break;
        }

    }

    /**
     * Sends the user to profile completion when the UserModel's nickname or username is null or
     * empty, and otherwise starts the forum activity. The analytics event is sent in both cases.
     */
    private void openForum() {
        userModel = new UserModel();
        if (userModel.getNickName() == null ||
                userModel.getNickName().isEmpty() ||
                userModel.getUserName() == null ||
                userModel.getUserName().isEmpty()) {
            Utility.transactFragment(new ProfileCompletionFragment(), this);
        } else {
            ForumActivity.Companion.startForum(this, null);
        }
        App.getInstance().sendEvent("فروم", "فروم", "فروم");

    }

    /**
     * Hides the toolbar back arrow only when instance is a KhalafiFragment; any other object, null
     * included, makes it visible.
     */
    public void checkCurrentFragment(Object instance) {

        if (instance instanceof KhalafiFragment)
            img_back.setVisibility(View.GONE);
        else
            img_back.setVisibility(View.VISIBLE);
    }

    public void setToolbarText(String text) {
        txtAppName.setText(text);
    }

    /**
     * Inflates R.menu.actions into a popup anchored at v; the choice comes back to this activity's
     * onMenuItemClick.
     */
    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        popup.setOnMenuItemClickListener(this);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.actions, popup.getMenu());
        popup.show();
    }

    /**
     * Each of the two items shows a new settings dialog fragment on every click and sends an
     * analytics event. Returning false for any other id leaves that item unhandled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.camera_setting:
                FragmentManager fm = getSupportFragmentManager();
                CameraSetting cameraSetting = new CameraSetting();
                cameraSetting.show(fm, "Camera Setting");
                App.getInstance().sendEvent("دوربین کنترل سرعت", "تنظیمات نقشه", "تنظیمات نقشه");
                return true;
            case R.id.alarm_setting:
                FragmentManager fm1 = getSupportFragmentManager();
                CameraAlarmSetting cameraAlarmSetting = new CameraAlarmSetting();
                cameraAlarmSetting.show(fm1, "Camera Alarm Setting");
                App.getInstance().sendEvent("دوربین کنترل سرعت", "تنظیمات هشدار", "تنظیمات هشدار");
                return true;
            default:
                return false;
        }

    }

    /**
     * Reads five possible string extras from the launching intent and acts on the first non-null
     * one, in this order: speedometer, camera alarm setting, camera, main page, car mode. The
     * extra must also equal its own key, and the shortcuts below build their intents that way.
     * Each match replaces the container's fragment under the tag MAIN_FRAGMENT, and is skipped if
     * that fragment is already added. The local strings shadow the fragment fields, hence the
     * this. prefix.
     */
    private void openShortcutIntents() {
        String speedometerFragment = getIntent().getStringExtra("SpeedometerFragment");
        String cameraAlarmSetting = getIntent().getStringExtra("CameraAlarmSetting");
        String cameraFragment = getIntent().getStringExtra("Camera");
        String mainFragment = getIntent().getStringExtra("MainPage");
        String carModeFragment = getIntent().getStringExtra("CarMode");

        if (speedometerFragment != null) {
            if (speedometerFragment.equals("SpeedometerFragment")) {
                if (!this.speedometerFragment.isAdded()) {
                    App.getInstance().sendEvent("shortcut", "سرعت سنج", "سرعت سنج");
                    // No back-stack entry is added, so with an otherwise empty stack, back from a
                    // shortcut's screen reaches super.onBackPressed rather than the home screen.
                    getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.animator.enter, R.animator.exit, R.animator.enter, R.animator.exit)
                            .replace(R.id.container, this.speedometerFragment, "MAIN_FRAGMENT").commit();
                }
            }
        } else if (cameraAlarmSetting != null) {
            if (cameraAlarmSetting.equals("CameraAlarmSetting")) {
                if (!this.cameraAlarmSetting.isAdded()) {
                    getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.animator.enter, R.animator.exit, R.animator.enter, R.animator.exit)
                            .replace(R.id.container, this.cameraAlarmSetting, "MAIN_FRAGMENT").commit();
                }
            }
        } else if (cameraFragment != null) {
            if (cameraFragment.equals("Camera")) {
                if (!this.cameraFragment.isAdded()) {
                    App.getInstance().sendEvent("shortcut", "دوربین", "دوربین");

                    getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.animator.enter, R.animator.exit, R.animator.enter, R.animator.exit)
                            .replace(R.id.container, this.cameraFragment, "MAIN_FRAGMENT").commit();
                }
            }
        } else if (mainFragment != null) {
            if (mainFragment.equals("MainPage")) {
                if (!this.viewPagerMainFragment.isAdded()) {
                    App.getInstance().sendEvent("shortcut", "استعلام خلافی", "استعلام خلافی");
                    getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.animator.enter, R.animator.exit, R.animator.enter, R.animator.exit)
                            .replace(R.id.container, this.viewPagerMainFragment, "MAIN_FRAGMENT").commit();
                }
            }
        } else if (carModeFragment != null) {
            if (carModeFragment.equals("CarMode")) {
                if (!this.carModeFragment.isAdded()) {
                    App.getInstance().sendEvent("shortcut", "پشت فرمون", "پشت فرمون");
                    getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.animator.enter, R.animator.exit, R.animator.enter, R.animator.exit)
                            .replace(R.id.container, this.carModeFragment, "MAIN_FRAGMENT").commit();
                }
            }
        }

    }

    /**
     * Returning true marks the tapped item as selected; an id not listed returns false and leaves
     * the selection unchanged.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        switch (item.getItemId()) {
            case R.id.navigation_penalties:
                Utility.transactFragment(bottomNavigationPenaltiesFragment, this);
                return true;
            case R.id.navigation_car:
                Utility.transactFragment(bottomNavigationCarFragment, this);
                return true;
            case R.id.navigation_home:
                // With an empty back stack, the home fragment is put in directly without a
                // back-stack entry, and nothing happens if it is already added. With entries on
                // the stack, Utility.transactFragment handles it.
                int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
                if (backStackCount == 0) {
                    if (!viewPagerMainFragment.isAdded()) {
                        getSupportFragmentManager().beginTransaction()
                                .setCustomAnimations(R.animator.enter, R.animator.exit, R.animator.enter, R.animator.exit)
                                .replace(R.id.container, viewPagerMainFragment, "MAIN_FRAGMENT").commit();
                    }
                } else {
                    Utility.transactFragment(viewPagerMainFragment, this);
                }


                return true;
            case R.id.navigation_rules:
                Utility.transactFragment(bottomNavigationRulesFragment, this);
                return true;
            case R.id.navigation_driving:
                Utility.transactFragment(bottomNavigationDrivingFragment, this);
                return true;
        }
        return false;
    }

    /**
     * These public methods only toggle visibility, so other screens can adapt the shared toolbar
     * and bottom bar. GONE also frees the space the view took.
     */
    public void hideBottomSheetNavigation() {
        bottomNavigationView.setVisibility(View.GONE);
    }

    public void showBottomSheetNavigation() {
        bottomNavigationView.setVisibility(View.VISIBLE);
    }

    public void hideImageForum() {
        img_forum.setVisibility(View.GONE);
    }
    public void showImageForum() {
        img_forum.setVisibility(View.VISIBLE);
    }
    public void hideToolbar() {
        toolbar.setVisibility(View.GONE);
    }

    public void showImgShop() {
        img_shop.setVisibility(View.VISIBLE);
    }

    public void hideImgShop() {
        img_shop.setVisibility(View.GONE);
    }

    /**
     * Looks up fragments by tag to decide who handles back. With a non-empty back stack, the first
     * match wins: a test result screen, then a quiz, then a visible ShopProNew or any
     * ShopProNewOneTime (both consume back and do nothing here), then the favourite map and
     * contact screens. Only if none match is one entry popped. With an empty stack, a contacts
     * screen gets the event; otherwise the activity's default handling runs.
     */
    @Override
    public void onBackPressed() {

        Fragment fragment = getSupportFragmentManager().findFragmentByTag("DrivingTest");
        Fragment fragmentMap = getSupportFragmentManager().findFragmentByTag("FAVORITE_MAP");
        Fragment fragmentContact = getSupportFragmentManager().findFragmentByTag("FAVORITE_CONTACT");
        Fragment resultFragment = getSupportFragmentManager().findFragmentByTag("TestResultFragment");
        FragmentManager fm = getSupportFragmentManager();

        Fragment contactFragment = getSupportFragmentManager().findFragmentByTag("CONTACTS");
        Fragment shopProNew = getSupportFragmentManager().findFragmentByTag("SHOP_PRO_NEW");
        Fragment shopProNewOneTimeFragment = getSupportFragmentManager().findFragmentByTag("SHOP_PRO_NEW_ONE_TIME");


        if (fm.getBackStackEntryCount() > 0) {
            if (resultFragment != null) {
                ((DrivingTestResultFragment) resultFragment).onBackPressed();
            } else if (fragment instanceof DrivingTestQuizFragment) {
                ((DrivingTestQuizFragment) fragment).onBackPressed();
            } else if (shopProNew instanceof ShopProNew && shopProNew.isVisible()) {

            } else if (shopProNewOneTimeFragment instanceof ShopProNewOneTime) {

            } else if (fragmentMap != null) {
                // Forwards to the instance created in openFragments, not to the fragment found by
                // tag, so the two must be the same object for the visible screen to react.
                favoriteMapFragment.onBackPressed();
            } else if (fragmentContact != null) {
                favoriteContactFragment.onBackPressed();
            } else {

                fm.popBackStack();

            }
        } else {
            if (contactFragment != null) {
                ((ContactsFragment) contactFragment).onBackPressed();
            } else
                super.onBackPressed();
        }




    }

    /**
     * Creates the helper, then registers four dynamic shortcuts. Each is enabled or disabled from
     * the current premium or login state, which is checked again on every onCreate.
     */
    private void addShortCuts() {
        shortcutUtils = new ShortcutUtils(this);
        addCameraShortCut();
        addSpeedometerShortCut();
        addMainPageShortCut();
        addCarmodeShortCut();

    }

    /**
     * The action, extra key and extra value are the same string, which openShortcutIntents
     * compares against, so renaming one side breaks the route.
     */
    private void addSpeedometerShortCut() {
        Shortcut speedometerShortcut = new Shortcut.ShortcutBuilder()
                .setShortcutIcon(R.drawable.ic_shorcut_speed)
                .setShortcutId("Speedometer")
                .setShortcutLongLabel("سرعت سنج")
                .setShortcutShortLabel("سرعت سنج")
                .setIntentAction("SpeedometerFragment")
                .setIntentStringExtraKey("SpeedometerFragment")
                .setIntentStringExtraValue("SpeedometerFragment")
                .build();
        shortcutUtils.addDynamicShortCut(speedometerShortcut, this);
        // Enabled only for premium users; the camera and car-mode shortcuts follow the same rule.
        enableDisablePaidShortCuts(speedometerShortcut);
    }


    private void addCameraShortCut() {
        Shortcut cameraShortcut = new Shortcut.ShortcutBuilder()
                .setShortcutIcon(R.drawable.ic_shortcut_camera)
                .setShortcutId("Camera")
                .setShortcutLongLabel("دوربین کنترل سرعت")
                .setShortcutShortLabel("دوربین")
                .setIntentAction("Camera")
                .setIntentStringExtraKey("Camera")
                .setIntentStringExtraValue("Camera")
                .build();
        shortcutUtils.addDynamicShortCut(cameraShortcut, this);
        enableDisablePaidShortCuts(cameraShortcut);
    }

    private void addCarmodeShortCut() {
        Shortcut carmodeShortcut = new Shortcut.ShortcutBuilder()
                .setShortcutIcon(R.drawable.ic_shortcut_farmoon)
                .setShortcutId("CarMode")
                .setShortcutLongLabel("پشت فرمون")
                .setShortcutShortLabel("پشت فرمون")
                .setIntentAction("CarMode")
                .setIntentStringExtraKey("CarMode")
                .setIntentStringExtraValue("CarMode")
                .build();
        shortcutUtils.addDynamicShortCut(carmodeShortcut, this);
        enableDisablePaidShortCuts(carmodeShortcut);
    }


    private void addMainPageShortCut() {
        Shortcut mainPageShortCut = new Shortcut.ShortcutBuilder()
                .setShortcutIcon(R.drawable.ic_shortcut_police)
                .setShortcutId("MainPage")
                .setShortcutLongLabel("استعلام خلافی")
                .setShortcutShortLabel("استعلام خلافی")
                .setIntentAction("MainPage")
                .setIntentStringExtraKey("MainPage")
                .setIntentStringExtraValue("MainPage")
                .build();
        shortcutUtils.addDynamicShortCut(mainPageShortCut, this);
        // The main page shortcut depends on login state rather than premium.
        enableDisableLoginShortCuts(mainPageShortCut);
    }

    /**
     * Does nothing when shortcutUtils has not been created, so it only takes effect after
     * addShortCuts has set it.
     */
    private void enableDisablePaidShortCuts(Shortcut paidShortCut) {
        if (shortcutUtils != null) {
            if (SpManager.isPremiumUser(this)) {
                shortcutUtils.enableDynamicShortCut(paidShortCut);
            } else {
                shortcutUtils.disableDynamicShortCut(paidShortCut);
            }

        }
    }

    private void enableDisableLoginShortCuts(Shortcut loginShortCut) {
        if (shortcutUtils != null) {
            if (SpManager.isLogin(this)) {
                shortcutUtils.enableDynamicShortCut(loginShortCut);
            } else {
                shortcutUtils.disableDynamicShortCut(loginShortCut);
            }

        }
    }

    /**
     * Builds a new rating prompt on each call. Worked cases for the yes button: 4, 4.5 or 5 stars
     * dismiss it and start the Play rating flow. Anything from 1 to 3.5 dismisses it with a toast.
     * 0 or 0.5 keeps it open and shows a toast asking for a rating.
     */
    public void showRatingDialog() {

        ratingDialog = new Dialog(this);
        ratingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ratingDialog.setContentView(R.layout.alertdialog_rate_app);
        ratingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so the only way out is pressing yes with a rating above 0.5.
        ratingDialog.setCancelable(false);

        RatingBar ratingBar = ratingDialog.findViewById(R.id.rating);
        Button btnYes = ratingDialog.findViewById(R.id.btn_yes);
        btnYes.setOnClickListener(view -> {

            if (ratingBar.getRating() >= 4) {
                // Concatenating with "" turns the float into the event label, for example "4.5".
                App.getInstance().sendEvent("rating", "بیشتر یا مساوی 4", "" + ratingBar.getRating());
                ratingDialog.dismiss();
                setGooglePayRating();


            } else if (ratingBar.getRating() < 4 && ratingBar.getRating() > .5) {
                App.getInstance().sendEvent("rating", "بین 0.5 تا 3.5", "" + ratingBar.getRating());
                ratingDialog.dismiss();
                CustomToast.getInstance(this).showToast("امتیاز شما ثبت گردید");
            } else {
                App.getInstance().sendEvent("rating", "لطفا امتیاز را مشخص کنید", "لطفا امتیاز را مشخص کنید");
                CustomToast.getInstance(this).showToast("لطفا امتیاز را مشخص کنید");
            }

        });
        ratingDialog.show();
    }

    /**
     * Reuses the ratingDialog field for a cancelable informational dialog built from its own
     * layout.
     */
    public void showResourceDialog() {
        ratingDialog = new Dialog(this);
        ratingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ratingDialog.setContentView(R.layout.alertdialog_resource);
        ratingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ratingDialog.setCancelable(true);

        TextView textView = ratingDialog.findViewById(R.id.texview_hamrah_mechanic);
        // LinkMovementMethod makes the links in this text clickable.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        ratingDialog.show();
    }

    /**
     * Static, so any Context can call it. It asks the store app with the fixed package to open its
     * edit screen for appPackageName, and startActivity throws ActivityNotFoundException when
     * nothing in that package handles the intent.
     */
    public static void openBazaarRate(Context context, String appPackageName) {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setData(Uri.parse("bazaar://details?id=" + appPackageName));
        intent.setPackage("com.farsitel.bazaar");
        context.startActivity(intent);
    }

    /**
     * Runs ReviewManager's two-step flow: requestReviewFlow yields a ReviewInfo, and
     * launchReviewFlow shows it over this activity. The outcome of the second step sets the stored
     * five-star flag to true or false and shows a toast; a failed first step only shows "Error".
     */
    private void setGooglePayRating() {

        ReviewManager manager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We got the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
                flow.addOnCompleteListener(task1 -> {
                    if (task1.isSuccessful()) {
                        App.getInstance().sendEvent("virality_rate_ok", "virality_rate_ok");
                        SpManager.setFiveStarRate(this, true);
                        CustomToast.getInstance(this).showToast("امتیاز شما قبلا دریافت شده");
                    } else {
                        App.getInstance().sendEvent("virality_rate_fail", "virality_rate_fail");
                        SpManager.setFiveStarRate(this, false);
                        CustomToast.getInstance(this).showToast("خطا در ثبت امتیاز");
                    }
                });
            } else {
                CustomToast.getInstance(this).showToast("Error");
            }
        });
    }

    /**
     * Builds a fresh dialog on each call. Only the yes button is visible, and it opens the login
     * screen and then dismisses the dialog.
     */
    public void showLoginDialog() {
        loginDialog = new Dialog(this);
        loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loginDialog.setContentView(R.layout.alertdialog);
        loginDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tvDialogMessage = loginDialog.findViewById(R.id.dialog_textView);
        tvDialogMessage.setText("برای مشاهده این قسمت میبایستی ابتدا وارد شوید");
        Button btnYes = loginDialog.findViewById(R.id.btn_yes);
        btnYes.setText(getResources().getString(R.string.login));
        Button btnNo = loginDialog.findViewById(R.id.btn_no);
        btnNo.setVisibility(View.GONE);
        btnNo.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_dialog_yes));
        loginDialog.setCancelable(true);
        btnYes.setOnClickListener(view -> {
            openLoginFragment();
            loginDialog.dismiss();
        });
        loginDialog.show();
    }

    /**
     * Login goes on the back stack under tag OTHER, so back pops it and returns to the previous
     * screen.
     */
    private void openLoginFragment() {
        if (loginFragment == null) {
            loginFragment = new LoginFragment();
        }
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.enter, R.animator.exit, R.animator.enter, R.animator.exit)
                .replace(R.id.container, loginFragment, "OTHER").addToBackStack(null).commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Any change of chk_delete_all, on or off, calls OnSelectAll; isChecked is not passed on.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
            case R.id.chk_delete_all:
                iSelectAll.OnSelectAll();

                break;
        }
    }

    public void showImgMore() {
        img_more.setVisibility(View.VISIBLE);
    }

    public void hideImgMore() {
        img_more.setVisibility(View.GONE);
    }

    /**
     * visibility is passed straight to setVisibility, so it must be a View visibility constant
     * (VISIBLE, INVISIBLE or GONE).
     */
    public void changeDrawerState(boolean locked, int visibility) {
        // The lock and the icon visibility are set independently, so locking keeps the drawer
        // closed even if the icon stays visible.
        setDrawerLocked(locked);
        img_drawer.setVisibility(visibility);
    }

    /**
     * LOCK_MODE_LOCKED_CLOSED closes an open drawer and blocks swipes; LOCK_MODE_UNLOCKED lets it
     * open again.
     */
    @Override
    public void setDrawerLocked(boolean locked) {

        if (locked)
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        else
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * Logged-in premium users go to the countdown screen. Anyone else gets a new ShopProNewOneTime
     * under tag SHOP_PRO_NEW, pushed on the back stack with the entry name MAIN_FRAGMENT.
     */
    public void openShopFragment() {
        if (SpManager.isPremiumUser(this) && SpManager.isLogin(this)) {
            userPremiumResponse();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.enter, R.animator.exit, R.animator.enter, R.animator.exit)
                    .replace(R.id.container, new ShopProNewOneTime(), "SHOP_PRO_NEW").addToBackStack("MAIN_FRAGMENT")
                    .commit();
        }
    }


    private void userPremiumResponse() {
        bankiPremiumResponse();
    }


    /**
     * Needs a network connection; without one, only a toast is shown. The countdown fragment is
     * created once and reused across calls.
     */
    private void bankiPremiumResponse() {
        if (NetworkUtil.getInstance(this).haveNetworkConnection()) {

            if (fragmentCountDownPremiumPro == null) {
                fragmentCountDownPremiumPro = new FragmentCountDownPremiumPro();
            }

            Bundle b = new Bundle();
            // Example: a subscription saved with a non-zero expiry has that value passed to the
            // countdown screen. A one-time purchase saved 0, so the user gets the have_active_sub
            // toast while premium, and the unknown_error toast otherwise.
            if (SpManager.getSubscriptionExpiration(this) != 0) {
                b.putLong("subscriptionExpiration", SpManager.getSubscriptionExpiration(this));
                fragmentCountDownPremiumPro.setArguments(b);

                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.animator.enter, R.animator.exit, R.animator.enter, R.animator.exit)
                        .replace(R.id.container, fragmentCountDownPremiumPro)
                        .addToBackStack("MAIN_FRAGMENT").commit();
            } else {
                if (SpManager.isPremiumUser(this)) {
                    CustomToast.getInstance(this).showToast(getResources().getString(R.string.have_active_sub));
                } else {
                    CustomToast.getInstance(this).showToast(getResources().getString(R.string.unknown_error));
                }
            }

        } else {
            CustomToast.getInstance(this).showToast(getResources().getString(R.string.noInternet));
        }
    }

    /**
     * Starts the bank-gateway purchase of a one-time (inapp) SKU; the result comes back in
     * onActivityResult.
     */
    public void launchAsanPardakht(String sku) {
        launchPurchase(sku, "inapp");
    }

    /**
     * Same as launchAsanPardakht, but for a subscription SKU, whose receipt carries the expiry
     * that onActivityResult saves.
     */
    public void launchAsanPardakhtSub(String sku) {
        launchPurchase(sku, "subs");
    }

    /**
     * Payment builds the gateway intent from the SKU, the stored phone number, the purchase type
     * and this package name; the result comes back tagged with PURCHASE_REQUEST_CODE.
     */
    private void launchPurchase(String sku, String type) {
        Intent intent = Payment.getInstanceIPG(this, sku, "", SpManager.getPhoneNumber(this), true,
                type, getPackageName());
        startActivityForResult(intent, PURCHASE_REQUEST_CODE);
    }

    /**
     * Success needs a data intent whose RESPONSE_CODE is 0; a missing extra reads as -1. Any other
     * outcome, including a JSON error while reading the receipt, ends in the purchase-failed
     * toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PURCHASE_REQUEST_CODE) {
            return;
        }
        if (data != null && data.getIntExtra("RESPONSE_CODE", -1) == 0) {
            try {
                Purchase purchase = new Purchase(null, data.getStringExtra("INAPP_PURCHASE_DATA"),
                        data.getStringExtra("INAPP_DATA_SIGNATURE"));
                // Purchase parses no expiry: a subscription's receipt tells its end, a one-time
                // purchase none (0).
                purchase.setSubscriptionExpiration(new JSONObject(purchase.getOriginalJson()).optLong("expiration"));
                // The premium flag and the expiry are saved together; on later launches onCreate
                // compares that expiry with the clock. An expiry of 0 is never reset there.
                SpManager.setIsPremiumUser(this, true);
                SpManager.setSubscriptionExpiration(this, purchase.getSubscriptionExpiration());
                FireBaseUtility.sendEvent("PURCHASE_COMPLETED");
                CustomToast.getInstance(this).showToast(getResources().getString(R.string.purchase_success));
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        CustomToast.getInstance(this).showToast(getResources().getString(R.string.purchase_failed));
    }

    private void bottomSheetIconVisibility(){
    }
}
