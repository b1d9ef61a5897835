package cloud.dravenix.dravenix.jsonbean;

/**
 * Reply of payQuery: {"exception":..., "out":{"payvalue":...}} (cents).
 */
public class PayInfo extends Reply<PayInfo.OutBean> {
    public static class OutBean {
        /**
         * Cents as an int, e.g. 1250 is 12.50; 0 when the key is missing.
         */
        private int payvalue;

        public int getPayvalue() {
            return payvalue;
        }
    }
}
