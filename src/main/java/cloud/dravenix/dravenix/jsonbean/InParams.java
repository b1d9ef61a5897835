package cloud.dravenix.dravenix.jsonbean;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Request like RequestJson whose "in" values may be objects (the nested payparams map).
 */
public class InParams {
    private String tid;
    private String cmd;
    /**
     * Gson writes the map's values as nested JSON, so payparams goes out as an object, not a
     * string.
     */
    @SerializedName("in")
    private Map<String, Object> in;

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setIn(Map<String, Object> in) {
        this.in = in;
    }
}
