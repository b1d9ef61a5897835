/*
 * Stand-in for the VPN tun device behind android.net.VpnService.Builder, which a JVM lacks
 * (the real builder parses addresses with a hidden InetAddress method and asks the system for
 * the interface). This Robolectric shadow records what the app asks of the interface (addresses,
 * routes, DNS servers, allowed applications) and establish() hands back a descriptor of a file of
 * its own in the app's cache folder, standing in for /dev/tun.
 */
package cloud.dravenix.dravenix.host;

import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {
    private static ShadowVpnServiceBuilder lastEstablished;
    private static int tunCount;

    @RealObject
    private VpnService.Builder realBuilder;
    private final List<String> addresses = new ArrayList<>();
    private final List<String> routes = new ArrayList<>();
    private final List<String> dnsServers = new ArrayList<>();
    private final List<String> allowedApplications = new ArrayList<>();
    private File tunFile;

    /** The builder that last established an interface, or null: for tests to read its settings. */
    public static synchronized ShadowVpnServiceBuilder getLastEstablished() {
        return lastEstablished;
    }

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        // Unlike Android, this stub keeps any address or prefix without throwing
        // IllegalArgumentException.
        addresses.add(address + "/" + prefixLength);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        routes.add(address + "/" + prefixLength);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        dnsServers.add(address);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addAllowedApplication(String packageName) throws PackageManager.NameNotFoundException {
        // As on a device, a package that is not installed is refused.
        RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(packageName, 0);
        allowedApplications.add(packageName);
        return realBuilder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() {
        synchronized (ShadowVpnServiceBuilder.class) {
            try {
                // Unlike Android, which returns null when the app was not prepared, this stub
                // opens a file without checking preparation.
                tunFile = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tun" + (tunCount++));
                ParcelFileDescriptor pfd = ParcelFileDescriptor.open(tunFile,
                        ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
                lastEstablished = this;
                return pfd;
            } catch (IOException e) {
                return null;
            }
        }
    }

    /** Addresses as "address/prefix". */
    public List<String> getAddresses() {
        return Collections.unmodifiableList(addresses);
    }

    /** Routes as "address/prefix". */
    public List<String> getRoutes() {
        return Collections.unmodifiableList(routes);
    }

    public List<String> getDnsServers() {
        return Collections.unmodifiableList(dnsServers);
    }

    /** Empty when no application was allowed, which means every application goes through. */
    public List<String> getAllowedApplications() {
        return Collections.unmodifiableList(allowedApplications);
    }

    /** The file standing in for the tun device. */
    public File getTunFile() {
        return tunFile;
    }
}
