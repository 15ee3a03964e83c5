/* Stand-in for the razerdp FriendCircle app's Result entity, which no registry serves:
   the {"result":..,"msg":..} answer of the comment API, read with Gson. */
package razerdp.friendcircle.app.mvp.model.entity;

import com.google.gson.Gson;

public class Result {
    public int result;
    public String msg;

    public static Result objectFromData(String str) {
        return new Gson().fromJson(str, Result.class);
    }
}
