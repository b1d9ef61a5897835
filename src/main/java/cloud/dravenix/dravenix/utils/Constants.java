package cloud.dravenix.dravenix.utils;

public class Constants {
    /**
     * Share landing page; the query (id=..&nm=..&ch=..&sr=..&gd=..) is appended to it.
     */
    public static final String SHAREURL = "https://vpn-app.example/share?";

    /**
     * WeChat open platform app id and secret of this app.
     */
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";
}
