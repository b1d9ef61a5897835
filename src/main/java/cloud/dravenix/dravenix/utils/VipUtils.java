package cloud.dravenix.dravenix.utils;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.jsonbean.UserJson;
import cloud.dravenix.dravenix.utils.cache.CacheUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The VIP cards on sale (cache "membergoods", from the server's prices) and their names.
 */
public class VipUtils {

    private static final List<String> CARD_ORDER = Arrays.asList("month", "quarter", "half");

    /**
     * The cached cards of tier memberid ("member1"/"member2"), ordered month, quarter, half, year.
     */
    public static List<UserJson.OutBean.PricesBean> showMemberData(String memberid) {
        List<UserJson.OutBean.PricesBean> cards = new ArrayList<>();
        // Only cards of the asked tier are kept. Their cache order is the order before sorting.
        for (UserJson.OutBean.PricesBean price : CacheUtil.getDataList("membergoods", UserJson.OutBean.PricesBean.class)) {
            if (price.getMemberid().equals(memberid)) {
                cards.add(price);
            }
        }
        // Collections.sort is stable, so cards of equal rank keep their cache order.
        Collections.sort(cards, new Comparator<UserJson.OutBean.PricesBean>() {
            @Override
            public int compare(UserJson.OutBean.PricesBean a, UserJson.OutBean.PricesBean b) {
                // Ranks are only 0 to 3, so the subtraction cannot overflow.
                return rank(a.getCardtype()) - rank(b.getCardtype());
            }
        });
        return cards;
    }

    // Any card type other than month, quarter or half counts as a year card, last.
    private static int rank(String cardtype) {
        int index = CARD_ORDER.indexOf(cardtype);
        // An unknown or null type ranks 3, the list size, which puts it after half.
        return index < 0 ? CARD_ORDER.size() : index;
    }

    /**
     * Display name of the tier.
     */
    public static String goodsMember(String memberid) {
        // Matched by substring, and "ber1" is tested first, so any id containing it, such as
        // "member12", names tier 1.
        if (memberid.contains("ber1")) {
            return UIUtils.getContext().getString(R.string.user_member1);
        } else if (memberid.contains("ber2")) {
            return UIUtils.getContext().getString(R.string.user_member2);
        }
        // Any other id gives an empty name.
        return "";
    }

    /**
     * Counts the visits to the shop from source ("freelow", "normal").
     */
    public static void cacheNumtime(String source) {
        // Read, add one, write back under source + "numtime", e.g. "freelownumtime". The count
        // starts from 0.
        CacheUtil.cacheIntData(source + "numtime", CacheUtil.getIntData(source + "numtime", 0) + 1);
    }
}
