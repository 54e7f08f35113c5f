/*
 * Keeps one cache per tournament id in a static map, created on first request and reused
 * afterwards, each with separate category lists for team and non-team mode.
 */
package cz.seltevex.teetimebase.model.tournament;

import java.util.HashMap;
import java.util.List;

public class TournamentCategoryCache {

	private static HashMap<Integer, TournamentCategoryCache> instance;

	private List<BaseCategory> categoriesTeamCache = null;
	private List<BaseCategory> categoriesCache = null;

	public static TournamentCategoryCache getInstance(Integer tournamentId) {
		if (instance == null) {
			instance = new HashMap<>();
		}
		// A null tournamentId is accepted by HashMap and gets its own entry.
		if (!instance.containsKey(tournamentId)) {
			instance.put(tournamentId, new TournamentCategoryCache());
		}
		return instance.get(tournamentId);
	}


	/**
	 * Returns null until setCategoryCache has stored a list for that mode.
	 */
	public List<BaseCategory> getCategoryCache(boolean teamTournament) {
		if (teamTournament) {
			return categoriesTeamCache;
		} else {
			return categoriesCache;
		}
	}

	public void setCategoryCache(List<BaseCategory> categories, boolean teamTournament) {
		if (teamTournament) {
			this.categoriesTeamCache = categories;
		} else {
			this.categoriesCache = categories;
		}
	}
}
