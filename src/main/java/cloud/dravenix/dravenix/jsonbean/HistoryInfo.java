/*
 * Gson fills this tree from the history reply: one HistorysBean per date, each with a list of
 * per-hour InfosBean records carrying hour, maxkbps and kbytes.
 */
package cloud.dravenix.dravenix.jsonbean;

import java.util.List;

/**
 * Reply of getHistorys: {"exception":..., "out":{"historys":[{"date":..., "hours":[...]}]}}.
 */
public class HistoryInfo extends Reply<HistoryInfo.OutBean> {
    public static class OutBean {
        private List<HistorysBean> historys;

        public List<HistorysBean> getHistorys() {
            return historys;
        }

        public static class HistorysBean {
            /**
             * date stays the int the server sends, and this class does no date conversion.
             */
            private int date;
            /**
             * The JSON key is hours, but each element is an hourly record, not a count.
             */
            private List<InfosBean> hours;

            public int getDate() {
                return date;
            }

            public List<InfosBean> getHours() {
                return hours;
            }

            public static class InfosBean {
                private int hour;
                private int maxkbps;
                private int kbytes;

                public int getHour() {
                    return hour;
                }

                public int getMaxkbps() {
                    return maxkbps;
                }

                public int getKbytes() {
                    return kbytes;
                }
            }
        }
    }
}
