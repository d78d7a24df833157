// Stand-in for ShareSDK's PlatformDb: the signed-in third-party user of one platform.
package cn.sharesdk.framework;

public class PlatformDb {
    private String userId;
    private String userName;
    private String userIcon;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    /** The stand-in's sign-in: one fixed user per platform, named after the platform. */
    void signIn(String platformName) {
        userId = "openid_" + platformName.toLowerCase();
        userName = platformName + "用户";
        userIcon = "";
    }

    void clear() {
        userId = null;
        userName = null;
        userIcon = null;
    }
}
