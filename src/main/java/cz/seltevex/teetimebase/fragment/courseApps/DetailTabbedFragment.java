/*
 * Two-page pager inside this fragment's own layout. The views are looked up in onCreateView and
 * the adapter is attached in onActivityCreated. Position 1 is always the price list. Position 0
 * depends on the settings, read each time the page is created.
 */
package cz.seltevex.teetimebase.fragment.courseApps;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.fragment.DetailFragment;
import cz.seltevex.teetimebase.fragment.FixedFragment;
import cz.seltevex.teetimebase.fragment.PricelistFragment;
import cz.seltevex.teetimebase.model.SettingManager;

/**
 * Course detail in two tabs: the course information and its price list. The course app shows its
 * own course info page; otherwise the first tab is the course detail of the guide.
 */
public class DetailTabbedFragment extends FixedFragment {

    /**
     * Both fields are set in onCreateView and used in onActivityCreated, so that order must hold.
     */
    private ViewPager viewPager;
    private TabLayout tabs;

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

        // The child fragment manager is used because the pages are nested in this fragment, not in
        // the activity.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 1) {
                    return new PricelistFragment();
                }
                return new SettingManager(getContext()).isCourseApp() ? new CourseInfoFragment() : new DetailFragment();
            }

            @Override
            public int getCount() {
                // Fixed at two pages. getItem tests position 1 and getPageTitle tests position 0,
                // so a third page needs all three methods changed.
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.drawer_course_info : R.string.drawer_price_list);
            }
        });
        viewPager.setPageMargin(2);
        viewPager.setPageMarginDrawable(R.color.list_divider);
        tabs.setupWithViewPager(viewPager);
    }
}
