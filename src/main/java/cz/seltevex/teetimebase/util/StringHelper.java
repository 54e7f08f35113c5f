/*
 * Small string utilities: text normalised for search, prices formatted with a currency name looked
 * up in resources, URL escaping, MD5 digests as hex or Base64, and the app's version name.
 */
package cz.seltevex.teetimebase.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class StringHelper {
    private static String[] inputArr = new String[]{"ě", "é", "š", "č", "ř", "ž", "ý", "á", "í", "é", "ú", "ů", "ď", "ť", "ň", "ó", "ä", "ĺ", "ŕ", "ô"};
    private static String[] outPutArr = new String[]{"e", "e", "s", "c", "r", "z", "y", "a", "i", "e", "u", "u", "d", "t", "n", "o", "a", "l", "r", "o"};

	/**
	 * Lower-cases the text, then replaces each accented letter in inputArr with the letter at the
	 * same index in outPutArr, so the arrays must stay the same length: "Žďár" becomes "zdar".
	 * replaceAll takes a regex, which is harmless here because every entry is a plain letter.
	 */
	public static String prepareForSearch(String input) {
		String output = input.toLowerCase();

		for (int i = 0; i < inputArr.length; i++) {
			output = output.replaceAll(inputArr[i], outPutArr[i]);
		}

		return output;
	}

	/**
	 * The currency code is looked up as the name of a string resource, and the code itself is used
	 * when no resource exists or its text is empty. Whole prices print without decimals ("25
	 * EUR"), while others print two decimals in the default locale, so the separator may be a
	 * comma ("25,50 EUR").
	 */
	public static String formatPrice(Context context, double price, String currencyCode) {
		String currency = null;
		// a negative price is shown as N/A
		if (!TextUtils.isEmpty(currencyCode)) {
			int resourceId = context.getResources().getIdentifier(currencyCode, "string", context.getPackageName());
			if (resourceId > 0) {
				currency = context.getString(resourceId);
			}
			if (TextUtils.isEmpty(currency)) {
				currency = currencyCode;
			}
			if (price < 0) {
				return String.format(Locale.US, "%s %s", "N/A", currency);
			}
			else if(price == (int)price){
				return String.format(Locale.US, "%d %s", (int)price, currency);
			}
			
			return String.format("%.2f %s", price, currency);
		} else {
			if (price < 0) {
				return "N/A";
			}
			
			if(price == (int)price){
				return String.format(Locale.US, "%d", (int)price);
			}
			
			return String.format("%.2f", price);
		}
		
	}

	/**
	 * Only spaces are escaped; every other character passes through unchanged.
	 */
	public static String removeCharsForURL(String input) {
		if (!TextUtils.isEmpty(input)) {
			input = input.replace(" ", "%20");
		}
		return input;
	}

	/**
	 * Percent-encodes what a URL can't hold as it stands (spaces, non-ASCII), keeping its
	 * delimiters and existing escapes.
	 */
	public static String encodeUrl(String url) {
		return Uri.encode(url, ":/?#[]@!$&'()*+,;=%");
	}

	/**
	 * Adding 0x100 forces three hex digits, and substring(1) keeps the last two, so leading zeros
	 * survive: byte 0x0A becomes "10a" and then "0a", giving 32 characters in all. getBytes uses
	 * the platform default charset.
	 */
	public static String getMD5(String input) {
		String md5 = null;

		try {
			MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
			digest.update(input.getBytes());
			byte messageDigest[] = digest.digest();

			StringBuilder hexString = new StringBuilder();
			for (int i = 0; i < messageDigest.length; i++)
				hexString.append(Integer.toString((messageDigest[i] & 0xFF) + 0x100, 16).substring(1));
			md5 = hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return md5;
	}

	/**
	 * Base64.DEFAULT ends its output with a newline, so the returned hash includes one.
	 */
	public static String getPasswordHash(String input) {
		String md5 = null;

		try {
			MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
			digest.update(input.getBytes());
			byte messageDigest[] = digest.digest();
			md5 = Base64.encodeToString(messageDigest, Base64.DEFAULT);

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return md5;
	}

	/**
	 * Returns an empty string when the package info cannot be read.
	 */
	public static String getAppVersion(Context context) {
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
