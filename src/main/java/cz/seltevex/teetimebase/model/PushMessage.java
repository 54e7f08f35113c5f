/*
 * Plain holder for one push message, with public fields for its date, read flag, id, sender,
 * texts, category and extra JSON data.
 */
package cz.seltevex.teetimebase.model;

import java.util.Date;

import org.json.JSONArray;

public class PushMessage {
	public Date date;
	public boolean isRead;
	public int id;
	public String sender;
	public String shortText;
	public JSONArray extra;
	public String category;
	public String title;
	
}
