/*
 * Runs the app's VPN tunnel and keeps its state in static fields, so only one live instance is
 * tracked. startVpnService stores a completion listener and starts the service. The constructor
 * builds the tun interface, hands its descriptor to the native SpeedDriver, and then calls the
 * listener once with whether that worked. setAccelApps must be called before starting for the
 * tunnel to be limited to chosen packages. Revocation, a failed status check or stopVpnService
 * each close the descriptor and clear the static reference.
 */
package cloud.dravenix.dravenix;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

/**
 * VPN service whose single live instance is kept in dravenixService; that field is set only after a
 * tun interface is established and the native side has been handed its descriptor.
 */
public class DraveNixService extends VpnService {
    private static DraveNixService dravenixService = null;
    /**
     * Pending listener for a start in progress; it is used up by the next constructor run, so each
     * start reports at most once.
     */
    private static SpeedUtil.OnCompleteListener startVpnService_onComplete = null;
    private static String[] accelApps = null;
    private static boolean accelWanzherongyao = false;
    private Builder builder;
    private ParcelFileDescriptor tunfile;

    public DraveNixService() {
        // An instance still tracked from an earlier start is torn down before a new interface is
        // built.
        if ( dravenixService != null )
            stopVpnService();
        try {
            builder = new Builder();
            builder.addAddress("192.168.255.253", 32).addDnsServer("8.8.8.8");
            // Below the threshold the whole IPv4 space is routed; otherwise the three prefixes
            // below cover first octets 0–127, 128–191 and 192–223.
            long limitKbps = SpeedDriver.getUserInfoLong("limitkbps");
            if ( limitKbps < 5*1024 ) 
                builder.addRoute("0.0.0.0", 0);
            else {
                builder.addRoute("0.0.0.0", 1);  // split route, leaving out 224.0.0.0/3
                builder.addRoute("128.0.0.0", 2);
                builder.addRoute("192.0.0.0", 3);
            }
            // A null list leaves the allowed-app filter unset, so every app goes through the
            // tunnel; a list limits it to those packages plus this app and one fixed package.
            if ( accelApps != null ) {
                for( String pkgname : accelApps ) {
                    try {
                        // Each add has its own try, so a package that is not installed only logs
                        // and the remaining packages are still added.
                        builder.addAllowedApplication(pkgname);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                builder.addAllowedApplication("cloud.dravenix.dravenix");
                } catch(Exception e) {  e.printStackTrace();  }
                try {
                builder.addAllowedApplication("com.tencent.tmgp.sgame");
                } catch(Exception e) {  e.printStackTrace();  }
            }
           // establish() may return null, or the native side may refuse the interface. In either case
           // dravenixService stays null and the callback below reports failure.
           tunfile = builder.establish();
           if ( tunfile != null ) {
                if ( SpeedDriver.vpnstart(this, tunfile.getFd(), "192.168.255.253") )
                    dravenixService = DraveNixService.this;
           }
        } catch(Exception e) {
            e.printStackTrace();
        }
        if ( startVpnService_onComplete != null ) {
            // The field is cleared before the call, so a listener that starts the VPN again can
            // store its own listener.
            SpeedUtil.OnCompleteListener cb = startVpnService_onComplete;
            startVpnService_onComplete = null;
            cb.onComplete(dravenixService != null);
        }
    }

    @Override
    public void onRevoke() {
        // Cleared first, so isVpnStarted reports stopped while the native side and the descriptor
        // are still being released.
        dravenixService = null;
        if ( SpeedDriver.isVpnStarted() ) {
            SpeedDriver.vpnstop();
        }
        try {
            if ( tunfile != null )
                tunfile.close();
        } catch(Exception e) {
            e.printStackTrace();
        }
        builder = null;
        tunfile = null;
        super.onRevoke();
    }

    /**
     * Checks against native state: if the native VPN has stopped on its own, this instance closes
     * its descriptor, stops itself and returns false, without calling vpnstop.
     */
    private boolean isStarted() {
        if ( SpeedDriver.isVpnStarted() )    return true;

        dravenixService = null;
        try {
            if ( tunfile != null )
                tunfile.close();
        } catch(Exception e) {
            e.printStackTrace();
        }
        builder = null;
        tunfile = null;
        stopSelf();
        return false;
    }

    private void stopService() {
        dravenixService = null;
        if ( SpeedDriver.isVpnStarted() ) {
            SpeedDriver.vpnstop();
        }
        try {
            if ( tunfile != null )
                tunfile.close();
        } catch(Exception e) {
            e.printStackTrace();
        }
        builder = null;
        tunfile = null;
        stopSelf();
    }

    static public boolean isVpnStarted() {
        // With no live instance, a start still waiting for the constructor counts as started.
        if ( dravenixService == null )
            return startVpnService_onComplete != null;
        return dravenixService.isStarted();
    }

    static public void startVpnService(Activity act, SpeedUtil.OnCompleteListener onComplete) {
        if ( dravenixService != null ) {
            dravenixService.stopService();
            dravenixService = null;
        }
        // The listener must be stored before startService, because the constructor reads it when
        // the service is created.
        startVpnService_onComplete = onComplete;
        act.startService(new Intent(act, DraveNixService.class));
    }

    static public void stopVpnService() {
        if ( dravenixService == null )    return;
        dravenixService.stopService();
    }

    static public void setAccelApps(String[] apps) {
        accelApps = apps;
    }

    static public void startAccelWangzherongyao() {
        // The flag makes repeated calls no-ops, so the native game list changes only when the
        // state actually toggles; stopping passes null to clear it.
        if ( accelWanzherongyao )   return;
        accelWanzherongyao = true;
        SpeedDriver.setAccelerateGames(new String[] {"wangzherongyao",});
    }

    static public void stopAccelWangzherongyao() {
        if ( !accelWanzherongyao )   return;
        accelWanzherongyao = false;
        SpeedDriver.setAccelerateGames(null);
    }
}
