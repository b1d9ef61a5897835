/*
 * Shows a share-reward screen with a share button and a QR code built from
 * StringUtils.getQrcodeStr(0, ""). initData builds that string and hands it to createQRcodeImage.
 * That method encodes the string with ZXing at the ImageView's measured size and fills a bitmap
 * pixel by pixel. The share button calls UserUtils.userShareType with this activity and 1.
 */
package cloud.dravenix.dravenix.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.activity.base.BaseComActivity;
import cloud.dravenix.dravenix.utils.StringUtils;
import cloud.dravenix.dravenix.utils.UserUtils;
import cloud.dravenix.dravenix.utils.cache.CacheUtil;
import cloud.dravenix.dravenix.widget.TitleAcionBar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class PromotionActivity extends BaseComActivity {
    private TitleAcionBar title;
    private ImageView qrcode;
    private TextView tvpro;
    private RelativeLayout pro_adbg;
    private String selfId;
    private String qrStr;
    private TextView sharebtn;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_promotion);
        title = (TitleAcionBar) $$(R.id.bar_promotion);
        qrcode = (ImageView) $$(R.id.promotion_iv_code);
        tvpro = (TextView) $$(R.id.pro_tv);
        pro_adbg = (RelativeLayout) $$(R.id.pro_adbg);
        sharebtn  = (TextView) $$(R.id.promotion_share_btn);
        title.setTitle(getString(R.string.share_reward), "13");
        title.shadowbar(false);

        sharebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserUtils.userShareType(PromotionActivity.this,1);
            }
        });
    }

    @Override
    protected void initData() {
        tvpro.setText(this.getString(R.string.share_tip));
        selfId = CacheUtil.getStringData("userId", "");
        qrStr = StringUtils.getQrcodeStr(0, "");
        createQRcodeImage(qrcode, qrStr);
    }

    /**
     * 生成二维码图片
     */
    public void createQRcodeImage(ImageView imageView, String url) {
        // measure(0, 0) passes UNSPECIFIED specs, so width and height are the size the view asks
        // for in its layout, not its laid-out size. The QR matrix and the bitmap both use these
        // same numbers.
        imageView.measure(0, 0);
        int width = imageView.getMeasuredWidth();
        int height = imageView.getMeasuredHeight();

        // A null or empty string leaves the image unchanged; the measuring above has already run
        // by then.
        if (url == null || "".equals(url) || url.length() < 1) {
            return;
        }

        Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
        // The UTF-8 character set makes any non-ASCII characters in the string encode as UTF-8
        // bytes.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        QRCodeWriter writer = new QRCodeWriter();

        try {
            BitMatrix matrix = writer.encode(url, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];

            // Pixels are stored row by row: with width 200, module (3, 2) lands at index 2*200+3 =
            // 403. Set modules become opaque black and the rest opaque white.
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }

                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The stride equals width, matching the row-major layout of the pixels array.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            imageView.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }


}
