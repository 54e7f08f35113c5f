/*
 * Edits one game in a ViewPager with a score page and, optionally, a range-finder map page. The
 * map page and the tab strip appear only when the range finder is enabled and fine-location
 * permission is already granted. Both pages receive the game serialized under GameExtra in this
 * activity's intent. Back and Up leave only when OwnGameEditFragment.canGoBack allows it, or when
 * no edit fragment is known yet. The adapter keeps a reference to that fragment so the activity
 * can ask it.
 */
package cz.seltevex.teetimebase.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import cz.seltevex.teetimebase.AppController;
import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.fragment.OwnGameEditFragment;
import cz.seltevex.teetimebase.fragment.rangefinder.RangeFinderMapFragment;

public class OwnGameEditActivity extends AppCompatActivity {
    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory. If this becomes too memory intensive, it
     * may be best to switch to a
     * {@link android.support.v4.app.FragmentStatePagerAdapter}.
     */
    private SectionsPagerAdapter sectionsPagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager viewPager;
    private TabLayout tabs;
    /**
     * Intent extra key for the game to edit; the adapter copies it into each page's arguments
     * under the same key.
     */
    public static final String GameExtra = "GameExtra";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_own_game_edit);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewPager = (ViewPager) findViewById(R.id.pager);
        tabs = (TabLayout) findViewById(R.id.tabs);
        sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        // Permission is checked once here, so granting it later does not add the map page until
        // the activity is created again.
        sectionsPagerAdapter.setIncludeRangefinder(AppController.USE_RANGE_FINDER && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        viewPager.setAdapter(sectionsPagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setPageMargin(2);
        // A colour resource is accepted as the drawable shown in the 2-pixel gap between pages.
        viewPager.setPageMarginDrawable(R.color.list_divider);
        tabs.setupWithViewPager(viewPager);
        // With only the score page there is nothing to switch between, so the tabs are hidden.
        if (!sectionsPagerAdapter.includeRangefinder) {
            tabs.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        OwnGameEditFragment ownGameEditFragment = getFragment();
        // Up finishes the activity only when the edit fragment allows leaving or has not been
        // created yet.
        if (item.getItemId() == android.R.id.home && (ownGameEditFragment == null || ownGameEditFragment.canGoBack())) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        OwnGameEditFragment ownGameEditFragment = getFragment();
        // The fragment reference is missing until the pager has created or restored its page
        if (ownGameEditFragment == null || ownGameEditFragment.canGoBack()) {
            super.onBackPressed();
        }
    }

    private OwnGameEditFragment getFragment() {
        return sectionsPagerAdapter.ownGameFragment;
    }


    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        /**
         * Set in getItem for new pages and in instantiateItem for pages the FragmentManager
         * restores, because getItem is not called for restored fragments.
         */
        private OwnGameEditFragment ownGameFragment;
        private RangeFinderMapFragment rangeFragment;
        /**
         * Fixed before the adapter is attached. It sets getCount to 2 pages when true and 1 when
         * false.
         */
        boolean includeRangefinder;
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setIncludeRangefinder(boolean includeRangefinder) {
            this.includeRangefinder = includeRangefinder;
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            Fragment fragment = null;

            // Position 1 is the range-finder map; position 0, or any other, is the score editor.
            switch (position) {
                case 1:
                    fragment = rangeFragment = new RangeFinderMapFragment();
                    break;
                default:
                    fragment = ownGameFragment = new OwnGameEditFragment();
            }


            Bundle bundle = new Bundle();
            // Both pages get the same serialized game from the activity intent; if the extra is
            // missing, null is stored.
            bundle.putSerializable(GameExtra, OwnGameEditActivity.this.getIntent().getSerializableExtra(GameExtra));
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns the existing fragment when one is already attached under this page's
            // tag, so the reference is refreshed after recreation too.
            Object item = super.instantiateItem(container, position);
            if (item instanceof OwnGameEditFragment) {
                ownGameFragment = (OwnGameEditFragment) item;
            }
            return item;
        }

        @Override
        public int getCount() {
            return includeRangefinder ? 2 : 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.score_title);
                case 1:
                    return getString(R.string.map);
            }
            // Positions other than 0 and 1 have no title.
            return null;
        }
    }
}
