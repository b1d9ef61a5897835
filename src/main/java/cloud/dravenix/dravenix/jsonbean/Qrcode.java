/*
 * Gson fills url and startupid from the getStartupQrcode reply, and both stay null when the keys
 * are absent.
 */
package cloud.dravenix.dravenix.jsonbean;

/**
 * Reply of getStartupQrcode: {"exception":..., "out":{"url":..., "startupid":...}}.
 */
public class Qrcode extends Reply<Qrcode.OutBean> {
    public static class OutBean {
        private String url;
        private String startupid;

        public String getUrl() {
            return url;
        }

        public String getStartupid() {
            return startupid;
        }
    }
}
