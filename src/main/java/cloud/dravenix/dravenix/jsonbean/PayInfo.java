package cloud.dravenix.dravenix.jsonbean;

/**
 * Reply of payQuery: {"exception":..., "out":{"payvalue":...}} (cents).
 */
public class PayInfo {
    private String exception;
    private OutBean out;

    public String getException() {
        return exception;
    }

    public OutBean getOut() {
        return out;
    }

    public static class OutBean {
        private int payvalue;

        public int getPayvalue() {
            return payvalue;
        }
    }
}
