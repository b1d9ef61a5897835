/*
 * Gson fills the payOrderStart reply: the server order id plus payinfos, whose notifyUrl and
 * prepay_id are read through getters.
 */
package cloud.dravenix.dravenix.jsonbean;

/**
 * Reply of payOrderStart: {"exception":..., "out":{"orderid":..., "payinfos":{"notifyUrl":...,
 * "prepay_id":...}}}.
 */
public class PayurlJson extends Reply<PayurlJson.OutBean> {
    public static class OutBean {
        private String orderid;
        private PayinfosBean payinfos;

        public String getOrderid() {
            return orderid;
        }

        public PayinfosBean getPayinfos() {
            return payinfos;
        }

        public static class PayinfosBean {
            private String notifyUrl;
            /**
             * The underscore name mirrors the JSON key, so renaming the field would break Gson's
             * mapping.
             */
            private String prepay_id;

            public String getNotifyUrl() {
                return notifyUrl;
            }

            public String getPrepay_id() {
                return prepay_id;
            }
        }
    }
}
