/* Stand-in for the razerdp FriendCircle app's LocalHostManager, which no registry serves:
   holds the signed-in user's id. */
package razerdp.friendcircle.app.manager;

public enum LocalHostManager {
    INSTANCE;

    private String uid;

    public void init(String uid) {
        this.uid = uid;
    }
}
