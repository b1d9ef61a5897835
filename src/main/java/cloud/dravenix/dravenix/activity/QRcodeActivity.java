/*
 * Scans QR codes and Code 39 barcodes, either live from the camera or from one picture picked in
 * an album, and hands the first non-empty text to MyInfoFragment.myinfoFragmet.qrcode before
 * closing the screen. initView asks for a missing camera permission, and a refusal closes the
 * screen. initData limits the decoder to the two formats and starts continuous decoding into
 * callback. The album path runs from onClick through the storage permission check and the
 * EasyPhotos picker to onActivityResult, which decodes the file on an io thread while the preview
 * is paused and returns the result on the main thread. The preview follows onResume and onPause,
 * and onDestroy cancels any decode still held in mCompositeDisposable.
 */
package cloud.dravenix.dravenix.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.activity.base.BaseComActivity;
import cloud.dravenix.dravenix.fragment.MyInfoFragment;
import cloud.dravenix.dravenix.utils.UIUtils;
import cloud.dravenix.dravenix.widget.TitleAcionBar;
import cloud.dravenix.dravenix.widget.zxing.GlideEngine;
import cloud.dravenix.dravenix.widget.zxing.PicUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.huantansheng.easyphotos.EasyPhotos;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.socks.library.KLog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QRcodeActivity extends BaseComActivity implements View.OnClickListener {
    private TitleAcionBar title;
    private DecoratedBarcodeView barcodeView;
    /**
     * Local record of the torch state, flipped on each flashlight tap; it starts false, so the
     * first tap turns the torch on.
     */
    private boolean isLight = false;
    private TextView flashlight;
    /**
     * Created on the first album decode in onSubscribe and disposed in onDestroy, so a decode
     * still running when the screen closes does not deliver its result.
     */
    private CompositeDisposable mCompositeDisposable;
    /**
     * Used for the camera request made in initView; onRequestPermissionsResult closes the screen
     * when any permission under it is refused.
     */
    private int REQUEST_CODE = 10011; // 权限请求码
    String[] cameraPermissions;
    String[] storagePermissions;
    // 权限列表
    private List<String> cameraPermissionList = new ArrayList<>();
    /**
     * Refilled on each album tap with the storage permissions not granted yet.
     */
    private List<String> storagePermissionList = new ArrayList<>();
    /**
     * Request code for the album picker; onActivityResult only reads results under this code.
     */
    public static final int PIC = 10010;
    /**
     * Request code for the storage request made on an album tap; a full grant under it opens the
     * album.
     */
    private int LOCALPIC = 10012;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_qrcode);
        title = $$(R.id.bar_qrcode);
        title.shadowbar(false);
        title.setTitle(getString(R.string.scan), "12");
        title.tvsetting.setText(getString(R.string.local_album));
        barcodeView = $$(R.id.barcode_scanner);
        flashlight = $$(R.id.tv_zxing_flashlight);
        title.tvsetting.setOnClickListener(this);
        flashlight.setOnClickListener(this);

        cameraPermissions = new String[]{
                Manifest.permission.CAMERA,
        };
        storagePermissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        // Before API 23 permissions are granted at install, so only newer versions check. Only the
        // missing ones are requested, and with none missing no dialog appears and scanning
        // proceeds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (int i = 0; i < cameraPermissions.length; i++) {
                if (checkSelfPermission(cameraPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    cameraPermissionList.add(cameraPermissions[i]);
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (cameraPermissionList != null && !cameraPermissionList.isEmpty()) {
                    ActivityCompat.requestPermissions(this, cameraPermissionList.toArray(new String[cameraPermissionList.size()]), REQUEST_CODE);
                }
            }
        }
    }

    @Override
    protected void initData() {
        //扫描只识别二维码以及Code39这种格式的条形码
        List<BarcodeFormat> formats = Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_39);
        barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));

        // Continuous mode keeps firing for every frame that decodes; the callback drops those that
        // come once finish() was called, so parseQRCode runs once per scan.
        barcodeView.decodeContinuous(callback);

        //闪光灯的打开与关闭监听
        barcodeView.setTorchListener(new DecoratedBarcodeView.TorchListener() {
            @Override
            public void onTorchOn() {
                KLog.e("打开闪光灯");
            }

            @Override
            public void onTorchOff() {
                KLog.e("关闭闪光灯");
            }
        });

    }

    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // Results without text are dropped silently, so scanning simply continues. Frames
            // decoded after a code was handed on, while the screen is closing, are dropped too.
            if (result.getText() == null || isFinishing()) {
                return;
            }

            // Shows the decoded text in the scanner's status line before the screen is handed off.
            barcodeView.setStatusText(result.getText());
            parseQRCode(result.getText(), new Bundle());
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        KLog.e("resultCode" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick under PIC is handled; a cancelled picker or another request code
        // leaves the live preview running untouched.
        if (resultCode == RESULT_OK && requestCode == PIC) {
            if (data != null) {
                ArrayList<String> resultPhotos = data.getStringArrayListExtra(EasyPhotos.RESULT_PATHS);
                // The picker was started with a count of one, so the first path is the chosen
                // picture.
                String picturePath = resultPhotos.get(0);
                // The preview is paused so live frames cannot reach parseQRCode while the picture
                // is decoded; onError resumes it.
                barcodeView.pause();
                // The picture is decoded off the main thread on Schedulers.io, and the result is
                // observed on the main thread, where parseQRCode shows toasts and finishes the
                // activity.
                Observable.create(new ObservableOnSubscribe<Result>() {
                    @Override
                    public void subscribe(ObservableEmitter<Result> emitter) throws Exception {
                        Result result = PicUtils.scanningImage(picturePath);
                        emitter.onNext(result);
                    }
                })
                        .subscribeOn(Schedulers.io())//
                        .observeOn(AndroidSchedulers.mainThread())//
                        .subscribe(new Observer<Result>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                if (mCompositeDisposable == null) {
                                    mCompositeDisposable = new CompositeDisposable();
                                }
                                mCompositeDisposable.add(d);
                            }

                            @Override
                            public void onNext(Result result) {
                                parseQRCode(result.getText(), new Bundle());
                            }

                            @Override
                            public void onError(Throwable e) {
                                KLog.e("未识别到图片中的二维码");
                                barcodeView.resume();
                                UIUtils.showToastStr(R.string.qr_not_find);
                            }

                            @Override
                            public void onComplete() {
                                KLog.e("***扫描完成*****");
                            }
                        });

            }
        }
    }

    /**
     * Shared end point for live and album scans. Null or empty text shows a toast and keeps the
     * screen open. Any other text goes to the static MyInfoFragment.myinfoFragmet and the activity
     * finishes, which also makes callback drop later frames through its isFinishing check.
     */
    private void parseQRCode(String result, Bundle extras) {
        if (TextUtils.isEmpty(result)) {
            UIUtils.showToastStr(getString(R.string.unrecognized_qr));
        } else {
            MyInfoFragment.myinfoFragmet.qrcode(result);
            finish();
        }
    }

    /**
     * The camera preview runs only while the screen is in front: resumed here and paused in
     * onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view sees each key first; the default handling runs only when the view does
        // not consume it.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // On API 23 and later, the storage permissions still missing are requested under
            // LOCALPIC, and the album opens from onRequestPermissionsResult once they are granted.
            // With none missing, or before API 23, the picker opens straight away for a single
            // picture, and its result returns under PIC.
            case R.id.menu_edit:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    storagePermissionList.clear();
                    for (int i = 0; i < storagePermissions.length; i++) {
                        if (checkSelfPermission(storagePermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                            storagePermissionList.add(storagePermissions[i]);
                        }
                    }

                    if (storagePermissions != null && !storagePermissionList.isEmpty()) {
                        ActivityCompat.requestPermissions(this, storagePermissionList.toArray(new String[storagePermissionList.size()]), LOCALPIC);
                    } else {
                        EasyPhotos.createAlbum(this, true, GlideEngine.getInstance())
                                //第二个参数：true表示显示相机项
                                .setFileProviderAuthority("cloud.dravenix.dravenix.provider.MyFileProvider")
                                .setCount(1)//参数是数字类型，代表单选或者多选的数量
                                .start(PIC);//请求码
                    }
                } else {
                    EasyPhotos.createAlbum(this, true, GlideEngine.getInstance())
                            //第二个参数：true表示显示相机项
                            .setFileProviderAuthority("cloud.dravenix.dravenix.provider.MyFileProvider")
                            .setCount(1)//参数是数字类型，代表单选或者多选的数量
                            .start(PIC);//请求码
                }
                break;
            case R.id.tv_zxing_flashlight:
                // The torch is switched from isLight alone, so isLight must change together with
                // each setTorchOn or setTorchOff call.
                if (!isLight) {
                    barcodeView.setTorchOn();
                    isLight = true;
                } else {
                    isLight = false;
                    barcodeView.setTorchOff();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing cancels an album decode still in progress. The field is then nulled, so a
        // later onSubscribe would create a fresh container.
        if (mCompositeDisposable != null && !mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.dispose();
            mCompositeDisposable.clear();
            mCompositeDisposable = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any refused camera permission closes the screen; both rationale branches finish the same
        // way, and the return stops at the first refusal.
        if (requestCode == REQUEST_CODE) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        finish();
                    } else {
                        finish();
                    }
                    return;
                }
            }
        } else if (requestCode == LOCALPIC) {
            // 所有权限都已授予才打开相册
            boolean isopen = false;
            // isopen stays true only if every result is granted; a refused one, or no result at
            // all, keeps the album closed.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                    isopen = false;
                    break;
                }
                isopen = true;
            }
            // For example, results of granted then refused set isopen to true, then back to false
            // with a break, so the album stays closed.
            if (isopen) {
                EasyPhotos.createAlbum(this, true, GlideEngine.getInstance())
                        .setFileProviderAuthority("cloud.dravenix.dravenix.provider.MyFileProvider")
                        .setCount(1)//参数是数字类型，代表单选或者多选的数量
                        .start(PIC);
            }
        }
    }
}
