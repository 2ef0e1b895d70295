/*
 * Shows a slider of national contests, a list of local contests near the device, a city label and
 * a request button. Each resume calls getAllContest, which shows the loading dialog, fetches all
 * contests, keeps the national ones and rebuilds the slider through loadNationalContest. Local
 * contests come separately: each GPS fix reaching mLocationListener calls getAllLocalContest,
 * whose answer drives displayLocalContest, while a Geocoder lookup on a background thread fills
 * the city label. Tapping a slide stores the chosen contest and a blurred screenshot on the
 * application object before opening a details or info screen, and selectedContestIndex keeps that
 * slide selected across reloads.
 */
package com.zalvadex.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.flurry.android.FlurryAgent;
import com.zalvadex.activity.ContestDetailsViewActivity;
import com.zalvadex.activity.ContestInfoViewActivity;
import com.zalvadex.activity.HomeActivity;
import com.zalvadex.activity.LoginOrRegisterActivity;
import com.zalvadex.activity.R;
import com.zalvadex.adapter.LocalContestAdapter;
import com.zalvadex.database.entity.Contest;
import com.zalvadex.zalvadex.ZalvadexApp;
import com.zalvadex.ui.BlurBuilder;
import com.zalvadex.ui.GothamHTFCondensedBoldButton;
import com.zalvadex.ui.GothamHTFCondensedBoldTextView;
import com.zalvadex.utility.Constants;
import com.zalvadex.utility.Utility;
import com.zalvadex.webservice.RestClient;
import com.zalvadex.webservice.entity.AllContestResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ContestsFragment extends Fragment implements View.OnClickListener, BaseSliderView.OnSliderClickListener {

    private final String TAG = "ContestsFragment";
    private ZalvadexApp app;
    private ProgressDialog pd;
    private RelativeLayout rlNoUserBet;

    //national contest
    private ArrayList<Contest> nationalContests;
    private SliderLayout contestSlider;
    private PagerIndicator customSliderIndicator;

    //local contest
    private ListView lvLocalContests;
    private ArrayList<Contest> localContests;
    private GothamHTFCondensedBoldButton btnRequestZalvadex;

    //location
    private int LOCATION_REFRESH_DISTANCE = 1000;//meters
    /**
     * requestLocationUpdates reads this as the minimum time between updates in milliseconds, so 60
     * * 60 gives 3600 ms; LOCATION_REFRESH_DISTANCE gives the minimum movement of 1000 meters.
     */
    private int LOCATION_REFRESH_TIME = 60 * 60;
    private LocationManager mLocationManager;
    private GothamHTFCondensedBoldTextView tvCityName;

    private Context context;
    private HomeActivity homeActivity;

    /**
     * Position in nationalContests of the last tapped slide. It outlives each rebuild of the list
     * so that loadNationalContest can move the slider back to it, and it starts at 0, so the first
     * slide is the default.
     */
    private int selectedContestIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application object is the shared store that onSliderClick writes the chosen contest
        // and the blurred background into before the next screen starts.
        app=(ZalvadexApp)getActivity().getApplication();

        // Both lists are created here so they are non-null before any fetch; getAllContest and
        // each local answer replace them with new lists.
        nationalContests = new ArrayList<Contest>();
        localContests = new ArrayList<Contest>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contests, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Logged on every view creation, so a view rebuilt from the back stack logs the event
        // again.
        FlurryAgent.logEvent("Contest list Screen Loaded");

        context = getActivity();
        homeActivity = ((HomeActivity) getActivity());
        customSliderIndicator = (PagerIndicator) view.findViewById(R.id.customSliderIndicator);
        lvLocalContests = (ListView) view.findViewById(R.id.lvLocalContests);
        rlNoUserBet = (RelativeLayout) view.findViewById(R.id.rlUserHomeNoBet);

        tvCityName = (GothamHTFCondensedBoldTextView) view.findViewById(R.id.tvCityName);
        // Stays empty until the geocoder answer for a location fix fills it.
        tvCityName.setText("");

        btnRequestZalvadex = (GothamHTFCondensedBoldButton) view.findViewById(R.id.btnRequestZalvadex);
        btnRequestZalvadex.setOnClickListener(this);

        // Location updates are requested only on devices with GPS. Without it mLocationManager
        // stays null, so no local contests are fetched and onDestroyView skips removeUpdates.
        boolean hasGps = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
        if (hasGps) {
            mLocationManager = (LocationManager) homeActivity.getSystemService(Context.LOCATION_SERVICE);
            mLocationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, LOCATION_REFRESH_TIME,
                    LOCATION_REFRESH_DISTANCE, mLocationListener);
        }

        contestSlider=(SliderLayout)view.findViewById(R.id.contestSlider);
        contestSlider.setCustomIndicator(customSliderIndicator);
        // With auto-cycling off, the slide only changes by a swipe or by setCurrentPosition in
        // loadNationalContest.
        contestSlider.stopAutoCycle();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so coming back from a contest screen opened by onSliderClick
        // reloads the slider.
        getAllContest();
    }

    private void getAllContest(){

        // Fresh lists keep a repeated resume from appending to the previous results. Each location
        // fix's answer replaces the local list.
        nationalContests = new ArrayList<Contest>();
        localContests = new ArrayList<Contest>();

        showLoadingMessage();

        String access_token = Utility.getPrefs(context, Constants.kAccessToken);
        // Retrofit delivers these callbacks on the main thread on Android, so both handlers touch
        // views directly.
        new RestClient("").getApiService().getAllContest(access_token, new Callback<AllContestResponse>() {
            @Override
            public void success(AllContestResponse allContestResponse, Response response) {

                hideLoadingMessage();

                // Only contests whose type equals kContestTypeNational, ignoring case, go into the
                // slider; local contests are fetched by location instead.
                for(Contest contest:allContestResponse.getContests()){
                    if(contest.getType().equalsIgnoreCase(Constants.kContestTypeNational)){
                        nationalContests.add(contest);
                    }
                }

                loadNationalContest();
            }

            @Override
            public void failure(RetrofitError error) {

                hideLoadingMessage();

                // A 401 means the stored token was refused, so the login screen opens in a new
                // task with the back stack cleared; the getActivity check skips this once the
                // fragment is detached. Any other failure shows the text from
                // Utility.getZalvadexError.
                if (error.getResponse() != null && error.getResponse().getStatus() == 401) {
                    if (getActivity() != null) {
                        Intent i = new Intent(getActivity(), LoginOrRegisterActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                    }
                } else
                    Toast.makeText(context, Utility.getZalvadexError(error), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Stops the location updates this view asked for and closes its loading dialog.
     */
    @Override
    public void onDestroyView() {
        if (mLocationManager != null) mLocationManager.removeUpdates(mLocationListener);
        if (pd != null) pd.dismiss();
        super.onDestroyView();
    }

    private void showLoadingMessage() {
        // A new dialog is built on each call, and pd always refers to the latest one. The one
        // before, hidden or still showing, is closed first.
        if (pd != null) pd.dismiss();
        pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setIndeterminate(true);
        pd.setMessage("Loading...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
    }

    private void hideLoadingMessage() {
        // Hides rather than dismisses, so pd keeps its dialog until showLoadingMessage or
        // onDestroyView dismisses it.
        pd.hide();
    }

    //national contest
    private void loadNationalContest() {

        // The slider is rebuilt from scratch on each load, and the page indicator stays hidden
        // while the slides are added.
        contestSlider.removeAllSliders();

        contestSlider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);

        for(Contest contest:nationalContests){

            DefaultSliderView textSliderView = new DefaultSliderView(context);
            textSliderView
                    .image(contest.getBigPictureUrl())
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                    .setOnSliderClickListener(this);

            textSliderView.bundle(new Bundle());
            // The slide carries its list position, which onSliderClick reads back to pick the
            // contest. indexOf returns the first equal element, which is the loop position when
            // the entries are distinct.
            textSliderView.getBundle().putInt("contest_index", nationalContests.indexOf(contest));

            contestSlider.addSlider(textSliderView);

            // Restores the last tapped slide. If the list is now shorter than
            // selectedContestIndex, no slide matches and the slider keeps its default position.
            if( nationalContests.indexOf(contest) ==selectedContestIndex)
                contestSlider.setCurrentPosition(selectedContestIndex);
        }

        try{
            Activity activity=getActivity();
            if(activity!=null){
                // show the indicator again once the slider has settled
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The Handler is built inside the runnable on the main thread, so it posts
                        // to the main looper; the indicator turns visible 1000 ms later.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                contestSlider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Visible);
                            }
                        }, 1000);
                    }
                });
            }
        }catch(Exception ex){
            System.out.println("ContestsFragment Exception catch getActivity().runOnUiThread");
        }
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {

        // The screenshot is blurred and stored while the view still shows this screen, before the
        // next activity starts.
        app.setBlurBitmapActivity(BlurBuilder.blur(getView()));

        selectedContestIndex = slider.getBundle().getInt("contest_index");
        Contest contest = nationalContests.get(selectedContestIndex);

        app.setContest(contest);

        // Joined contests open the details screen with request code 101, and all others open the
        // info screen with 102. Both are started from homeActivity, so their results go to its
        // onActivityResult, not to this fragment.
        if (contest.isJoined()) {
            Intent i = new Intent(getActivity(), ContestDetailsViewActivity.class);
            homeActivity.startActivityForResult(i, 101);
            homeActivity.overridePendingTransition(R.anim.push_up_in, R.anim.hold);
        } else {
            Intent i = new Intent(getActivity(), ContestInfoViewActivity.class);
            homeActivity.startActivityForResult(i, 102);
            homeActivity.overridePendingTransition(R.anim.push_up_in, R.anim.hold);
        }
    }

    private void getAllLocalContest(double lat,double lon){

        String access_token = Utility.getPrefs(context, Constants.kAccessToken);
        // Called for every location fix, without a loading dialog, so the local list refreshes
        // quietly; a 401 or any other failure is handled as in getAllContest.
        new RestClient("").getApiService().getAllLocalContest(access_token,lat,lon, new Callback<AllContestResponse>() {
            @Override
            public void success(AllContestResponse allContestResponse, Response response) {

                // Each answer replaces the list, so it holds the contests near the latest fix.
                localContests = new ArrayList<Contest>();
                for(Contest contest:allContestResponse.getContests()){
                    if(contest.getType().equalsIgnoreCase(Constants.kContestTypeLocal)){
                        localContests.add(contest);
                    }
                }

                displayLocalContest();
            }

            @Override
            public void failure(RetrofitError error) {

                if (error.getResponse() != null && error.getResponse().getStatus() == 401) {
                    if (getActivity() != null) {
                        Intent i = new Intent(getActivity(), LoginOrRegisterActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                    }
                } else
                    Toast.makeText(context, Utility.getZalvadexError(error), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void displayLocalContest() {

        // With an empty list, the no-local-contests view shows instead of the list.
        if (localContests.size() == 0) {
            rlNoUserBet.setVisibility(View.VISIBLE);
            lvLocalContests.setVisibility(View.GONE);
        } else {
            rlNoUserBet.setVisibility(View.GONE);
            lvLocalContests.setVisibility(View.VISIBLE);
            // A new adapter is set on each answer, because localContests is a new list each time.
            LocalContestAdapter adapter = new LocalContestAdapter(context,localContests);
            lvLocalContests.setAdapter(adapter);

            lvLocalContests.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Asks the parent not to intercept this gesture, so a scrolling container
                    // around the list lets the list scroll by itself; returning false keeps the
                    // list's own touch handling.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
        }
    }

    private final LocationListener mLocationListener = new LocationListener() {

        @Override
        public void onLocationChanged(final Location location) {

            // Local contests are requested for every fix, apart from the city lookup and before
            // it.
            getAllLocalContest(location.getLatitude(),location.getLongitude());

            // The lookup can wait on the network, so it runs on a thread of its own; its answer is
            // read back on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Geocoder gcd = new Geocoder(context, Locale.getDefault());
                    try {
                        // Blocking lookup that asks for at most one address. IOException is thrown
                        // when the lookup cannot be done, and null or an empty list comes back when
                        // nothing matches; the city label then stays unchanged.
                        final List<Address> addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                        // Posting through the label makes setText run on the main thread, not on
                        // this worker thread.
                        tvCityName.post(new Runnable() {
                            @Override
                            public void run() {
                                // The first address gives "locality, admin area": "Springfield"
                                // with "Ohio" gives "Springfield, Ohio". A null locality gives
                                // "Ohio" alone, and a null admin area leaves "Springfield, ".
                                if (addresses != null && addresses.size() > 0){

                                    String localityName="";
                                    if(addresses.get(0).getLocality()==null)
                                        localityName = "";
                                    else
                                        localityName=addresses.get(0).getLocality()+", ";

                                    String areaName="";
                                    if(addresses.get(0).getAdminArea()==null)
                                        areaName = "";
                                    else
                                        areaName=addresses.get(0).getAdminArea();

                                    tvCityName.setText(localityName+areaName);
                                }
                            }
                        });

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        // Status changes and provider enable or disable events get no handling; only
        // onLocationChanged acts.
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    public void onClick(View v) {
        // Only the request button uses this listener. It shows a dialog with "Thanks!" and an OK
        // button that dismisses it, and nothing else happens in this code.
        if (v == btnRequestZalvadex) {
            final Dialog thanksDialog = new Dialog(context);
            thanksDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            thanksDialog.setContentView(R.layout.dialog_box_thanks);
            TextView tvMessage = (TextView) thanksDialog.findViewById(R.id.tvMessage);
            tvMessage.setText("Thanks!");
            GothamHTFCondensedBoldButton gtbDialogOk = (GothamHTFCondensedBoldButton) thanksDialog.findViewById(R.id.gtbDialogOkButton);
            gtbDialogOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    thanksDialog.dismiss();
                }
            });
            thanksDialog.show();
        }
    }
}
