/*
 * Gives each blocking web-service call inherited from TeeTimeRestClientProxy an asynchronous form
 * that reports to a ServiceEventsListener. Every async method follows one path: it creates a new
 * Task, attaches the listener, and hands executeAsync an IFunc whose Func makes the blocking call
 * and returns its value, which the javadocs below describe as being passed to the listener. No
 * state is kept between calls, so calls may be made in any order and each Task is used once. Most
 * methods only forward their arguments. postOwnGame, createOwnGame and deleteOwnGame build their
 * own requests and check the server's ResultCode. getTournamentAttachments runs synchronously and
 * turns JSON into Attachment objects.
 */
package cz.seltevex.teetimebase.ws;

import android.content.Context;
import android.util.SparseArray;

import cz.seltevex.teetimebase.asynch.task.Functions;
import cz.seltevex.teetimebase.asynch.task.ServiceEventsListener;
import cz.seltevex.teetimebase.asynch.task.Task;
import cz.seltevex.teetimebase.model.Course;
import cz.seltevex.teetimebase.model.CourseNote;
import cz.seltevex.teetimebase.model.GolferPlayingHistory;
import cz.seltevex.teetimebase.model.NewDetail;
import cz.seltevex.teetimebase.model.News;
import cz.seltevex.teetimebase.model.PlayMate;
import cz.seltevex.teetimebase.model.PushMessage;
import cz.seltevex.teetimebase.model.SingleFlight;
import cz.seltevex.teetimebase.model.StoreOffer;
import cz.seltevex.teetimebase.model.cashback.CashBack;
import cz.seltevex.teetimebase.model.cashback.CashBackCourse;
import cz.seltevex.teetimebase.model.cds.CGKSummary;
import cz.seltevex.teetimebase.model.filter.PlayedGame;
import cz.seltevex.teetimebase.model.miniapps.birdie.GolfCourseBirdie;
import cz.seltevex.teetimebase.model.tournament.Attachment;
import cz.seltevex.teetimebase.model.tournament.Tournament;
import cz.seltevex.teetimebase.push.Chanel;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds no fields, so a single instance can start many tasks at once; the only shared state is
 * whatever the parent class holds.
 */
public class TeeTimeRestClientProxyAsynch extends TeeTimeRestClientProxy
{
  /**
   * Parameters are final so the anonymous IFunc can capture them; they are read only when Func
   * runs, not when this method returns.
   */
  public void getBirdieCardAsynch(final ServiceEventsListener cbTask, final String url, final String langId, final Context context)
  {
    // A new Task is made on every call, so two requests never share a callback or a result.
    Task task = new Task();
    task.setCallback(cbTask);
    task.executeAsync(new Functions.IFunc<GolfCourseBirdie>()
    {
      @Override
      public GolfCourseBirdie Func() throws Exception
      {
        // The qualified super call targets the parent's blocking method. The call stays on that
        // implementation even if this class later gains a method with the same signature, so it
        // cannot loop back into the async wrapper.
        return TeeTimeRestClientProxyAsynch.super.getBirdieCard(url,langId,context);
      }
    });
  }

  /**
   * Takes langId before context, but the parent's getNewsList expects page, pageSize, context,
   * langId; the reordering happens in Func.
   */
  public void getNewsListAsynch(final ServiceEventsListener cbTask,final int page,final int pageSize,final String langId, final Context context)
  {
    Task task=new Task();
    task.setCallback(cbTask);
    task.executeAsync(new Functions.IFunc<List<News>>(){

      @Override
      public List<News> Func() throws Exception
      {
        return TeeTimeRestClientProxyAsynch.super.getNewsList(page,pageSize,context,langId);
      }});
  }
  /**
   * Follows the same pattern as the methods ending in Asynch. It overloads the parent's
   * no-argument getTeeTimeStoreOffers, which does the blocking fetch.
   */
  public void getTeeTimeStoreOffers(final ServiceEventsListener cbTask)
  {
    Task task=new Task();
    task.setCallback(cbTask);
    task.executeAsync(new Functions.IFunc<List<StoreOffer>>()
    {

      @Override
      public List<StoreOffer> Func() throws Exception
      {
        return TeeTimeRestClientProxyAsynch.super.getTeeTimeStoreOffers();
      }
    });
  }

  /**
   * registrationId is a long push registration id, passed unchanged to the parent call that lists
   * the push messages.
   */
  public void getPushNotificationListAsynch(final ServiceEventsListener cbTask, final long registrationId) {
    Task task = new Task();
    task.setCallback(cbTask);
    task.executeAsync(new Functions.IFunc<List<PushMessage>>() {
      @Override
      public List<PushMessage> Func() throws Exception
      {
        return TeeTimeRestClientProxyAsynch.super.getPushNotificationList(registrationId);
      }
    });
  }
  /**
   * The unread count comes back boxed as Integer, which is the type the IFunc is parameterised
   * with.
   */
  public void getPushNotificationUnreadCountAsynch(final ServiceEventsListener cbTask, final long registrationId) {
    Task task = new Task();
    task.setCallback(cbTask);
    task.executeAsync(new Functions.IFunc<Integer>() {
      @Override
      public Integer Func() throws Exception
      {
        return TeeTimeRestClientProxyAsynch.super.getPushNotificationUnreadCount(registrationId);
      }
    });
  }
  /**
   * id is a boxed Integer and is forwarded as-is, together with url and context, to the parent's
   * getNewsDetail.
   */
  public void getNewsDetailAsynch(final ServiceEventsListener cbTask,final  String url, final Integer id,final  Context context) {
    Task task = new Task();
    task.setCallback(cbTask);
    task.executeAsync(new Functions.IFunc<NewDetail>() {
      @Override
      public NewDetail Func() throws Exception
      {
        return TeeTimeRestClientProxyAsynch.super.getNewsDetail(url, id, context);
      }
    });
  }
  /**
   * The result is a SparseArray, so CGKSummary values are looked up by int key rather than through
   * a HashMap.
   */
  public void getCGKSummaryAsynch(final ServiceEventsListener cbTask,final Date date) {
    Task task = new Task();
    task.setCallback(cbTask);
    task.executeAsync(new Functions.IFunc<SparseArray<CGKSummary>>() {
      @Override
      public SparseArray<CGKSummary> Func() throws Exception
      {
        return TeeTimeRestClientProxyAsynch.super.getCGKSummary(date);
      }
    });
  }

  /**
   * Returns the PlayMate list produced by the parent's getHasMeInFavorites for the given rid.
   */
  public void getHasMeInFavoritesAsynch(final ServiceEventsListener cbTask, final int rid) {
    Task task = new Task();
    task.setCallback(cbTask);
    task.executeAsync(new Functions.IFunc<List<PlayMate>>() {
      @Override
      public List<PlayMate> Func() throws Exception
      {
        return TeeTimeRestClientProxyAsynch.super.getHasMeInFavorites(rid);
      }
    });
  }

  /**
   * Both ids are forwarded to the parent in the same order: tournament first, then golfer.
   */
  public void getTournamentAsynch(final ServiceEventsListener cbTask,final int idTournament,final int idGolfer) {
    Task task = new Task();
    task.setCallback(cbTask);
    task.executeAsync(new Functions.IFunc<Tournament>() {
      @Override
      public Tournament Func() throws Exception
      {
        return TeeTimeRestClientProxyAsynch.super.getTournament(idTournament,idGolfer);
      }
    });
  }

  public void getSingleFlightAsynch(final ServiceEventsListener cbTask, final Integer resourceId, final Date date, final String gameType, final Integer playerId,
                                    final Date flightTime) {
    Task task = new Task();
    task.setCallback(cbTask);
    task.executeAsync(new Functions.IFunc<SingleFlight>() {
      @Override
      public SingleFlight Func() throws Exception
      {
        // Forwards resourceId, gameType, playerId and flightTime to the parent call.
        return TeeTimeRestClientProxyAsynch.super.getSingleFlight(resourceId,gameType,playerId,flightTime);
      }
    });
  }

  /**
   * Boolean result of the parent's pushMarAsRead for one message id under one push registration.
   */
  public void pushMarAsReadAsynch(final ServiceEventsListener cbTask, final int messageId, final long registrationPushId) {
    Task task = new Task();
    task.setCallback(cbTask);
    task.executeAsync(new Functions.IFunc<Boolean>() {
      @Override
      public Boolean Func() throws Exception
      {
        return TeeTimeRestClientProxyAsynch.super.pushMarAsRead(messageId, registrationPushId);
      }
    });
  }

  /**
   * Overloads the parent's two-argument setSendNewsletter. The super qualifier in Func picks that
   * blocking variant instead of this listener-taking one.
   */
  public void setSendNewsletter(final ServiceEventsListener cbTask, final int userId, final boolean send) {
    Task task = new Task();
    task.setCallback(cbTask);
    task.executeAsync(new Functions.IFunc<Boolean>() {
      @Override
      public Boolean Func() throws Exception
      {
        return TeeTimeRestClientProxyAsynch.super.setSendNewsletter(userId, send);
      }
    });
  }
  /**
   * This method and pushDeactiveNotificationsAsynch below are counterparts; each wraps its own
   * parent call with the same rid.
   */
  public void pushActiveNotificationsAsynch(final ServiceEventsListener cbTask, final long rid) {
    Task task = new Task();
    task.setCallback(cbTask);
    task.executeAsync(new Functions.IFunc<Boolean>() {
      @Override
      public Boolean Func() throws Exception
      {
        return TeeTimeRestClientProxyAsynch.super.pushActiveNotifications(rid);
      }
    });
  }
  public void pushDeactiveNotificationsAsynch(final ServiceEventsListener cbTask, final long rid) {
    Task task = new Task();
    task.setCallback(cbTask);
    task.executeAsync(new Functions.IFunc<Boolean>() {
      @Override
      public Boolean Func() throws Exception {
        return TeeTimeRestClientProxyAsynch.super.pushDeactiveNotifications(rid);
      }
    });
  }
  /**
   * There are two overloads of this method. This one selects a channel by its numeric id, and the
   * String overload selects it by code through pushSelectMessageChanelByCode.
   */
  public void pushSelectMessageChanelAsynch(final ServiceEventsListener cbTask, final long rid, final long channelId) {
    Task task = new Task();
    task.setCallback(cbTask);
    task.executeAsync(new Functions.IFunc<Boolean>() {
      @Override
      public Boolean Func() throws Exception {
        return TeeTimeRestClientProxyAsynch.super.pushSelectMessageChanel(rid, channelId);
      }
    });
  }
  /**
   * This overload unselects a channel by its numeric id. The String overload below does the same
   * by code through pushUnselectMessageChanelByCode.
   */
  public void pushUnselectMessageChanelAsynch(final ServiceEventsListener cbTask, final long rid, final long channelId) {
    Task task = new Task();
    task.setCallback(cbTask);
    task.executeAsync(new Functions.IFunc<Boolean>() {
      @Override
      public Boolean Func() throws Exception {
        return TeeTimeRestClientProxyAsynch.super.pushUnselectMessageChanel(rid, channelId);
      }
    });
  }
  /**
   * Overload resolution tells this method apart from the long-id variant only by the type of the
   * third argument, String versus long.
   */
  public void pushSelectMessageChanelAsynch(final ServiceEventsListener cbTask, final long rid, final String chanelCode) {
    Task task = new Task();
    task.setCallback(cbTask);
    task.executeAsync(new Functions.IFunc<Boolean>() {
      @Override
      public Boolean Func() throws Exception {
        return TeeTimeRestClientProxyAsynch.super.pushSelectMessageChanelByCode(rid,chanelCode);
      }
    });
  }
  public void pushUnselectMessageChanelAsynch(final ServiceEventsListener cbTask, final long rid, final String chanelCode) {
    Task task = new Task();
    task.setCallback(cbTask);
    task.executeAsync(new Functions.IFunc<Boolean>() {
      @Override
      public Boolean Func() throws Exception {
        return TeeTimeRestClientProxyAsynch.super.pushUnselectMessageChanelByCode(rid, chanelCode);
      }
    });
  }


  /**
   * Returns a Boolean from the parent, so the listener receives the activation state, not a
   * success flag.
   */
  public void pushHasNotificationsActiveAsynch(final ServiceEventsListener cbTask, final long rid) {
    Task task = new Task();
    task.setCallback(cbTask);
    task.executeAsync(new Functions.IFunc<Boolean>() {
      @Override
      public Boolean Func() throws Exception {
        return TeeTimeRestClientProxyAsynch.super.pushHasNotificationsActive(rid);
      }
    });
  }
  /**
   * Hands the listener a List of Chanel objects for the rid.
   */
  public void pushGetMessageChanelAsynch(final ServiceEventsListener cbTask, final long rid) {
    Task task = new Task();
    task.setCallback(cbTask);
    task.executeAsync(new Functions.IFunc<List<Chanel>>() {
      @Override
      public List<Chanel> Func() throws Exception {
        return TeeTimeRestClientProxyAsynch.super.pushGetMessageChanel(rid);
      }
    });
  }
  /**
   * Course subscriptions are keyed by userId and courseId and are independent of the rid-based
   * channel methods above.
   */
  public void pushUnselectCouseAsynch(final ServiceEventsListener cbTask, final int userId, final int courseId) {
    Task task = new Task();
    task.setCallback(cbTask);
    task.executeAsync(new Functions.IFunc<Boolean>() {
      @Override
      public Boolean Func() throws Exception {
        return TeeTimeRestClientProxyAsynch.super.pushUnselectCourse(userId, courseId);
      }
    });
  }
  public void pushSelectCouseAsynch(final ServiceEventsListener cbTask, final int userId, final int courseId) {
    Task task = new Task();
    task.setCallback(cbTask);
    task.executeAsync(new Functions.IFunc<Boolean>() {
      @Override
      public Boolean Func() throws Exception {
        return TeeTimeRestClientProxyAsynch.super.pushSelectCourse(userId, courseId);
      }
    });
  }

  public void pushGetCoursesAsynch(final ServiceEventsListener cbTask, final int userId) {
    Task task = new Task();
    task.setCallback(cbTask);
    task.executeAsync(new Functions.IFunc<List<Course>>() {
      @Override
      public List<Course> Func() throws Exception {
        return TeeTimeRestClientProxyAsynch.super.pushGetCourses(userId);
      }
    });
  }
  /**
   * messageId is a String here, while pushMarAsReadAsynch takes an int message id.
   */
  public void pushGetMessageTextAsynch(final ServiceEventsListener cbTask, final String messageId) {
    Task task = new Task();
    task.setCallback(cbTask);
    task.executeAsync(new Functions.IFunc<String>() {
      @Override
      public String Func() throws Exception {
        return TeeTimeRestClientProxyAsynch.super.pushGetMessageText(messageId);
      }
    });
  }

  /**
   * From this method on, a callback is set only when one is given. With a null cbTask the Task
   * still runs the call and nothing is attached to receive its result.
   */
  public void pushUnregisterAndroidNotificationsAsynch(final ServiceEventsListener cbTask, final long rid) {
    Task task = new Task();
    if(null!=cbTask)
      task.setCallback(cbTask);
    task.executeAsync(new Functions.IFunc<Boolean>() {
      @Override
      public Boolean Func() throws Exception {
        return TeeTimeRestClientProxyAsynch.super.pushUnregisterAndroidNotifications(rid);
      }
    });
  }
  /**
   * Maps a federation golfer id to the id used by this service and returns it as an Integer.
   */
  public void translateFederationIdToTeeTimeAsynch(final ServiceEventsListener cbTask, final int idGolferFeder) {
    Task task = new Task();
    if(null!=cbTask)
      task.setCallback(cbTask);
    task.executeAsync(new Functions.IFunc<Integer>() {
    @Override
    public Integer Func() throws Exception {
      return TeeTimeRestClientProxyAsynch.super.translateFederationIdToTeeTime(idGolferFeder);
    }
  });
  }

  /**
   * Fetches game history for particular golfer; the result is passed to the listener
   * @param golfer golfer unique identifier
   * @param year year that is to be fetched
   */
  public void getGolferPlayingHistoryAsynch(final ServiceEventsListener cbTask, final Integer golfer, final Integer year)
  {
    // The javadoc does not list cbTask; it is the listener and may be null, as the guard below
    // allows.
    Task task = new Task();
    if(null!=cbTask)
      task.setCallback(cbTask);
    task.executeAsync(new Functions.IFunc<GolferPlayingHistory>() {
      @Override
      public GolferPlayingHistory Func() throws Exception {
        return TeeTimeRestClientProxyAsynch.super.getGolferPlayingHistory(golfer,year);
      }
    });
  }

  /**
   * Fetches CourseNote for particular course; the result is passed to the listener
   * @param  courseId course unique identifier
   */
  public void getCourseNoteAsynch(final ServiceEventsListener cbTask, final int courseId)
  {
    Task task = new Task();
    if(null!=cbTask)
      task.setCallback(cbTask);
    task.executeAsync(new Functions.IFunc<CourseNote>() {
      @Override
      public CourseNote Func() throws Exception {
        return TeeTimeRestClientProxyAsynch.super.getCourseNote(courseId);
      }
    });
  }

  /**
   * Fetches golfer info data for particular golfer; the result is passed to the listener as PlayMate object
   * @param  golferId   golfer unique identifier
   */
  public void getGolferInfoAsynch(final ServiceEventsListener cbTask, final int golferId)
  {
    Task task = new Task();
    if(null!=cbTask)
      task.setCallback(cbTask);
    task.executeAsync(new Functions.IFunc<PlayMate>() {
      @Override
      public PlayMate Func() throws Exception {
        return TeeTimeRestClientProxyAsynch.super.getGolferInfo(golferId);
      }
    });
  }

  /**
   * Fetches hole statistics for particular golfer; the result is passed to the listener
   * @param  golfer   golfer unique identifier
   * @param  year    year that is to be fetched
   */
  public void getGolferHoleStatsAsynch(final ServiceEventsListener cbTask, final Integer golfer, final Integer year)
  {
    Task task = new Task();
    if(null!=cbTask)
      task.setCallback(cbTask);
    // The hole statistics arrive as a HashMap keyed by String with Integer counts; the key meaning
    // is decided by the parent.
    task.executeAsync(new Functions.IFunc<HashMap<String, Integer>>() {
      @Override
      public HashMap<String, Integer> Func() throws Exception {
        return TeeTimeRestClientProxyAsynch.super.getGolferHoleStats(golfer, year);
      }
    });
  }
  /**
   * Fetches per par statistics for particular golfer; the result is passed to the listener
   * @param  golfer   golfer unique identifier
   * @param  year    year that is to be fetched
   */
  public void getGolferPerParStatsAsynch(final ServiceEventsListener cbTask, final Integer golfer, final Integer year)
  {
    Task task = new Task();
    if(null!=cbTask)
      task.setCallback(cbTask);
    // Same shape as the Stableford variant below, but with Double values and a different parent
    // call.
    task.executeAsync(new Functions.IFunc<HashMap<String, Double>>() {
      @Override
      public  HashMap<String, Double> Func() throws Exception {
        return TeeTimeRestClientProxyAsynch.super.getGolferPerParStats(golfer,year);
      }
    });
  }
  /**
   * Fetches Stableford per par statistics for particular golfer; the result is passed to the listener
   * @param  golfer   golfer unique identifier
   * @param year     year that is to be fetched
   */
  public void getGolferStablefordPerParStatsAsynch(final ServiceEventsListener cbTask,final  Integer golfer,final  Integer year)
  {
    Task task = new Task();
    if(null!=cbTask)
      task.setCallback(cbTask);
    task.executeAsync(new Functions.IFunc<HashMap<String, Double>>() {
      @Override
      public  HashMap<String, Double> Func() throws Exception {
        return TeeTimeRestClientProxyAsynch.super.getGolferStablefordPerParStats(golfer, year);
      }
    });
  }
  /**
  * Fetches list of available times for simulator; the result is passed to the listener
  * @param date date that is to be fetched
  * @param deviceId deviceId where simulator is running
  */

  public void getSimulatorTimesAsync(final ServiceEventsListener cbTask, final Date date, final Integer deviceId)
  {
    // The available times come back as a List of Integer values for the given date and device.
    Task task = new Task();
    if(null!=cbTask)
      task.setCallback(cbTask);
    task.executeAsync(new Functions.IFunc<List<Integer>>() {
      @Override
      public List<Integer> Func() throws Exception {
        return TeeTimeRestClientProxyAsynch.super.getSimulatorTimes(date, deviceId);
      }
    });
  }

  /**
   * No Asynch suffix, but it runs asynchronously like the others. It overloads the parent's
   * no-argument getCashBackCourses.
   */
  public void getCashBackCourses(final ServiceEventsListener cbTask)
  {
    Task task = new Task();
    if(null!=cbTask)
      task.setCallback(cbTask);
    task.executeAsync(new Functions.IFunc<List<CashBackCourse>>() {
      @Override
      public List<CashBackCourse> Func() throws Exception {
        return TeeTimeRestClientProxyAsynch.super.getCashBackCourses();
      }
    });
  }

  public void getCashBack(final ServiceEventsListener cbTask,final Integer golferId)
  {
    Task task = new Task();
    if(null!=cbTask)
      task.setCallback(cbTask);
    task.executeAsync(new Functions.IFunc<CashBack>() {
      @Override
      public CashBack Func() throws Exception {
        return TeeTimeRestClientProxyAsynch.super.getCashBack(golferId);
      }
    });
  }

  /**
   * Reports whether cash back is possible for one course, as a Boolean from the parent.
   */
  public void isCashBackPossible(final ServiceEventsListener cbTask, final Integer courseId)
  {
    Task task = new Task();
    if(null!=cbTask)
      task.setCallback(cbTask);
    task.executeAsync(new Functions.IFunc<Boolean>() {
      @Override
      public Boolean Func() throws Exception {
        return TeeTimeRestClientProxyAsynch.super.isCashBackPossible(courseId);
      }
    });
  }

  /**
   * Saves result of own game
   * @param  resultsData       score data sent as holesScoreData
   * @param  gameId    own game id
   * @param  golferId   golfer unique identifier
   * @param  note    note to the game
   */

  public void postOwnGame(final ServiceEventsListener cbTask, final String resultsData, final Integer gameId,
                          final Integer golferId, final String note) {
    Task task = new Task();
    if (null != cbTask)
      task.setCallback(cbTask);
    task.executeAsync(new Functions.IFunc<Boolean>() {
      @Override
      public Boolean Func() throws Exception {
        // Only JSONException is caught here. Any other exception thrown by postData or by the
        // encoding step leaves Func unchanged.
        try {

          List<NameValuePair> nameValuePairs = new ArrayList<>();
          // String.valueOf on a null Integer picks the Object overload and yields "null", so a
          // null gameId is sent as the text "null" rather than failing here.
          nameValuePairs.add(new BasicNameValuePair("idOwnGame", String.valueOf(gameId)));
          nameValuePairs.add(new BasicNameValuePair("idGolfer", String.valueOf(golferId)));
          nameValuePairs.add(new BasicNameValuePair("holesScoreData", resultsData));
          nameValuePairs.add(new BasicNameValuePair("note", note));

          // The body is sent as a UTF-8 form entity. The reply is trimmed before parsing so that
          // surrounding whitespace does not break the JSONObject constructor.
          String result = postData(POST_WRITE_OWN_GAME, new UrlEncodedFormEntity(nameValuePairs, "UTF-8")).trim();

          JSONObject jsonResult = new JSONObject(result);
          String resultCode = jsonResult.getString("ResultCode");
          // The comparison is case-sensitive, so any code other than exactly "OK", such as "ok",
          // is treated as a failure carrying the server's Message.
          if (!resultCode.equals("OK")) {
            throw new WebServiceException(jsonResult.getString("Message"));
          }

          // Reaching this line means the server answered OK; the Boolean is always true, and
          // failures are thrown instead.
          return true;
        } catch (JSONException e) {
          e.printStackTrace();
          // A missing ResultCode or Message field, or a reply that is not JSON, ends up here and
          // is rethrown as WebServiceException with the parser's message appended.
          throw new WebServiceException("JSONException during posting Own Game:" + e.getMessage());
        }
      }
    });
  }


  /**
   * Creates own game play; the id of the created game is passed to the listener
   * @param  ownGame      own open play object
   * @param  golferId   golfer  id
   */
  public void createOwnGame(final ServiceEventsListener cbTask, final PlayedGame ownGame, final Integer golferId)
  {
    Task task = new Task();
    if(null!=cbTask)
      task.setCallback(cbTask);
    task.executeAsync(new Functions.IFunc<Integer>() {
      @Override
      public Integer Func() throws Exception {
        try
        {
          // Fills the URL template. Each replace substitutes every occurrence of its placeholder.
          // The date is sent in whole seconds, so 90,500 ms becomes "90". Only the name is
          // URL-encoded as UTF-8; the tee color is inserted as-is.
          String insertUrl = CREATE_OWN_GAME.replace("{idGolfer}", String.valueOf(golferId))
                  .replace("{idStipulatedRound}", String.valueOf(ownGame.getStipRoundId()))
                  .replace("{date}", String.valueOf(ownGame.getDateTime().getTime() / 1000))
                  .replace("{tee}", ownGame.getTeeColor()).replace("{name}", URLEncoder.encode(ownGame.getName(), "utf-8"));
          // getJsonObject performs the request on the built URL. A non-OK ResultCode is turned
          // into a WebServiceException carrying the server's Message.
          JSONObject json = getJsonObject(insertUrl);
          String resultCode = json.getString("ResultCode");

          if(!resultCode.equals("OK"))
          {
            throw new WebServiceException(json.getString("Message"));
          }
          // The new game's id is read from IdOwnGame. If the field is absent, getInt throws
          // JSONException, which the catch below wraps.
          return json.getInt("IdOwnGame");
        }
        catch (JSONException e)
        {
          e.printStackTrace();
          throw new WebServiceException("JSONException during posting Own Game:"+e.getMessage());
        }
      }
    });


  }


  /**
   * Deletes own game play
   * @param  ownGameId      own open play id returned from createOwnGame
   */
  public void deleteOwnGame(final ServiceEventsListener cbTask, final Integer ownGameId)
  {
    Task task = new Task();
    if(null!=cbTask)
      task.setCallback(cbTask);
    task.executeAsync(new Functions.IFunc<Boolean>() {
      @Override
      public Boolean Func() throws Exception {
        try
        {
          // ownGameId fills the single {ownGameId} placeholder. As in createOwnGame, the reply
          // must carry ResultCode "OK" or a WebServiceException is thrown.
          String deleteUrl = DELETE_OWN_GAME.replace("{ownGameId}", String.valueOf(ownGameId));
          JSONObject json = getJsonObject(deleteUrl);
          String resultCode = json.getString("ResultCode");

          if(!resultCode.equals("OK"))
          {
            throw new WebServiceException(json.getString("Message"));
          }
          return true;
        }
        catch (JSONException e)
        {
          e.printStackTrace();
          throw new WebServiceException("JSONException during deleting Own Game:"+e.getMessage());
        }
      }
    });

  }



  /**
   * Runs on the caller's thread, unlike the methods above. It returns null when the JSON source
   * gives null or parsing fails, an empty list for an empty array, and otherwise one Attachment
   * per element in array order.
   */
  public List<Attachment> getTournamentAttachments(Integer idTournament) throws IOException {
    try {
      // An IOException from this fetch is not caught and propagates to the caller, as the throws
      // clause declares.
      JSONArray jsonArray = getTournamentAttachmentsJSON(idTournament);
      List<Attachment> attachments = new ArrayList<Attachment>();
      if(jsonArray == null) return null;
      for(int i = 0; i < jsonArray.length(); i++){
        JSONObject jsonObject = jsonArray.getJSONObject(i);
        Attachment attachment = new Attachment();
        // Each element needs both FilePath and Name. If either is missing, getString throws, the
        // attachments gathered so far are discarded, and the method returns null.
        attachment.setUrl(jsonObject.getString("FilePath"));
        attachment.setName(jsonObject.getString("Name"));
        attachments.add(attachment);
      }
      return attachments;
    }catch (JSONException e){
      // Parse failures are only printed. The caller cannot tell them apart from a null array,
      // because both end in a null result.
      e.printStackTrace();
    }
    return null;
  }

}
