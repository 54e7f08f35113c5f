/*
 * Hosts a three-page ViewPager of reservation lists whose pages are nested under this fragment's
 * child fragment manager. The pager adapter creates or restores each page and records it in the
 * shared fragments array. refreshFragments and onResume walk that array to reach whichever pages
 * exist. onResume also clears the shared reservation cache and has each created page reload from
 * the web service.
 */
package cz.seltevex.teetimebase.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.activity.DrawerActivity;
import cz.seltevex.teetimebase.model.BaseReservation;
import cz.seltevex.teetimebase.model.MyReservationDataCache;

import java.lang.reflect.Field;

public class MyReservationViewPagerFragment extends FixedFragment implements MyReservationAllFragment.RefreshFragmentsListener {

    public static final String TOURNAMENT_EXTRA = "tournamentExtra";

    private SectionsPagerAdapter sectionsPagerAdapter;
    /**
     * One slot per page, filled by the adapter's instantiateItem. Slots stay null until the pager creates
     * that page, so every loop over this array skips nulls.
     */
    private MyReservationAllFragment[] fragments = new MyReservationAllFragment[3];
    private ViewPager viewPager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_pager, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host activity must be an AppCompatActivity with a support action bar, or this cast
        // or the next call throws; the up arrow enabled here is handled in onOptionsItemSelected.
        AppCompatActivity actionBarActivity = (AppCompatActivity) getActivity();
        ActionBar action = actionBarActivity.getSupportActionBar(); //get the actionbar
        action.setDisplayHomeAsUpEnabled(true);
        action.setDisplayShowTitleEnabled(true);
        // viewPager was found in onCreateView, which runs before onActivityCreated, so it is set
        // by now.
        setSelectionAdapter();
    }

    private void setSelectionAdapter() {
        // The child fragment manager nests the pages in this fragment, so they are saved and
        // restored along with it.
        sectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        sectionsPagerAdapter.setRefreshFragmentsListener(this);
        viewPager.setAdapter(sectionsPagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setPageMargin(2);
        viewPager.setPageMarginDrawable(R.color.list_divider);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(getActivity(), DrawerActivity.class);
                // CLEAR_TOP with SINGLE_TOP returns to an existing DrawerActivity in the task,
                // finishing the activities above it and handing it this intent rather than
                // creating a new instance.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;
        }
        // Every item, home included, still goes to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void refreshFragments(BaseReservation baseReservation) {
        for (int i=0; i<fragments.length; i++)
        {
            MyReservationAllFragment fragment = fragments[i];
            if (fragment != null)
            {
                // A page whose getActivity() is null is detached, so it is left without a refresh.
                if (fragment.getActivity() != null && fragment.getActivity().getApplicationContext() != null) {
                    fragment.refreshData(baseReservation);
                }
            }
        }
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        RefreshFragmentsListener refreshFragmentsListener;

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {

           // Each new page is also kept in the array, so MyReservationFragment and
           // TournamentRegistrationsFragment must extend MyReservationAllFragment for these
           // assignments to compile.
           switch (index){
               case 0:
                   fragments[0] = new MyReservationAllFragment();
                   return fragments[0];
               case 1:
                   fragments[1] = new MyReservationFragment();
                   return fragments[1];
               // Any index other than 0 or 1 gives the tournament page; with getCount at 3 that is
               // only index 2.
               default:
                   fragments[2] = new TournamentRegistrationsFragment();
                   return fragments[2];
           }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter reuses a fragment the manager already holds for this position
            // and calls getItem only when none exists, so a page restored after recreation reaches
            // the array only through this override.
            Object item = super.instantiateItem(container, position);
            if (item instanceof MyReservationAllFragment) {
                fragments[position] = (MyReservationAllFragment) item;
            }
            return item;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.tag_my_reservations_all);
                case 1:
                    return getString(R.string.tag_my_reservations);
                case 2:
                    return getString(R.string.title_activity_tournament_personal_registrations);
            }
            // Positions outside 0 to 2 get no title; the pager asks only for positions below
            // getCount.
            return null;
        }

        public void setRefreshFragmentsListener(RefreshFragmentsListener listener){
            this.refreshFragmentsListener= listener;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Clears the support Fragment's private child fragment manager field by reflection
            // once detached. If no field has that name or it cannot be written, the exception is
            // rethrown unchecked and detaching fails.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The cache is emptied before any page is asked to reload; pages not yet created are
        // skipped.
        MyReservationDataCache.getInstance().clear();
        for (int i=0; i<fragments.length; i++) {
            MyReservationAllFragment fragment = fragments[i];
            if (fragment != null) {
                fragment.refreshDataFromWS();
            }
        }
    }
}
