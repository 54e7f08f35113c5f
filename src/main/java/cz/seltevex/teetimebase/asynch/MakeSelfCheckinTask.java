/*
 * Sends a self check-in for the stored golfer and user at the first GPS position given, on a
 * background thread, and returns the server's result or null.
 */
package cz.seltevex.teetimebase.asynch;

import android.os.AsyncTask;
import android.util.Log;

import cz.seltevex.teetimebase.model.GpsCoords;
import cz.seltevex.teetimebase.model.SelfCheckin;
import cz.seltevex.teetimebase.model.SelfCheckinResult;
import cz.seltevex.teetimebase.model.UserManager;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxyAsynch;

import java.io.IOException;

public class MakeSelfCheckinTask extends AsyncTask<GpsCoords, Void, SelfCheckinResult> {

	private static String TAG = "cz.seltevex.teetimebase.asynch.GetSelfCheckinInfoTask";
	
	/**
	 * Both are supplied by the caller and only read here.
	 */
	UserManager userManager;
	SelfCheckin checkin;
	
	public MakeSelfCheckinTask(UserManager userManager, SelfCheckin checkin) {
		super();
		
		this.userManager = userManager;
		this.checkin = checkin;
	}

	/**
	 * Only gpsCoords[0] is used; with no coordinates or a null first one, no request is made and
	 * null is returned.
	 */
	@Override
	protected SelfCheckinResult doInBackground(GpsCoords... gpsCoords) {
		SelfCheckinResult bookList = null;
		
		Integer golferId = userManager.getGolferId();
		Integer resId = userManager.getUserId();
		GpsCoords coords = null;
		TeeTimeRestClientProxyAsynch teeTimeClient = new TeeTimeRestClientProxyAsynch();

		if( gpsCoords.length > 0 ) coords = gpsCoords[0];
		if( coords == null ) return bookList;

		try {
			bookList = teeTimeClient.makeSelfCheckin(golferId, resId, checkin.getIdResItem(), coords.getLatitude(), coords.getLongitude());
		} catch (IOException e1) {
			Log.e(TAG, "Problem with downloading SelfCheckin info!");
			e1.printStackTrace();
		}
		return bookList;
	}	
}
