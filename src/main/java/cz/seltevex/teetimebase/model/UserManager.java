/*
 * Persists the signed-in golfer's profile and settings as key-value entries in one private
 * SharedPreferences file, with one key constant per field. Each getter reads with a default that
 * means "not set" (null, empty string, "0", -1, 0 or false), and each setter writes through
 * apply(). Login state is derived only from the golfer id: any value other than -1 counts as
 * logged in. clear() empties the preferences and also the PlayMateDataSource table.
 */
package cz.seltevex.teetimebase.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cz.seltevex.teetimebase.Sex;
import cz.seltevex.teetimebase.datasource.PlayMateDataSource;
import cz.seltevex.teetimebase.model.cashback.CashBack;

import java.util.Arrays;
import java.util.List;

public class UserManager {

    /**
     * File name shared by the constructor and the static isUserLogged, so both read the same
     * store.
     */
    private static String PROP_USR_PREF_NAME = "usr_pref";

    private static String PROP_USR_GOLFER_ID = "usr_golfer_id";
    private static String PROP_USR_FIRST_NAME = "usr_first_name";
    private static String PROP_USR_SECOND_NAME = "usr_second_name";
    private static String PROP_USR_USER_NAME = "usr_user_name";
    private static String PROP_USR_HCP = "usr_hcp";
    private static String PROP_USR_MEMBER = "usr_member";
    private static String PROP_USR_USER_ID = "usr_user_id";
    private static String PROP_USR_EMAIL = "usr_email";
    private static String PROP_USR_PASSWORD = "usr_password";
    private static String PROP_USR_REGISTRATED_FROM = "usr_registrated_from";
    private static String PROP_USR_HOME_CLUB_NAME = "usr_home_club_name";
    private static String PROP_USR_MEMBER_CGK = "usr_member_ckg";
    private static String PROP_USR_SHOW_RESERVATION = "usr_show_reservation";
    private static String PROP_USR_SEND_NEWSLETTERS = "usr_send_newsletter";
    private static String PROP_USR_SEX = "usr_sex";
    private static String PROP_USR_MEMBER_CSOB = "usr_member_csob";

    /**
     * Keys for the two halves of the stored CashBack object.
     */
    private static String PROP_CASH_BACK_AMOUNT = "PROP_CASH_BACK_AMOUNT";
    private static String PROP_CASH_BACK_ID_CLUB_CARD = "PROP_CASH_BACK_ID_CLUB_CARD";

    private SharedPreferences prefs;
    private Context context;

    /**
     * The context is kept so clear() can open PlayMateDataSource later.
     */
    public UserManager(Context context) {
        this.prefs = context.getSharedPreferences(PROP_USR_PREF_NAME, Context.MODE_PRIVATE);
        this.context = context;
    }
    /**
     * Wipes the preferences first, then opens the data source, deletes every row and closes it
     * again; open must precede the delete.
     */
    public void clear (){
        prefs.edit().clear().apply();
        PlayMateDataSource source = new PlayMateDataSource(context);
        source.open();
        source.deleteAllFromTable();
        source.close();
    }



    /**
     * True only when a non-empty home club name is stored; the default "" yields false.
     */
    public boolean isMemberOfAnyAssociation(){
        if(TextUtils.isEmpty(getHomeClubName())){
            return false;
        }else {
            return true;
        }
    }

    /**
     * Defaults to true, so reservations show until explicitly turned off.
     */
    public boolean getShowReservation(){
        return prefs.getBoolean(PROP_USR_SHOW_RESERVATION,true);
    }

    /**
     * show must be non-null because it is unboxed for putBoolean.
     */
    public void setShowReservation(Boolean show){
        prefs.edit().putBoolean(PROP_USR_SHOW_RESERVATION, show).apply();
    }

    public String getFirstName() {
        return prefs.getString(PROP_USR_FIRST_NAME, null);
    }

    /**
     * Null or empty input is ignored and the old value kept, so this cannot erase a stored name;
     * only clear() can.
     */
    public void setFirstName(String name) {
        if (TextUtils.isEmpty(name)) return;
        prefs.edit().putString(PROP_USR_FIRST_NAME, name).apply();
    }

    public boolean isMemberCGK(){
        return prefs.getBoolean(PROP_USR_MEMBER_CGK, false);
    }
    public void setMemberCGK(boolean value){
        prefs.edit().putBoolean(PROP_USR_MEMBER_CGK, value).apply();
    }
    public boolean canSendNewsletters(){
        return prefs.getBoolean(PROP_USR_SEND_NEWSLETTERS, false);
    }
    public void setSendNewsletters(boolean value){
        prefs.edit().putBoolean(PROP_USR_SEND_NEWSLETTERS, value).apply();
    }

    public String getLastName() {
        return prefs.getString(PROP_USR_SECOND_NAME, null);
    }


    public void setSecondName(String name) {
        if (TextUtils.isEmpty(name)) return;
        prefs.edit().putString(PROP_USR_SECOND_NAME, name).apply();
    }


    /**
     * Joins with one space; a missing part is rendered by string concatenation as the text null.
     */
    public String getFullName() {
        return getFirstName() + " " + getLastName();
    }



    public String getUserName() {
        return prefs.getString(PROP_USR_USER_NAME, null);
    }


    public void setUserName(String name) {
        if (TextUtils.isEmpty(name)) return;
        prefs.edit().putString(PROP_USR_USER_NAME, name).apply();
    }

    public String getPassword() {
        return prefs.getString(PROP_USR_PASSWORD, null);
    }

    public void setPassword(String password) {
        if (TextUtils.isEmpty(password)) return;
        prefs.edit().putString(PROP_USR_PASSWORD, password).apply();
    }

    public String getHcp() {
        return prefs.getString(PROP_USR_HCP, "");
    }

    /**
     * Accepts a decimal comma, e.g. "12,5" becomes "12.5" and returns 12.5; an empty or
     * unparseable value returns 0.
     */
    public double getHcpDouble() {
        String hcpString = getHcp().replace(",",".");
        double value = 0;
        try {
            value = Double.parseDouble(hcpString);
        } catch (NumberFormatException e) {

        }
        return value;
    }

    public void setHcp(String hcp) {
        if (TextUtils.isEmpty(hcp)) return;

        prefs.edit().putString(PROP_USR_HCP, hcp).apply();
    }

    public String getEmail() {
        return prefs.getString(PROP_USR_EMAIL, null);
    }

    public void setEmail(String email) {
        if (TextUtils.isEmpty(email)) return;

        prefs.edit().putString(PROP_USR_EMAIL, email).apply();
    }

    /**
     * -1 means no golfer is logged in; isUserLoged relies on this.
     */
    public int getGolferId() {
        return prefs.getInt(PROP_USR_GOLFER_ID, -1);
    }

    /**
     * True only when the golfer id, as a decimal string, equals one entry of the fixed list; the
     * logged-out id -1 matches none.
     */
    public boolean isEmployee() {
        int id = getGolferId();
        String[] array = {"46373844","169343926","147357142","16951295","169168960","140769282","26240697"};
        List<String> list = Arrays.asList(array);
        if (list.contains(String.valueOf(id)))
            return true;
        return false;
    }

    public void setGolferId(int id) {
        prefs.edit().putInt(PROP_USR_GOLFER_ID, id).apply();
    }

    /**
     * Defaults to the string "0", not null, when unset.
     */
    public String getMemberNumber() {
        return prefs.getString(PROP_USR_MEMBER, "0");
    }

    public void setMemberNumber(String member) {
        prefs.edit().putString(PROP_USR_MEMBER, member).apply();
    }

    public int getUserId() {
        return prefs.getInt(PROP_USR_USER_ID, -1);
    }

    public void setUserId(int id) {
        prefs.edit().putInt(PROP_USR_USER_ID, id).apply();
    }

    /**
     * Same check as the static isUserLogged, but on this instance's preferences.
     */
    public boolean isUserLoged() {
        return prefs.getInt(PROP_USR_GOLFER_ID, -1) != -1;
    }

    /**
     * date must be non-null since it is unboxed; unset reads back as -1.
     */
    public void setRegistratedFrom(Long date){
        prefs.edit().putLong(PROP_USR_REGISTRATED_FROM,date).apply();
    }

    public long getRegistratedFrom(){
        return prefs.getLong(PROP_USR_REGISTRATED_FROM,-1);
    }

    public void setHomeClubName(String name){
        prefs.edit().putString(PROP_USR_HOME_CLUB_NAME,name).apply();
    }


    /**
     * Uses its own literal key, independent of the CashBack entries below.
     */
    public int getCashBackValue() {
        return prefs.getInt("CashBackValue",0);
    }

    public void setCashBackValue(int value) {
         prefs.edit().putInt("CashBackValue",value).apply();
    }
    /**
     * When nothing was saved both fields come back as -1, which callers can treat as no cash-back.
     */
    public CashBack getCashBack() {
        CashBack cashBack = new CashBack();
        cashBack.setAmount(prefs.getFloat(PROP_CASH_BACK_AMOUNT,-1));
        cashBack.setIdClubCard(prefs.getInt(PROP_CASH_BACK_ID_CLUB_CARD,-1));
        return cashBack;
    }

    /**
     * Writes the two fields in separate edits; the amount is narrowed from double to float.
     */
    public void setCashBack(CashBack cashBack) {
        prefs.edit().putFloat(PROP_CASH_BACK_AMOUNT,(float)cashBack.getAmount()).apply();
        prefs.edit().putInt(PROP_CASH_BACK_ID_CLUB_CARD,cashBack.getIdClubCard()).apply();
    }

    public String getHomeClubName(){
       return prefs.getString(PROP_USR_HOME_CLUB_NAME,"");
    }

    public void setSex(String sex){
        prefs.edit().putString(PROP_USR_SEX,sex).apply();
    }
    /**
     * Only the exact stored value "F" gives FEMALE; anything else, including unset, gives MALE.
     */
    public Sex getSex(){
        Sex sex =  Sex.MALE;
        if (prefs.getString(PROP_USR_SEX,"").equals("F")){
            sex = Sex.FEMALE;
        }
        return sex;
    }

    /**
     * Lets callers check login without building a UserManager.
     */
    public static boolean isUserLogged(Context context) {
        return context.getSharedPreferences(PROP_USR_PREF_NAME, Context.MODE_PRIVATE).getInt(PROP_USR_GOLFER_ID, -1) != -1;
    }

    public void setMemberCsob(boolean value){
        prefs.edit().putBoolean(PROP_USR_MEMBER_CSOB, value).apply();
    }

    public boolean getMemberCsob(){
        return prefs.getBoolean(PROP_USR_MEMBER_CSOB,false);
    }
}
