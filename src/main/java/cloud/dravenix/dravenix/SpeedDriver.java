/*
 * Declares the Java entry points into the native SpeedDriverJNI library, along with the callback
 * interfaces that native code is handed. The two-argument startup loads the library and must
 * succeed before any other native method can be called, since calling a native method whose
 * library is not loaded throws UnsatisfiedLinkError. DraveNixService relies on vpnstart, vpnstop,
 * isVpnStarted, getUserInfoLong and setAccelerateGames to drive the tunnel. Request-style methods
 * such as jsonRequest and feedback take a ResultReceiver for their output.
 */
package cloud.dravenix.dravenix;

import android.net.VpnService;

public final class SpeedDriver {
    /**
     * An implementation is passed to startup and handed to native code along with the user info
     * and log path.
     */
    public interface SpeedCallback {
        public void userChanged(String user);
        public void needStopVpn(String reason);
        public boolean isScreenOn();
    }

    public interface ResultReceiver {
        public void onResult(String resultJson);
    }

    public interface TestReceiver {
        public void onNetworkError();
        public void onHostInfo(String hostname, int latencyMs);
        public void onSpeedInfo(int progress, float speedMbps);
    }

    /**
     * The native overload; callers use the two-argument version, which loads the library first and
     * supplies a fixed user-info string.
     */
    public static native boolean startup(String userinfo, String logpath, SpeedCallback cb);

    static public boolean startup(String logpath, SpeedCallback cb) {
        // Returns false without touching native code when loading fails, so the native startup is
        // never reached without its library.
        if ( !loadLibrary("SpeedDriverJNI") )    return false;
        return startup("AwdkZWZhdWx0gQBAsGQp9L7FibhaT7icvuiJef3AdYAwAGX0pYbEM6tkUI+GTt/5qjUMfM20io8dNkbjjZAfQm3CdlY36Unyp+jjGNAgqrCECT53r/NoN1OyGMUOT7zdzJrjMD2/YrStuPWc6wx+myg1yptXkL0AljXgAqS3iTDGqLsYXiZC7UxZr8+3b4YKE5FzO5D7dHy9WOiq2D7R9mQvygOfYuQqq1wQjEvtKQQWSZjkQBI9+f1Mdyzn0apBQ/NEKwVmf4UOtK9ti6clt1ByDZcEl4vkhq8iC2yhiVRdWAtby0lle7IufU2wNb1LI4kF6wS10Ib598VTKxcAdkRX5RympU0qFITWBR9tcHAgLWggNTAuMTguMjIuMTggLXAgODAwMi80NDM7IW1wcCAtaCAxMjAuNzcuMTgxLjM0IC1wIDgwMDIvNDQzOyFtcHAgLWggMTUuMjM3LjY0LjEzMiAtcCA4MDAyLzQ0MzsibXBwIC1oIDEzLjI1MS4xMTAuMTY2IC1wIDgwMDIvNDQzOydtcHAgLWggZW50cnkuc3BlZWRjbi5jbG91ZCAtcCA4MDAyLzQ0Mzs=", logpath, cb);
    }

    public static native void shutdown();

    /**
     * Catches Throwable because System.loadLibrary signals a missing or unloadable library with
     * UnsatisfiedLinkError, an Error rather than an Exception; the failure is printed and turned
     * into false.
     */
    static public boolean loadLibrary(String libname) {
        try {
            System.loadLibrary(libname);
        } catch(Throwable e) {
            System.out.print("LoadLibrary failed: "+e.toString()+"\r\n");
            return false;
        }
        return true;
    }

    public static native void setBackground();

    public static native void setForeground();

    /**
     * DraveNixService reads the "limitkbps" key here to decide between full and split routing.
     */
    public static native long getUserInfoLong(String userinfoKey);
    public static native String getUserInfoString(String userinfoKey);

    public static native void startUpdateUserInfo();

    public static native String getGateDesc(String gatehost, String lang);

    public static native String[] getSupportGates();

    public static native String[] getSupportGames();

    public static native void setMppMode(boolean enable);

    /**
     * DraveNixService passes a one-element array to start acceleration and null to stop it.
     */
    public static native void setAccelerateGames(String[] games);

    public static native void setProxyMode(int proxyMode);

    public static native void setGateAddr(String gatehost);

    public static native void testSpeed(TestReceiver testReceiver);

    public static native boolean isConnectReady();

    /**
     * Receives the established tun descriptor from DraveNixService; only a true result makes the
     * service record itself as the live instance.
     */
    public static native boolean vpnstart(VpnService service, int fd, String vpngw);

    public static native void vpnstop();

    /**
     * Polled through DraveNixService.isStarted; a false result makes the Java side release the
     * descriptor and stop the service.
     */
    public static native boolean isVpnStarted();

    public static native boolean isVipTrialEnable();

    public static native int getTrialRemainSecs();

    public static native boolean startVipTrial();

    public static native void logout();

    public static native void log(boolean enable);

    public static native void logInfo(String msg);

    public static native String getUserParamString(String key, String defval);

    public static native long getUserParamLong(String key, long defval);

    public static native void setUserParamString(String key, String value);

    public static native void setUserParamLong(String key, long value);

    public static native String[] getUserParamArray(String key);

    public static native void setUserParamArray(String key, String[] value);

    public static native void jsonRequest(String jsonParam, ResultReceiver resultReceiver);

    public static native void feedback(String text, String contact, String cmd, ResultReceiver resultReceiver);

    public static native void uploadFile(String filename, String filedata, ResultReceiver resultReceiver);

    public static native void uploadIcon(String url, ResultReceiver resultReceiver);

    public static native void downloadIcon(String local, String remote, ResultReceiver resultReceiver);

    public static native void downloadFile(String url, String param, ResultReceiver resultReceiver);

    public static native void setAutoDisconnect(boolean enable);

    public static native boolean requestMark();

    public static native void confirmMark();
}
