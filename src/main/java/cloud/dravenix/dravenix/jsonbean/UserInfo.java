package cloud.dravenix.dravenix.jsonbean;

/**
 * The user record cached under "userinfos", the same JSON as UserJson's user.
 */
public class UserInfo extends UserJson.OutBean.UserBean {
}
