package cloud.dravenix.dravenix.jsonbean;

/**
 * Reply of sendVerifyCode and checkVerifyCode: {"exception":..., "out":{"info":{...}}}.
 */
public class ReplyJson {
    private String exception;
    private OutBean out;

    public String getException() {
        return exception;
    }

    public OutBean getOut() {
        return out;
    }

    public static class OutBean {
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
