/*
 * Fetches data through the REST proxy and replaces the matching local tables with it. Each method
 * follows the same path: call the proxy, open a datasource, hand the whole list to
 * createAfterDeleteTransactional, then close it. The methods are static and share no state, and
 * within a single call the proxy request comes before any local write.
 */
package cz.seltevex.teetimebase.database;

import android.content.Context;

import cz.seltevex.teetimebase.datasource.CourseDataSource;
import cz.seltevex.teetimebase.datasource.CourseSimpleDataSource;
import cz.seltevex.teetimebase.datasource.FavoriteCourseDataSource;
import cz.seltevex.teetimebase.datasource.FavoriteRegionDataSource;
import cz.seltevex.teetimebase.datasource.ManagerCoursesDataSource;
import cz.seltevex.teetimebase.datasource.PlayMateDataSource;
import cz.seltevex.teetimebase.datasource.RegionDataSource;
import cz.seltevex.teetimebase.datasource.ResourceDataSource;
import cz.seltevex.teetimebase.datasource.StateDataSource;
import cz.seltevex.teetimebase.model.Course;
import cz.seltevex.teetimebase.model.CourseSimple;
import cz.seltevex.teetimebase.model.LoginData;
import cz.seltevex.teetimebase.model.PlayMate;
import cz.seltevex.teetimebase.model.Region;
import cz.seltevex.teetimebase.model.RegistrationData;
import cz.seltevex.teetimebase.model.Resource;
import cz.seltevex.teetimebase.model.SettingManager;
import cz.seltevex.teetimebase.model.State;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxy;
import cz.seltevex.teetimebase.ws.WebServiceException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InitDatabase  {

	/**
	 * Downloads only when the server's version number for the state differs from the one stored in
	 * settings. With server 7 and local 7, nothing is fetched or written; with server 8 and local
	 * 7, the state's courses are replaced and 8 is stored.
	 */
	public static void initGolfCourses(Context ctx, Integer stateId, Boolean forceRefresh) throws IOException
	{
		TeeTimeRestClientProxy proxy = new TeeTimeRestClientProxy();
		SettingManager settings = new SettingManager(ctx);
		
		Integer ver = proxy.getCoursesVersion(stateId);
		Integer localVer = settings.getCoursesVersion(stateId);
		
		
		// Compares the intValue results because != on two Integer objects tests identity, not
		// value.
		if(ver.intValue() != localVer.intValue())
		{
			
			List<Course> courses = proxy.getCoursesByStateId(stateId);
						
			CourseDataSource dataSource = new CourseDataSource(ctx);
			dataSource.open();
			dataSource.createAfterDeleteTransactional(stateId, courses);
			dataSource.close();
			
			// Stored only once the courses are, so a failed download is tried again next time.
			settings.setCoursesVersion(stateId, ver);
		}
		
	}

	/**
	 * Handles the states one after another; an exception on one stops the loop, so earlier states
	 * keep their new courses and later ones keep their old data.
	 */
	public static void initGolfCourses(Context ctx, List<State> states, Boolean forceRefresh) throws IOException
	{
		for (State state : states) {
			initGolfCourses(ctx, state.getId(), forceRefresh);
		}
		
	}
	
	/**
	 * Stored states are read before createAfterDeleteTransactional replaces them, so their filter
	 * flags can be copied onto the fresh list; reversing these steps would lose the user's choice.
	 */
	public static void initStatesRegions(Context ctx) throws IOException
	{
		TeeTimeRestClientProxy proxy = new TeeTimeRestClientProxy();
		List<State> state = proxy.getStatesRegions();
		
		
		StateDataSource dataSource = new StateDataSource(ctx);
		dataSource.open();
		
		setWasFiltered(state, dataSource.getStates("all"));
		// The region datasource is built on the database handle returned by the state datasource,
		// so its work has to finish before dataSource.close().
		RegionDataSource regionDataSource = new RegionDataSource(dataSource.getDatabase()); 

		
		dataSource.createAfterDeleteTransactional(state);
		
		ArrayList<Region> regions = new ArrayList<Region>();
		
		// Regions from all fresh states are gathered into one list and replaced in a single call
		// after the states.
		for (State s : state) {
			regions.addAll(s.getRegions());
		}
		regionDataSource.createAfterDeleteTransactional(regions);
		
		dataSource.close();
	}
	
	// přenese příznak filtrování z uložených států na nově stažené
	private static void setWasFiltered ( List<State> freshStates, List<State> freshStateFiltered)
	{
		// map holds each stored state's flag by id. count is -1 when nothing is stored, as on
		// first install; otherwise it counts the stored states that were filtered.
		HashMap<Integer, Boolean> map = new HashMap<Integer, Boolean>();
		int count = freshStateFiltered.size()> 0 ? 0 : -1;
		
		for (State state : freshStateFiltered) 
		{
			if(state.getIsActiveFiltered())
				count++;
			
			map.put(state.getId(),state.getIsActiveFiltered());			
		}
		
		for (State state : freshStates) {
			
			Boolean wasFiltered = map.get(state.getId());
						
			// Worked cases: stored {1: on, 2: off} gives count 1, so fresh states 1, 2 and a new 3
			// become on, off, off. Stored {1: off, 2: off} gives count 0, so every fresh state is
			// switched on. With nothing stored, only the state coded CZE is on.
			if((wasFiltered != null && wasFiltered) || count == 0)
			{
				state.setIsActiveFiltered(true);
			}
			else
			{
				boolean val = count == -1 && state.getCode().equals("CZE"); // first install CZE by default
				state.setIsActiveFiltered(val);
			}
		}
	}
	
	
	public static void initResourcesByCourseId(Context ctx, Integer courseId) throws IOException
	{
		TeeTimeRestClientProxy proxy = new TeeTimeRestClientProxy();
		// courseId is used only for the download; the datasource receives just the list.
		List<Resource> courseResources = proxy.getCourseResources(courseId);
		
		ResourceDataSource dataSource = new ResourceDataSource(ctx);
		dataSource.open();
		dataSource.createAfterDeleteTransactional(courseResources);
		dataSource.close();
	}

	public static void initCoursesSimpleByStateId(Context ctx, Integer stateId, Boolean forceRefresh) throws IOException
	{
		TeeTimeRestClientProxy proxy = new TeeTimeRestClientProxy();
		// Unlike initGolfCourses, this path has no version check: it passes forceRefresh on to the
		// proxy and always rewrites the state's simple courses.
		List<CourseSimple> courses = proxy.getCoursesSimpleByStateId(stateId, forceRefresh);
		
		CourseSimpleDataSource dataSource = new CourseSimpleDataSource(ctx);
		dataSource.open();
		dataSource.createAfterDeleteTransactional(stateId, courses);
		dataSource.close();
	}

	public static void LoginAndInitPlayMates(Context ctx, String username, String password) throws IOException, WebServiceException
	{
		TeeTimeRestClientProxy proxy = new TeeTimeRestClientProxy();
		// Login and download happen in one proxy call, so a failure there is thrown before any
		// local table changes. The four lists then go to separate datasources, each opened and
		// closed on its own; if a later write fails, the earlier tables already hold the new data.
		LoginData loginData = proxy.setUserAndGetPlayMates(username, password, ctx);
		setPlayMates(loginData.getPlayMates(), ctx);
		setFavoriteCourses(loginData.getCourses(), ctx);
		setManagerCourses(loginData.getManagerCourses(), ctx);
		setFavoriteRegions(loginData.getRegions(), ctx);
	}

	private static void setPlayMates(List<PlayMate> playMates, Context ctx)
	{
		PlayMateDataSource dataSource = new PlayMateDataSource(ctx);
		dataSource.open();
		dataSource.createAfterDeleteTransactional(playMates);
		dataSource.close();
	}

	private static void setFavoriteCourses(List<CourseSimple> courses, Context ctx)
	{
		FavoriteCourseDataSource dataSource = new FavoriteCourseDataSource(ctx);
		dataSource.open();
		dataSource.createAfterDeleteTransactional(courses);
		dataSource.close();
	}

	private static void setManagerCourses(List<CourseSimple> managerCourses, Context ctx)
	{
		ManagerCoursesDataSource dataSource = new ManagerCoursesDataSource(ctx);
		dataSource.open();
		dataSource.createAfterDeleteTransactional(managerCourses);
		dataSource.close();
	}

	private static void setFavoriteRegions(List<Region> regions, Context ctx)
	{
		FavoriteRegionDataSource dataSource = new FavoriteRegionDataSource(ctx);
		dataSource.open();
		dataSource.createAfterDeleteTransactional(regions);
		dataSource.close();
	}

	public static boolean postRegistrationAndLogOn(RegistrationData data, Context ctx) throws IOException, WebServiceException 
	{
		TeeTimeRestClientProxy proxy = new TeeTimeRestClientProxy();
		LoginData loginData = proxy.postRegistration(data, ctx);
		// A null LoginData makes the method return false without touching the database. The four
		// writes below must stay in step with LoginAndInitPlayMates, which stores the same lists.
		if(loginData != null)
		{
			setPlayMates(loginData.getPlayMates(), ctx);
			setFavoriteCourses(loginData.getCourses(), ctx);
			setManagerCourses(loginData.getManagerCourses(), ctx);
			setFavoriteRegions(loginData.getRegions(), ctx);
			return true;
		}
		return false;
	}
}
