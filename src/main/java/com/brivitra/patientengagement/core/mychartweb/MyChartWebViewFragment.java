package com.brivitra.patientengagement.core.mychartweb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.IntentCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentFragment;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IComponentHostPopup;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.deeplink.IRemoteOrganizationSupport;
import com.brivitra.patientengagement.core.general.CoreActivity;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.broadcast.WebViewReloadBroadcastReceiver;
import com.brivitra.patientengagement.core.mychartweb.cache.WebViewDeepCache;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.MyChartOrgToOrgJumpManager;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.H2GDataSourceFragment;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.AuditUtil;
import com.brivitra.patientengagement.core.utilities.PrintUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.utilities.file.FileChooserType;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;
import com.brivitra.patientengagement.core.web.MimeType;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webview.CoreWebViewDownloadManager;
import com.brivitra.patientengagement.core.webview.WebViewGlobals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

/**
 * A ComponentFragment that allows MyChart to be used within a WebView.
 */
public class MyChartWebViewFragment extends Fragment implements IComponentFragment, MyChartWebViewClient.Client,
        MyChartJavascriptInterface.Listener, ExternalJumpDialogFragment.Listener,
        FileUtil.FileChooserTypeSelectionListener, WebActivityListener, IRemoteOrganizationSupport {

    public static final String KEY_MANAGER_CLASS = "MyChartWebViewFragment.KEY_MANAGER_CLASS";
    public static final String KEY_MANAGER_ARGS = "MyChartWebViewFragment.KEY_MANAGER_ARGS";

    private static final String KEY_DIRECTURL_ARGS = "MyChartWebViewFragment.KEY_DIRECTURL_ARGS";
    public static final String KEY_WEBVIEW_ARGS = "MyChartWebViewFragment.KEY_WEBVIEW_ARGS";
    public static final String QUERY_PARAMETERS = "queryparameters";
    public static final String KEY_TITLE = "MyChartWebViewFragment.KEY_TITLE";
    public static final String KEY_BUTTON_STYLE = "MyChartWebViewFragment.KEY_BUTTON_STYLE";
    public static final String H2G_ORGANIZATION_ID_KEY = "h2g_org_id";
    private static final String H2G_ORGANIZATION_NAME_KEY = "remoteOrgName";
    private static final String H2G_ORGANIZATION_LOGO_URL_KEY = "remoteOrgLogoUrl";
    private static final String H2G_ORGANIZATION_IS_PAYVIDER_PAYER_KEY = "isPayviderPayer";
    private static final String KEY_HIDE_BUTTON = "MyChartWebViewFragment.KEY_HIDE_BUTTON";
    private static final String KEY_CLOSE_ON_RESUME = "KEY_CLOSE_ON_RESUME";
    // Shared Preferences
    private static final String MYCHART_WEB_VIEW_PREFERENCES = "MyChartWebViewFragment.Preferences";
    private static final String MYCHART_WEB_VIEW_PREFERENCES_ALWAYS_LAUNCH = "MyChartWebViewFragment.Preferences_Always_Launch";

    // Static JS methods and properties
    public static final String JAVASCRIPT_INTERFACE_NAME = "Android";

    private View _loadingView;

    /**
     * Jump links for which leaving the WebView does not refresh alerts and the home page feed.
     */
    private static final String[] EPIC_HTTPS_THAT_SHOULD_NOT_REFRESH_HP_FEED_AND_ALERTS = {
            "epichttp://medicalhistory",
            "epichttp://coveragedetails",
            "epichttp://insurance/coveragecard",
            "epichttp://insurance",
            "epichttp://app/implants",
            "epichttp://accountmanagement/sharemyrecord",
            "epichttp://continuingcare/viewlist",
            "epichttp://recordaccessed",
            "epichttp://authentication/oauth/review",
            "epichttp://app/immunization-details",
            "epichttp://growthcharts",
            "epichttp://app/community-resources",
            "epichttp://dayataglance",
            "epichttp://app/goals",
    };

    /**
     * Adds the manager class and arguments, title, button style and refresh flags to the fragment arguments.
     */
    protected static void addBasePropertiesToBundle(Bundle arguments, final MyChartWebViewFragmentManager manager, String title, ButtonStyle buttonStyle, boolean shouldRefreshAlertsAndHomepageFeed, boolean shouldRefreshWebViews) {
        // The manager is stored as its class plus its args bundle, not as an instance;
        // applyFragmentArguments rebuilds it from these.
        arguments.putSerializable(KEY_MANAGER_CLASS, manager.getClass());
        arguments.putBundle(KEY_MANAGER_ARGS, manager.getArgs());
        arguments.putString(KEY_TITLE, title);
        arguments.putInt(KEY_BUTTON_STYLE, buttonStyle.getValue());
        arguments.putBoolean(KEY_SHOULD_REFRESH_ALERTS_AND_HOMEPAGE_FEED, shouldRefreshAlertsAndHomepageFeed);
        arguments.putBoolean(KEY_SHOULD_REFRESH_WEBVIEWS, shouldRefreshWebViews);
    }

    public enum ButtonStyle {
        NONE(0),
        CLOSE(1),
        FINISH_LATER(2);

        private final int _value;

        ButtonStyle(int value) {
            this._value = value;
        }

        public int getValue() {
            return _value;
        }

        /**
         * Returns null for any value without a matching style.
         */
        private static ButtonStyle fromValue(int value) {
            switch (value) {
                case 0:
                    return ButtonStyle.NONE;
                case 1:
                    return ButtonStyle.CLOSE;
                case 2:
                    return ButtonStyle.FINISH_LATER;
                default:
                    return null;
            }
        }
    }

    /**
     * Creates and returns a new MyChartWebViewFragment to handle the given MyChartWebArgs.
     * Creates a new, base MyChartWebViewFragmentManager and directly sets it to the created MyChartWebViewFragment.
     * @param args The WebArgs that the created MyChartWebViewFragment will use to launch MyChart.
     * @return The newly created MyChartWebViewFragment.
     */
    public static MyChartWebViewFragment newInstance(MyChartWebArgs args) {
        return newInstance(args, null, null, ButtonStyle.NONE);
    }

    /**
     * Creates and returns a new MyChartWebViewFragment to handle the given MyChartWebArgs.
     * Overrides the MyChartWebViewFragment based off the given manager and sets the given ButtonStyle to be shown
     *
     * @param args The WebArgs that the MyChartWebViewFragment will use to launch MyChart
     * @param manager The MyChartWebViewFragmentManager that directs the user through basic MyChart events
     * @param style The ButtonStyle for the MyChartWebViewFragment
     * @return The newly created MyChartWebViewFragment
     */
    public static MyChartWebViewFragment newInstance(MyChartWebArgs args, MyChartWebViewFragmentManager manager, String title, ButtonStyle style) {
        return newInstance(args, manager, title, style, false);
    }

    /**
     * Creates and returns a new MyChartWebViewFragment to handle the given MyChartWebArgs.
     * Overrides the MyChartWebViewFragment based off the given manager and sets the given ButtonStyle to be shown.
     *
     * @param args                               The WebArgs that the MyChartWebViewFragment will use to launch MyChart.
     * @param manager                            The MyChartWebViewFragmentManager that directs the user through basic MyChart events.
     * @param style                              The ButtonStyle for the MyChartWebViewFragment.
     * @param shouldRefreshAlertsAndHomepageFeed Should refresh Alerts and Homepage Feed on leaving the WebView.
     * @return The newly created MyChartWebViewFragment.
     */
    public static MyChartWebViewFragment newInstance(MyChartWebArgs args, MyChartWebViewFragmentManager manager, String title, ButtonStyle style, boolean shouldRefreshAlertsAndHomepageFeed) {
        return newInstance(args, manager, title, style, shouldRefreshAlertsAndHomepageFeed, false);
    }

    /**
     * Creates and returns a new MyChartWebViewFragment to handle the given MyChartWebArgs.
     * Overrides the MyChartWebViewFragment based off the given manager and sets the given ButtonStyle to be shown.
     *
     * @param args                               The WebArgs that the MyChartWebViewFragment will use to launch MyChart.
     * @param manager                            The MyChartWebViewFragmentManager that directs the user through basic MyChart events.
     * @param style                              The ButtonStyle for the MyChartWebViewFragment.
     * @param shouldRefreshAlertsAndHomepageFeed Should refresh Alerts and Homepage Feed on leaving the WebView.
     * @param shouldRefreshWebViews Should reload other WebViews when leaving the WebView.
     * @return The newly created MyChartWebViewFragment.
     */
    public static MyChartWebViewFragment newInstance(MyChartWebArgs args, MyChartWebViewFragmentManager manager, String title, ButtonStyle style, boolean shouldRefreshAlertsAndHomepageFeed, boolean shouldRefreshWebViews) {
        MyChartWebViewFragment webViewFragment = new MyChartWebViewFragment();

        Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_WEBVIEW_ARGS, args);

        if (manager == null) {
            manager = new MyChartWebViewFragmentManager();
        }

        addBasePropertiesToBundle(arguments, manager, title, style, shouldRefreshAlertsAndHomepageFeed, shouldRefreshWebViews);

        webViewFragment.setArguments(arguments);
        webViewFragment._manager = manager;

        return webViewFragment;
    }

    private boolean _shouldRefreshAlertsAndHomePageFeed;
    public static final String KEY_SHOULD_REFRESH_ALERTS_AND_HOMEPAGE_FEED = "MyChartWebViewFragment.KEY_SHOULD_REFRESH_ALERTS_AND_HOMEPAGE_FEED";
    private boolean _shouldRefreshWebViews;
    private static final String KEY_SHOULD_REFRESH_WEBVIEWS = "MyChartWebViewFragment.KEY_SHOULD_REFRESH_WEBVIEWS";



    /**
     * Creates and returns a new MyChartWebViewFragment to handle the given DirectUrlArgs.  This will open a
     * client-side WebView framed within the user's MyChart site.
     *
     * @param args The url and origin url to launch.
     * @return A fragment containing the launched URL.
     */
    public static MyChartWebViewFragment newInstance(DirectUrlArgs args) {
        return newInstance(args, null, null, ButtonStyle.CLOSE);
    }

    /**
     * Creates and returns a new MyChartWebViewFragment to handle the given DirectUrlArgs.  This will open a
     * client-side WebView framed within the user's MyChart site.
     *
     * @param args    The url and origin url to launch.
     * @param manager A manager for triggering additional functionality.
     * @return A fragment containing the launched URL.
     */
    public static MyChartWebViewFragment newInstance(DirectUrlArgs args, MyChartWebViewFragmentManager manager, String title, ButtonStyle style) {
        MyChartWebViewFragment webViewFragment = new MyChartWebViewFragment();

        Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_DIRECTURL_ARGS, args);

        //Check if there is overrideManager, if not set base manager
        MyChartWebViewFragmentManager mng = manager == null ? new MyChartWebViewFragmentManager() : manager;

        addBasePropertiesToBundle(arguments, mng, title, style, false, false);

        webViewFragment.setArguments(arguments);
        webViewFragment._manager = mng;

        return webViewFragment;
    }

    /**
     * A placeholder organization until initializeOrganization runs, so getOrganization is usable
     * before onCreate.
     */
    private PEOrganizationInfo _organization = new PEOrganizationInfo("", "", "", 0, false);
    private MyChartWebArgs _args;
    public static final String GENERIC_MO_JUMP_LINK_KEY = "KEY_GENERIC_LINK";
    private DirectUrlArgs _urlArgs;
    protected MyChartWebViewFragmentManager _manager;

    protected WebView _webView;

    private TextView _organizationName;
    private LinearLayout _organizationView;
    private ImageView _organizationLogo;
    protected MyChartJavascriptInterface _javascriptInterface;
    private MyChartWebViewClient _webViewClient;
    private MyChartWebChromeClient _webChromeClient;
    private MenuItem _button;

    /**
     * Set when a page other than about:blank finishes; read on detach.
     */
    private boolean _loadedAPage;
    /**
     * True only while a direct URL launch may still fall back to a login token.
     */
    private boolean _fallbackToJumpTokenOnFail;
    /**
     * Set once a page becomes visible; decides whether declining an outside launch closes the
     * fragment.
     */
    private boolean _didLoadFirstPage;
    private boolean _isClosing;
    private boolean _hideButton;
    private boolean _isPrintingSupported;
    /**
     * Restored from saved state; makes onResume close the fragment.
     */
    private boolean _closeOnResume;
    private String _baseUrl;
    private boolean _isShowingWebBlobHtmlFile = false;
    private boolean _skipManualSessionMaintenance = false;

    private Map<String, String> _queryStringParameters = new HashMap<>();

    protected boolean _isDownloadingFile = false;
    protected boolean closeOnDownloadComplete = false;

    protected CoreWebViewDownloadManager downloadManager;

    private final WebViewReloadBroadcastReceiver webViewReloadBroadcastReceiver = new WebViewReloadBroadcastReceiver();
    /**
     * Forwards each received action to the manager along with this fragment.
     */
    private final BroadcastReceiver _managerBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(_manager != null && intent != null){
                _manager.onBroadcastReceived(MyChartWebViewFragment.this, intent.getAction());
            }
        }
    };

    /**
     * Latest title waiting for the debounced title bar update.
     */
    private String _pendingTitle;

    /**
     * Called when a fragment is first attached to its context.
     *
     * @param context The context of the activity to which this fragment is being attached.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Remote WebView debugging is switched on process-wide, and only for debuggable builds.
        if (context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    /**
     * Called when the fragment is first created.
     *
     * @param savedInstanceState A bundle containing prior Bundle data saved when the activity or app process was destroyed on the device.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state is read first. applyFragmentArguments then keeps the restored _args, because
        // it reads KEY_WEBVIEW_ARGS only while _args is null. The refresh flags are read again
        // from the arguments.
        applySavedInstanceState(savedInstanceState);
        applyFragmentArguments();

        Optional.ofNullable(getActivity()).ifPresent(a -> {
            BroadcastManager.registerLocalReceiver(a, webViewReloadBroadcastReceiver, WebViewReloadBroadcastReceiver.getFilter());

            // The manager receiver is registered only for a non-empty action list; onDetach
            // unregisters under the same check so the two stay paired.
            List<String> actionList = _manager.getBroadcastActionsToReceive();
            if(actionList != null && !actionList.isEmpty()){
                IntentFilter filter = BroadcastGlobalsKt.intentFilterOf(_manager.getBroadcastActionsToReceive());
                BroadcastManager.registerLocalReceiver(a, _managerBroadcastReceiver, filter);
            }
            // Query parameters carried by the launching activity's intent become deep-link launch
            // parameters.
            Optional.ofNullable(a.getIntent()).map(i -> IntentCompat.getParcelableArrayListExtra(i, QUERY_PARAMETERS, Parameter.class)).ifPresent(this::setDeepLinkLaunchParameters);
        });
    }

    /**
     * Called to create the layout view hierarchy associated with the fragment.
     *
     * @param inflater The inflater to inflate the view.
     * @param container The fragment's parent in the view hierarchy.
     * @param savedInstanceState A bundle containing prior Bundle data saved when the activity or app process was destroyed on the device.
     * @return An inflated view defined by wp_mychart_webview_fragment.xml.
     */
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View _mainView = inflater.inflate(R.layout.wp_mychart_webview_fragment, container, false);

        _webView = _mainView.findViewById(R.id.wp_mychart_webview);

        MyChartWebViewFragmentKt.initializeDownloadManager(this, requireContext(), _webView);

        if(_manager != null){
            if(_manager.shouldObserveRefreshBroadcast()) {
                webViewReloadBroadcastReceiver.setWebView(_webView);
            }
            if(_manager.shouldDisableLayoutTransitions()) {
                ((ViewGroup) _mainView).setLayoutTransition(null);
            }
        }

        _loadingView = _mainView.findViewById(R.id.wp_mychart_loading);
        // The loading overlay consumes every touch, so the page underneath cannot be used while it
        // shows.
        _loadingView.setOnTouchListener((v, m) -> true);
        _organizationView = _mainView.findViewById(R.id.wp_mychart_orgInfoView);
        _organizationLogo = _mainView.findViewById(R.id.wp_mychart_orgIcon);
        _organizationName = _mainView.findViewById(R.id.wp_mychart_orgName);

        if(getButtonStyle() != ButtonStyle.NONE) {
            setHasOptionsMenu(true);
        }

        // A fragment restored with _closeOnResume set is about to close in onResume, so nothing is
        // loaded into it.
        if (!_closeOnResume) {
            webViewOneTimeSetup();

            if (_args != null) {
                loginAndLaunchWebsite();
            } else if (_urlArgs != null) {
                launchUrlRequest(_urlArgs.getDirectUrl(), _urlArgs.getAllowedHosts(), false, null);
            }
        }

        _manager.onCreateView(this);

        if(_webView != null) {
            // One-shot listener: it removes itself after the first layout, then adds a scroll
            // listener. Any downward scroll collapses the host toolbar.
            _webView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (_webView == null) return;

                    ViewTreeObserver viewTreeObserver = _webView.getViewTreeObserver();
                    viewTreeObserver.removeOnGlobalLayoutListener(this);

                    viewTreeObserver.addOnScrollChangedListener(() -> {
                        if (getComponentHost() != null && _webView.getScrollY() > 0) {
                            getComponentHost().setToolBarExpanded(false);
                        }
                    });
                }
            });
        }
        return _mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        //enable JS execution if web view was paused
        if (_webView != null) {
            _webView.onResume();
        }

        _manager.onResume(this);

        // The home page feed is invalidated before closing,
        // so it reflects whatever was done outside the app.
        if (_closeOnResume) {
            Context context = getContext();
            IHomePageComponentAPI homePageComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
            if (homePageComponentAPI != null && context != null) {
                homePageComponentAPI.notifyFeedInvalidated(context);
            }
            if (getComponentHost() != null) {
                getComponentHost().closeComponentFragment(getId());
            }
        }
    }

    /**
     * Initialize the contents of the Fragment host's standard options menu.
     *
     * @param menu A menu to inflate the created menu.
     * @param inflater A menu specified in the given menuId will be inflated.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu can be rebuilt after invalidateOptionsMenu, so items are inflated only when not
        // already present.
        if (_isPrintingSupported && menu.findItem(R.id.wp_mychartweb_print) == null) {
            inflater.inflate(R.menu.wp_mychart_print, menu);
        }

        switch (getButtonStyle()) {
            case CLOSE:
                if (menu.findItem(R.id.wp_mychartweb_close) == null) {
                    inflater.inflate(R.menu.wp_mychart_close, menu);
                }
                _button = menu.findItem(R.id.wp_mychartweb_close);
                _hideButton = false;
                break;
            case FINISH_LATER:
                if (menu.findItem(R.id.wp_mychartweb_finishlater) == null) {
                    inflater.inflate(R.menu.wp_mychart_finishlater, menu);
                }
                _button = menu.findItem(R.id.wp_mychartweb_finishlater);
                // The finish later button starts hidden; resetButtonVisibility shows it once the
                // page confirms continue later exists.
                _hideButton = true;
                break;
            default:
                _button = null;
        }

        if (_button != null) {
            _button.setVisible(!_hideButton);
        }

        UiUtil.applyThemeToMenuItems(getContext(), menu, ContextProvider.getThemeForCurrentOrganization());
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * This hook is called whenever an item in your options menu is selected.
     *
     * @param item The menu item that was selected.
     * @return boolean Return false to allow normal menu processing to proceed, true to consume it here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;
        if (item.getItemId() == R.id.wp_mychartweb_finishlater) {
            saveAndClose();
        } else if (item.getItemId() == R.id.wp_mychartweb_close) {
            tryLogoutAndClose();
        } else if (item.getItemId() == R.id.wp_mychartweb_print) {
            if (!_isClosing) { // disable printing while we're closing
                printPage();
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onPause() {
        super.onPause();

        _manager.onPause(this);

        if (_webView != null) {
            //disable JS execution while fragment is paused (will be re-enabled onResume)
            if (getActivity() != null && getActivity().isFinishing())
                _webView.loadUrl("about:blank");
            else
                _webView.onPause();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_WEBVIEW_ARGS, _args);
        outState.putBoolean(KEY_HIDE_BUTTON, _hideButton);
        outState.putBoolean(KEY_CLOSE_ON_RESUME, _closeOnResume);
    }

    @Override
    public void onDestroy(){
        if(_webView != null){
            _webView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (_args != null) {
            Context context = getContext();

            // Without direct URL support, the cookies of the base URL's origin that are not on the
            // allow list are expired. With it, the session is updated, but only if a real page
            // loaded and no caller took over session upkeep.
            if (!WebSessionManager.isDirectUrlSupported(_args.getUserContext())) {
                // Without direct URL support, clear the cookies that aren't on the allow list
                clearCookies();
            } else if (!_skipManualSessionMaintenance && context != null && _loadedAPage) {
                // A page was loaded, so keep the web session up to date
                WebSessionManager.updateCurrentSession(context, _args.getUserContext(), _args.getPatientContext(),
                        _args.getEncounterContext());
            }
        }

        _manager.onDetach(this);

        // Stops the client's timer before the client is dropped.
        if (_webViewClient != null) {
            _webViewClient.stopTimer();
            _webViewClient = null;
        }

        Optional.ofNullable(getContext()).ifPresent((c) -> {
            BroadcastManager.unregisterReceiver(c, webViewReloadBroadcastReceiver);

            List<String> actionList = _manager.getBroadcastActionsToReceive();
            if(actionList != null && !actionList.isEmpty()) {
                BroadcastManager.unregisterReceiver(c, _managerBroadcastReceiver);
            }
        });

        if (_webView != null) {
            _webView.destroy();
        }

        // Nulled so callbacks arriving after detach find no WebView.
        _webView = null;
    }

    /**
     * Forwards permission results to FileUtil so that file intents are created for this fragment.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // When both exist, the MyChart args' user context wins over the direct URL args'.
        UserContext userContext = null;
        if (_urlArgs != null) {
            userContext = _urlArgs.getUserContext();
        }
        if (_args != null) {
            userContext = _args.getUserContext();
        }
        if (userContext == null) {
            // Could not get access to userContext, exiting
            return;
        }

        FileUtil.onRequestPermissionsResultForFragment(requestCode, permissions, grantResults, this, userContext);
    }

    @Override
    public void onRetainedConfigurationChange() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (_webChromeClient == null) {
            return;
        }

        // The request code carries the FileChooserType. An unknown type or a result other than OK
        // cancels the upload, so the page's file request always gets an answer.
        FileChooserType type = FileChooserType.fromValue(requestCode);
        if (type == null || resultCode != Activity.RESULT_OK) {
            _webChromeClient.cancelUpload();
            return;
        }

        _webChromeClient.onFileReceived(type, data);
    }

    @Override
    public boolean handleBackNavigation() {
        _manager.onBackNavigationStarted(this);
        // Back is always consumed; the page decides whether to go back.
        MyChartWebViewFragmentKt.tryGoBack(this);
        return true;
    }

    @Override
    public boolean canClose() {
        // Always reports true; the actual close runs through cancelAndClose.
        cancelAndClose();
        return true;
    }

    @Override
    public void shouldWarnBeforeUnload(IComponentFragment.OnBeforeUnloadCallback unloadCallback) {
        runJavascript("WP.Events.showBeforeUnloadMessage()", result -> {
            // evaluateJavascript returns a JSON value, so only the literal "true" shows the
            // warning; "false", "null" or anything else continues.
            if (result.equals("true")) {
                unloadCallback.showWarning();
            } else {
                unloadCallback.continueWithoutWarning();
            }
        });
    }

    // <editor-fold desc="MyChartWebViewClient.Client">

    @Override
    public boolean shouldOverrideUrlLoadingInMyChart(Uri url, boolean allowJsonResponseOverride) {
        return _manager.shouldOverrideAllowedPageLoad(this, url, allowJsonResponseOverride);
    }

    @Override
    public boolean shouldAllowNavigation(Uri uri) {
        return _manager.shouldAllowNavigation(uri);
     }

    @Override
    public boolean shouldOverrideHttpErrorWithStatusCode() {
        return _manager.shouldOverrideHttpErrorWithStatusCode();
    }

    @Override
    public void setNavigationEnabled(boolean enabled) {
        if (_webViewClient == null) {
            return;
        }
        _webViewClient.navigationEnabled = enabled;
    }

    @Override
    public void onPageStarted(String url) {
        _manager.onPageStarted(this, url);
    }

    @Override
    public void onPageFinished(String url) {
        // Sticky until launchUrlRequest resets it. about:blank does not count because onPause
        // loads it when the activity finishes. onDetach uses this flag to decide whether to update
        // the web session.
        _loadedAPage = _loadedAPage || !url.equalsIgnoreCase("about:blank");
        _fallbackToJumpTokenOnFail = false;

        IComponentHost parentFragment = getComponentHost();
        // Direct URL pages take their title from the loaded page
        if (_args == null) {
            if (parentFragment != null && _webView != null) {
                parentFragment.setComponentTitle(_webView.getTitle());
            }
        }

        _manager.onPageFinished(this);
    }

    @Override
    public void onPageCommitVisible(String url) {
        _didLoadFirstPage = true;
        _fallbackToJumpTokenOnFail = false;
    }


    @Override
    public void onMyChartError() {
        if (!_isClosing) {
            _manager.onMyChartError(this);
        }
    }

    @Override
    public void onHttpError() {
        _manager.onHttpError(this);
    }

    @Override
    public void onTimeout() {
        _manager.onMyChartError(this);
    }

    @Override
    public void launchEpicHttpInMyChart(Uri uri) {
        IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        if (deepLinkComponentAPI != null) {
            IDeepLink deepLink = deepLinkComponentAPI.constructDeepLinkFromUri(uri);
            if (deepLink != null) {
                _manager.onEpicHttpRequest(this, deepLink, _organization);
            }
        }
    }

    @Override
    public void downloadAndDisplayFile(Uri uri, String mimeType) {
        // -1 marks the content length as unknown.
        MyChartWebViewFragmentKt.onDownloadStart(this, uri.toString(), null, null, mimeType, -1L);
    }

    @Override
    public void launchInExternalApp(Uri uri, boolean isTrusted) {
        checkExternalAppActionWithUser(ExternalJumpDialogFragment.Action.LAUNCH_APP, uri, null, isTrusted);
    }

    @Override
    public void onMyChartLoginRedirect() {
        // The fallback fires only while the direct URL launch is still pending; any other login
        // redirect is a MyChart error.
        if (_fallbackToJumpTokenOnFail) {
            requestLoginToken();
            return;
        }
        _manager.onMyChartError(this);
    }

    @Override
    public void onAbandonCurrentLoginRedirect() {
        requestLoginToken();
    }

    @Override
    public boolean isShowingWebBlobHtmlFile() {
        //return true if this fragment is loading web blob html file in the web view
        return _isShowingWebBlobHtmlFile;
    }

    @Override
    public void setIsShowingWebBlobHtmlFile(boolean isShowingWebBlobHtmlFile) {
        //set if this fragment is loading web blob html file in the web view
        _isShowingWebBlobHtmlFile = isShowingWebBlobHtmlFile;
    }

    @Override
    public void onWebViewCrash(WebView crashedWebView) {
        // Only a crash of this fragment's own WebView closes it.
        if (crashedWebView == _webView) {
            logoutAndClose();
            Context context = getContext();
            if (context != null) {
                WebViewGlobals.showWebViewCrashedToast(context);
            }
        }
    }

    // </editor-fold>

    // <editor-fold desc="MyChartJavascriptInterface.Listener">

    @Override
    public void onJavascriptRequestsClose() {
        logoutAndClose();
    }

    @Override
    public void resetIdleTimer() {
        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationComponentAPI != null) {
            applicationComponentAPI.resetIdleTimer();
        }
    }

    @Override
    public void setWebViewTitle(String webViewTitle) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (!StringUtils.isNullOrWhiteSpace(webViewTitle)) {
            _pendingTitle = webViewTitle;
            // Wait before updating the title bar
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (!StringUtils.isNullOrWhiteSpace(_pendingTitle)) {
                    updateActivityTitleBar(_pendingTitle);
                }
                _pendingTitle = null;
            }, 400);
        } else {
            // An empty or whitespace title falls back to the title stored in the arguments (see
            // setActivityTitle).
            activity.runOnUiThread(() -> {
                Bundle arguments = getArguments();
                if (arguments != null) {
                    updateActivityTitleBar(arguments.getString(KEY_TITLE));
                }
            });
        }
    }

    @Override
    public void setWebViewIcon(String webViewIcon) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            IComponentHost componentHost = getComponentHost();
            if (componentHost != null) {
                componentHost.setComponentIcon(webViewIcon);
            }
        });
    }

    @Override
    public void disableCloseButton() {
        if (getComponentHost() instanceof IComponentHostPopup) {
            ((IComponentHostPopup)getComponentHost()).disableCloseButton();
        }
    }

    @Override
    public void reenableCloseButton() {
        if (getComponentHost() instanceof IComponentHostPopup) {
            ((IComponentHostPopup)getComponentHost()).reenableCloseButton();
        }
    }

    @Override
    public void setWebViewStateChanged(String state) {
        if(_manager != null) {
            _manager.onWebViewStateChanged(this, state);
        }
    }

    @Override
    public void setSearchBarInputValue(String inputValue) {
        if(_manager != null) {
            _manager.setSearchBarInputValue(inputValue);
        }
    }

    @Override
    public void focusSearchBarInput() {
        if(_manager != null) {
            _manager.focusSearchBarInput();
        }
    }

    @Override
    public void onEpicPxMobileIntegrationReady() {
        if(_manager != null) {
            _manager.onEpicPxMobileIntegrationReady();
        }
    }

    @Override
    public void launchShareSheet(String shareSheetData) {
        if(_manager != null) {
            _manager.launchShareSheet(this, shareSheetData);
        }
    }

    // </editor-fold>

    // <editor-fold desc="ExternalJumpDialogFragment.Listener">

    @Override
    public void onYesClicked(ExternalJumpDialogFragment.Action action, Uri uri, FileDownloadArgs downloadArgs) {
        switch (action) {
            case LAUNCH_APP:
                launchUriInExternalApp(uri);
                // If the jump happens before any page showed, the now empty fragment is closed.
                if (!_didLoadFirstPage && getComponentHost() != null) {
                    getComponentHost().closeComponentFragment(getId());
                }
                break;
            case DOWNLOAD_FILE:
                doFileDownload(downloadArgs);
                break;
        }
    }

    @Override
    public void onNoClicked(Uri uri) {
        // Declining before any page showed leaves nothing to display, so the fragment closes.
        if (!_didLoadFirstPage && getComponentHost() != null) {
            getComponentHost().closeComponentFragment(getId());
        }
    }

    // </editor-fold>

    // <editor-fold desc="FileUtil.FileChooserTypeSelectionListener">

    @Override
    public void onUserChoseType(FileChooserType type) {
        if (_webChromeClient != null) {
            Intent uploadIntent = _webChromeClient.getUploadIntent(type);
            if (uploadIntent != null) {
                try {
                    // The request code is the chooser type's value, which onActivityResult maps
                    // back with FileChooserType.fromValue.
                    startActivityForResult(uploadIntent, type.getValue());
                } catch (Exception e) {
                    _webChromeClient.cancelUpload();
                    return;
                }
            }
        }
    }

    @Override
    public void onUserCanceledTypeSelection() {
        if (_webChromeClient != null) {
            _webChromeClient.cancelUpload();
        }
    }

    // </editor-fold>

    // WebActivityListener Interface Methods
    @Override
    public void onActivity() {
        if (_javascriptInterface != null) {
            _javascriptInterface.setActivity();
        }
    }

    /**
     * Sets the correct fragment to load and call within MyChart.
     *
     * @param args The Arguments that indicate the fragment that will load within MyChart.
     */
    public void launchPage(MyChartWebArgs args) {
        _args = args;
        if (getActivity() != null && _webView != null) {
            if (_javascriptInterface == null) {
                _javascriptInterface = new MyChartJavascriptInterface(getActivity(), _webView, this);
                _webView.addJavascriptInterface(_javascriptInterface, JAVASCRIPT_INTERFACE_NAME);
            }
        }
        setupH2GView();
        loginAndLaunchWebsite();
    }

    /**
     * Get the WebViewFragment's launching arguments.
     * @return MyChartWebArgs containing arguments used to load the WebPage.
     */
    @Nullable
    public MyChartWebArgs getArgs() {
        return _args;
    }

    /**
     * Get the WebViewFragment's org.
     */
    public PEOrganizationInfo getOrganization() {
        return _organization;
    }

    /**
     * Get the WebViewFragment's manager.
     * @return MyChartWebViewFragmentManager that is set to manage the WebView
     */
    public MyChartWebViewFragmentManager getManager(){
        return _manager;
    }

    public void setOverrideManager(final MyChartWebViewFragmentManager m) {
        if (getArguments() != null) {
            // Stored in the arguments so a recreated fragment rebuilds this manager type.
            getArguments().putSerializable(KEY_MANAGER_CLASS, m.getClass());
            getArguments().putBundle(KEY_MANAGER_ARGS, m.getArgs());
        }
        _manager = m;
    }

    public Set<String> getAllowedHosts() {
        // Null until webViewOneTimeSetup has run, and again after detach.
        if (_webViewClient != null) {
            return _webViewClient.getAllowedHosts();
        }

        return null;
    }

    /**
     * Gets the WebView from the fragment layout.
     * @return The WebView from the fragment layout if not null.
     */
    public WebView getWebView() {
        return _webView;
    }

    /**
     * Get the current URL of the WebView as a Uri.
     * @return Current URL of the WebView, or null if WebView is null or WebView has no URL.
     */
    @Nullable
    public Uri getCurrentUrl() {
        if (_webView != null && _webView.getUrl() != null) {
            return Uri.parse(_webView.getUrl());
        }

        return null;
    }

    /**
     * Interface for listening when callback is fired from
     * {@link #runJavascript(String, OnAsyncActionCompleteListener)}
     * @param <T> return value.
     */
    public interface OnAsyncActionCompleteListener<T> {
        /** Will be invoked when an asynchronous call finishes */
        void onActionComplete(T result);
    }

    /**
     * Evaluates the specified Javascript within the WebView and passes the result to the listener, if any.
     *
     * @param jsScript The Javascript to execute within the current WebView.
     */
    public void runJavascript(final String jsScript,
                              final OnAsyncActionCompleteListener<String> onActionCompleteListener) {
        if (_webView != null) {
            // Does nothing without a WebView, and the listener is then never called.
            _webView.evaluateJavascript(jsScript, s -> {
                 if (onActionCompleteListener != null) {
                     onActionCompleteListener.onActionComplete(s);
                 }
            });
        }
    }

    public void reload() {
        if (_webView != null) {
            // Does nothing when the WebView is gone.
            _webView.reload();
        }
    }

    public void stopLoading() {
        if (_webView != null) {
            _webView.stopLoading();
        }
    }

    /**
     * Manually set the MyChartWebViewFragment's activity title to the desired title.
     *
     * @param title A string representing the desired title to be shown in the activity title bar.
     */
    public void setActivityTitle(String title) {
        if (getArguments() != null) {
            // Stored in the arguments so a later empty web title can fall back to it.
            getArguments().putString(KEY_TITLE, title);
        }
        updateActivityTitleBar(title);
    }

    /**
     * Sets the toolbar title to the specified title.
     * @param title Title to set
     */
    public void updateActivityTitleBar(String title) {
        IComponentHost componentHost = getComponentHost();
        if (componentHost != null && title != null) {
            componentHost.setComponentTitle(StringUtils.removeHtml(title));
        }
    }

    /**
     * Tells the MyChartWebViewFragment not to update the current web session when it is detached.
     *
     * If calling skipManualSessionMaintenance, then the caller should also ensure that the WebSessionManager is
     * properly updated after onDetach
     */
    public void skipManualSessionMaintenance() {
        _skipManualSessionMaintenance = true;
    }

    protected void tryLogoutAndClose() {
        MyChartJavascriptInterface jsInterface = _javascriptInterface;
        if (jsInterface == null) {
            logoutAndClose();
            return;
        }

        // The page's own mobile close takes priority. Without it, or without a JS interface, the
        // fragment logs out and closes.
        jsInterface.checkIfMobileCloseImplemented(implemented -> {
            if (implemented) { // Final close handled through callMobileClose on the JS interface
                _javascriptInterface.tryCallMobileClose();
            } else {
                logoutAndClose();
            }
        });
    }

    public void onNavigateAway() {
        MyChartJavascriptInterface jsInterface = _javascriptInterface;
        if (jsInterface == null) return;
        jsInterface.checkIfNavigateAwayImplemented(implemented -> {
            if (implemented) {
                _javascriptInterface.tryCallNavigateAway();
            }
        });
    }

    @Override
    public void logoutAndClose() {
        if (getActivity() == null) {
            return;
        }
        // While closing, MyChart errors and print requests are ignored.
        _isClosing = true;
        if (_shouldRefreshAlertsAndHomePageFeed) {
            IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
            if(myChartRefComponentAPI != null){
                myChartRefComponentAPI.invalidateAlertsForPatient(getActivity());
            }
        }

        if (_shouldRefreshWebViews) {
            // Other WebViews are reloaded before this one closes.
            Optional.ofNullable(getContext()).ifPresent(WebViewUtil::reloadWebViews);
        }

        getActivity().runOnUiThread(() -> {
            // The manager is told first, then MyChart is logged out, and only then is the fragment
            // closed.
            _manager.onWebViewWillClose(MyChartWebViewFragment.this, shouldProceed -> logoutOfMyChart((unused) -> {
                if (getComponentHost() != null) {
                    getComponentHost().closeComponentFragment(getId());
                }
            }));
        });
    }

    void showLoadingView() {
        if (_loadingView != null) {
            _loadingView.setVisibility(View.VISIBLE);
        }
    }

    void hideLoadingView() {
        if (_loadingView != null) {
            _loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Whether the launching intent carries an H2G organization ID among its query parameters.
     */
    public boolean isFromH2GDeepLink() {
        if (getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent().hasExtra(QUERY_PARAMETERS)) {
            List<Parameter> parameters = getActivity().getIntent().<Parameter>getParcelableArrayListExtra(QUERY_PARAMETERS);
            if (parameters != null) {
                for (Parameter p : parameters) {
                    // Matched case-insensitively against the H2G organization ID key.
                    if (p.getName().equalsIgnoreCase(H2G_ORGANIZATION_ID_KEY)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * This method does all setup of the WebView that can be done once at beginning of WebView lifecycle.
     */
    @SuppressLint({"SetJavaScriptEnabled"})
    private void webViewOneTimeSetup() {
        if (getActivity() != null && _webView != null) {
            _webChromeClient = new MyChartWebChromeClient(this);
            _webView.setWebChromeClient(_webChromeClient);

            _webViewClient = new MyChartWebViewClient(this);
            _webView.setWebViewClient(_webViewClient);

            WebSettings webSettings = _webView.getSettings();
            // JavaScript must be on for the page and the "Android" interface to work.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);

            // Allow mixed content in compatibility mode.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

            //the default cache mode is LOAD_DEFAULT which works best in most cases.
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            // Enable DOM storage.
            webSettings.setDomStorageEnabled(true);

            // Enable autoplay functionality.
            webSettings.setMediaPlaybackRequiresUserGesture(false);

            // The JS bridge is added only for MyChart launches; direct URL pages get none unless
            // launchPage adds it later.
            if (_args != null && getContext() != null) {
                if (_javascriptInterface == null) {
                    _javascriptInterface = new MyChartJavascriptInterface(getActivity(), _webView, this);
                    _webView.addJavascriptInterface(_javascriptInterface, JAVASCRIPT_INTERFACE_NAME);
                }
            }
            if (_urlArgs != null) {
                // Direct URL args supply the allowed hosts and, if given, the MyChart host up
                // front.
                _webViewClient.setAllowedHosts(_urlArgs.getAllowedHosts());
                if (_urlArgs.getMyChartHost() != null) {
                    _webViewClient.setMyChartHost(_urlArgs.getMyChartHost());
                }
            }

            setupH2GView();
        }
    }

    /**
     * Shows the organization banner when the organization is external and MyChart args are set; hides it otherwise.
     */
    private void setupH2GView() {
        // The banner shows only for an external organization on a MyChart launch; otherwise it is
        // hidden.
        if (getOrganization() != null && getOrganization().isExternal() && getContext() != null && _args != null) {
            _organizationView.setVisibility(View.VISIBLE);
            _organizationView.setOnClickListener(view -> showH2GInformation());
            _organizationView.setContentDescription(getOrganization().getOrganizationName());
            _organizationName.setText(getOrganization().getOrganizationName());
            ImageLoader.loadImage(getContext(), getOrganization(), new IImageLoaderListener() {
                @Override
                public void onImageLoaded(@Nullable BitmapDrawable imageBitmap, IImageDataSource dataSource) {
                    _organizationLogo.setImageDrawable(imageBitmap);
                }

                @Override
                public void onImageLoadFailed(IImageDataSource dataSource) {
                    // No action needed on failure
                }
            });
        } else {
            _organizationView.setVisibility(View.GONE);
        }
    }

    private void showH2GInformation() {
        if (getOrganization() != null) {
            // The data source dialog takes a list, here holding only this organization.
            ArrayList<PEOrganizationInfo> organizations = new ArrayList<>(List.of(getOrganization()));
            DialogFragment h2GDataSourceFragment = H2GDataSourceFragment.newInstance(organizations, getResources().getString(R.string.wp_generic_h2g_info_for), true, false);


            FragmentManager spManager = null;
            if (getActivity() != null) {
                spManager = getActivity().getSupportFragmentManager();
            }

            if (spManager != null) {
                h2GDataSourceFragment.show(spManager, "h2g2_pop_up");
            }
        }
    }

    private boolean isFeedRefreshProhibited(Bundle arguments) {
        // Returns false when there is no jump link key. A null link value is compared as an empty
        // string. The link is lowercased, and each entry is compared through
        // StringUtils.schemeInsensitiveCompare.
        if (arguments != null && arguments.containsKey(GENERIC_MO_JUMP_LINK_KEY)) {
            String link = Optional.ofNullable(arguments.getString(GENERIC_MO_JUMP_LINK_KEY)).orElse("");
            return Arrays.stream(EPIC_HTTPS_THAT_SHOULD_NOT_REFRESH_HP_FEED_AND_ALERTS)
                    .anyMatch(currentLink -> StringUtils.schemeInsensitiveCompare(currentLink, link.toLowerCase(), true));
        }

        return false;
    }

    /**
     * Launches MyChart within the WebView.  Uses a direct URL when the web session allows it, and a login token
     * otherwise.
     */
    private void loginAndLaunchWebsite() {
        if (_args == null || getContext() == null) {
            return;
        }

        _manager.showLoadingView(this);
        if (!WebUtil.hasInternetConnection(getContext())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.wp_generic_networkerrortitle)
                    .setMessage(R.string.wp_generic_networkerror)
                    .setPositiveButton(R.string.wp_generic_ok, (dialogInterface, i) -> {
                        // Acknowledging and dismissing both close the fragment and report an HTTP
                        // error to the manager.
                        if(getComponentHost() != null) {
                            getComponentHost().closeComponentFragment(getId());
                            _manager.onHttpError(this);
                        }
                    })
                    .setOnDismissListener(dialogInterface -> {
                        if(getComponentHost() != null) {
                            getComponentHost().closeComponentFragment(getId());
                            _manager.onHttpError(this);
                        }
                    });
            AlertDialog alertDialog = builder.create();
            // show() can throw when the window is no longer valid. The dialog is then cancelled
            // and nothing is launched.
            try {
                alertDialog.show();
            } catch(Exception e){
                alertDialog.cancel();
                return;
            }

            return;
        }

        // External organizations always launch with a login token, never a direct URL.
        if (getOrganization() != null && getOrganization().isExternal()) {
            requestLoginToken();
        } else {
            WebSessionManager.addWebSessionQueueCompleteListener(true, queueSucceeded -> {
                // If the user navigates away from the WebView before this completion listener is called, we can't do anything,
                // since our context might be not be valid.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                boolean shouldUseDirectUrl = WebSessionManager.canUseDirectUrl(_args.getUserContext(),
                        _args.getPatientContext(), _args.getEncounterContext(), getOrganization().isExternal());

                // If the session queue didn't go well, or a direct url can't be used, use a token
                if (queueSucceeded && shouldUseDirectUrl) {
                    IWebService webService = WebSessionWebServiceAPI.requestMyChartUrl(_args);
                    // If no web service could be built, the launch falls back to a login token.
                    if (webService == null) {
                        // Error creating the Web Service
                        requestLoginToken();
                        return;
                    }

                    webService.setCompleteListener((OnWebServiceCompleteListener<GetMyChartUrlResponse>) response -> {
                        _manager.hideLoadingView(this);
                        // If we got a direct url, launch it inside the webview.  Otherwise, use a token
                        if (!StringUtils.isNullOrWhiteSpace(response.getRedirectURL())
                                && !response.shouldLaunchOutsideApp()) {
                            // Printing is only switched on here, never off, when the app supports
                            // it.
                            if (isPrintingSupportedLocally()) {
                                togglePrinting(true);
                            }
                            // If the direct url fails to redirect, fall back to a LoginToken attempt
                            _fallbackToJumpTokenOnFail = true;
                            launchUrlRequest(response.getRedirectURL(), response.getAllowedHosts(), false, "");
                        } else {
                            requestLoginToken();
                        }
                    });
                    webService.setErrorListener(e -> {
                        // Launch from a token since an error was encountered
                        requestLoginToken();
                    });

                    webService.run();

                } else if (queueSucceeded) {
                    // We didn't meet the criteria for directurl, use logintoken
                    requestLoginToken();
                } else {
                    // Queue failed during completion, use Login Token to load the destination
                    requestLoginToken();
                }
            });
        }
    }

    /**
     * Require a login token to launch MyChart generically
     */
    protected void requestLoginToken() {
        requestLoginToken(false, false);
    }

    /**
     * Require a login token to launch MyChart generically
     * @param forLaunchOutsideApp If the call to this method is associated with leaving the app. Default behavior is to set to false.
     * @param forFallbackToLTWeb If the call to this method is associated with launching the web view without a web session. Default behavior is to set to false.
     */
    private void requestLoginToken(boolean forLaunchOutsideApp, boolean forFallbackToLTWeb) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        _manager.onFallbackToJumpToken(this);

        if (_args != null) {
            _manager.showLoadingView(this);
            // Cleared before the token request. A login redirect during the token launch is then
            // reported as an error and does not request another token.
            _fallbackToJumpTokenOnFail = false;
            IWebService webService = WebSessionWebServiceAPI.getLoginToken(_args, getOrganization(), forLaunchOutsideApp, forFallbackToLTWeb);
            if (webService != null) {
                webService.setCompleteListener((OnWebServiceCompleteListener<GetLoginTokenResponse>) response -> {

                    if (getContext() != null) {
                        // The token's redirect URL is registered with the deep cache before any
                        // other handling.
                        WebViewDeepCache.addCacheableSiteForJumpTokenUrl(response.getRedirectURL());

                        boolean isPrintingSupportedHere = isPrintingSupportedLocally();

                        if (response.getOrganizationInfo() != null) {
                            // The response's organization replaces the whole object. The payer
                            // flag already known here is copied onto the new object so it is not
                            // lost.
                            boolean isPayviderPayer = _organization.getIsPayviderPayer();
                            _organization = response.getOrganizationInfo();
                            _organization.setIsPayviderPayer(isPayviderPayer);
                            setupH2GView();
                            // If we jumped to an external site, and it does not support the mobile_app printing interface
                            if (_organization != null && _organization.isExternal() && !response.doesSupportMobilePrinting()) {
                                isPrintingSupportedHere = false;
                            }
                        }

                        // This launches outside of the framework.
                        if (response.shouldLaunchOutsideApp() && _manager.allowLaunchOutsideApp()) {

                            // External organizations get one extra token request, flagged for the
                            // outside launch, before anything leaves the app. The nested call
                            // passes true, so it cannot come back into this branch.
                            if (getOrganization() != null && getOrganization().isExternal() && !forLaunchOutsideApp) {
                                requestLoginToken(true, false);
                                return;
                            }

                            _manager.hideLoadingView(this);
                            // An SSO POST cannot be handed to an outside browser, so the user is
                            // told and the fragment closes.
                            if (response.isSSOPost()) {
                                ToastUtil.makeText(getContext(), R.string.wp_webview_not_supported,
                                        Toast.LENGTH_SHORT).show();
                                if (getComponentHost() != null) {
                                    getComponentHost().closeComponentFragment(getId());
                                }
                            } else {
                                FragmentActivity activity = getActivity();
                                if (activity != null) {
                                    // First outside launch with neither flag set: ask again for a
                                    // token meant to run without a web session. The browser opens
                                    // only when this call already carries one of the flags. This
                                    // keeps the retry to a single step.
                                    if (!forLaunchOutsideApp && !forFallbackToLTWeb) {
                                        requestLoginToken(false, true);
                                    } else {
                                        launchInExternalBrowser(Uri.parse(response.getRedirectURL()), response);
                                    }
                                }
                            }
                        } else {
                            togglePrinting(isPrintingSupportedHere);
                            _manager.hideLoadingView(this);
                            launchUrlRequest(response.getRedirectURL(), response.getAllowedHosts(), response.isSSOPost(), response.getUriEncodedSsoPostData());
                        }
                    }
                });

                webService.setErrorListener(e -> {
                    _manager.hideLoadingView(this);

                    // Goes through onMyChartError, so the error is ignored while closing.
                    onMyChartError();
                });

                webService.run();
            }
        }
    }

    /**
     * Makes sure URL contains a valid MyChart host and loads it within the WebView.
     *
     * @param urlString         The URL representing a page we will load within WebView
     * @param allowedHosts      Hosts to be saved for navigation purposes
     * @param isSsoPost         Whether the SSO data should be posted to the URL
     * @param ssoPostData       String containing URI encoded SSO post data
     */
    private void launchUrlRequest(String urlString, List<String> allowedHosts, boolean isSsoPost, String ssoPostData) {
        if (StringUtils.isNullOrWhiteSpace(urlString)) {
            onMyChartError();
            return;
        }

        Uri url = Uri.parse(urlString);
        if (url == null) {
            onMyChartError();
            return;
        }

        _baseUrl = urlString;
        // _baseUrl is stored before the client check below, so clearCookies and logout can use it
        // even if nothing loads.
        _loadedAPage = false;

        // The mobile-optimized cookie is set before any load of this URL.
        WebUtil.setMobileOptimizedCookie(url);

        if (_webViewClient == null) {
            return;
        }

        // Set the MyChart host
        if (url.getHost() != null && _args != null) {
            _webViewClient.setMyChartHost(url.getHost());
        }

        if (allowedHosts != null) {
            _webViewClient.setAllowedHosts(allowedHosts);
        }

        // WebSessionManager is told about the navigation before the destination is classified and
        // loaded.
        WebSessionManager.webViewIsNavigating(url);

        // Every URL is routed by its destination; only MyChart and other allowed websites load
        // inside this WebView.
        switch (_webViewClient.whereIsThisTakingMe(url, getContext())) {
            case MyChartWebsite:
                tryLoadInitialPage(url, true, isSsoPost, ssoPostData);
                break;
            case EpicHttp:
                launchEpicHttpInMyChart(url);
                break;
            case OtherAllowedWebsite:
                tryLoadInitialPage(url, false, isSsoPost, ssoPostData);
                break;
            case DisallowedWebsite:
                launchInExternalBrowser(url, null);
                break;
            case AllowedPdf:
                downloadAndDisplayFile(url, MimeType.PDF.getRawValue());
                // nothing was loaded in this webview, so close it once the download completes
                if (_webView != null && _webView.getUrl() == null) {
                    closeOnDownloadComplete = true;
                }
                break;
            case ExternalApp:
            case DisallowedPdf:
                launchInExternalApp(url, false);
                break;
            case Error:
                onMyChartError();
                break;
            case LoginRedirect:
                onMyChartLoginRedirect();
                break;
            case LoginRedirectAbandonCurrent:
                onAbandonCurrentLoginRedirect();
                break;
            case TrustedExternalApp:
                launchInExternalApp(url, true);
                break;
            default:
                break;
        }
    }

    /**
     * Attempts to load the appropriate page within WebView, unless the manager overrides the load.
     *
     * @param url               The URL to load
     * @param isMyChart         Whether or not the URL is a MyChart site
     * @param isSsoPost         Whether the SSO data should be posted to the URL
     * @param ssoPostData       String containing URI encoded SSO Post data
     */
    private void tryLoadInitialPage(Uri url, boolean isMyChart, boolean isSsoPost, String ssoPostData) {
        // The manager may take over the load. _didLoadFirstPage is reset so the close-on-no rules
        // apply to this new launch.
        if (!_manager.shouldOverrideAllowedPageLoad(this, url, isMyChart) && _webView != null) {
            _didLoadFirstPage = false;

            // Direct URL args load the stored URL at once, without waiting for the web session
            // queue or adding the shared HTTP headers.
            if (_args == null) {
                _webView.loadUrl(_baseUrl);
            } else {
                _manager.showLoadingView(this);

                // The session queue can be long-running, so we should add a completion listener to make sure
                // _webView isn't null before we load a page into it.
                WebSessionManager.addWebSessionQueueCompleteListener(true, queueSucceeded -> {
                    // The queue can finish after the fragment is gone, so the activity and WebView
                    // are checked again before loading.
                    if (getActivity() != null && !getActivity().isFinishing() && _webView != null) {
                        _manager.hideLoadingView(this);

                        if (isSsoPost) {
                            // ssoPostData is used only when isSsoPost is true. Token responses
                            // supply it; the direct URL path passes false with "", and direct URL
                            // args pass false with null.
                            _webView.postUrl(_baseUrl, ssoPostData.getBytes());
                        } else {
                            _webView.loadUrl(_baseUrl, HttpHeaderFieldsManager.getInstance().getAllHttpHeaderFields());
                        }
                    }
                });
            }
        }
    }

    /**
     * Expires the cookies of the base URL's origin that aren't on the allow list.
     */
    private void clearCookies() {
        if (!StringUtils.isNullOrWhiteSpace(_baseUrl)) {
            Uri baseUri = Uri.parse(_baseUrl);
            // The origin is scheme and host only; cookies are read and expired for that origin.
            String baseOrigin = baseUri.getScheme() + "://" + baseUri.getHost();

            if (!StringUtils.isNullOrWhiteSpace(baseOrigin)) {
                Set<String> cookiesToKeep = CookieAllowListManager.getInstance().getCookiesInAllowList();

                CookieManager cookieManager = CookieManager.getInstance();
                String cookieString = cookieManager.getCookie(baseOrigin);

                if (!StringUtils.isNullOrWhiteSpace(cookieString)) {
                    String[] cookies = cookieString.split(";");
                    for (String cookie : cookies) {
                        // Java split drops trailing empty strings, so a cookie with an empty value
                        // gives one component and is left as it is. The name is taken from the
                        // first component even when the value contains "=".
                        String[] cookieComponents = cookie.split("=");
                        if (cookieComponents.length > 1) {
                            String cookieName = cookieComponents[0].trim();
                            if (!cookiesToKeep.contains(cookieName)) {
                                // Overwriting the cookie with an empty value and a past expiry
                                // date makes CookieManager drop it.
                                cookieManager.setCookie(baseOrigin, cookieName + "=; expires=Wed, 30 Dec 2015 23:59:59 GMT;");
                            }
                        }
                    }
                    // flush() persists the removals instead of leaving them only in memory.
                    cookieManager.flush();
                }
            }
        }
    }

    /**
     * Logs out of the MyChart session by asking the Javascript interface for the logout path and loading it.
     *
     * @param onActionCompleteListener The callback that gets fired upon completion of the logoutMyChart call.
     */
    private void logoutOfMyChart(OnAsyncActionCompleteListener<Void> onActionCompleteListener) {
        // With direct URL support the MyChart session is kept, in line with onDetach updating
        // rather than clearing it.
        if (_args != null && (WebSessionManager.isDirectUrlSupported(_args.getUserContext()))) {
            onActionCompleteListener.onActionComplete(null);
            return;
        }
        if (_javascriptInterface == null || getActivity() == null || _args == null) {
            onActionCompleteListener.onActionComplete(null);
            return;
        }

        getActivity().runOnUiThread(() -> _javascriptInterface.getLogoutPath(logoutPath -> {
            if (_webView != null && !StringUtils.isNullOrWhiteSpace(logoutPath) &&
                    !StringUtils.isNullOrWhiteSpace(_baseUrl)) {
                Uri url = Uri.parse(_baseUrl);
                // The logout URL is scheme and host of the base URL plus the path from the page;
                // the base URL's port and path are dropped.
                _webView.loadUrl(url.getScheme() + "://" + url.getHost() + logoutPath);
            }
            // The listener always runs, whether or not a logout page was loaded, so closing never
            // waits on a missing path.
            onActionCompleteListener.onActionComplete(null);
        }));
    }

    /**
     * Asks the user before performing the external action, unless the prompt is skipped
     */
    private void checkExternalAppActionWithUser(ExternalJumpDialogFragment.Action action, Uri uri, FileDownloadArgs fileDownloadArgs, boolean skipPrompt) {
        // Trusted destinations skip the prompt and act as if the user said yes.
        if (skipPrompt) {
            onYesClicked(action, uri, fileDownloadArgs);
            return;
        }

        // Showing a dialog after state is saved would fail, so the prompt is skipped then. The
        // target fragment receives onYesClicked and onNoClicked.
        if (isAdded() && getActivity() != null && !isStateSaved()) {
            ExternalJumpDialogFragment dialog = ExternalJumpDialogFragment.newInstance(action, uri, fileDownloadArgs);
            dialog.setTargetFragment(this, 0);
            dialog.show(getParentFragmentManager(), null);
        }
    }

    private void launchUriInExternalApp(Uri uri) {
        if (uri == null || getActivity() == null) {
            return;
        }

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
        // Opens in a new task. If no app can handle the URI, a toast is shown instead of crashing.
        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getActivity().startActivity(browserIntent);
        } catch (Exception e) {
            // No app could handle the URI
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.wp_generic_missingapplicationbrowser, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void doFileDownload(FileDownloadArgs args) {
        UserContext userContext = null;
        // The MyChart args' user context is preferred; without either context no download is
        // queued.
        if (_args != null) {
            userContext = _args.getUserContext();
        } else if (_urlArgs != null) {
            userContext = _urlArgs.getUserContext();
        }
        if (userContext == null || getContext() == null) {
            return;
        }

        DownloadManager.Request request = args.getDownloadRequest(getContext(), userContext);

        DownloadManager downloadManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager != null) {
            // The toast is shown only when a download was actually queued.
            downloadManager.enqueue(request);
            Toast.makeText(getActivity(), getString(R.string.wp_core_mychartweb_download_toast), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean supportsH2GLaunchContext() {
        if (_manager != null) {
            return _manager.supportsH2GLaunchContext();
        }
        return false;
    }

    @Override
    public boolean launchesH2GContextLocally() {
        if (_manager != null) {
            return _manager.launchesH2GContextLocally();
        }
        return false;
    }

    /**
     * Updates the visibility of the menu button for its style; a finish later button is shown only when the page
     * supports continuing later.
     */
    void resetButtonVisibility() {
        if (_button != null) {
            ButtonStyle buttonStyle = getButtonStyle();
            if (buttonStyle == ButtonStyle.FINISH_LATER) {
                if (_javascriptInterface != null) {
                    // Answered asynchronously by the page, so visibility can change after the menu
                    // is shown.
                    _javascriptInterface.checkIfContinueLaterExists(exists -> {
                        _hideButton = !exists;
                        _button.setVisible(exists);
                    });
                }
            } else if (buttonStyle == ButtonStyle.CLOSE) {
                _hideButton = false;
                _button.setVisible(true);
            }
        }
    }

    private void saveAndClose() {
        if (_args == null) {
            if (getComponentHost() != null) {
                getComponentHost().closeComponentFragment(getId());
            }
            return;
        }

        MyChartJavascriptInterface jsInterface = _javascriptInterface;
        if (jsInterface == null) return;

        // Order: the page's mobile close, then continue later, then logout and close. Without a JS
        // interface nothing happens.
        jsInterface.checkIfMobileCloseImplemented(implemented -> {
            if (implemented) { // Final close handled through callMobileClose on the JS interface
                _javascriptInterface.tryCallMobileClose();
            } else {
                _javascriptInterface.checkIfContinueLaterExists(show -> {
                    if (show) {
                        _javascriptInterface.continueLater();
                    } else {
                        logoutAndClose();
                    }
                });
            }
        });
    }

    private void cancelAndClose() {
        MyChartJavascriptInterface jsInterface = _javascriptInterface;
        if (jsInterface == null) {
            logoutAndClose();
            return;
        }

        // Order: the page's mobile close, then the page's cancel workflow, then logout and close.
        jsInterface.checkIfMobileCloseImplemented(implemented -> {
            if (implemented) { // Final close handled through callMobileClose on the JS interface
                _javascriptInterface.tryCallMobileClose();
                return;
            }
            _javascriptInterface.checkIfCancelExists(show -> {
                if (show) {
                    _javascriptInterface.cancelWorkflow();
                } else {
                    logoutAndClose();
                }
            });
        });
    }

    private void applySavedInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            _args = savedInstanceState.getParcelable(KEY_WEBVIEW_ARGS);
            _hideButton = savedInstanceState.getBoolean(KEY_HIDE_BUTTON);
            _closeOnResume = savedInstanceState.getBoolean(KEY_CLOSE_ON_RESUME, false);
            _shouldRefreshAlertsAndHomePageFeed = savedInstanceState.getBoolean(KEY_SHOULD_REFRESH_ALERTS_AND_HOMEPAGE_FEED, false);
            _shouldRefreshWebViews = savedInstanceState.getBoolean(KEY_SHOULD_REFRESH_WEBVIEWS);
        } else {
            _hideButton = false;
        }
    }

    private void applyFragmentArguments() {
        if (getArguments() != null) {
            // The manager is always rebuilt here from its stored class by reflection, then given
            // its stored args bundle. Any instance handed to newInstance is replaced, so manager
            // state must travel through getArgs()/setArgs(). The class needs an accessible no-arg
            // constructor. If construction throws, _manager keeps its previous value, and the
            // default manager below covers a null.
            if (getArguments().containsKey(KEY_MANAGER_CLASS)) {
                Class<? extends MyChartWebViewFragmentManager> managerClass = (Class<? extends MyChartWebViewFragmentManager>) getArguments().getSerializable(KEY_MANAGER_CLASS);
                if (managerClass != null) {
                    try {
                        _manager = managerClass.newInstance();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The stored args are applied only when a manager exists and the key is
                    // present.
                    if (_manager != null && getArguments().containsKey(KEY_MANAGER_ARGS)) {
                        _manager.setArgs(getArguments().getBundle(KEY_MANAGER_ARGS));
                    }
                }
            }

            if (_args == null) {
                _args = getArguments().getParcelable(KEY_WEBVIEW_ARGS);
            }

            if (getArguments().containsKey(GENERIC_MO_JUMP_LINK_KEY) && _args != null) {
                // The generic jump link is passed to MyChart as an "epichttp" parameter.
                _args.addParameter(new Parameter("epichttp", getArguments().getString(GENERIC_MO_JUMP_LINK_KEY)));
            }

            _urlArgs = getArguments().getParcelable(KEY_DIRECTURL_ARGS);
            // Feed and alert refresh needs two things: it must be requested, and the jump link
            // must not be one of the prohibited deep links.
            _shouldRefreshAlertsAndHomePageFeed = getArguments().getBoolean(KEY_SHOULD_REFRESH_ALERTS_AND_HOMEPAGE_FEED) && !isFeedRefreshProhibited(getArguments());
            _shouldRefreshWebViews = getArguments().getBoolean(KEY_SHOULD_REFRESH_WEBVIEWS);

            updateActivityTitleBar(getArguments().getString(KEY_TITLE));
        }

        // From here on _manager is never null; later lifecycle calls rely on it.
        if (_manager == null) {
            _manager = new MyChartWebViewFragmentManager();
        }

        if (getComponentHost() != null && _manager != null) {
            getComponentHost().setAllowPopUpInterruptions(_manager.allowPopupInterruption());
        }

        initializeOrganization();
    }

    private void setDeepLinkLaunchParameters(List<Parameter> queryParameters) {
        if (queryParameters != null) {
            for (Parameter parameter : queryParameters) {
                // The H2G organization ID is dropped when the manager launches the H2G context
                // itself.
                if (Objects.equals(parameter.getName(), H2G_ORGANIZATION_ID_KEY) && _manager.launchesH2GContextLocally()) {
                    continue;
                }
                // For duplicate parameter names the first value wins.
                _queryStringParameters.merge(
                        parameter.getName(),
                        parameter.getValue(),
                        (oldValue, newValue) -> oldValue);
            }
            initializeOrganization();
        }
    }

    private void initializeOrganization() {
        if (_args != null) {
            _organization = _args.getOrganization();
        }

        // Query-string organization details override the args organization unless the manager
        // launches H2G locally. Otherwise the organization falls back to an empty, non-external
        // one, so _organization is never left null here.
        if (!_manager.launchesH2GContextLocally() && !StringUtils.isNullOrWhiteSpace(_queryStringParameters.get(H2G_ORGANIZATION_ID_KEY))) {
            _organization = new PEOrganizationInfo(
                    _queryStringParameters.get(H2G_ORGANIZATION_ID_KEY),
                    _queryStringParameters.get(H2G_ORGANIZATION_NAME_KEY),
                    _queryStringParameters.get(H2G_ORGANIZATION_LOGO_URL_KEY),
                    0,
                    true,
                    Boolean.parseBoolean(_queryStringParameters.get(H2G_ORGANIZATION_IS_PAYVIDER_PAYER_KEY))
            );
        } else {
            _organization = _organization != null ? _organization : new PEOrganizationInfo("", "", "", 0, false);
        }
    }

    @Nullable
    protected IComponentHost getComponentHost() {
        // A parent fragment acting as host wins over the activity.
        if (getParentFragment() instanceof IComponentHost) {
            return (IComponentHost) getParentFragment();
        } else if (getActivity() instanceof IComponentHost) {
            return (IComponentHost) getActivity();
        }
        return null;
    }

    private ButtonStyle getButtonStyle() {
        if (getArguments() == null) {
            return ButtonStyle.NONE;
        }
        // A missing key reads as 0, which is NONE; values other than 0, 1 and 2 map to null.
        return ButtonStyle.fromValue(getArguments().getInt(KEY_BUTTON_STYLE));
    }

    private boolean isPrintingSupportedLocally() {
        IApplicationComponentAPI applicationComponentAPI;
        // Direct URL pages never offer printing.
        if ((_args == null) && (_urlArgs != null)){
            // Direct URL launches are never printable, whatever the app supports.
            return false;
        }
        applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        return (applicationComponentAPI != null) && applicationComponentAPI.isPrintingSupported();
    }

    private void togglePrinting(boolean shouldShowIcon) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        _isPrintingSupported = shouldShowIcon;
        // The options menu and print onboarding are only for MyChart launches; the menu is always
        // invalidated so the print item follows the new state.
        if (_isPrintingSupported && _args != null) {
            setHasOptionsMenu(true);
            if (getComponentHost() != null && !_manager.shouldSuppressOnboarding()) {
                Fragment printOnboard = PrintUtil.makePrintOnboardingFragmentIfNeeded(context);
                if (printOnboard != null) {
                    getComponentHost().launchComponentFragment(printOnboard, NavigationType.NEW_WORKFLOW);
                }
            }
        }
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    private void printPage() {
        FragmentActivity activity = getActivity();
        // Printing needs a WebView, an activity title and a brand name; any one missing shows an
        // error toast.
        if (_webView == null || activity == null || activity.getTitle() == null || StringUtils.isNullOrWhiteSpace(getMyChartBrandName())) {
            Context context = getContext();
            if (context != null) {
                PrintUtil.displayPrintErrorToast(context);
            }
            return;
        }

        CharSequence activityTitle = activity.getTitle();
        // A print title from the args replaces the activity title in the job name.
        if (_args != null && !StringUtils.isNullOrWhiteSpace(_args.getOverridePrintTitle())) {
            activityTitle = _args.getOverridePrintTitle();
        }

        if (activity instanceof CoreActivity) {
            // Printing uses the activity's original base context, and only a CoreActivity provides
            // one.
            Context baseContext = ((CoreActivity)activity).getOriginalBaseContext();

            if (baseContext != null) {
                String printJobName = getString(R.string.wp_webview_print_job_name, getMyChartBrandName(), activityTitle);
                PrintUtil.printWebView(baseContext, _webView, printJobName);
            }
        }
    }

    // <editor-fold desc="External Browser">

    @Override
    public void launchInExternalBrowser(Uri uri, GetLoginTokenResponse loginTokenResponse) {
        Context context = getContext();
        if (uri == null || StringUtils.isNullOrWhiteSpace(uri.getHost()) || context == null) {
            return;
        }

        // A successful org-to-org jump handles the URI; the browser paths below run only when it
        // fails.
        MyChartOrgToOrgJumpManager.tryToJumpToRemoteOrg(context, loginTokenResponse, _args, success -> {
            if (success) {
                return;
            }

            String myChartHost = Optional.ofNullable(_webViewClient).map(MyChartWebViewClient::getMyChartHost).orElse("");
            // A URI on a host other than the known MyChart host goes through the external app
            // prompt. A URI on the MyChart host, or one seen while that host is unknown, gets the
            // launch-outside alert.
            if(!StringUtils.isNullOrWhiteSpace(myChartHost) && !myChartHost.equalsIgnoreCase(uri.getHost())) {
                launchInExternalApp(uri, false);
            } else {
                promptUserWithLaunchOutsideAlert(
                        getContext(),
                        (dialog, which) -> launchBrowserWithAuditAndCloseOnResume(uri.toString()),
                        (dialog, which) -> {
                            // "No" closes the fragment only if no page ever showed.
                            if (getComponentHost() != null && !_didLoadFirstPage) {
                                getComponentHost().closeComponentFragment(getId());
                            }
                        },
                        dialog -> {
                            // After "yes", launchBrowserWithAuditAndCloseOnResume has already set
                            // _closeOnResume. The dismiss that follows then leaves the fragment
                            // open, and onResume closes it when the user returns. Without a "yes",
                            // an empty fragment is closed right away.
                            if (getComponentHost() != null && !_closeOnResume && !_didLoadFirstPage) {
                                getComponentHost().closeComponentFragment(getId());
                            }
                        }
                );
            }
        });
    }

    public static void promptUserWithLaunchOutsideAlert(Context context,
                                                        DialogInterface.OnClickListener onYes,
                                                        DialogInterface.OnClickListener onNo,
                                                        DialogInterface.OnDismissListener onDismiss) {
        if (context == null) {
            return;
        }

        SharedPreferences preferences = context.getSharedPreferences(MYCHART_WEB_VIEW_PREFERENCES, 0);
        // The prompt appears only when TalkBack is on and "always launch" has not been stored.
        // Otherwise onYes runs at once, with a null dialog and 0 as which.
        if ((preferences.contains(MYCHART_WEB_VIEW_PREFERENCES_ALWAYS_LAUNCH) && preferences.getBoolean(MYCHART_WEB_VIEW_PREFERENCES_ALWAYS_LAUNCH, false))
                || !AccessibilityUtil.isTalkBackEnabled(context)) { //Bypass the alert unless talkback is enabled
            onYes.onClick(null, 0);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder
                .setTitle(R.string.wp_mychart_feature_to_browser_title)
                .setMessage(R.string.wp_mychart_feature_to_browser_message)
                .setPositiveButton(R.string.wp_mychart_feature_to_browser_yes, onYes);
        builder.setNeutralButton(R.string.wp_mychart_feature_to_browser_yes_always, (dialog, which) -> {
            SharedPreferences prefs = context.getSharedPreferences(MYCHART_WEB_VIEW_PREFERENCES, 0);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(MYCHART_WEB_VIEW_PREFERENCES_ALWAYS_LAUNCH, true);
            // commit() writes synchronously, so the choice is stored before the browser opens.
            editor.commit();
            onYes.onClick(dialog, which);
        });
        builder
                .setNegativeButton(R.string.wp_mychart_feature_to_browser_no, onNo);

        builder.setOnDismissListener(onDismiss);
        builder.show();
    }

    private void launchBrowserWithAuditAndCloseOnResume(String uri) {
        IApplicationComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        // The browser launch is audited only while a patient context is current.
        if (componentAPI != null && componentAPI.getCurrentPatientContext() != null) {
            AuditUtil.writeEntryToE1M(AuditUtil.createEntry(AuditUtil.E1MEntryType.ACTIVITY_OPENED_IN_BROWSER));
        }
        WebUtil.launchBrowser(getActivity(), uri);
        // The fragment is closed on return only if it never showed a page, since there is nothing
        // to come back to.
        _closeOnResume = !_didLoadFirstPage;
    }

    private String getMyChartBrandName() {
        // Returns an empty string when the organization or its brand name is missing, which blocks
        // printing.
        if (_args != null && _args.getUserContext().getOrganization() != null &&
                !StringUtils.isNullOrWhiteSpace(_args.getUserContext().getOrganization().getMyChartBrandName())) {
            return _args.getUserContext().getOrganization().getMyChartBrandName();
        }
        return "";
    }

    // </editor-fold>
}
