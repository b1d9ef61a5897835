/*
 * Gson fills the order list of the getOrders reply. Each OrdersBean is read-only and exposes the
 * member, purchased hours, date and time, order id, success flag, pay channel and pay value.
 */
package cloud.dravenix.dravenix.jsonbean;

import java.util.List;

/**
 * Reply of getOrders: {"exception":..., "out":{"orders":[...]}}.
 */
public class OrderList extends Reply<OrderList.OutBean> {
    public static class OutBean {
        private List<OrdersBean> orders;

        public List<OrdersBean> getOrders() {
            return orders;
        }

        public static class OrdersBean {
            private String memberid;
            private int hours;
            private int date;
            private int time;
            private String orderid;
            /**
             * Gson matches the JSON key successed to this field, and a missing key reads as false.
             */
            private boolean successed;
            private String paychannel;
            /**
             * A whole-number pay value; a missing key reads as 0.
             */
            private int payvalue;

            public String getMemberid() {
                return memberid;
            }

            public int getHours() {
                return hours;
            }

            public int getDate() {
                return date;
            }

            public int getTime() {
                return time;
            }

            public String getOrderid() {
                return orderid;
            }

            public boolean isSuccessed() {
                return successed;
            }

            public String getPaychannel() {
                return paychannel;
            }

            public int getPayvalue() {
                return payvalue;
            }
        }
    }
}
