package cloud.dravenix.dravenix.jsonbean;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Request sent to SpeedDriver.jsonRequest: {"tid":..., "cmd":..., "in":{...}, "params":{...}};
 * an unset params is left out.
 */
public class RequestJson {
    private String tid;
    private String cmd;
    @SerializedName("in")
    private Map<String, String> in;
    /**
     * Gson leaves out null fields by default, which is why an unset params is absent from the
     * JSON.
     */
    private Map<String, String> params;

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setIn(Map<String, String> in) {
        this.in = in;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }
}
