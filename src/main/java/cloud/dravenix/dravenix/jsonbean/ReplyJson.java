package cloud.dravenix.dravenix.jsonbean;

/**
 * Reply of sendVerifyCode and checkVerifyCode: {"exception":..., "out":{"info":{...}}}.
 */
public class ReplyJson extends Reply<ReplyJson.OutBean> {
    public static class OutBean {
        /**
         * Null when the reply has no "info" key.
         */
        private InfoBean info;

        public InfoBean getInfo() {
            return info;
        }

        /**
         * The user record, cached under "userinfos" like UserJson's user.
         */
        public static class InfoBean extends UserJson.OutBean.UserBean {
        }
    }
}
