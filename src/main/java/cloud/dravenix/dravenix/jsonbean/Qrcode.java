package cloud.dravenix.dravenix.jsonbean;

/**
 * Reply of getStartupQrcode: {"exception":..., "out":{"url":..., "startupid":...}}.
 */
public class Qrcode {
    private String exception;
    private OutBean out;

    public String getException() {
        return exception;
    }

    public OutBean getOut() {
        return out;
    }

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
