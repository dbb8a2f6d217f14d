/*
 * Runs the league screen of the racing game. It signs the player in with Google, opens a league
 * session on the REST server, shows the yearly standings and the player's own totals, and uploads
 * race results handed over by the launching Intent. Control passes along a chain of Volley
 * callbacks: the sign-in result goes to handleSignInResult, then accessCapsLeague,
 * callCapsLeaguePresentation and showCapsLeaguePresentation, which starts computingResults when
 * results are pending. Each accepted upload queues the next one, and after the last one
 * updateResults polls every two seconds before the presentation is reloaded. The fields myUserCRL,
 * acct, rr, rrProcessed, resultsProcesseds and submittingResults carry state between these
 * callbacks, so each step relies on the one before having stored it. Failures end the activity
 * through finish(int) with a response code, or go to ScreenFactory, while the plain finish() hands
 * the accepted results back to the caller.
 */
package com.garbenia.capsracing;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.garbenia.games.android.managers.bitmaps.util.HandlerDownloadsResults;
import com.garbenia.games.android.managers.bitmaps.util.HandlerDrawableDownloads;
import com.garbenia.games.android.managers.bitmaps.util.ImageCache;
import com.garbenia.games.android.managers.bitmaps.util.ImageFetcher;
import com.garbenia.games.android.tasks.ContextAcess;
import com.garbenia.games.android.volley.VolleyHttpHelper;
import com.garbenia.games.capsracing.android.ActInfo;
import com.garbenia.games.capsracing.android.dao.GameDAOAndroid;
import com.garbenia.games.capsracing.android.helper.AndroidHelper;
import com.garbenia.games.capsracing.android.managers.ScreenFactory;
import com.garbenia.games.capsracing.android.managers.ScreenTransitionControl;
import com.garbenia.games.capsracing.android.managers.SecurityManagerGame;
import com.garbenia.games.capsracing.multiplayer.RaceMultiplayerResultVO;
import com.garbenia.games.capsracing.vo.BestLaunchDistanceGeneral;
import com.garbenia.games.capsracing.vo.BestLaunchDistanceGeneralPage;
import com.garbenia.games.capsracing.vo.BestTimeGeneral;
import com.garbenia.games.capsracing.vo.BestTimeGeneralPage;
import com.garbenia.games.capsracing.vo.OverallRating;
import com.garbenia.games.capsracing.vo.OverallRatingPage;
import com.garbenia.games.capsracing.vo.OverallUserPerformance;
import com.garbenia.games.capsracing.vo.User;
import com.garbenia.games.core.util.DateTimeHelper;
import com.fasterxml.jackson.jr.ob.JSON;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CapsRacingLeagueFragmentActivity extends FragmentActivity
        implements GoogleApiClient.OnConnectionFailedListener, ContextAcess, ActInfo, HandlerDownloadsResults {

    /**
     * Set from outside through setMainMenuFrg. handleLoadConfig and showListPageFragment read this
     * field, while getMainMenuView and showCapsLeagueUnregister look the fragment up by its tag
     * instead.
     */
    private CapsRacingLeagueMainMenuFragment mainMenuFrg;
    /**
     * Posts updateResultsTask with a two-second delay, both for the first poll and for each
     * repeat. onDestroy removes pending posts so a poll does not fire after the activity is gone.
     */
    private Handler delayedTaskHander;
    /**
     * Number of results in the launching Intent, fixed in onCreate. It is the denominator of the
     * upload percentage, so it stays the same while rr shrinks.
     */
    private int resultsNum;
    /**
     * Results accepted by the server in the current upload chain. showCapsLeaguePresentation
     * resets it to 0 before it starts a new chain.
     */
    private int resultsProcesseds;
    /**
     * True from the moment a result request is queued until its response or error arrives.
     * showCapsLeaguePresentation checks it so that reloading the presentation does not start a
     * second upload chain beside the running one.
     */
    private boolean submittingResults;
    private static final String TAG = "CapsRacingLeagueFrg";
    /**
     * Request code for the Google sign-in Intent. onActivityResult acts only on results that carry
     * this code.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * The value -1 marks the density as not yet read. getDensity replaces it with the display
     * value the first time it is called.
     */
    private int densityDpi = -1;
    /**
     * Stays null until getDensityType first sorts the display density into a bucket. The bucket
     * name is then cached here.
     */
    private String densityType = null;
    private int mImageThumbSize;
    private GoogleApiClient mGoogleApiClient;
    private GoogleSignInAccount acct;
    /**
     * The last request queued by each of these three methods is kept so that a repeat call can
     * cancel it before queueing a new one.
     */
    private JsonObjectRequest capsLeagueAcessRequest;
    private JsonObjectRequest callPresentationRequest;
    private JsonObjectRequest callGetFilesConfig;
    private ImageFetcher mImageFetcher1;
    /**
     * Pending avatar downloads for the three top-three panels. The first digit is the panel (1
     * overall ranking, 2 best time, 3 best launch) and the second digit is the place. Each one is
     * disposed and nulled once handleLoadConfig has put its drawable on screen.
     */
    private HandlerDrawableDownloads hd11;
    private HandlerDrawableDownloads hd12;
    private HandlerDrawableDownloads hd13;
    private HandlerDrawableDownloads hd21;
    private HandlerDrawableDownloads hd22;
    private HandlerDrawableDownloads hd23;
    private HandlerDrawableDownloads hd31;
    private HandlerDrawableDownloads hd32;
    private HandlerDrawableDownloads hd33;
    /**
     * League user built from the useracess reply. Its id and passport id feed every later request,
     * and updatePassportId may replace the passport id after an accepted call.
     */
    private User myUserCRL;
    private ScreenTransitionControl screenTransitionControl;
    private CapsRacingLeagueAgreementDialogFragment intersticialAgreementDialog;
    private SecurityManagerGame sm;
    private GameDAOAndroid dao;
    /**
     * Results still to upload, taken from the Intent extra race_results. computingResults always
     * sends element 0 and removes it only after the server accepts it.
     */
    private List<RaceMultiplayerResultVO> rr;
    /**
     * Results the server has accepted, in upload order. The no-argument finish() returns this list
     * to the caller.
     */
    private List<RaceMultiplayerResultVO> rrProcessed;
    private AndroidHelper.ScreenControl screenControl;
    private CapsRacingLeagueListDialogFragment capsRacingLeagueListDialogFragment;
    /**
     * Year whose standings are requested. It starts at the current calendar year and forms part of
     * the presentation URL.
     */
    private Integer yearSel;
    /**
     * Calendar year at creation time, readable through getYearMax as the upper bound for year
     * selection.
     */
    private Integer yearMax;
    private CapsRacingLeagueUnregisterDialogFragment crUnregisterDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        screenTransitionControl = new ScreenTransitionControl(this);
        init();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.caps_racing_league_activity_fragment);
        // The main menu fragment is added under the tag caps_racing_league_main_menu.
        // getMainMenuView and showCapsLeagueUnregister find it again by that tag.
        createMainMenu();
        // This thread policy lets the main thread do every operation that StrictMode would
        // otherwise detect and penalise.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // mGoogleApiClient and mImageFetcher1 are created here, before anything can call signIn or
        // showCapsLeaguePresentation, since both methods use them.
        configSignIn();
        configImageFetcher();
        sm = new SecurityManagerGame(this);
        dao = new GameDAOAndroid(this);
        // The launching Intent is expected to carry the race_results extra. Its size becomes
        // resultsNum, and an empty list means showCapsLeaguePresentation uploads nothing.
        this.rr = (List<RaceMultiplayerResultVO>)getIntent().getSerializableExtra("race_results");
        resultsNum = rr.size();
        rrProcessed = new ArrayList<RaceMultiplayerResultVO>();
        yearSel = Calendar.getInstance().get(Calendar.YEAR);
        yearMax = yearSel;
        // Created on the main thread, so the Handler uses the main looper and updateResultsTask
        // runs where it may touch views.
        delayedTaskHander = new Handler();
    }

    @Override
    public void onDestroy() {
        // Removing the posted poll stops updateResults from queueing requests and touching views
        // for a destroyed activity.
        delayedTaskHander.removeCallbacks(updateResultsTask);
        super.onDestroy();
    }

    public ScreenTransitionControl getScreenTransitionControl() {
        return screenTransitionControl;
    }

    public void setScreenTransitionControl(
            ScreenTransitionControl screenTransitionControl) {
        this.screenTransitionControl = screenTransitionControl;
    }

    private void init() {
        // getActivity returns this activity, so the screen control is built around it.
        screenControl = AndroidHelper.initScreenControl(getActivity());
    }

    /**
     * Builds the fetcher used for every avatar. Thumbnails are sized by image_thumbnail_size and
     * show empty_photo while loading. They share a cache named thumbs whose memory share is set to
     * 0.25.
     */
    private void configImageFetcher(){
        mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), "thumbs");
        cacheParams.setMemCacheSizePercent(0.25f);
        mImageFetcher1 = new ImageFetcher(getActivity(), mImageThumbSize);
        mImageFetcher1.setLoadingImage(R.drawable.empty_photo);
        mImageFetcher1.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);
    }

    @Override
    public void onStart() {
        // keepScreenOn here is undone by stopKeepingScreenOn in onStop, so the setting lasts only
        // while the activity is started.
        screenControl.keepScreenOn();
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Acquired on every resume and released in onPause, so the calls stay paired across each
        // foreground period.
        screenControl.wl.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        screenControl.wl.release();
    }

    @Override
    public void onStop() {
        screenControl.stopKeepingScreenOn();
        super.onStop();
    }

    /**
     * Makes the same call as onStop, so code holding the activity can end the keep-screen-on
     * setting before the activity stops.
     */
    public void stopKeepingScreenOn() {
        screenControl.stopKeepingScreenOn();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    /**
     * Both the interactive and the silent sign-in path end here. The account stored in acct is
     * later read through getAccout for its ID token.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Log.d(TAG, "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            // Signed in successfully, access the league with the account.
            acct = result.getSignInAccount();
            acct.getId();
            accessCapsLeague(this, acct);
        } else {
            // Sign-in failed, close with an error code.
            finish(Constants.RESP_CODE_CAPS_RACING_LEAGUE_GOOGLE_SIGN_IN_FAILURE);
        }
    }

    /**
     * Opens the league session. It posts the Google ID token to useracess and, when the reply's
     * msgCode is INFO0000001, maps the data object onto a User and moves on to the presentation
     * call. The token comes from getAccout(), so the acct field must be set before this runs.
     * synchronized keeps two callers from interleaving the cancel-and-replace of
     * capsLeagueAcessRequest.
     */
    private synchronized void accessCapsLeague(final CapsRacingLeagueFragmentActivity capsRacingLeagueFragmentActivity, GoogleSignInAccount acct) {
        // Cancelling the previous request means only the latest access call can deliver a
        // response.
        if (capsLeagueAcessRequest != null) {
            capsLeagueAcessRequest.cancel();
        }
        String idTokenParam = getAccout().getIdToken();
        RequestQueue queue = getRequestQueue();
        String url = Constants.URL_HTTPS_REST + "/useracess";
        JSONObject request = new JSONObject();
        // If put fails, the exception is only printed and the request is still queued.
        try {
            request.put("idTokenParam", idTokenParam);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, url, request, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            View mainMenuView = getMainMenuView();
                            // When the main menu fragment has no view yet, the response is dropped
                            // without finishing or retrying.
                            if (mainMenuView != null) {
                                String msgCode = response.getString("msgCode");
                                // Any code other than INFO0000001 is mapped by
                                // codeErrorTranslator, and the activity ends with the resulting
                                // code. A missing msgCode key makes getString throw, so that case
                                // ends in the catch with SERVER_NOT_RESPOND.
                                if (msgCode != null && msgCode.equalsIgnoreCase("INFO0000001")) {
                                    JSONObject data = (JSONObject) response.get("data");
                                    if (data != null) {
                                        try {
                                            // jackson-jr maps the data object onto User. A mapping
                                            // failure raises IOException, which ends the activity
                                            // with SERVER_NOT_RESPOND.
                                            User bean = JSON.std.beanFrom(User.class, data.toString());
                                            myUserCRL = bean;
                                            TextView txtView = (TextView) mainMenuView.findViewById(R.id.loadingMsg);
                                            // The loading text changes before the presentation
                                            // request starts, so the user sees that the second
                                            // loading stage has begun.
                                            txtView.setText(R.string.msg_0000042);
                                            callCapsLeaguePresentation();
                                        } catch (IOException e) {
                                            finish(Constants.RESP_CODE_CAPS_RACING_LEAGUE_SERVER_NOT_RESPOND);
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    finish(codeErrorTranslator(msgCode));
                                }
                            }
                        } catch (JSONException e) {
                            finish(Constants.RESP_CODE_CAPS_RACING_LEAGUE_SERVER_NOT_RESPOND);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        finish(Constants.RESP_CODE_CAPS_RACING_LEAGUE_SERVER_NOT_RESPOND);
                    }
                });
        // Stored before queueing, so the next call to this method can cancel it.
        capsLeagueAcessRequest = jsObjRequest;
        queue.add(jsObjRequest);
    }

    /**
     * Maps a server message code to the result code passed to finish(int), ignoring case.
     * INFO0000002 through INFO0000009 give 30001, and every other code, null included, gives 30000.
     */
    protected static int codeErrorTranslator(String msgCode) {
        int ret = Constants.RESP_CODE_CAPS_RACING_LEAGUE_SERVER_NOT_RESPOND;
        if (msgCode == null) {
            ret = Constants.RESP_CODE_CAPS_RACING_LEAGUE_SERVER_NOT_RESPOND;
        } else if (msgCode.equalsIgnoreCase("INFO0000002")
                || msgCode.equalsIgnoreCase("INFO0000003")
                || msgCode.equalsIgnoreCase("INFO0000004")
                || msgCode.equalsIgnoreCase("INFO0000005")
                || msgCode.equalsIgnoreCase("INFO0000006")
                || msgCode.equalsIgnoreCase("INFO0000007")
                || msgCode.equalsIgnoreCase("INFO0000008")
                || msgCode.equalsIgnoreCase("INFO0000009")) {
            ret = Constants.RESP_CODE_CAPS_RACING_LEAGUE_ACESS_DENIED;
        } else if (msgCode.equalsIgnoreCase("INFO0000010")) {
            ret = Constants.RESP_CODE_CAPS_RACING_LEAGUE_SERVER_NOT_RESPOND;
        }
        return ret;
    }


    /**
     * Fetches the presentation for yearSel and the current user, then renders it. For year Y and
     * user id 7 the path is capsleaguepresentation/Y/7 under URL_REST. The method does nothing
     * while myUserCRL is null, so it takes effect only after accessCapsLeague has stored the user.
     */
    public synchronized void callCapsLeaguePresentation() {
        if (myUserCRL != null) {
            // Cancelling the earlier request keeps an older year's reply from rendering over a
            // newer one.
            if (callPresentationRequest != null) {
                callPresentationRequest.cancel();
            }
            String url = Constants.URL_REST + "/capsleaguepresentation/" + yearSel + "/" + myUserCRL.getIdUser();
            RequestQueue queue = getRequestQueue();
            final JSONObject request = new JSONObject();
            // A GET whose JSON body is empty. The year and user travel in the path.
            JsonObjectRequest jsObjRequest = new JsonObjectRequest
                    (Request.Method.GET, url, request, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // A missing key makes get throw, so this object or any of the
                                // three pages below being absent ends in the JSONException handler
                                // with SERVER_NOT_RESPOND.
                                JSONObject overallUserPerformance = (JSONObject) response.get("overallUserPerformance");
                                if (overallUserPerformance != null) {
                                    try {
                                        OverallUserPerformance bean1 = JSON.std.beanFrom(OverallUserPerformance.class, overallUserPerformance.toString());

                                        JSONObject overallRating = (JSONObject) response.get("overallRating");
                                        OverallRatingPage bean2 = JSON.std.beanFrom(OverallRatingPage.class, overallRating.toString());

                                        JSONObject bestTimeGeneral = (JSONObject) response.get("bestTimeGeneral");
                                        BestTimeGeneralPage bean3 = JSON.std.beanFrom(BestTimeGeneralPage.class, bestTimeGeneral.toString());

                                        JSONObject bestLaunchDistanceGeneral = (JSONObject) response.get("bestLaunchDistanceGeneral");
                                        BestLaunchDistanceGeneralPage bean4 = JSON.std.beanFrom(BestLaunchDistanceGeneralPage.class, bestLaunchDistanceGeneral.toString());

                                        // showCapsLeaguePresentation can throw JSONException from
                                        // computingResults, and the outer catch turns that into
                                        // SERVER_NOT_RESPOND.
                                        showCapsLeaguePresentation(myUserCRL, bean1, bean2, bean3, bean4);
                                    } catch (IOException e) {
                                        finish(Constants.RESP_CODE_CAPS_RACING_LEAGUE_SERVER_NOT_RESPOND);
                                        e.printStackTrace();
                                    }
                                } else {
                                    finish(Constants.RESP_CODE_CAPS_RACING_LEAGUE_SERVER_NOT_RESPOND);
                                }
                            } catch (JSONException e) {
                                finish(Constants.RESP_CODE_CAPS_RACING_LEAGUE_SERVER_NOT_RESPOND);
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            finish(Constants.RESP_CODE_CAPS_RACING_LEAGUE_SERVER_NOT_RESPOND);
                        }
                    });
            callPresentationRequest = jsObjRequest;
            queue.add(jsObjRequest);
        }
    }


    /**
     * Places each finished avatar download onto its ImageView. Each of the nine handlers is
     * checked for isLoaded, its drawable is copied over and the view is redrawn. The handler is
     * then disposed and nulled so a later call skips it. Handlers still loading stay for a later
     * call. With no main menu view nothing happens and all handlers are kept.
     */
    @Override
    public void handleLoadConfig() {
        ImageView imgV;
        View mainMenuView = null;
        if (getMainMenuFrg() != null)
            mainMenuView = getMainMenuFrg().getView();
        if (mainMenuView != null) {
            // The same block repeats for each slot: hd11 fills imageFirstPlace1, hd12 fills
            // imageSecondPlace1, and so on through hd33 and imageThirdPlace3.
            if (hd11 != null && hd11.isLoaded()) {
                imgV = (ImageView) mainMenuView.findViewById(R.id.imageFirstPlace1);
                imgV.setImageDrawable(hd11.getDrawable());
                // invalidate redraws the view, and requestLayout lets it resize to the new
                // drawable.
                imgV.invalidate();
                imgV.requestLayout();
                hd11.dispose();
                hd11 = null;
            }
            if (hd12 != null && hd12.isLoaded()) {
                imgV = (ImageView) mainMenuView.findViewById(R.id.imageSecondPlace1);
                imgV.setImageDrawable(hd12.getDrawable());
                imgV.invalidate();
                imgV.requestLayout();
                hd12.dispose();
                hd12 = null;
            }
            if (hd13 != null && hd13.isLoaded()) {
                imgV = (ImageView) mainMenuView.findViewById(R.id.imageThirdPlace1);
                imgV.setImageDrawable(hd13.getDrawable());
                imgV.invalidate();
                imgV.requestLayout();
                hd13.dispose();
                hd13 = null;
            }
            if (hd21 != null && hd21.isLoaded()) {
                imgV = (ImageView) mainMenuView.findViewById(R.id.imageFirstPlace2);
                imgV.setImageDrawable(hd21.getDrawable());
                imgV.invalidate();
                imgV.requestLayout();
                hd21.dispose();
                hd21 = null;
            }
            if (hd22 != null && hd22.isLoaded()) {
                imgV = (ImageView) mainMenuView.findViewById(R.id.imageSecondPlace2);
                imgV.setImageDrawable(hd22.getDrawable());
                imgV.invalidate();
                imgV.requestLayout();
                hd22.dispose();
                hd22 = null;
            }
            if (hd23 != null && hd23.isLoaded()) {
                imgV = (ImageView) mainMenuView.findViewById(R.id.imageThirdPlace2);
                imgV.setImageDrawable(hd23.getDrawable());
                imgV.invalidate();
                imgV.requestLayout();
                hd23.dispose();
                hd23 = null;
            }
            if (hd31 != null && hd31.isLoaded()) {
                imgV = (ImageView) mainMenuView.findViewById(R.id.imageFirstPlace3);
                imgV.setImageDrawable(hd31.getDrawable());
                imgV.invalidate();
                imgV.requestLayout();
                hd31.dispose();
                hd31 = null;
            }
            if (hd32 != null && hd32.isLoaded()) {
                imgV = (ImageView) mainMenuView.findViewById(R.id.imageSecondPlace3);
                imgV.setImageDrawable(hd32.getDrawable());
                imgV.invalidate();
                imgV.requestLayout();
                hd32.dispose();
                hd32 = null;
            }
            if (hd33 != null && hd33.isLoaded()) {
                imgV = (ImageView) mainMenuView.findViewById(R.id.imageThirdPlace3);
                imgV.setImageDrawable(hd33.getDrawable());
                imgV.invalidate();
                imgV.requestLayout();
                hd33.dispose();
                hd33 = null;
            }
        }
    }


    /**
     * Renders the presentation onto the main menu view. It loads the user's avatar and fills three
     * top-three panels: overall ranking, best time and best launch distance. For each panel all
     * places are hidden first, then as many places are shown as the page has items, and a download
     * starts for each shown avatar. It then writes the user's totals and each place's value, swaps
     * the loading panel for the main menu panel, and may start the upload chain. Items past the
     * third are not shown.
     */
    private void showCapsLeaguePresentation(User userCRL, OverallUserPerformance overallUserPerformance, OverallRatingPage overallRating, BestTimeGeneralPage bestTimeGeneral, BestLaunchDistanceGeneralPage bestLaunchDistanceGeneral) throws JSONException {
        View mainMenuView = getMainMenuView();
        ImageView imgV;
        if (mainMenuView != null) {
            imgV = (ImageView) mainMenuView.findViewById(R.id.userImage);
            // The user's own picture loads straight into its ImageView. The top-three pictures go
            // through HandlerDrawableDownloads instead, and handleLoadConfig places them.
            mImageFetcher1.loadImage(userCRL.getUserPictureUri(), imgV);
            List<OverallRating> orList = overallRating.getItensList();

            imgV = (ImageView) mainMenuView.findViewById(R.id.imageFirstPlace1);
            ImageView imgV2 = (ImageView) mainMenuView.findViewById(R.id.imageSecondPlace1);
            ImageView imgV3 = (ImageView) mainMenuView.findViewById(R.id.imageThirdPlace1);
            // All three places start hidden, so a shorter page than the previous one leaves no
            // stale entry visible.
            imgV.setVisibility(View.INVISIBLE);
            imgV2.setVisibility(View.INVISIBLE);
            imgV3.setVisibility(View.INVISIBLE);
            TextView text1 = (TextView) mainMenuView.findViewById(R.id.textFirstPos1);
            TextView text2 = (TextView) mainMenuView.findViewById(R.id.textSecondPos1);
            TextView text3 = (TextView) mainMenuView.findViewById(R.id.textThirdPos1);
            text1.setVisibility(View.INVISIBLE);
            text2.setVisibility(View.INVISIBLE);
            text3.setVisibility(View.INVISIBLE);
            TextView text12 = (TextView) mainMenuView.findViewById(R.id.textWinsNumFirst1);
            TextView text22 = (TextView) mainMenuView.findViewById(R.id.textWinsNumSecond1);
            TextView text32 = (TextView) mainMenuView.findViewById(R.id.textWinsNumThird1);
            text12.setVisibility(View.INVISIBLE);
            text22.setVisibility(View.INVISIBLE);
            text32.setVisibility(View.INVISIBLE);
            // The nested checks reveal places in order. A list of 2 shows first and second only,
            // and an empty list leaves the whole panel hidden.
            if (orList.size() > 0) {
                imgV.setVisibility(View.VISIBLE);
                text1.setVisibility(View.VISIBLE);
                text12.setVisibility(View.VISIBLE);
                // Avatar sizes shrink by place: 50dp, 45dp, 40dp. The handler's name matches the
                // ImageView id that handleLoadConfig later fills.
                hd11 = new HandlerDrawableDownloads(this, "imageFirstPlace1", 1, ".png", this, "50dp");
                mImageFetcher1.loadImage(orList.get(0).getUserPictureUri(), hd11);
                if (orList.size() > 1) {
                    imgV2.setVisibility(View.VISIBLE);
                    text2.setVisibility(View.VISIBLE);
                    text22.setVisibility(View.VISIBLE);
                    hd12 = new HandlerDrawableDownloads(this, "imageSecondPlace1", 1, ".png", this, "45dp");
                    mImageFetcher1.loadImage(orList.get(1).getUserPictureUri(), hd12);
                    if (orList.size() > 2) {
                        imgV3.setVisibility(View.VISIBLE);
                        text3.setVisibility(View.VISIBLE);
                        text32.setVisibility(View.VISIBLE);
                        hd13 = new HandlerDrawableDownloads(this, "imageThirdPlace1", 1, ".png", this, "40dp");
                        mImageFetcher1.loadImage(orList.get(2).getUserPictureUri(), hd13);
                    }
                }
            }

            // Same reveal pattern for the best time panel, using hd21 to hd23.
            List<BestTimeGeneral> btList = bestTimeGeneral.getItensList();
            imgV = (ImageView) mainMenuView.findViewById(R.id.imageFirstPlace2);
            imgV2 = (ImageView) mainMenuView.findViewById(R.id.imageSecondPlace2);
            imgV3 = (ImageView) mainMenuView.findViewById(R.id.imageThirdPlace2);
            imgV.setVisibility(View.INVISIBLE);
            imgV2.setVisibility(View.INVISIBLE);
            imgV3.setVisibility(View.INVISIBLE);
            text1 = (TextView) mainMenuView.findViewById(R.id.textFirstPos2);
            text2 = (TextView) mainMenuView.findViewById(R.id.textSecondPos2);
            text3 = (TextView) mainMenuView.findViewById(R.id.textThirdPos2);
            text1.setVisibility(View.INVISIBLE);
            text2.setVisibility(View.INVISIBLE);
            text3.setVisibility(View.INVISIBLE);
            text12 = (TextView) mainMenuView.findViewById(R.id.textWinsNumFirst2);
            text22 = (TextView) mainMenuView.findViewById(R.id.textWinsNumSecond2);
            text32 = (TextView) mainMenuView.findViewById(R.id.textWinsNumThird2);
            text12.setVisibility(View.INVISIBLE);
            text22.setVisibility(View.INVISIBLE);
            text32.setVisibility(View.INVISIBLE);
            if (btList.size() > 0) {
                imgV.setVisibility(View.VISIBLE);
                text1.setVisibility(View.VISIBLE);
                text12.setVisibility(View.VISIBLE);
                hd21 = new HandlerDrawableDownloads(this, "imageFirstPlace2", 1, ".png", this, "50dp");
                mImageFetcher1.loadImage(btList.get(0).getUserPictureUri(), hd21);
                if (btList.size() > 1) {
                    imgV2.setVisibility(View.VISIBLE);
                    text2.setVisibility(View.VISIBLE);
                    text22.setVisibility(View.VISIBLE);
                    hd22 = new HandlerDrawableDownloads(this, "imageSecondPlace2", 1, ".png", this, "45dp");
                    mImageFetcher1.loadImage(btList.get(1).getUserPictureUri(), hd22);
                    if (btList.size() > 2) {
                        imgV3.setVisibility(View.VISIBLE);
                        text3.setVisibility(View.VISIBLE);
                        text32.setVisibility(View.VISIBLE);
                        hd23 = new HandlerDrawableDownloads(this, "imageThirdPlace2", 1, ".png", this, "40dp");
                        mImageFetcher1.loadImage(btList.get(2).getUserPictureUri(), hd23);
                    }
                }
            }

            // Same reveal pattern for the best launch distance panel, using hd31 to hd33.
            List<BestLaunchDistanceGeneral> bldList = bestLaunchDistanceGeneral.getItensList();
            imgV = (ImageView) mainMenuView.findViewById(R.id.imageFirstPlace3);
            imgV2 = (ImageView) mainMenuView.findViewById(R.id.imageSecondPlace3);
            imgV3 = (ImageView) mainMenuView.findViewById(R.id.imageThirdPlace3);
            imgV.setVisibility(View.INVISIBLE);
            imgV2.setVisibility(View.INVISIBLE);
            imgV3.setVisibility(View.INVISIBLE);
            text1 = (TextView) mainMenuView.findViewById(R.id.textFirstPos3);
            text2 = (TextView) mainMenuView.findViewById(R.id.textSecondPos3);
            text3 = (TextView) mainMenuView.findViewById(R.id.textThirdPos3);
            text1.setVisibility(View.INVISIBLE);
            text2.setVisibility(View.INVISIBLE);
            text3.setVisibility(View.INVISIBLE);
            text12 = (TextView) mainMenuView.findViewById(R.id.textWinsNumFirst3);
            text22 = (TextView) mainMenuView.findViewById(R.id.textWinsNumSecond3);
            text32 = (TextView) mainMenuView.findViewById(R.id.textWinsNumThird3);
            text12.setVisibility(View.INVISIBLE);
            text22.setVisibility(View.INVISIBLE);
            text32.setVisibility(View.INVISIBLE);
            if (bldList.size() > 0) {
                imgV.setVisibility(View.VISIBLE);
                text1.setVisibility(View.VISIBLE);
                text12.setVisibility(View.VISIBLE);
                hd31 = new HandlerDrawableDownloads(this, "imageFirstPlace3", 1, ".png", this, "50dp");
                mImageFetcher1.loadImage(bldList.get(0).getUserPictureUri(), hd31);
                if (bldList.size() > 1) {
                    imgV2.setVisibility(View.VISIBLE);
                    text2.setVisibility(View.VISIBLE);
                    text22.setVisibility(View.VISIBLE);
                    hd32 = new HandlerDrawableDownloads(this, "imageSecondPlace3", 1, ".png", this, "45dp");
                    mImageFetcher1.loadImage(bldList.get(1).getUserPictureUri(), hd32);
                    if (bldList.size() > 2) {
                        imgV3.setVisibility(View.VISIBLE);
                        text3.setVisibility(View.VISIBLE);
                        text32.setVisibility(View.VISIBLE);
                        hd33 = new HandlerDrawableDownloads(this, "imageThirdPlace3", 1, ".png", this, "40dp");
                        mImageFetcher1.loadImage(bldList.get(2).getUserPictureUri(), hd33);
                    }
                }
            }

            // These lookups call findViewById on the activity rather than on mainMenuView, so they
            // search the whole content view.
            TextView text = (TextView) findViewById(R.id.userName);
            text.setText(userCRL.getUserName());
            ViewGroup vg = (ViewGroup) findViewById(R.id.userOverallPerformance);
            text = (TextView) vg.findViewById(R.id.textWinNum);
            text.setText("" + overallUserPerformance.getNumberOfWins());
            text = (TextView) vg.findViewById(R.id.textRaceNum);
            text.setText("" + overallUserPerformance.getNumberOfRaces());
            text = (TextView) vg.findViewById(R.id.textBestTime);
            // The user's record time is formatted with getHMSSSUnits, while the best-time list
            // below uses getHMSSSDoubleDot.
            text.setText(DateTimeHelper.getHMSSSUnits(overallUserPerformance.getRecordRaceTime()));
            text = (TextView) vg.findViewById(R.id.textBestLaunch);
            // Launch distances use the shared Constants.nf2 format, both for the user total and
            // for the list entries.
            text.setText(Constants.nf2.format(overallUserPerformance.getRecordLaunchDist()));
            ViewGroup vg1 = (ViewGroup) findViewById(R.id.overallRankingPanel);
            // Values are written only for places that exist, matching the visibility set above.
            // With two ranking items, the third wins text keeps its old content but stays hidden.
            if (orList.size() > 0) {
                text = (TextView) vg1.findViewById(R.id.textWinsNumFirst1);
                text.setText("" + orList.get(0).getNumberOfWins());
            }
            if (orList.size() > 1) {
                text = (TextView) vg1.findViewById(R.id.textWinsNumSecond1);
                text.setText("" + orList.get(1).getNumberOfWins());
            }
            if (orList.size() > 2) {
                text = (TextView) vg1.findViewById(R.id.textWinsNumThird1);
                text.setText("" + orList.get(2).getNumberOfWins());
            }
            ViewGroup vg2 = (ViewGroup) findViewById(R.id.overallBestTimePanel);
            if (btList.size() > 0) {
                text = (TextView) vg2.findViewById(R.id.textWinsNumFirst2);
                text.setText(DateTimeHelper.getHMSSSDoubleDot(btList.get(0).getRecordRaceTime()));
            }
            if (btList.size() > 1) {
                text = (TextView) vg2.findViewById(R.id.textWinsNumSecond2);
                text.setText(DateTimeHelper.getHMSSSDoubleDot(btList.get(1).getRecordRaceTime()));
            }
            if (btList.size() > 2) {
                text = (TextView) vg2.findViewById(R.id.textWinsNumThird2);
                text.setText(DateTimeHelper.getHMSSSDoubleDot(btList.get(2).getRecordRaceTime()));
            }
            ViewGroup vg3 = (ViewGroup) findViewById(R.id.overallBestLaunchPanel);
            if (bldList.size() > 0) {
                text = (TextView) vg3.findViewById(R.id.textWinsNumFirst3);
                text.setText(Constants.nf2.format(bldList.get(0).getRecordLaunchDist()));
            }
            if (bldList.size() > 1) {
                text = (TextView) vg3.findViewById(R.id.textWinsNumSecond3);
                text.setText(Constants.nf2.format(bldList.get(1).getRecordLaunchDist()));
            }
            if (bldList.size() > 2) {
                text = (TextView) vg3.findViewById(R.id.textWinsNumThird3);
                text.setText(Constants.nf2.format(bldList.get(2).getRecordLaunchDist()));
            }
            ProgressBar pb = (ProgressBar) findViewById(R.id.progressBarComputeResults);
            // With pending results the submit panel and a 0% bar replace the player results; with
            // none the bar is set to 100 and nothing is submitted. While a result is being sent,
            // its chain keeps the panels and the progress.
            if (rr.size() > 0 && !submittingResults) {
                pb.setProgress(0);
                ViewGroup vg4 = (ViewGroup) findViewById(R.id.resultsSubmit);
                vg4.setVisibility(View.VISIBLE);
                ViewGroup vg5 = (ViewGroup) findViewById(R.id.playerResults);
                vg5.setVisibility(View.INVISIBLE);
                resultsProcesseds = 0;
            } else if (rr.isEmpty()) {
                ViewGroup vg4 = (ViewGroup) findViewById(R.id.resultsSubmit);
                vg4.setVisibility(View.INVISIBLE);
                ViewGroup vg5 = (ViewGroup) findViewById(R.id.playerResults);
                vg5.setVisibility(View.VISIBLE);
                pb.setProgress(100);
            }
            // The loading panel is hidden on every pass, so a reload triggered by updateResults
            // also ends the loading state that computingResults showed.
            ViewGroup vg4 = (ViewGroup) findViewById(R.id.loadingPanel);
            vg4.setVisibility(View.INVISIBLE);
            ViewGroup vg5 = (ViewGroup) findViewById(R.id.mainMenuPanel);
            vg5.setVisibility(View.VISIBLE);
            // Together with the branches above, this starts computingResults exactly when the
            // first branch ran: results are pending and no upload is in flight. With an empty rr
            // the bar reads 100, and during an upload the flag blocks the call.
            if (pb.getProgress() == 0 && !submittingResults)
                computingResults();
        }
    }

    /**
     * Queues a GET to REST_RESOURCE_CIRCUIT_FILES_INFO and, as in callCapsLeaguePresentation,
     * expects overallUserPerformance and the three ranking pages in the reply. It renders them for
     * myUserCRL. A missing key or a mapping failure finishes the activity with SERVER_NOT_RESPOND.
     * The previous call's request is cancelled first.
     */
    public void callGetFilesConfig() {
        if (callGetFilesConfig != null) {
            callGetFilesConfig.cancel();
        }
        String url = Constants.REST_RESOURCE_CIRCUIT_FILES_INFO + "/";
        RequestQueue queue = getRequestQueue();
        final JSONObject request = new JSONObject();
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, request, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject overallUserPerformance = (JSONObject) response.get("overallUserPerformance");
                            if (overallUserPerformance != null) {
                                try {
                                    OverallUserPerformance bean1 = JSON.std.beanFrom(OverallUserPerformance.class, overallUserPerformance.toString());

                                    JSONObject overallRating = (JSONObject) response.get("overallRating");
                                    OverallRatingPage bean2 = JSON.std.beanFrom(OverallRatingPage.class, overallRating.toString());

                                    JSONObject bestTimeGeneral = (JSONObject) response.get("bestTimeGeneral");
                                    BestTimeGeneralPage bean3 = JSON.std.beanFrom(BestTimeGeneralPage.class, bestTimeGeneral.toString());

                                    JSONObject bestLaunchDistanceGeneral = (JSONObject) response.get("bestLaunchDistanceGeneral");
                                    BestLaunchDistanceGeneralPage bean4 = JSON.std.beanFrom(BestLaunchDistanceGeneralPage.class, bestLaunchDistanceGeneral.toString());

                                    showCapsLeaguePresentation(myUserCRL, bean1, bean2, bean3, bean4);
                                } catch (IOException e) {
                                    finish(Constants.RESP_CODE_CAPS_RACING_LEAGUE_SERVER_NOT_RESPOND);
                                    e.printStackTrace();
                                }
                            } else {
                                finish(Constants.RESP_CODE_CAPS_RACING_LEAGUE_SERVER_NOT_RESPOND);
                            }
                        } catch (JSONException e) {
                            finish(Constants.RESP_CODE_CAPS_RACING_LEAGUE_SERVER_NOT_RESPOND);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        finish(Constants.RESP_CODE_CAPS_RACING_LEAGUE_SERVER_NOT_RESPOND);
                    }
                });
        callGetFilesConfig = jsObjRequest;
        queue.add(jsObjRequest);
    }

    /**
     * Looks the main menu up by tag rather than through mainMenuFrg. It returns null when no
     * fragment has that tag or the fragment has no view yet, and every response handler checks for
     * that.
     */
    private View getMainMenuView() {
        View ret = null;
        Fragment mainMenu = getSupportFragmentManager().findFragmentByTag("caps_racing_league_main_menu");
        if (mainMenu != null)
            ret = mainMenu.getView();
        return ret;
    }

    /**
     * Only logs the failure. The sign-in outcome itself reaches handleSignInResult through
     * onActivityResult or silentSignIn.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
    }

    /**
     * enableAutoManage ties connecting and disconnecting the client to this activity's lifecycle
     * and sends unresolved connection failures to onConnectionFailed.
     */
    private void configSignIn() {
        // Configure sign-in to request the user's ID, email address, ID token and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestId()
                .requestEmail()
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    /**
     * When the client is not connected, the interactive sign-in Intent is launched and its result
     * returns through onActivityResult. When it is connected, a user that already has an id goes
     * straight to the presentation, and otherwise the league access call is repeated with the
     * stored account.
     */
    public void signIn() {
        if (!mGoogleApiClient.isConnected()) {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            startActivityForResult(signInIntent, RC_SIGN_IN);
        } else {
            if (myUserCRL != null && myUserCRL.getIdUser() != null)
                callCapsLeaguePresentation();
            else
                accessCapsLeague(this, acct);
        }
    }

    /**
     * Revokes the app's Google access and finishes with ACESS_REVOKED once the Status arrives,
     * whatever that Status says. deactivateUser calls this after the server accepts the
     * deactivation.
     */
    private void revokeAccess() {
        Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        finish(Constants.RESP_CODE_CAPS_RACING_LEAGUE_ACESS_REVOKED);
                    }
                });
    }


    /**
     * Both branches end in handleSignInResult, so a silent sign-in continues exactly like the
     * interactive one.
     */
    private void silentSignIn() {
        OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
        if (opr.isDone()) {
            // If the user's cached credentials are valid, the OptionalPendingResult will be "done"
            // and the GoogleSignInResult will be available instantly.
            Log.d(TAG, "Got cached sign-in");
            GoogleSignInResult result = opr.get();
            handleSignInResult(result);
        } else {
            // If the user has not previously signed in on this device or the sign-in has expired,
            // this asynchronous branch will attempt to sign in the user silently.  Cross-device
            // single sign-on will occur in this branch.
            opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(GoogleSignInResult googleSignInResult) {
                    handleSignInResult(googleSignInResult);
                }
            });
        }
    }


    /**
     * Lets code typed against the implemented interfaces reach this activity as a
     * FragmentActivity.
     */
    @Override
    public FragmentActivity getActivity() {

        return this;
    }


    @Override
    public GoogleSignInAccount getAccout() {
        return acct;
    }

    @Override
    public SecurityManagerGame getSecurityManagerGame() {
        return sm;
    }

    /**
     * Each call asks VolleyHttpHelper.getInstance for the queue, passing the socket factory from
     * sm. onCreate therefore has to create sm before the first request, and it does so before any
     * sign-in result can arrive.
     */
    @Override
    public RequestQueue getRequestQueue() {
        return VolleyHttpHelper.getInstance(this, sm.getTLSSocketFactory()).getRequestQueue();
    }

    @Override
    public ImageFetcher getImageFetcher() {
        return mImageFetcher1;
    }

    @Override
    public GameDAOAndroid getDao() {
        return dao;
    }


    /**
     * Reads the default display's densityDpi once and caches it in the field. The -1 sentinel
     * triggers that single read.
     */
    @Override
    public int getDensity() {
        if (densityDpi == -1) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            densityDpi = metrics.densityDpi;
        }
        return densityDpi;
    }

    /**
     * Sorts densityDpi into a resource qualifier name by upper bounds: up to DENSITY_LOW (120)
     * gives ldpi, up to 160 mdpi, up to 240 hdpi, up to 320 xhdpi, up to 480 xxhdpi, and anything
     * above gives xxxhdpi. For example, 400 dpi lies between 320 and 480 and gives xxhdpi. The
     * result is cached in densityType.
     */
    public String getDensityType() {
        if (densityType == null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            if (metrics.densityDpi <= DisplayMetrics.DENSITY_LOW) {
                densityType = "ldpi";
            } else if (metrics.densityDpi > DisplayMetrics.DENSITY_LOW && metrics.densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
                densityType = "mdpi";
            } else if (metrics.densityDpi > DisplayMetrics.DENSITY_MEDIUM && metrics.densityDpi <= DisplayMetrics.DENSITY_HIGH) {
                densityType = "hdpi";
            } else if (metrics.densityDpi > DisplayMetrics.DENSITY_HIGH && metrics.densityDpi <= DisplayMetrics.DENSITY_XHIGH) {
                densityType = "xhdpi";
            } else if (metrics.densityDpi > DisplayMetrics.DENSITY_XHIGH && metrics.densityDpi <= DisplayMetrics.DENSITY_XXHIGH) {
                densityType = "xxhdpi";
            } else if (metrics.densityDpi > DisplayMetrics.DENSITY_XXHIGH) {
                densityType = "xxxhdpi";
            }
        }
        return densityType;
    }


    /**
     * Adds a new main menu fragment into the mainMenuFrg container under the tag that
     * getMainMenuView searches for.
     */
    private void createMainMenu() {
        FragmentTransaction frgT = getSupportFragmentManager().beginTransaction();
        frgT.add(R.id.mainMenuFrg, CapsRacingLeagueMainMenuFragment.newInstance(1, R.style.AppTheme), "caps_racing_league_main_menu");
        frgT.commit();
    }


    /**
     * Replaces the main menu with the list fragment for viewType and the selected year. The
     * fragment instance is created once and reused, and the call returns early if it is already
     * visible. If a fragment with the list tag is still in the manager, nothing is committed. The
     * back stack entry lets Back restore the main menu.
     */
    public synchronized void showListPageFragment(String viewType) {
        if (capsRacingLeagueListDialogFragment == null) {
            capsRacingLeagueListDialogFragment = CapsRacingLeagueListDialogFragment.newInstance(1, R.style.AppTheme);
        } else if (capsRacingLeagueListDialogFragment.isVisible()) {
            return;
        }
        Fragment crl = getSupportFragmentManager().findFragmentByTag("caps_racing_league_list_main_screen");
        if (crl == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            capsRacingLeagueListDialogFragment.setUserCRL(myUserCRL);
            capsRacingLeagueListDialogFragment.setViewType(viewType);
            capsRacingLeagueListDialogFragment.setYearSel(getYearSel());
            // remove uses the mainMenuFrg field, so setMainMenuFrg must have been called before a
            // list opens.
            transaction.remove(getMainMenuFrg());
            // The list fragment is added by tag without a container view.
            transaction.add(capsRacingLeagueListDialogFragment, "caps_racing_league_list_main_screen");
            transaction.addToBackStack("caps_racing_league_main_menu");
            transaction.commit();
        }
    }


    public void setMainMenuFrg(CapsRacingLeagueMainMenuFragment mainMenuFrg) {
        this.mainMenuFrg = mainMenuFrg;
    }


    public CapsRacingLeagueMainMenuFragment getMainMenuFrg() {
        return mainMenuFrg;
    }


    /**
     * Uploads the first pending result as a POST to playerraceresult. The body holds a
     * userPassport (ID token plus passport id) and the race fields of rr.get(0). On success the
     * result moves from rr to rrProcessed, the bar advances, and the method calls itself for the
     * next result, so results go one request at a time in list order. After the last one, if the
     * submit panel was showing, the screen is locked and updateResults is polled. Requires a
     * non-empty rr and both myUserCRL and acct set.
     */
    private void computingResults() throws JSONException {
        String idTokenParam = getAccout().getIdToken();
        RequestQueue queue = getRequestQueue();
        String url = Constants.URL_HTTPS_REST + "/playerraceresult";
        final JSONObject dataInput = new JSONObject();
        JSONObject userPassport = new JSONObject();
        userPassport.put("idTokenParam", idTokenParam);
        userPassport.put("passportId", myUserCRL.getPassportId());
        dataInput.put("userPassport", userPassport);
        // Only element 0 is sent. It stays in rr until the server accepts it, so a failed request
        // leaves it first in line.
        RaceMultiplayerResultVO r = rr.get(0);
        JSONObject playerRaceResult = new JSONObject();
        playerRaceResult.put("idUser", myUserCRL.getIdUser());
        playerRaceResult.put("circuitName", r.getCircuitName());
        playerRaceResult.put("raceId", r.getRaceId());
        playerRaceResult.put("playerRaceTime", r.getPlayerRaceTime());
        playerRaceResult.put("bestLaunchDist", r.getBestLaunchDist());
        playerRaceResult.put("bestLaunchDistTime", r.getBestLaunchDistTime());
        playerRaceResult.put("startPosition", r.getStartPosition());
        playerRaceResult.put("classification", r.getClassification());
        playerRaceResult.put("gameInitTime", r.getGameInitTime());
        playerRaceResult.put("gameEndTime", r.getGameEndTime());
        playerRaceResult.put("numberOfFlicks", r.getNumberOfFlicks());
        playerRaceResult.put("lapsNumber", r.getLapsNumber());
        playerRaceResult.put("bestLapTime", r.getBestLapTime());
        playerRaceResult.put("bestLap", r.getBestLap());
        dataInput.put("data", playerRaceResult);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, url, dataInput, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Cleared before anything else, so the flag is false again whatever
                            // the response holds.
                            submittingResults = false;
                            View mainMenuView = getMainMenuView();
                            if (mainMenuView != null) {
                                String msgCode = response.getString("msgCode");
                                if (msgCode != null && msgCode.equalsIgnoreCase("INFO0000001")) {
                                    // Storing any passport id returned with the accepted result
                                    // before the next call means the chained request carries the
                                    // latest one.
                                    updatePassportId(response);
                                    RaceMultiplayerResultVO r = rr.get(0);
                                    rr.remove(0);
                                    rrProcessed.add(r);
                                    resultsProcesseds++;
                                    ProgressBar pb = (ProgressBar) mainMenuView.findViewById(R.id.progressBarComputeResults);
                                    // With resultsNum 3 the bar reads 33, 66 and then 100 after
                                    // each accepted result, using integer division. The guard
                                    // skips the division when the count is zero.
                                    if (resultsNum > 0) {
                                        pb.setProgress(100 * resultsProcesseds / resultsNum);
                                        TextView text = (TextView) mainMenuView.findViewById(R.id.resultsSubmitPercent);
                                        text.setText(pb.getProgress() + "%");
                                    }
                                    // The next upload is queued from inside this response, so it
                                    // starts only after the current one has been accepted.
                                    if (rr.size() > 0) {
                                        computingResults();
                                    } else {
                                        ViewGroup vg = (ViewGroup) mainMenuView.findViewById(R.id.resultsSubmit);
                                        // The poll starts only when the submit panel is showing.
                                        // In both cases the submit panel is then hidden, the
                                        // results panel is shown and the bar is set to 100.
                                        if (vg.getVisibility() == View.VISIBLE) {
                                            ViewGroup vg2 = (ViewGroup) findViewById(R.id.loadingPanel);
                                            TextView msg = (TextView) vg2.findViewById(R.id.loadingMsg);
                                            msg.setText(getResources().getString(R.string.msg_0000102));
                                            vg2.setVisibility(View.VISIBLE);
                                            Spinner spinner = (Spinner) findViewById(R.id.configYear);
                                            // While the server computes, the year spinner and the
                                            // three panels are disabled until updateResults
                                            // re-enables them.
                                            spinner.setEnabled(false);
                                            ViewGroup vg21 = (ViewGroup) findViewById(R.id.overallRankingPanel);
                                            vg21.setClickable(false);
                                            ViewGroup vg22 = (ViewGroup) findViewById(R.id.overallBestTimePanel);
                                            vg22.setClickable(false);
                                            ViewGroup vg23 = (ViewGroup) findViewById(R.id.overallBestLaunchPanel);
                                            vg23.setClickable(false);
                                            // The first poll runs after two seconds. updateResults
                                            // repeats the same delay until the server reports the
                                            // results are ready.
                                            delayedTaskHander.postDelayed(updateResultsTask, 2000);

                                        }
                                        vg.setVisibility(View.INVISIBLE);
                                        vg = (ViewGroup) mainMenuView.findViewById(R.id.playerResults);
                                        vg.setVisibility(View.VISIBLE);
                                        pb.setProgress(100);
                                    }
                                } else {
                                    // A refused upload goes to
                                    // ScreenFactory.handleCapsRacingLeagueErrorReturn with the
                                    // translated code, instead of finish(int).
                                    ScreenFactory.handleCapsRacingLeagueErrorReturn(CapsRacingLeagueFragmentActivity.this, codeErrorTranslator(msgCode));
                                }
                            }
                        } catch (JSONException e) {
                            ScreenFactory.handleCapsRacingLeagueErrorReturn(CapsRacingLeagueFragmentActivity.this, Constants.RESP_CODE_CAPS_RACING_LEAGUE_SERVER_NOT_RESPOND);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        submittingResults = false;
                        // Percentage already sent: with 1 of 4 accepted, 25 replaces key1 in the
                        // toast. Nothing is retried here. A later showCapsLeaguePresentation
                        // restarts the chain from the remaining results and resets the count.
                        int perc = (resultsProcesseds * 100 / resultsNum);
                        String msg = getResources().getString(R.string.msg_0000064);
                        msg = msg.replaceFirst("key1", String.valueOf(perc));
                        ScreenFactory.showToast(msg, CapsRacingLeagueFragmentActivity.this);
                    }
                });
        // Set before queueing, so the flag already reads true if showCapsLeaguePresentation runs
        // before the response.
        submittingResults = true;
        queue.add(jsObjRequest);
    }

    /**
     * Wraps updateResults for the Handler. A JSONException is only printed, and no further poll is
     * posted in that case.
     */
    private Runnable updateResultsTask = new Runnable() {
        @Override
        public void run() {
            try {
                updateResults();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Polls playerraceresult/{idUser}. A success code with data true means the server has
     * finished: the loading panel is hidden, the controls are re-enabled and the presentation is
     * reloaded. Data false schedules another poll in two seconds. A network error shows a toast
     * and unlocks the screen without polling again.
     */
    private void updateResults() throws JSONException {
        RequestQueue queue = getRequestQueue();
        String url = Constants.URL_HTTPS_REST + "/playerraceresult/" + myUserCRL.getIdUser();
        final JSONObject request = new JSONObject();
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, request, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            View mainMenuView = getMainMenuView();
                            if (mainMenuView != null) {
                                String msgCode = response.getString("msgCode");
                                if (msgCode != null && msgCode.equalsIgnoreCase("INFO0000001")) {
                                    // getBoolean throws if data is missing or not a boolean, which
                                    // the catch below reports as SERVER_NOT_RESPOND.
                                    Boolean result = response.getBoolean("data");
                                    if (result != null && result) {
                                        ViewGroup vg = (ViewGroup) findViewById(R.id.loadingPanel);
                                        vg.setVisibility(View.INVISIBLE);
                                        Spinner spinner = (Spinner) findViewById(R.id.configYear);
                                        spinner.setEnabled(true);
                                        ViewGroup vg1 = (ViewGroup) findViewById(R.id.overallRankingPanel);
                                        vg1.setClickable(true);
                                        ViewGroup vg2 = (ViewGroup) findViewById(R.id.overallBestTimePanel);
                                        vg2.setClickable(true);
                                        ViewGroup vg3 = (ViewGroup) findViewById(R.id.overallBestLaunchPanel);
                                        vg3.setClickable(true);
                                        // Reloading the presentation shows the standings that
                                        // include the uploaded results. It finds rr empty, so no
                                        // new upload starts.
                                        callCapsLeaguePresentation();
                                    } else {
                                        // Another poll is scheduled on the same Handler. onDestroy
                                        // removes it if the activity goes away first.
                                        delayedTaskHander.postDelayed(updateResultsTask, 2000);
                                    }
                                } else {
                                    ScreenFactory.handleCapsRacingLeagueErrorReturn(CapsRacingLeagueFragmentActivity.this, codeErrorTranslator(msgCode));
                                }
                            }
                        } catch (JSONException e) {
                            ScreenFactory.handleCapsRacingLeagueErrorReturn(CapsRacingLeagueFragmentActivity.this, Constants.RESP_CODE_CAPS_RACING_LEAGUE_SERVER_NOT_RESPOND);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error the screen is unlocked the same way as on success,
                        // but without a reload or another poll.
                        String msg = getResources().getString(R.string.msg_0000103);
                        ScreenFactory.showToast(msg, CapsRacingLeagueFragmentActivity.this);
                        ViewGroup vg = (ViewGroup) findViewById(R.id.loadingPanel);
                        vg.setVisibility(View.INVISIBLE);
                        Spinner spinner = (Spinner) findViewById(R.id.configYear);
                        spinner.setEnabled(true);
                        ViewGroup vg1 = (ViewGroup) findViewById(R.id.overallRankingPanel);
                        vg1.setClickable(true);
                        ViewGroup vg2 = (ViewGroup) findViewById(R.id.overallBestTimePanel);
                        vg2.setClickable(true);
                        ViewGroup vg3 = (ViewGroup) findViewById(R.id.overallBestLaunchPanel);
                        vg3.setClickable(true);
                    }
                });
        queue.add(jsObjRequest);
    }

    /**
     * Replaces the user's passport id with data.passportId from a response when that value is
     * non-empty. A missing data object or key throws, the exception is only printed, and the old
     * id is kept.
     */
    protected void updatePassportId(JSONObject response) {
        if (response != null) {
            try {
                JSONObject data = response.getJSONObject("data");
                if (data != null) {
                    String passportId = data.getString("passportId");
                    if (passportId != null && !passportId.isEmpty())
                        myUserCRL.setPassportId(passportId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Same pattern as showListPageFragment, applied to the unregister dialog with its own cached
     * instance and tag. Here the main menu is found by tag rather than through mainMenuFrg.
     */
    public synchronized void showCapsLeagueUnregister() {
        if (crUnregisterDialog == null) {
            crUnregisterDialog = CapsRacingLeagueUnregisterDialogFragment.newInstance(1, R.style.AppThemeDlg);
        } else if (crUnregisterDialog.isVisible()) {
            return;
        }
        Fragment mm = getSupportFragmentManager().findFragmentByTag("caps_racing_league_unregister_dialog");
        if (mm == null) {
            mm = getSupportFragmentManager().findFragmentByTag("caps_racing_league_main_menu");
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.remove(mm);
            transaction.add(crUnregisterDialog, "caps_racing_league_unregister_dialog");
            transaction.addToBackStack("caps_racing_league_main_menu");
            transaction.commit();
        }
    }


    /**
     * Sends a PUT to useracess whose body holds the userPassport and the user id as data. On
     * INFO0000001 the passport id is updated and Google access revoked, which then finishes with
     * ACESS_REVOKED. Any other code finishes with the translated code.
     */
    public void deactivateUser() {
        String idTokenParam = getAccout().getIdToken();
        RequestQueue queue = getRequestQueue();
        String url = Constants.URL_HTTPS_REST + "/useracess";
        JSONObject request = new JSONObject();
        final JSONObject dataInput = new JSONObject();
        try {
            JSONObject userPassport = new JSONObject();
            userPassport.put("idTokenParam", idTokenParam);
            userPassport.put("passportId", myUserCRL.getPassportId());
            dataInput.put("userPassport", userPassport);
            dataInput.put("data", myUserCRL.getIdUser());
            request.put("dataInput", dataInput);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.PUT, url, dataInput, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String msgCode = response.getString("msgCode");
                            if (msgCode != null && msgCode.equalsIgnoreCase("INFO0000001")) {
                                updatePassportId(response);
                                revokeAccess();
                            } else {
                                finish(codeErrorTranslator(msgCode));
                            }
                        } catch (JSONException e) {
                            finish(Constants.RESP_CODE_CAPS_RACING_LEAGUE_SERVER_NOT_RESPOND);
                            e.printStackTrace();
                        } finally {
                            // Runs for every response outcome, popping the latest back stack
                            // entry, which is the one showCapsLeagueUnregister pushed when the
                            // dialog was the last screen opened.
                            FragmentManager frm = getSupportFragmentManager();
                            if (frm != null)
                                frm.popBackStack();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            error.printStackTrace();
                            finish(Constants.RESP_CODE_CAPS_RACING_LEAGUE_SERVER_NOT_RESPOND);
                        } finally {
                            // The error path pops the back stack the same way before the activity
                            // finishes.
                            FragmentManager frm = getSupportFragmentManager();
                            if (frm != null)
                                frm.popBackStack();
                        }
                    }
                });
        queue.add(jsObjRequest);
    }


    public Integer getYearSel() {
        return yearSel;
    }


    /**
     * Changing the year affects only later requests. callCapsLeaguePresentation must run again to
     * show that year.
     */
    public void setYearSel(Integer yearSel) {
        this.yearSel = yearSel;
    }


    public Integer getYearMax() {
        return yearMax;
    }

    /**
     * When at least one result was accepted, the accepted list goes back to the caller under
     * race_results with RESULT_OK. Otherwise no result is set here.
     */
    @Override
    public void finish() {
        if (rrProcessed.size() > 0) {
            Intent result = new Intent("com.garbenia.prototipos.capsleague.CapsRacingLeagueFragmentActivity.RESULT_ACTION");
            result.putExtra("race_results", (Serializable) rrProcessed);
            setResult(RESULT_OK, result);
        }
        super.finish();
    }


    /**
     * Sets the given code as the result and calls super.finish() directly, so the accepted results
     * are not attached as they would be in finish().
     */
    public void finish(int errorCode) {
        setResult(errorCode);
        super.finish();
    }

}
