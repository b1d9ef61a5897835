/*
 * Gson fills the notifys list from the qrcode reply, each entry a type string and a body string
 * that can only be read through getters.
 */
package cloud.dravenix.dravenix.jsonbean;

import java.util.List;

/**
 * Reply of the qrcode command: {"exception":..., "out":{"notifys":[{"type":..., "body":...}]}}.
 */
public class NotifyJson extends Reply<NotifyJson.OutBean> {
    public static class OutBean {
        /**
         * Null rather than empty when the reply has no notifys key.
         */
        private List<NotifysBean> notifys;

        public List<NotifysBean> getNotifys() {
            return notifys;
        }

        public static class NotifysBean {
            private String type;
            private String body;

            public String getType() {
                return type;
            }

            public String getBody() {
                return body;
            }
        }
    }
}
