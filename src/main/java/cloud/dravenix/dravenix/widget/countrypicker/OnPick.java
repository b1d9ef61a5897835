/*
 * Callback that receives the Country the user picked.
 */
package cloud.dravenix.dravenix.widget.countrypicker;

/**
 * 选中国家后的回调
 */
public interface OnPick {
    void onPick(Country country);
}
