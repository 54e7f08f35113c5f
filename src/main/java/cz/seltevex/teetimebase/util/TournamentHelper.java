/*
 * Shares a tournament as plain text through ACTION_SEND, with the tournament name as the subject
 * and a body built from the name, the course name, the given URL, a separator and a signature line
 * with a store link.
 */
package cz.seltevex.teetimebase.util;

import android.app.Activity;
import android.content.Intent;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.model.tournament.Tournament;

public class TournamentHelper {
	public static void share(Tournament tournament, Activity activity, String tournamentURL) {
		String shareText = tournament.getName() + "\n"+tournament.getCourseName()+"\n\n";
		shareText += "Web:"+tournamentURL + "\n\n";
		shareText += "------------------------------\n";
		shareText += activity.getString(R.string.share_signature)+" " + "https://play.google.com/store/apps/details?id=cz.seltevex.teetime";

		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, tournament.getName());
		share.putExtra(Intent.EXTRA_TEXT, shareText);

		// The intent is started directly, without a chooser, so the system decides how the choice
		// of sharing app is presented.
		activity.startActivity(share);
	}
}
