package vn.galvevik.mailinhgrab;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONObject;

import vn.galvevik.common.BaseAmqp;
import vn.galvevik.common.DataStoreApp;
import vn.galvevik.common.JsonParser;
import vn.galvevik.common.MposRestClient;
import vn.galvevik.common.MyAsyncHttpResponseHandler;
import vn.galvevik.common.json.DriverInfo;
import vn.galvevik.common.json.LinkCardJson;
import vn.galvevik.common.json.SystemConfigJson;
import vn.galvevik.customview.MysohaButton;
import vn.galvevik.utils.Config;
import vn.galvevik.utils.Util;

/**
 * Main screen after login: a toolbar, a drawer menu and the screen of the chosen entry. It opens
 * on FragmentHome, which hands over to the map (MLMapFragment).
 */
public class MainActivity extends HomeNotify implements GoogleApiClient.ConnectionCallbacks,
        FragmentHome.CallbackMainActivity {
    String tag = "MainActivity";
    /**
     * Menu indices, in the order of R.array.arr_main_menu. FragmentHome asks for 1 (history).
     */
    static final int MENU_HOME = 0, MENU_ROUTE_HISTORY = 1, MENU_SCHEDULE = 2, MENU_NOTIFICATION = 3,
            MENU_LINK_CARD = 4, MENU_OCC = 5, MENU_TRAFFIC_REPORT = 6, MENU_PROFILE = 7,
            MENU_CHANGE_PASS = 8, MENU_LANGUAGE = 9, MENU_PRIVACY = 10, MENU_GUIDE = 11, MENU_LOGOUT = 12;
    /**
     * A guest has no account: the map, language, pages and log out.
     */
    static final int[] MENU_GUEST = {MENU_HOME, MENU_LANGUAGE, MENU_PRIVACY, MENU_GUIDE, MENU_LOGOUT};
    /**
     * Request codes 2 (booking) and 3 (linked card) are the map's.
     */
    static final int RQ_CODE_BOOKING = 2, RQ_CODE_LINKCARD = 3, RQ_CODE_PROFILE = 7;

    /**
     * Fields read and written by FragmentHome and MLMapFragment.
     */
    boolean isBooking;
    ViewToolBar vToolBar;
    boolean isGoogleMapShow;
    int currMenu;
    boolean isWaiting;
    DriverInfo driverInfo;
    boolean isShowCurrentRoute;
    /**
     * Home picked in the menu: the map does not replace it when its own last-route check answers.
     */
    boolean isHomeChosen;
    /**
     * The Home last put on screen: the answer of an earlier one does not hand over to the map.
     */
    FragmentHome home;

    DrawerLayout drawerLayout;
    View vMenu;
    ImageView imvAvatar;
    TextView tvName;
    String[] arrMenuName;
    int[] arrMenu;
    DataStoreApp dataStore;
    MyApplication myApplication;
    MysohaButton mysohaButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        dataStore = new DataStoreApp(this);
        myApplication = (MyApplication) getApplication();
        myApplication.setPassengerId(dataStore.getPassengerId());
        // The login screen has just looked for a notice; this screen looks again an hour later.
        dataStore.putLastUpdate(System.currentTimeMillis());

        // Built before FragmentHome, which uses it in onCreate.
        vToolBar = new ViewToolBar(this, findViewById(R.id.ll_toolbar));
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        vMenu = findViewById(R.id.v_menu);
        imvAvatar = (ImageView) findViewById(R.id.imv_menu_avatar);
        tvName = (TextView) findViewById(R.id.tv_menu_name);
        setNavigationDrawer();
        initMenu();
        showUserInfo();

        initAmqp();
        getSystemConfig();
        mysohaButton = new MysohaButton(this, dataStore.getPassengerId());
        mysohaButton.initOnClick();

        onSelectMenu(MENU_HOME);
    }

    @Override
    protected void onDestroy() {
        mysohaButton.onDestroy();
        super.onDestroy();
    }

    @Override
    public void setTypeScreen() {
        typeScreen = "TYPE_SCREEN_MAIN";
    }

    private void initMenu() {
        String[] arrAll = getResources().getStringArray(R.array.arr_main_menu);
        if (dataStore.isGuestLogin()) {
            arrMenu = MENU_GUEST;
        } else {
            arrMenu = new int[arrAll.length];
            for (int i = 0; i < arrMenu.length; i++) {
                arrMenu[i] = i;
            }
        }
        arrMenuName = new String[arrMenu.length];
        for (int i = 0; i < arrMenu.length; i++) {
            arrMenuName[i] = arrAll[arrMenu[i]];
        }
        ListView lvMenu = (ListView) findViewById(R.id.lv_menu);
        lvMenu.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, arrMenuName));
        lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                isHomeChosen = arrMenu[position] == MENU_HOME;
                onSelectMenu(arrMenu[position]);
            }
        });
    }

    /**
     * Name and avatar at the top of the drawer.
     */
    private void showUserInfo() {
        tvName.setText(dataStore.getName());
        ImageLoader.getInstance().displayImage(dataStore.getAvatarUrlFull(), imvAvatar, myApplication.getImgOpt());
    }

    /**
     * Opens the link to the dispatch side once. Until the map puts in its own handler, messages
     * are handed to the map shown; initAmqp installs this handler only once connected, which may
     * be after the map did.
     */
    private void initAmqp() {
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        dataStore.createAndroidId(androidId);
        BaseAmqp baseAmqp = BaseAmqp.getInstance(this);
        baseAmqp.initVariable();
        baseAmqp.initAmqp(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Fragment fragment = getFragmentManager().findFragmentById(R.id.main_container);
                if (fragment instanceof MLMapFragment) {
                    ((MLMapFragment) fragment).incomingMessageHandler.handleMessage(msg);
                }
            }
        }, dataStore.getPassengerId(), androidId);
    }

    /**
     * Stores the driver-accept time-out and the insurance page that the map reads.
     */
    private void getSystemConfig() {
        StringEntity entity = null;
        try {
            JSONObject jo = new JSONObject();
            jo.put("serviceName", "SYSTEM_GET_CONFIG");
            jo.put("passengerId", dataStore.getPassengerId());
            jo.put("appType", "PASSENGER");
            Util.LOGD(tag, "getSystemConfig Data: " + jo.toString());
            entity = new StringEntity(jo.toString(), "UTF-8");
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
        MposRestClient.getInstance(this).post(this, Config.SYS_CONFIG, entity, "application/json; charset=utf-8",
                new MyAsyncHttpResponseHandler(this) {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        Util.LOGD(tag, "onFailure: getSystemConfig()");
                    }

                    @Override
                    public void onFailTimeout() {
                        Util.LOGD(tag, "onFailTimeout: getSystemConfig()");
                    }

                    @Override
                    public void onSuccessOk(int statusCode, Header[] headers, byte[] responseBody) {
                        SystemConfigJson sysConfig = new JsonParser().getSystemConfig(new String(responseBody));
                        Util.LOGD(tag, "getSystemConfig: code=" + sysConfig.code);
                        if ("1000".equals(sysConfig.code)) {
                            dataStore.createTimeOutWaiting(sysConfig.requestCarTimeout);
                            dataStore.createUrlInsuranceVi(sysConfig.ptiInsuranceUrl);
                            dataStore.createUrlInsuranceEn(sysConfig.ptiInsuranceUrl);
                        }
                    }
                });
    }

    /**
     * Opens the screen of a menu index (see MENU_*).
     */
    @Override
    public void onSelectMenu(int postion) {
        drawerLayout.closeDrawer(vMenu);
        Fragment fragment;
        switch (postion) {
            case MENU_HOME:
                FragmentHome fragmentHome = FragmentHome.newInstanceFragmentHome();
                fragmentHome.setObjectCallBack(this);
                home = fragmentHome;
                fragment = fragmentHome;
                break;
            case MENU_ROUTE_HISTORY:
                fragment = FragmentRouteHistory.newInstance(postion);
                break;
            case MENU_SCHEDULE:
                fragment = FragmentScheduleRoute.newInstance(postion);
                break;
            case MENU_NOTIFICATION:
                fragment = FragmentNotification.newInstance();
                break;
            case MENU_LINK_CARD:
                // Any type but FROM_MAP: this toolbar stays, the fragment's own hides.
                fragment = FragmentLinkCard.newInstance(1);
                break;
            case MENU_OCC:
                fragment = FragmentOccInputCode.newInstance();
                break;
            case MENU_TRAFFIC_REPORT:
                fragment = FragmentVOV.newInstance();
                break;
            case MENU_PROFILE:
                startActivityForResult(new Intent(this, ProfileActivity.class), RQ_CODE_PROFILE);
                return;
            case MENU_CHANGE_PASS:
                fragment = FragmentChangePass.newInstance(postion);
                break;
            case MENU_LANGUAGE:
                fragment = FragmentChangeLanguage.newInstanceFragmentChangeLanguage();
                break;
            case MENU_PRIVACY:
                fragment = FragmentWeb.newInstanceFragmentWeb(postion, FragmentWeb.WEB_PRIVACY);
                break;
            case MENU_GUIDE:
                fragment = FragmentWeb.newInstanceFragmentWeb(postion, FragmentWeb.WEB_GUIDE);
                break;
            default:
                runLogout();
                return;
        }
        currMenu = postion;
        vToolBar.showTextTitle(getResources().getStringArray(R.array.arr_main_menu)[postion]);
        replaceFragment(fragment);
    }

    /**
     * May run inside a fragment callback or an HTTP answer, so the state is not checked.
     */
    private void replaceFragment(Fragment fragment) {
        // The map's cancel button belongs to the map; FragmentHome makes the bar transparent again.
        vToolBar.hideButtonCancel();
        vToolBar.setFullTransParent(false);
        setNavigationDrawer();
        getFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commitAllowingStateLoss();
    }

    /**
     * Called by FragmentHome: the map replaces it. A Home picked in the menu stays: the answer to
     * the last-route check of its resume is dropped, and its find-car opens the map.
     */
    void startMlMap(FragmentHome from) {
        // The answer of a Home the user has already left does not take over the screen.
        if (currMenu != MENU_HOME || from != home) {
            return;
        }
        if (isHomeChosen) {
            isHomeChosen = false;
            return;
        }
        replaceFragment(new MLMapFragment());
    }

    /**
     * The toolbar's left button opens the drawer (again after the map's cancel button).
     */
    void setNavigationDrawer() {
        vToolBar.showButtonMenu(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(vMenu);
            }
        });
    }

    /**
     * A guest tried a function for members (its name is in Config.GUEST_USE_FUNTION): log in.
     */
    void guestLoging() {
        openLogin();
    }

    /**
     * Chosen in the menu, or the server ended the session.
     */
    void runLogout() {
        dataStore.clearData();
        dataStore.clearAccInf();
        // Login writes these only when the account has them: the next account must not get ours.
        dataStore.createAvatarUrlFull("");
        dataStore.createPan("");
        dataStore.createIssuserCode("");
        dataStore.setGuestLogin(false);
        myApplication.clearStatusPassenger();
        openLogin();
    }

    /**
     * Closes the link of this passenger (off the main thread: it talks to the broker) and starts
     * again at the login screen.
     */
    private void openLogin() {
        final BaseAmqp baseAmqp = BaseAmqp.getInstance(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                baseAmqp.killConnection();
            }
        }).start();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * The map starts LinkCardActivity (3) and BookingScheduleActivity (2) through this activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Util.LOGD(tag, "onActivityResult: rq=" + requestCode + " rs=" + resultCode);
        if (resultCode != RESULT_OK) {
            return;
        }
        Fragment fragment = getFragmentManager().findFragmentById(R.id.main_container);
        if (requestCode == RQ_CODE_LINKCARD && fragment instanceof MLMapFragment) {
            ((MLMapFragment) fragment).showLinkCardSelected((LinkCardJson) data.getSerializableExtra("linkCardJson"));
        } else if (requestCode == RQ_CODE_BOOKING) {
            onSelectMenu(MENU_HOME);
        } else if (requestCode == RQ_CODE_PROFILE) {
            showUserInfo();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.main_container);
        if (drawerLayout.isDrawerOpen(vMenu)) {
            drawerLayout.closeDrawer(vMenu);
        } else if (fragment instanceof FragmentScheduleRoute && !((FragmentScheduleRoute) fragment).isShowListView) {
            ((FragmentScheduleRoute) fragment).showListViewSchedule();
        } else if (currMenu != MENU_HOME) {
            onSelectMenu(MENU_HOME);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The map's location client needs the callbacks only.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Util.LOGD(tag, "onConnected");
    }

    @Override
    public void onConnectionSuspended(int i) {
        Util.LOGD(tag, "onConnectionSuspended: " + i);
    }
}
