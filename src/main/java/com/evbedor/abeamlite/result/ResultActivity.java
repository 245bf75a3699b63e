/*
 * Result screen for the current beam: a four-page pager holding shear and moment diagrams,
 * deflection, section forces and a stiffness matrix page. Menu items jump to a page by their
 * order, and the up button goes back. While a diagram page is tracing, the trace listeners
 * installed in onAttachFragment turn pager swiping off. The screen also requests an interstitial
 * ad, shows it as soon as it loads, and opens InterstitialActivity if the request fails.
 */
package com.evbedor.abeamlite.result;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.evbedor.abeamlite.ActivitiesBridge;
import com.evbedor.abeamlite.Beam;
import com.evbedor.abeamlite.CustomViewPager;
import com.evbedor.abeamlite.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class ResultActivity extends FragmentActivity {

    private SectionsPagerAdapter mSectionsPagerAdapter;
    FragmentSectionForce fmSection;
    FragmentSFD fmSFD;
    FragmentDeflection fmDEF;
    private CustomViewPager mViewPager;
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bridge must already hold a beam, since its name is read at once.
        Beam curBeam = ActivitiesBridge.getCurBeam();

        // The later call after the pager setup replaces this title.
        setTitle("Results: " + curBeam.beamName);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_result);

            // Needs a theme that provides an action bar, or getActionBar returns null.
            getActionBar().setDisplayHomeAsUpEnabled(true);
        mSectionsPagerAdapter = new SectionsPagerAdapter(this.getSupportFragmentManager());

        mViewPager = (CustomViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);


        setTitle("Beam Results: " + curBeam.beamName);

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        AdRequest adRequest = new AdRequest.Builder().build();

        // Loading is asynchronous: a loaded ad is shown at once, a failure opens
        // InterstitialActivity instead, and the other callbacks do nothing.
        interstitialAd.setAdListener(new AdListener( ) {

            public void onAdLoaded() {

                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }

            }

            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                Intent intent = new Intent(ResultActivity.this, InterstitialActivity.class);
                startActivity(intent);


            }

            public void onAdOpened() {
            }

            public void onAdLeftApplication() {
            }

            public void onAdClosed() {
            }

        });

        interstitialAd.loadAd(adRequest);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_result, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Other items select page order - 1, so menu orders 1 to 4 map to pages 0 to 3; for
        // example, order 3 opens Section Forces.
        if (id == android.R.id.home) {
            onBackPressed();
        } else {
            mViewPager.setCurrentItem(item.getOrder() - 1);
        }

        return true;
    }

    /**
     * Both listeners are static fields of their fragment classes, so the activity that attached a
     * fragment most recently receives the trace calls of every such fragment.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // new pages from getItem and pages restored with the screen (e.g. after a rotation) alike: tracing stops this screen's paging
        if (fragment instanceof FragmentSFD)
            ((FragmentSFD) fragment).setTraceMode(new FragmentSFD.SetTraceMode() {
                @Override
                public void traceMode(Boolean isOn) {
                    // Tracing on turns swiping off, and tracing off turns it back on.
                    mViewPager.setPagingEnabled(!isOn);
                }
            });
        else if (fragment instanceof FragmentDeflection)
            ((FragmentDeflection) fragment).setTraceMode(new FragmentDeflection.SetDefTraceMode() {
                @Override
                public void traceMode(Boolean isOn) {
                    mViewPager.setPagingEnabled(!isOn);
                }
            });
    }



    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";



        /**
         * A public no-argument constructor lets the framework recreate the fragment from its saved
         * arguments.
         */
        public PlaceholderFragment() {
        }

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            // The section number travels in the arguments so that it survives recreation.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_result, container, false);
            TextView textView = (TextView) rootView.findViewById(R.id.section_label);
            textView.setText(getString(R.string.section_format, getArguments().getInt(ARG_SECTION_NUMBER)));
            return rootView;
        }
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        /**
         * Positions 0 to 3 build the four result pages, each given its 1-based page number. The fm
         * fields keep the last instance created here; fragments restored by the framework are not
         * passed through getItem.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.

            Bundle args = new Bundle();
            args.putInt("ARG_SECTION_NUMBER", position + 1);

            switch (position) {
                case 0:
                    fmSFD = new FragmentSFD();
                    fmSFD.setArguments(args);
                    return fmSFD;
                case 1:
                    fmDEF = new FragmentDeflection();
                    fmDEF.setArguments(args);
                    return fmDEF;
                case 2:
                    fmSection = new FragmentSectionForce();
                    fmSection.setArguments(args);
                    return fmSection;
                case 3:
                    FragmentCalculationSheets fmCalSht = new FragmentCalculationSheets();
                    fmCalSht.setArguments(args);
                    return fmCalSht;
                // Reached only for positions above 3, which getCount never reports.
                default:
                    return PlaceholderFragment.newInstance(position + 1);
            }
        }

        /**
         * Must match the cases handled in getItem and getPageTitle.
         */
        @Override
        public int getCount() {
            // Show 4 total pages.
            return 4;
        }

        /**
         * Titles follow the same position order as getItem; positions beyond 3 have no title and
         * return null.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "SFD & BMD";
                case 1:
                    return "Deflection";
                case 2:
                    return "Section Forces";
                case 3:
                    return "Stiffness Matrix";
            }
            return null;
        }
    }

}
