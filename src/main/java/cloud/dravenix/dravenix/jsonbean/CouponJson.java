/*
 * Gson fills these fields by name from the coupons reply. Only couponid, hours and expire can be
 * read back; memberid, cardtype and the two prices have setters only.
 */
package cloud.dravenix.dravenix.jsonbean;

import java.util.List;

/**
 * Reply of getCoupons: {"exception":..., "out":{"coupons":[...]}}.
 */
public class CouponJson extends Reply<CouponJson.OutBean> {
    public static class OutBean {
        /**
         * Null, not empty, when the reply has no coupons key.
         */
        private List<CouponsBean> coupons;

        public List<CouponsBean> getCoupons() {
            return coupons;
        }

        public static class CouponsBean {
            private String couponid;
            /**
             * hours and expire are plain ints, so an absent key reads as 0.
             */
            private int hours;
            private int expire;
            private String memberid;
            private String cardtype;
            /**
             * priceCNY and priceUSD hold whatever whole numbers the server sends, and nothing in
             * this class reads them back.
             */
            private int priceCNY;
            private int priceUSD;

            public String getCouponid() {
                return couponid;
            }

            public void setCouponid(String couponid) {
                this.couponid = couponid;
            }

            public int getHours() {
                return hours;
            }

            public void setHours(int hours) {
                this.hours = hours;
            }

            public int getExpire() {
                return expire;
            }

            public void setExpire(int expire) {
                this.expire = expire;
            }

            public void setMemberid(String memberid) {
                this.memberid = memberid;
            }

            public void setCardtype(String cardtype) {
                this.cardtype = cardtype;
            }

            public void setPriceCNY(int priceCNY) {
                this.priceCNY = priceCNY;
            }

            public void setPriceUSD(int priceUSD) {
                this.priceUSD = priceUSD;
            }
        }
    }
}
