package cloud.dravenix.dravenix.widget.countrypicker;

/**
 * 国家或地区：地区码(如 CN)、显示名和国际电话区号(如 86)
 */
public class Country {
    /**
     * code is the dialling code, and locale holds the region code, not a language tag.
     */
    public int code;
    public String name;
    public String locale;

    public Country(int code, String name, String locale) {
        this.code = code;
        this.name = name;
        this.locale = locale;
    }

    @Override
    public String toString() {
        // The picker list shows each row as "name +code".
        return name + "  +" + code;
    }
}
