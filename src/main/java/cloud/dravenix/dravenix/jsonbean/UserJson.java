/*
 * Gson builds this object tree from user replies: OutBean holds one UserBean, a list of PricesBean
 * offers and a list of NotifysBean messages. UserBean is also the base class of the cached user
 * records, so its fields decide what a cached user carries. All beans here expose getters only;
 * Gson writes the private fields directly, which is why none has a setter.
 */
package cloud.dravenix.dravenix.jsonbean;

import java.util.List;

/**
 * Reply of the user commands (startup, bind, coupon and pay completion) and of the driver's
 * userChanged callback: {"exception":..., "out":{"user":{...}, "prices":[...], "notifys":[...]}}.
 */
public class UserJson extends Reply<UserJson.OutBean> {
    public static class OutBean {
        /**
         * Null when the reply has no user key, so callers reading getUser must allow for that.
         */
        private UserBean user;
        /**
         * prices and notifys are null, not empty, when their keys are missing from the reply.
         */
        private List<PricesBean> prices;
        private List<NotifysBean> notifys;

        public UserBean getUser() {
            return user;
        }

        public List<PricesBean> getPrices() {
            return prices;
        }

        public List<NotifysBean> getNotifys() {
            return notifys;
        }

        public static class UserBean {
            private String memberid;
            private String username;
            private String nickname;
            /**
             * membertime and memberdate are raw ints from the server; nothing here turns them into
             * a date or time.
             */
            private int membertime;
            private int memberdate;
            /**
             * icon is kept as the string the server sends; this class neither loads nor checks it.
             */
            private String icon;

            public String getMemberid() {
                return memberid;
            }

            public String getUsername() {
                return username;
            }

            public String getNickname() {
                return nickname;
            }

            public int getMembertime() {
                return membertime;
            }

            public int getMemberdate() {
                return memberdate;
            }

            public String getIcon() {
                return icon;
            }

            /**
             * Every value, including the discount amounts and the expiry, is held as a string, so
             * callers have to parse numbers themselves.
             */
            public static class ParamsBean {
                private String freeState;
                private String discountExpire;
                private String discountMemberid;
                private String discountMonth;
                private String discountQuarter;
                private String discountYear;

                public String getFreeState() {
                    return freeState;
                }

                public String getDiscountExpire() {
                    return discountExpire;
                }

                public String getDiscountMemberid() {
                    return discountMemberid;
                }

                public String getDiscountMonth() {
                    return discountMonth;
                }

                public String getDiscountQuarter() {
                    return discountQuarter;
                }

                public String getDiscountYear() {
                    return discountYear;
                }
            }
        }

        /**
         * One price offer as the server sends it. addDays, priceCNY and priceUSD read as 0 when
         * their keys are missing, and memberid, cardtype and info read as null.
         */
        public static class PricesBean {
            private String memberid;
            private String cardtype;
            private int addDays;
            private int priceCNY;
            private int priceUSD;
            private String info;

            public String getMemberid() {
                return memberid;
            }

            public String getCardtype() {
                return cardtype;
            }

            public int getAddDays() {
                return addDays;
            }

            public int getPriceCNY() {
                return priceCNY;
            }

            public int getPriceUSD() {
                return priceUSD;
            }

            public String getInfo() {
                return info;
            }
        }

        /**
         * The same type and body pair as NotifyJson's entries, plus a notifyid string.
         */
        public static class NotifysBean {
            private String notifyid;
            private String type;
            private String body;

            public String getNotifyid() {
                return notifyid;
            }

            public String getType() {
                return type;
            }

            public String getBody() {
                return body;
            }
        }
    }
}
