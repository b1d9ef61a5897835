/*
 * Static wrappers for the server's commands. Each one fills a string-keyed parameter map, wraps it
 * with a transaction id and command name through requestJosnStr or requestJosnObject, and sends it
 * with SpeedDriver.jsonRequest. Most reply callbacks parse the result with
 * ParseJsonUtil.jsonToClass and treat a non-empty exception field as failure. Results reach
 * callers through an OnCompleteListener, toasts, event-bus events or cached values. Several
 * callbacks post their work to the application's main-thread handler. The user and login replies
 * are handed unparsed to HomeFragment.__onUserResult. The order commands set the cached flag
 * "orderUpdate" to true when they succeed.
 */
package cloud.dravenix.dravenix.utils;

import android.content.Context;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.SpeedDriver;
import cloud.dravenix.dravenix.SpeedUtil;
import cloud.dravenix.dravenix.UtransmitApplication;
import cloud.dravenix.dravenix.activity.base.BaseComActivity;
import cloud.dravenix.dravenix.fragment.HomeFragment;
import cloud.dravenix.dravenix.jsonbean.HistoryInfo;
import cloud.dravenix.dravenix.jsonbean.InParams;
import cloud.dravenix.dravenix.jsonbean.OrderList;
import cloud.dravenix.dravenix.jsonbean.PayInfo;
import cloud.dravenix.dravenix.jsonbean.PayurlJson;
import cloud.dravenix.dravenix.jsonbean.Qrcode;
import cloud.dravenix.dravenix.jsonbean.ReplyJson;
import cloud.dravenix.dravenix.jsonbean.RequestJson;
import cloud.dravenix.dravenix.jsonbean.UserJson;
import cloud.dravenix.dravenix.utils.cache.CacheUtil;
import cloud.dravenix.dravenix.utils.eventbus.Event;
import cloud.dravenix.dravenix.utils.eventbus.EventBusUtil;

import com.socks.library.KLog;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 服务器端提供的服务接口
 */
public class ServiceInterface {

    // 用户名启动: 1
    public static void usernameStartup(final String username, final String pushType, final SpeedUtil.OnCompleteListener onComplete) {
        Map<String, String> inParams = new HashMap<>();
        String deviceId = DeviceIdUtil.getDeviceId(UIUtils.getContext());
        // A null or empty username is replaced by "device:" plus the device id, so a device id
        // "abc" sends the username "device:abc". The raw device id is also sent under "device".
        if (username != null && !username.isEmpty())
            inParams.put("username", username);
        else
            inParams.put("username", "device:" + deviceId);
        inParams.put("device", deviceId);
        inParams.put("client", "android");
        // The push type is sent under the key "code".
        inParams.put("code", pushType);
        // Concatenating with "" turns the int version code into a String, because the map holds
        // only String values.
        inParams.put("version", "" + SystemUtils.getVersionCode(UIUtils.getContext()));
        // The raw reply goes straight to HomeFragment.__onUserResult with the caller's listener.
        // That same handler also takes the replies of useridStartup, qrcodeStartup, bindUsername,
        // nopayOrder and payOrderComplete.
        SpeedDriver.jsonRequest(requestJosnStr("1", "usernameStartup.SpeedEX.DraveNix", inParams), new SpeedDriver.ResultReceiver() {
            @Override
            public void onResult(String result) {
                HomeFragment.__onUserResult(result, onComplete);
            }
        });
    }

    // 用户ID启动: 2
    public static void useridStartup(String userid, final SpeedUtil.OnCompleteListener onComplete) {
        Map<String, String> inParams = new HashMap<>();
        inParams.put("userid", userid);
        inParams.put("device", DeviceIdUtil.getDeviceId(UIUtils.getContext()));
        inParams.put("client", "android");
        inParams.put("version", "" + SystemUtils.getVersionCode(UIUtils.getContext()));
        // The reply is handled exactly as in usernameStartup.
        SpeedDriver.jsonRequest(requestJosnStr("2", "useridStartup.SpeedEX.DraveNix", inParams), new SpeedDriver.ResultReceiver() {
            @Override
            public void onResult(String result) {
                HomeFragment.__onUserResult(result, onComplete);
            }
        });
    }

    /** 获取QRCODE******* */

    // 获取登录二维码: 3
    public static void getQRCode(Context context, final SpeedUtil.OnCompleteListener onComplete) {
        Map<String, String> inParams = new HashMap<>();
        inParams.put("device", DeviceIdUtil.getDeviceId(context));
        inParams.put("client", "android");
        inParams.put("version", "" + SystemUtils.getVersionCode(context));
        SpeedDriver.jsonRequest(requestJosnStr("3", "getStartupQrcode.SpeedEX.DraveNix", inParams), new SpeedDriver.ResultReceiver() {
            @Override
            public void onResult(final String result) {
                // Parsing and the listener calls run through the application's main-thread
                // handler, not directly on the thread that delivered the result.
                UtransmitApplication.getMainThreadHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        final Qrcode reply = ParseJsonUtil.jsonToClass(result, Qrcode.class);
                        // A non-empty exception field ends here with onComplete(false) and no
                        // results put. With a null listener the reply is parsed and then dropped.
                        if (reply.getException() != null && reply.getException().length() > 0) {
                            if (onComplete != null)
                                onComplete.onComplete(false);
                            return;
                        }
                        if (onComplete != null) {
                            // Both values are stored with putResult before onComplete(true), so
                            // they are already present when completion is reported.
                            onComplete.putResult("loginurl", reply.getOut().getUrl());
                            onComplete.putResult("startupid", reply.getOut().getStartupid());
                            onComplete.onComplete(true);
                        }
                    }
                });
            }
        });
    }
    /*******
     * 获取QRCODE
     * ****/

    // 二维码登录: 4
    public static void qrcodeStartup(Context context, String startupid, final SpeedUtil.OnCompleteListener onComplete) {
        // Only the startup id and the device id are sent; unlike the other startup commands, no
        // client or version fields are added.
        Map<String, String> inParams = new HashMap<String, String>();
        String deviceId = DeviceIdUtil.getDeviceId(context);
        inParams.put("startupid", startupid);
        inParams.put("device", deviceId);
        SpeedDriver.jsonRequest(requestJosnStr("4", "qrcodeStartup.SpeedEX.DraveNix", inParams), new SpeedDriver.ResultReceiver() {
            @Override
            public void onResult(String result) {
                HomeFragment.__onUserResult(result, onComplete);
            }
        });
    }

    // 发送验证码: 5
    public static void sendVerifyCode(Map<String, String> inParams) {
        // The caller builds the whole parameter map. There is no listener, so the outcome is only
        // shown as a toast.
        SpeedDriver.jsonRequest(requestJosnStr("5", "sendVerifyCode.SpeedEX.DraveNix", inParams), new SpeedDriver.ResultReceiver() {
            @Override
            public void onResult(final String result) {
                UtransmitApplication.getMainThreadHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        final ReplyJson reply = ParseJsonUtil.jsonToClass(result, ReplyJson.class);
                        String exception = reply.getException();
                        // A null or empty exception counts as success and shows the "code sent"
                        // message.
                        if (exception == null || exception.length() == 0) {
                            UIUtils.showToastStr(BaseComActivity.comActivity.getString(R.string.code_send_success));
                        } else {
                            // The checks run in order: a proxy "agent-error:" prefix first, then
                            // the business-limit response code (shown as "try again"), and any
                            // other text gets the generic send-failure message.
                            if (exception.contains("agent-error:"))
                                UIUtils.showToastStr(BaseComActivity.comActivity.getString(R.string.proxy_error));
                            else if (reply.getException().contains("fail, response code=isv.BUSINESS_LIMIT_CONTROL"))
                                UIUtils.showToastStr(BaseComActivity.comActivity.getString(R.string.code_try_again));
                            else
                                UIUtils.showToastStr(BaseComActivity.comActivity.getString(R.string.code_send_fail));
                        }
                    }
                });
            }
        });
    }

    // 绑定用户名: 6
    public static void bindUsername(String userid, String username_encrypted, String verifyCode_encrypted, final SpeedUtil.OnCompleteListener onComplete) {
        // The user id, username and code are put into the map exactly as passed; no encoding
        // happens here.
        Map<String, String> inParams = new HashMap<String, String>();
        inParams.put("userid", userid);
        inParams.put("username", username_encrypted);
        inParams.put("code", verifyCode_encrypted);
        SpeedDriver.jsonRequest(requestJosnStr("6", "bindUsername.SpeedEX.DraveNix", inParams), new SpeedDriver.ResultReceiver() {
            @Override
            public void onResult(String result) {
                HomeFragment.__onUserResult(result, onComplete);
            }
        });
    }

    // 获取订单列表: 8
    public static void getOrders(Context context, int page) {
        Map<String, String> inParams = new HashMap<>();
        // The user id comes from the cached "userId" value, or "" if none is cached. The page size
        // is fixed at 10.
        inParams.put("userid", CacheUtil.getStringData("userId", ""));
        inParams.put("page", page + "");
        inParams.put("count", "10");
        final String requestData = ServiceInterface.requestJosnStr("8", "getOrders.SpeedEX.DraveNix", inParams);
        // The request is only sent when the network is connected; otherwise a no-network toast is
        // shown and nothing is sent.
        if (NetUtils.isNetworkConnected(context)) {
            SpeedDriver.jsonRequest(requestData, new SpeedDriver.ResultReceiver() {
                @Override
                public void onResult(String result) {
                    // Unlike getQRCode, this callback does not post to the main-thread handler; it
                    // parses the reply and reacts on whatever thread calls onResult.
                    OrderList reply = ParseJsonUtil.jsonToClass(result, OrderList.class);
                    if (reply.getException() != null && reply.getException().length() > 0) {
                        // An exception containing "agent-error" (no colon required) raises an
                        // "agenterror" event instead of a toast. Any other exception shows the
                        // generic order-error message.
                        if (reply.getException().contains("agent-error"))
                            EventBusUtil.sendEvent(new Event<>("agenterror"));
                        else
                            UIUtils.showToastStr(BaseComActivity.comActivity.getString(R.string.order_error));
                        return;
                    }
                    List<OrderList.OutBean.OrdersBean> orders = reply.getOut().getOrders();

                    // A non-empty list is cached under "ordertemp". A null or empty list
                    // overwrites that key with "", so an earlier page's orders do not stay cached.
                    if (orders != null && orders.size() != 0) {
                        CacheUtil.setDataList("ordertemp", orders);
                    } else {
                        CacheUtil.cacheStringData("ordertemp", "");
                    }
                    // The "orderlist" event is sent after the cache is written, so subscribers
                    // that read "ordertemp" see this reply's data.
                    EventBusUtil.sendEvent(new Event<>("orderlist"));
                }
            });

        } else
            UIUtils.showToastStr(BaseComActivity.comActivity.getString(R.string.ts_no_net));
    }

    // 获取历史记录列表: 9
    public static void getHistorys(Map<String, String> inParams) {
        // The caller supplies every parameter, so the user id and paging for this command come
        // from the caller's map.
        final String requestData = ServiceInterface.requestJosnStr("9", "getHistorys.SpeedEX.DraveNix", inParams);
        if (NetUtils.isNetworkConnected(UIUtils.getContext())) {
            SpeedDriver.jsonRequest(requestData, new SpeedDriver.ResultReceiver() {
                @Override
                public void onResult(String result) {
                    HistoryInfo reply = ParseJsonUtil.jsonToClass(result, HistoryInfo.class);
                    if (reply.getException() != null && reply.getException().length() > 0) {
                        // An agent error shows the proxy message, any other exception its own text.
                        if (reply.getException().contains("agent-error")) {
                            // The proxy error gets a localized message; any other exception text
                            // is shown to the user verbatim.
                            UIUtils.showToastStr(BaseComActivity.comActivity.getString(R.string.proxy_error));
                        } else
                            UIUtils.showToastStr(reply.getException());
                        return;
                    }
                    List<HistoryInfo.OutBean.HistorysBean> historys = reply.getOut().getHistorys();
                    // The cache key is prefixed with the cached user id, for example user "42"
                    // gives "42historylist", so each user keeps a separate list. With no cached id
                    // the key is just "historylist". Unlike getOrders, a null list is stored as
                    // is.
                    CacheUtil.setDataList(CacheUtil.getStringData("userId", "") + "historylist", historys);
                    // The event is sent after the cache write, so listeners read the new list.
                    EventBusUtil.sendEvent(new Event<>("historylist"));
                }
            });
        } else
            UIUtils.showToastStr(BaseComActivity.comActivity.getString(R.string.ts_no_net));
    }

    // 无支付下单: 10
    public static void nopayOrder(String userid, String couponid, final SpeedUtil.OnCompleteListener onComplete) {
        Map<String, String> inParams = new HashMap<String, String>();
        inParams.put("userid", userid);
        inParams.put("couponid", couponid);
        // Points are always sent as "0" for this command.
        inParams.put("point", "0");
        SpeedDriver.jsonRequest(requestJosnStr("10", "nopayOrder.SpeedEX.DraveNix", inParams), new SpeedDriver.ResultReceiver() {
            @Override
            public void onResult(String result) {
                // The reply is parsed as UserJson only to check its exception. An empty exception
                // marks "orderUpdate" before the raw reply goes to the shared user handler.
                if (StringUtils.isEmpty(ParseJsonUtil.jsonToClass(result, UserJson.class).getException())) CacheUtil.cacheBooleanData("orderUpdate", true);
                HomeFragment.__onUserResult(result, onComplete);
            }
        });
    }

    // 支付下单开始: 11
    public static void payOrderStart(String userid, String cardid, String cardtype,
                                     int memberdays, String paychannel, String paytype, int payvalue,
                                     Map<String, String> payParams, String fee_body,
                                     final SpeedUtil.OnCompleteListener onComplete) {
        // The map holds Object values because the weixin branch nests a map under "payparams", so
        // it is sent through requestJosnObject rather than requestJosnStr.
        Map<String, Object> inParams = new HashMap<>();
        inParams.put("userid", userid);
        inParams.put("memberid", cardid);
        inParams.put("cardtype", cardtype);
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale is; 30 days becomes
        // "30".
        inParams.put("memberdays", String.format(Locale.ENGLISH, "%d", memberdays));
        inParams.put("paychannel", paychannel);
        inParams.put("paytype", paytype);
        inParams.put("payvalue", String.format(Locale.ENGLISH, "%d", payvalue));
        // Only the "weixin" channel adds payparams: total_fee repeats payvalue and body is
        // fee_body. Other channels send no payparams, and the caller's payParams map is not used.
        // paychannel must not be null because equals is called on it.
        if (paychannel.equals("weixin")) {
            Map<String, String> weixinParams = new HashMap<>();
            weixinParams.put("total_fee", String.format(Locale.ENGLISH, "%d", payvalue));
            weixinParams.put("body", fee_body);
            inParams.put("payparams", weixinParams);
        }
        SpeedDriver.jsonRequest(requestJosnObject("11", "payOrderStart.SpeedEX.DraveNix", inParams), new SpeedDriver.ResultReceiver() {
            @Override
            public void onResult(final String result) {
                UtransmitApplication.getMainThreadHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        final PayurlJson reply = ParseJsonUtil.jsonToClass(result, PayurlJson.class);
                        String exception = reply.getException();
                        // On failure, a proxy "agent-error:" shows the proxy message and any other
                        // exception shows its own text; then the listener gets false with no
                        // results.
                        if (exception != null && exception.length() != 0) {
                            if (exception.contains("agent-error:"))
                                UIUtils.showToastStr(BaseComActivity.comActivity.getString(R.string.proxy_error));
                            else
                                UIUtils.showToastStr(exception);
                            if (onComplete != null)
                                onComplete.onComplete(false);
                            return;
                        }
                        // "orderUpdate" is set as soon as the order starts successfully, before
                        // the listener is told.
                        CacheUtil.cacheBooleanData("orderUpdate", true);
                        if (onComplete != null) {
                            // The order id comes from out, while the notify URL and prepay id come
                            // from out.payinfos; all three are put before onComplete(true).
                            onComplete.putResult("orderid", reply.getOut().getOrderid());
                            onComplete.putResult("notifyurl", reply.getOut().getPayinfos().getNotifyUrl());
                            onComplete.putResult("prepayid", reply.getOut().getPayinfos().getPrepay_id());
                            onComplete.onComplete(true);
                        }
                    }
                });
            }
        });
    }

    // 支付下单完成: 12
    public static void payOrderComplete(String userid, String orderid, Map<String, String> payinfos, final SpeedUtil.OnCompleteListener onComplete) {
        Map<String, String> inParams = new HashMap<>();
        inParams.put("userid", userid);
        inParams.put("orderid", orderid);
        // The request is built by hand instead of through requestJosnStr, because it also carries
        // the caller's payinfos under params next to the in map.
        RequestJson request = new RequestJson();
        request.setTid("12");
        request.setCmd("payOrderComplete.SpeedEX.DraveNix");
        request.setParams(payinfos);
        request.setIn(inParams);
        String requestData = ParseJsonUtil.getJson(request, RequestJson.class);
        SpeedDriver.jsonRequest(requestData, new SpeedDriver.ResultReceiver() {
            @Override
            public void onResult(String result) {
                // This uses the same success check as nopayOrder: an empty exception marks
                // "orderUpdate", and then the shared user handler processes the reply.
                if (StringUtils.isEmpty(ParseJsonUtil.jsonToClass(result, UserJson.class).getException())) CacheUtil.cacheBooleanData("orderUpdate", true);
                HomeFragment.__onUserResult(result, onComplete);
            }
        });
    }

    // 支付查询: 13
    public static void payQuery(String orderid, String paychannel, final SpeedUtil.OnCompleteListener onComplete) {
        Map<String, String> inParams = new HashMap<>();
        inParams.put("orderid", orderid);
        inParams.put("paychannel", paychannel);
        SpeedDriver.jsonRequest(requestJosnStr("13", "payQuery.SpeedEX.DraveNix", inParams), new SpeedDriver.ResultReceiver() {
            @Override
            public void onResult(final String result) {
                UtransmitApplication.getMainThreadHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        PayInfo reply = ParseJsonUtil.jsonToClass(result, PayInfo.class);
                        String exception = reply.getException();
                        // A failure reports false with no reason put. With a null listener the
                        // success branch is skipped entirely, so the reply's out is never read.
                        if (exception != null && exception.length() != 0) {
                            if (onComplete != null)
                                onComplete.onComplete(false);
                        } else if (onComplete != null) {
                            int money = reply.getOut().getPayvalue();
                            // The paid amount is formatted as a plain integer string, so 300
                            // becomes "300".
                            onComplete.putResult("payvalue", String.format(Locale.ENGLISH, "%d", money));
                            onComplete.onComplete(true);
                        }
                    }
                });
            }
        });
    }

    // 通知完成: 14
    public static void completeNotify(String userid, String notifyid) {
        Map<String, String> inParams = new HashMap<String, String>();
        inParams.put("userid", userid);
        inParams.put("notifyid", notifyid);
        // The reply is ignored, so the caller learns nothing about whether the notification
        // succeeded.
        SpeedDriver.jsonRequest(requestJosnStr("14", "completeNotify.SpeedEX.DraveNix", inParams), new SpeedDriver.ResultReceiver() {
            @Override
            public void onResult(String result) {
            }
        });
    }

    // 检查验证码: 18
    public static void checkVerifyCode(String usernameencode, String verifyencode, final SpeedUtil.OnCompleteListener onComplete) {
        Map<String, String> inParams = new HashMap<String, String>();
        inParams.put("username", usernameencode);
        inParams.put("code", verifyencode);
        SpeedDriver.jsonRequest(requestJosnStr("18", "checkVerifyCode.SpeedEX.DraveNix", inParams), new SpeedDriver.ResultReceiver() {
            @Override
            public void onResult(final String result) {
                UtransmitApplication.getMainThreadHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        final ReplyJson reply = ParseJsonUtil.jsonToClass(result, ReplyJson.class);
                        String exception = reply.getException();
                        // Unlike the other failure paths, this one puts the exception text under
                        // "reason" before onComplete(false), so the caller can show why the check
                        // failed.
                        if (exception != null && !exception.isEmpty()) {
                            if (onComplete != null) {
                                onComplete.putResult("reason", exception);
                                onComplete.onComplete(false);
                            }
                            return;
                        }
                        if (onComplete != null)
                            onComplete.onComplete(true);
                    }
                });
            }
        });
    }

    // 检查审查: 17
    public static void checkExamine() {
        Map<String, String> inParams = new HashMap<>();
        inParams.put("client", "android");
        inParams.put("version", "" + SystemUtils.getVersionCode(UIUtils.getContext()));
        inParams.put("name", "examine");
        // The "examine" switch is read through the generic getServerSwitch command with
        // transaction id 17. When offline, no request and no toast happen.
        final String requestData = ServiceInterface.requestJosnStr("17", "getServerSwitch.SpeedEX.DraveNix", inParams);
        if (NetUtils.isNetworkConnected(UIUtils.getContext()))
            SpeedDriver.jsonRequest(requestData, new SpeedDriver.ResultReceiver() {
                @Override
                public void onResult(String result) {
                    // The raw string is tested, not parsed. Only a reply with an "out" key and an
                    // empty "value" string sets the user parameter "examine" to 0; any other reply
                    // leaves it unchanged.
                    if (result.contains("\"out\"") && result.contains("\"value\":\"\""))
                        SpeedDriver.setUserParamLong("examine", 0l);
                }
            });
    }

    // 检查设备是否别占用: 21
    public static void checkDeviceInuse(final SpeedUtil.OnCompleteListener onComplete) {
        Map<String, String> inParams = new HashMap<String, String>();
        inParams.put("device", DeviceIdUtil.getDeviceId(UIUtils.getContext()));
        SpeedDriver.jsonRequest(requestJosnStr("21", "getDeviceUsername.SpeedEX.DraveNix", inParams), new SpeedDriver.ResultReceiver() {
            @Override
            public void onResult(final String result) {
                UtransmitApplication.getMainThreadHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The reply is not parsed and its exception is not checked. The listener
                        // gets true if "phone:", "qq:", "weixin:" or "facebook:" appears anywhere
                        // in the raw text, and false otherwise.
                        if (onComplete != null)
                            onComplete.onComplete(result.contains("phone:") || result.contains("qq:") ||
                                    result.contains("weixin:") || result.contains("facebook:"));
                    }
                });
            }
        });
    }


    // String类型的json数据请求
    public static String requestJosnStr(String tid, String cmd, Map<String, String> inParams) {
        // This is the shared envelope for string-valued parameters: tid and cmd identify the
        // command, the map becomes "in", and Gson serializes it with RequestJson as the declared
        // type.
        RequestJson requestJson = new RequestJson();
        requestJson.setTid(tid);
        requestJson.setCmd(cmd);
        requestJson.setIn(inParams);// 设置通用参数
        String requestData = ParseJsonUtil.getJson(requestJson, RequestJson.class);
        // Each request built here is logged verbosely before it is returned.
        KLog.v("String请求的数据***" + requestData);
        return requestData;
    }

    // Object类型json数据请求
    public static String requestJosnObject(String tid, String cmd, Map<String, Object> inParams) {
        // This builds the same tid, cmd and in envelope as requestJosnStr, but with InParams and
        // Object values so nested maps can be serialized. This path does not log the request.
        InParams inParam = new InParams();
        inParam.setTid(tid);
        inParam.setCmd(cmd);
        inParam.setIn(inParams);
        return ParseJsonUtil.getJson(inParam, InParams.class);
    }
}
