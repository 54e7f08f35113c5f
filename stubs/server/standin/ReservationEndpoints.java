/*
 * The stand-in server's endpoints of the app's reservation area (see StandInServer). Not the real service.
 */
package standin;

import org.json.JSONException;

class ReservationEndpoints implements Endpoints.Area {

    @Override
    public Object answer(StandInServer s, StandInServer.Call c) throws JSONException {
        switch (c.method) {
            default:
                return null;
        }
    }
}
