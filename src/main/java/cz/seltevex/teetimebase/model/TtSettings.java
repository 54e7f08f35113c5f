/*
 * Carries settings received at run time: the minimum required app version and two banner lists.
 * isSupportedVersion compares the installed versionName with that minimum, part by part.
 */
package cz.seltevex.teetimebase.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class TtSettings {
	
	String requiredVersionInfo;
	List<Banner> homeBanners;
	List<Banner> homeSponsors;
	
	/**
	 * Returns false only when the package lookup fails or the installed version is lower than the
	 * minimum.
	 */
	public boolean isSupportedVersion(Context con){
		PackageInfo pInfo;
		String version = "";
		try {
			pInfo = con.getPackageManager().getPackageInfo(con.getPackageName(), 0);
			version = pInfo.versionName;
			return isHigherVersion(requiredVersionInfo, version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Only a three-part minimum is compared; any other length counts as supported. Example:
	 * minimum 2.3.0 against 2.4.1 matches at 2, then 3 < 4 gives true, and an equal version also
	 * gives true. When minimal has three parts, version must have at least three numeric parts.
	 */
	private boolean isHigherVersion(String minimal, String version){
		String[] minDots = minimal.split("\\.");
		String[] verDots = version.split("\\.");
		
		if(minDots.length==3){
			// The first differing part decides
			for(int i=0; i<3; i++){
				int min = Integer.parseInt(minDots[i]);
				int ver = Integer.parseInt(verDots[i]);
				if(min != ver){
					return min < ver;
				}
			}
			return true;
		}else{
			return true;
		}		
	}
	
	public void setRequiredVersionInfo(String requiredVersionInfo) {
		this.requiredVersionInfo = requiredVersionInfo;
	}

	public List<Banner> getHomeBanners() {
		return homeBanners;
	}

	public void setHomeBanners(List<Banner> homeBanners) {
		this.homeBanners = homeBanners;
	}

	public List<Banner> getHomeSponsors() {
		return homeSponsors;
	}

	public void setHomeSponsors(List<Banner> homeSponsors) {
		this.homeSponsors = homeSponsors;
	}

}
