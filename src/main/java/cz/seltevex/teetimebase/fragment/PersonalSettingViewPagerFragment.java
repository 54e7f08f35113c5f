/*
 * Hosts the personal settings tabs in a ViewPager with a TabLayout. Tabs are favorite play mates,
 * favorite courses and, when a push id is stored, notifications. For course app builds or a
 * logged-out user, push-only mode applies: a single notifications page is shown and the tab strip
 * is hidden. The refresh menu item shows only on the first page, and page changes rebuild the menu
 * to keep that true. Menu selections and activity results are passed on to every child fragment.
 */
package cz.seltevex.teetimebase.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.activity.PersonalSettingsActivity;
import cz.seltevex.teetimebase.model.SettingManager;
import cz.seltevex.teetimebase.model.UserManager;
import cz.seltevex.teetimebase.push.TTCloudPrefs;

import java.lang.reflect.Field;
import java.util.List;

public class PersonalSettingViewPagerFragment extends Fragment implements ViewPager.OnPageChangeListener{

    public static final String TOURNAMENT_EXTRA = "tournamentExtra";

    private SectionsPagerAdapter sectionsPagerAdapter;

    private ViewPager viewPager;
    private TabLayout tabs;
    private SettingManager settingManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_pager, container, false);

        viewPager = (ViewPager) view.findViewById(R.id.pager);
        tabs = (TabLayout) view.findViewById(R.id.tabs);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActivity().setTitle(R.string.drawer_personal_setting);
        // Must be set before the adapter is created, because the adapter's methods call
        // isOnlyPushNotification, which reads it.
        settingManager = new SettingManager(getActivity().getApplicationContext());


        sectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(sectionsPagerAdapter);
        int targetTab;
        // The start tab comes from the launching intent's extra, defaulting to 0.
        if (getActivity().getIntent() != null)
            targetTab = getActivity().getIntent().getIntExtra(PersonalSettingsActivity.TARGET_TAB_EXTRA, 0);
        else
            targetTab = 0;
        viewPager.setCurrentItem(targetTab);

        viewPager.setPageMargin(2);
        // At most three pages exist, so a limit of four keeps every page alive. Forwarded menu
        // selections and results then reach all of them.
        viewPager.setOffscreenPageLimit(4);
        // The two-pixel gap between pages is filled with the list divider color.
        viewPager.setPageMarginDrawable(R.color.list_divider);
        viewPager.setOnPageChangeListener(this);
        tabs.setupWithViewPager(viewPager);
        if (isOnlyPushNotification()) {
            tabs.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        // Rebuilds the options menu so onCreateOptionsMenu can show or hide refresh for the new
        // page.
        getActivity().supportInvalidateOptionsMenu();
    }

    private boolean isOnlyPushNotification() {
        // True for course app builds or when no user is logged in.
        return settingManager.isCourseApp() || UserManager.isUserLogged(getActivity().getApplicationContext()) == false ;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onDetach() {
        super.onDetach();

        try {
            // Uses reflection to clear the support Fragment's private child manager when
            // detaching, so a later attach creates a fresh one. If the field name is absent or
            // inaccessible, a RuntimeException is thrown.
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
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // In push-only mode no refresh menu is added at all.
        if (isOnlyPushNotification() == false) {
            inflater.inflate(R.menu.refresh, menu);
            // Refresh is visible only on the play mates page, position 0.
            if (viewPager != null && viewPager.getCurrentItem() == 0)
                menu.findItem(R.id.menu_refresh).setVisible(true);
            else
                menu.findItem(R.id.menu_refresh).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each child receives the item; their return values are ignored and this fragment returns
        // the superclass result. getFragments can return null, hence the check.
        List<Fragment> fragments = getChildFragmentManager().getFragments();

        if (fragments != null) {

            for (Fragment fragment : fragments) {
                fragment.onOptionsItemSelected(item);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every child receives every result, whichever fragment started the request, so each child
        // must filter by request code itself.
        List<Fragment> fragments = getChildFragmentManager().getFragments();

        if (fragments != null) {

            for (Fragment fragment : fragments) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // In push-only mode every position yields a notifications fragment, but getCount
            // limits this to one page.
            if (isOnlyPushNotification()) {
                return getFragmentCourseApp();
            } else {
                return getFragment(position);
            }
        }

        private Fragment getFragment(int position) {

            switch (position) {
                case 0:
                    return new PersonalSettingsFavoritePlayMatesFragment();

                case 1:
                    return new PersonalSettingsFavoriteCoursesFragment();

                // Position 2 falls through to the notifications page.
                default:
                    return new PersonalSettingsNotificationsFragment();
            }
        }

        private Fragment getFragmentCourseApp() {
            return new PersonalSettingsNotificationsFragment();
        }

        @Override
        public int getCount() {
            TTCloudPrefs ttCloudPrefs = new TTCloudPrefs(getActivity().getApplicationContext());

            if (isOnlyPushNotification()) {
                return 1;
            } else {
                // The notifications tab exists only when the stored push id is non-zero. A push id
                // of 0 gives two tabs, otherwise three.
                if (ttCloudPrefs.getPushId() != 0)
                    return 3;
                else
                    return 2;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Push-only mode titles its single page as notifications regardless of position.
            if (isOnlyPushNotification()) {
                return getTitleCourseApp();
            } else {
                return getTitle(position);
            }
        }

        private String getTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.tab_title_favorite_play_mates);

                case 1:
                    return getString(R.string.tab_title_favorite_courses);

                case 2:
                    return getString(R.string.tab_title_notifications);

                // Positions beyond the three known tabs have no title.
                default:
                    return null;
            }
        }

        private String getTitleCourseApp() {
            return getString(R.string.tab_title_notifications);
        }
    }
}
