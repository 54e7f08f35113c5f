/*
 * Builds the navigation drawer's entry list once, when constructed, from the current settings,
 * login state, course-app data and locally stored manager courses. initMenu decides for each entry
 * whether it appears and in what order, wrapping a fragment, a label and an icon into a
 * DrawerMenuItem, and two dividers split the list into three sections. The welcome and about
 * entries are built but kept outside the list, so they are reached only through their own getters.
 * The host then reads the list, looks entries up by TYPE and records which entry is selected.
 */
package cz.seltevex.teetimebase.model;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import cz.seltevex.teetimebase.AppController;
import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.datasource.ManagerCoursesDataSource;
import cz.seltevex.teetimebase.fragment.AboutFragment;
import cz.seltevex.teetimebase.fragment.CourseStatsFragment;
import cz.seltevex.teetimebase.fragment.GuideFragment;
import cz.seltevex.teetimebase.fragment.LoginFragment;
import cz.seltevex.teetimebase.fragment.ManagerOwnerFragment;
import cz.seltevex.teetimebase.fragment.MyReservationFragment;
import cz.seltevex.teetimebase.fragment.NewsFragment;
import cz.seltevex.teetimebase.fragment.OwnGameListFragment;
import cz.seltevex.teetimebase.fragment.PersonalPageFragment;
import cz.seltevex.teetimebase.fragment.PersonalSettingViewPagerFragment;
import cz.seltevex.teetimebase.fragment.PlayerFinderFragment;
import cz.seltevex.teetimebase.fragment.PlayingHCPFragment;
import cz.seltevex.teetimebase.fragment.RulesFragment;
import cz.seltevex.teetimebase.fragment.TournamentListFragment;
import cz.seltevex.teetimebase.fragment.TournamentPlayedGamesPagerFragment;
import cz.seltevex.teetimebase.fragment.TournamentRegistrationsFragment;
import cz.seltevex.teetimebase.fragment.WebViewFragment;
import cz.seltevex.teetimebase.fragment.WelcomeFragment;
import cz.seltevex.teetimebase.fragment.courseApps.Birdie.BirdieViewPagerFragment;
import cz.seltevex.teetimebase.fragment.courseApps.CourseWelcomeFragment;
import cz.seltevex.teetimebase.fragment.courseApps.DetailTabbedFragment;
import cz.seltevex.teetimebase.fragment.courseApps.GalleryFragment;
import cz.seltevex.teetimebase.fragment.courseApps.WebcamsFragment;
import cz.seltevex.teetimebase.fragment.rangefinder.RangeFinderConfigFragment;
import cz.seltevex.teetimebase.fragment.rangefinder.RangeFinderDataCollectConfigFragment;
import cz.seltevex.teetimebase.fragment.reservation.CourseReservationFragment;
import cz.seltevex.teetimebase.fragment.reservation.CsobReservationFragment;
import cz.seltevex.teetimebase.model.miniapps.App;
import cz.seltevex.teetimebase.push.TTCloudPrefs;

import java.io.Serializable;
import java.util.ArrayList;

public class DrawerMenu implements Serializable
{
	public static boolean shouldDisplayCsobReservation = false;
	/**
	 * Static, so shared by every instance; initMenu reads this flag only while it runs, so a
	 * change affects only menus built afterwards.
	 */
	public static boolean shouldDisplayRangeFinderSetup = false;

	/**
	 * All possible types of top level menu entries
	 * 
	 */
	public enum TYPE
	{
		WELCOME(0),
		RESERVATION(1),
		TOURNAMENTS(2),
		GUIDE(3),
		COURSE_STATS(13),
		PLAYING_HCP(11),
		PLAYER_SEARCH(12),
		MY_ACCOUNT(4),
		MY_RESERVATION(5),
		TOURNAMENT_REG(6),
		TOURNAMENT_PLAYED_GAMES(7),
		PERSONAL_SETTINGS(8),
		ABOUT(9),
		LOGIN(10),
		MANAGER_OWNER(11),
		NEWS(13),
		BIRDIE(14),
		TOURNAMENT_REGISTRATIONS(15),
		DAILY_MENU(16),
		PRICE_LIST(17),
		OWN_GAME(18),
		TT_STORE(19),
		WEBCAMS(20),
		GALLERY(21),
		CSOB_HOSTIVAR(22),
		RANGE_FINDER(23),
		RANGE_FINDER_SETUP(24),
		RULES(25);
		
		TYPE(int value)
		{
			this.value = value;
		}

		int value;

		public int getValue()
		{
			return value;
		}

		/**
		 * Enum constants are single shared instances, so this changes the value of that constant
		 * for every caller for the rest of the process.
		 */
		public void setValue(int i)
		{
			this.value = i;
		}
	}

	/**
	 * Menu entry list
	 */
	private ArrayList<IDrawerItem> items = new ArrayList<IDrawerItem>();

	/**
	 * Kept outside items, so getItemByType never returns it; it is reached through
	 * getBaseMenuItem.
	 */
	private DrawerMenuItem welcomeItem;
	
	/**
	 * Also kept outside items and reached only through getAboutItem.
	 */
	private DrawerMenuItem aboutItem;
	
	/**
	 * Only setSelectedItem sets it; initMenu leaves it null.
	 */
	private DrawerMenuItem selectedItem;

	/**
	 * The menu reflects settings and login state at this moment; initMenu only appends to items,
	 * so running it again on the same instance adds every entry a second time.
	 */
	public DrawerMenu(Context context)
	{
		initMenu(context);
	}

	/**
	 * Method that generates the menu layout. 
	 */
	public void initMenu(Context context)
	{
		//-----------------------------------------------------------------------Rezervace
		SettingManager settingsManager = new SettingManager(context);

		UserManager userManager = new UserManager(context);

		// Course-app mode picks the welcome fragment, the GUIDE fragment and label, the course
		// stats label, and which optional entries follow.
		boolean isCourseApp = settingsManager.isCourseApp();
		userManager.isMemberOfAnyAssociation();

		Fragment welcomeFragment = isCourseApp ? new CourseWelcomeFragment() : new WelcomeFragment();
		
		// Given TYPE.WELCOME but never added to items.
		welcomeItem = DrawerMenuItem.getInstance(TYPE.WELCOME, false, welcomeFragment, R.string.tee_time, R.drawable.ic_launcher);

		items.add(DrawerMenuItem.getInstance(TYPE.RESERVATION, false, new CourseReservationFragment(), R.string.drawer_reservation,
																			R.drawable.ic_calendar_check_grey600_24dp));

		//CSOB
		if (userManager.getMemberCsob())
		{
		    // Added only when getMemberCsob() is true; it also uses TYPE.RESERVATION, so
		    // getItemByType(RESERVATION) still returns the plain reservation entry added just
		    // before it.
		    items.add(DrawerMenuItem.getInstance(TYPE.RESERVATION, true, new CsobReservationFragment(), R.string.drawer_reservation_csob,
                                                                                    R.drawable.csob_menu));
		}
 
          //-----------------------------------------------------------------------Turnaje
		items.add(DrawerMenuItem.getInstance(TYPE.TOURNAMENTS, false, new TournamentListFragment(), R.string.drawer_tournament,
																		R.drawable.ic_trophy_grey600_24dp));
		// Both GUIDE variants use the overload with a separate title id (R.string.courses), so
		// getTitleId returns that id rather than the menu label.
		if (!isCourseApp)
		{
			
			//-----------------------------------------------------------------------Hriste
			items.add(DrawerMenuItem.getInstance(TYPE.GUIDE, false, new GuideFragment(), R.string.drawer_course_list, R.string.courses,
                    R.drawable.ic_golf_course));
		} else
		{
			items.add(DrawerMenuItem.getInstance(TYPE.GUIDE, false, new DetailTabbedFragment(), R.string.drawer_course_info, R.string.courses,
																			R.drawable.ic_golf_course));
		}

        // Course-app-only entries: webcams and gallery appear only when the app data gives a
        // non-null URL, and birdie only when its card list is non-null and non-empty, while news
        // is always added.
        if(isCourseApp)
        {
            if(App.getInstance(context).getWebcamsUrl() != null) {
                items.add(DrawerMenuItem.getInstance(TYPE.WEBCAMS, false, new WebcamsFragment(), R.string.drawer_webcams,
                        R.drawable.ic_webcam));
            }
            if(App.getInstance(context).getGalleryUrl() != null){
                items.add(DrawerMenuItem.getInstance(TYPE.GALLERY, false, new GalleryFragment(), R.string.drawer_photo_gallery,
                    R.drawable.ic_gallery));
            }

            items.add(DrawerMenuItem.getInstance(TYPE.NEWS, false, new NewsFragment(), R.string.drawer_news,
                                                                            R.drawable.ic_news));

            if(App.getInstance(context).getBirdieCardList() != null && !App.getInstance(context).getBirdieCardList().isEmpty())
            {
                items.add(DrawerMenuItem.getInstance(TYPE.BIRDIE, false, new BirdieViewPagerFragment(), R.string.drawer_birdie,
                                                                    R.drawable.ic_golf_course));
            }

        }

        // Added in both modes; only the label resource differs.
        items.add(DrawerMenuItem.getInstance(TYPE.COURSE_STATS, false, new CourseStatsFragment(),
                                                isCourseApp ? R.string.course_statistics : R.string.drawer_course_stats, R.drawable.ic_chart_bar_grey600_24dp));

		items.add(DrawerMenuItem.getInstance(TYPE.PLAYING_HCP, false, new PlayingHCPFragment(), R.string.drawer_playing_hcp,
																			R.drawable.ic_calculator_grey600_24dp));

        // The arguments are set before the fragment is handed to the menu, since Android rejects
        // setArguments once a fragment is added and its state is saved.
        PlayerFinderFragment playerFinderFragment = new PlayerFinderFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PlayerFinderFragment.PLAYER_FINDER_TYPE_EXTRA, PlayerFinderFragment.OTHER_GOLFERS);
        playerFinderFragment.setArguments(bundle);

        if (!isCourseApp) {

            items.add(DrawerMenuItem.getInstance(TYPE.PLAYER_SEARCH, false, playerFinderFragment, R.string.drawer_playing_search,
                                                                                    R.drawable.ic_account_search_grey600_24dp));

            if (AppController.USE_RANGE_FINDER) {
                items.add(DrawerMenuItem.getInstance(TYPE.RANGE_FINDER, false, new RangeFinderConfigFragment(), R.string.range_finder,
                                                                                                    R.drawable.ic_focus));
            }

            // The setup entry needs both the build-wide USE_RANGE_FINDER switch and the static
            // shouldDisplayRangeFinderSetup flag, and it is dimmed while nobody is logged in.
            if (AppController.USE_RANGE_FINDER && shouldDisplayRangeFinderSetup) {

                items.add(DrawerMenuItem.getInstance(TYPE.RANGE_FINDER_SETUP, true, new RangeFinderDataCollectConfigFragment(),
                    R.string.course_coords_setup, R.drawable.ic_focus));
            }

            // Opens a fixed web page in a WebViewFragment whose title uses the same string as the
            // entry label.
            items.add(DrawerMenuItem.getInstance(TYPE.PLAYER_SEARCH, false, WebViewFragment.getInstance("http://www.store.example", R.string.drawer_teetime_store), R.string.drawer_teetime_store,
                                                                                    R.drawable.ic_tt_store));

            items.add(DrawerMenuItem.getInstance(TYPE.RULES, false, new RulesFragment(), R.string.golf_rules,
                    R.drawable.ic_rules));
        }

		// Course-app web entries; each one is skipped when the app data returns a null URL for it.
		if (settingsManager.isCourseApp()) {
            if(App.getInstance(context).getDrawerPriceList() != null) {
                items.add(DrawerMenuItem.getInstance(TYPE.PRICE_LIST, false, WebViewFragment.getInstance(App.getInstance(context).getDrawerPriceList(), R.string.drawer_price_list)
                    , R.string.drawer_price_list, R.drawable.ic_tarrif));
            }
            // The daily menu needs a non-null URL, and for course id 77900825 also SDK 20 or
            // newer: that course on SDK 19 gets no entry, while any other course gets it on any
            // SDK.
            if(App.getInstance(context).getDrawerDailyMenuURL() != null) {
                //pro toto hriste se webove menu zobrazi az od API 20
                if (settingsManager.getCourseAppCourseId() != 77900825 || android.os.Build.VERSION.SDK_INT >= 20) {
                	items.add(DrawerMenuItem.getInstance(TYPE.DAILY_MENU, false, WebViewFragment.getInstance(App.getInstance(context).getDrawerDailyMenuURL(), R.string.drawer_daily_menu_url), R.string.drawer_daily_menu_url,
                    	R.drawable.ic_silverware_variant_grey600_24dp));
                }
            }

			// Entries tied to single course ids: one web page for 77900825, and for 175128571 the
			// rules entry that non-course builds already received above.
			if (settingsManager.getCourseAppCourseId() == 77900825) {

				items.add(DrawerMenuItem.getInstance(TYPE.CSOB_HOSTIVAR, false, WebViewFragment.getInstance("https://www.bank.example/portal/lide/ucty/platebni-karty/klubova-karta", R.string.hostivat_csob_card), R.string.hostivat_csob_card,
					R.drawable.hostivar_karta));
			}

			if (settingsManager.getCourseAppCourseId() == 175128571) {
				items.add(DrawerMenuItem.getInstance(TYPE.RULES, false, new RulesFragment(), R.string.golf_rules,
						R.drawable.ic_rules));
			}
		}
		
		// First of two dividers; getItemByType skips both because they are not DrawerMenuItem
		// instances.
		items.add(new DividerDrawerItem());
		
		// -----------------------------------------------------------------------Muj ucet
		if (UserManager.isUserLogged(context))
		{
			// Both branches add the same TYPE.MY_ACCOUNT entry with a PersonalPageFragment; only
			// the label differs, and it shows the log-in text when nobody is logged in.
			items.add(DrawerMenuItem.getInstance(TYPE.MY_ACCOUNT, false, new PersonalPageFragment(), R.string.drawer_personal_page,
																				R.drawable.ic_account_circle_grey600_24dp));
		} else
		{
			
			items.add(DrawerMenuItem.getInstance(TYPE.MY_ACCOUNT, false, new PersonalPageFragment(), R.string.log_in,
																				R.drawable.ic_account_circle_grey600_24dp));
		}

		// The manager entry appears only when the local data source holds at least one row; the
		// source is opened before the query and closed after it.
		ManagerCoursesDataSource cds = new ManagerCoursesDataSource(context);
		cds.open();
		if (cds.getAllData().size() != 0)
		{
			items.add(DrawerMenuItem.getInstance(TYPE.MANAGER_OWNER, true, new ManagerOwnerFragment(), R.string.drawer_manager_owner,
                                                                    R.drawable.ic_key_grey600_24dp));
		}
		cds.close();
		
          //-----------------------------------------------------------------------Moje rezervace 
        items.add(DrawerMenuItem.getInstance(TYPE.MY_RESERVATION, true, new MyReservationFragment(), R.string.drawer_my_reservations,
                                                                    R.drawable.drawer_item_my_reservations));
		
          //-----------------------------------------------------------------------Moje turnajove registrace 
 items.add(DrawerMenuItem.getInstance(TYPE.TOURNAMENT_REGISTRATIONS, true, new TournamentRegistrationsFragment(), R.string.title_activity_tournament_personal_registrations,
                                                                    R.drawable.ic_clipboard_text_grey600_24dp));

		//-----------------------------------------------------------------------Odehrana utkani
		items.add(DrawerMenuItem.getInstance(TYPE.TOURNAMENT_PLAYED_GAMES, true, new TournamentPlayedGamesPagerFragment(), R.string.drawer_played_games,
                                                                    R.drawable.ic_flag_variant_grey600_24dp));

		// Own games appear only outside course-app mode; this entry and the three before it are
		// dimmed while nobody is logged in.
		if (!settingsManager.isCourseApp()) {

			// -----------------------------------------------------------------------Vlastni hry
			OwnGameListFragment ownGameListFragment = new OwnGameListFragment();
			items.add(DrawerMenuItem.getInstance(TYPE.OWN_GAME, true, ownGameListFragment, R.string.drawer_own_game,
                                                                        R.drawable.golf));
		}
		
          // Second divider, which sets the settings section apart.
          items.add(new DividerDrawerItem());
          //-----------------------------------------------------------------------Personal Setting
          if (!settingsManager.isCourseApp() || (settingsManager.hasPushEnabled() && new TTCloudPrefs(context).getPushId() != 0L)) {
              // Non-course builds always show settings; a course app shows them only when push is
              // enabled and TTCloudPrefs holds a non-zero push id, so there the entry is never
              // dimmed. In other builds it is dimmed only when push is off and nobody is logged
              // in.
              items.add(DrawerMenuItem.getInstance(TYPE.PERSONAL_SETTINGS, !settingsManager.hasPushEnabled(),
                  new PersonalSettingViewPagerFragment(), R.string.drawer_personal_setting,
                  R.drawable.ic_settings_grey600_24dp));
          }
          //-----------------------------------------------------------------------About	
          aboutItem = DrawerMenuItem.getInstance(TYPE.ABOUT, false, new AboutFragment(), R.string.drawer_about, R.drawable.ic_info);
	}

	/**
	 * Returns the first menu item of the given TYPE, or null if there is none.
	 */
	public DrawerMenuItem getItemByType(TYPE type)
	{
		DrawerMenuItem item = null;
		for (IDrawerItem i : items)
		{
			if (i instanceof DrawerMenuItem)
			{
				item = (DrawerMenuItem) i;
				// Entries whose inherited getType() is 0 are skipped and are never returned.
				if (item.getType() == 0)
				{
					continue;
				}

				// Matches the TYPE stored by withType, and when several entries share a TYPE the
				// earliest one in list order wins.
				if (item.getMenuType() == type)
				{
					return item;
				}
			}
		}
		// Also the result for WELCOME, ABOUT and LOGIN, which are never in items.
		return null;
	}

	public DrawerMenuItem getBaseMenuItem()
	{
		return welcomeItem;
	}
	
	public DrawerMenuItem getAboutItem()
	{
		return aboutItem;
	}
	
	/**
	 * Builds a new item on each call, with text and icon ids of 0; getFragment on a LOGIN item
	 * ignores the stored fragment and creates another LoginFragment.
	 */
	public DrawerMenuItem getLoginMenuItem()
	{
		LoginFragment loginFragment = new LoginFragment();
		return DrawerMenuItem.getInstance(TYPE.LOGIN, false, loginFragment, 0, 0);
	}
	
	/**
	 * Throws IndexOutOfBoundsException for an index outside 0 to size minus 1.
	 */
	public IDrawerItem getItem(int i)
	{
		return items.get(i);
	}

	/**
	 * Returns the list itself, so any change the caller makes changes this menu.
	 */
	public ArrayList<IDrawerItem> getItems()
	{
		return items;
	}

	/**
	 * Swaps only the list reference; welcomeItem, aboutItem and selectedItem stay as they are.
	 */
	public void setItems(ArrayList<IDrawerItem> items)
	{
		this.items = items;
	}

	public DrawerMenuItem getSelectedItem()
	{
		return selectedItem;
	}

	public void setSelectedItem(DrawerMenuItem selectedItem)
	{
		this.selectedItem = selectedItem;
	}

}
