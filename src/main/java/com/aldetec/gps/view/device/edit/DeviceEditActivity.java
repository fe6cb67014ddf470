/*
 * Shows one device's name, serial number and face logo in one of three modes chosen by the
 * viewType extra: bind a new serial, modify an editable device, or only look at one. User actions
 * go to DeviceEditPresenter, which calls back through the IDeviceEditView methods here to read the
 * fields and to report upload progress, success and failure. A picked image flows from
 * SystemCameraPhotoAlbumHelper through onActivityResult into the callback set in afterViews, which
 * previews it and starts the upload. The uploaded URL replaces faceLogo, and bind or modify later
 * sends whatever faceLogo holds at that moment.
 */
package com.aldetec.gps.view.device.edit;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.aldetec.gps.R;
import com.aldetec.gps.SystemCameraPhotoAlbumHelper;
import com.aldetec.gps.db.model.AccountDevice;
import com.aldetec.gps.view.base.BaseActivity;
import com.aldetec.gps.view.device.map.DeviceMapActivity;
import com.aldetec.gps.widget.CircleProgressBar;
import com.aldetec.gps.widget.FontHelper;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.device_edit_activity)
public class DeviceEditActivity extends BaseActivity implements IDeviceEditView {
    private static final String TAG = "DeviceEditActivity";

    /**
     * Mode codes carried by the viewType extra; afterViews and onBtnSubmitClick branch on them,
     * and any other value keeps the default layout with submit doing nothing.
     */
    private static final int VIEW_TYPE_BIND = 1;
    private static final int VIEW_TYPE_MODIFY = 2;
    private static final int VIEW_TYPE_LOOK = 3;

    @Extra
    protected int viewType;
    @Extra
    protected String deviceName;
    @Extra
    protected String deviceSN;
    @Extra
    protected String deviceId;
    /**
     * Face logo URL, taken from the extra and overwritten by setFaceLogo after an upload; both
     * start methods pass a non-null value, which afterViews relies on when it calls isEmpty.
     */
    @Extra
    protected String faceLogo;

    @ViewById
    protected EditText etDeviceName;
    @ViewById
    protected TextView tvDeviceSn;
    @ViewById
    protected ImageView ivBack;
    @ViewById
    protected TextView tvUnbind;
    @ViewById
    protected TextView tvTitle;
    @ViewById
    protected ImageView ivOpenCameraOrPhotoAlbum;
    @ViewById
    protected SimpleDraweeView sdvFaceLogo;
    @ViewById
    protected Button btnSubmit;
    @ViewById
    protected CircleProgressBar cpvUploadFaceLogo;

    @ViewById
    protected RelativeLayout rlContainer;

    private FaceLogoSelector faceLogoSelector;
    private UnbindConfirmPopup unbindConfirmPopup;
    private SystemCameraPhotoAlbumHelper faceLogoHelper;
    private DeviceEditPresenter deviceEditPresenter;

    @Override
    protected boolean onBackKeyDown() {
        return false;
    }

    /**
     * Opens the screen to bind a new device by serial number; the other extras are empty strings
     * so afterViews can use them without null checks, and no result goes back to the caller.
     */
    public static void startBind(Context context, String deviceSN) {
        DeviceEditActivity_.intent(context)
                .viewType(VIEW_TYPE_BIND)
                .deviceSN(deviceSN)
                .deviceName("")
                .deviceId("")
                .faceLogo("")
                .start();
    }

    /**
     * Opens an existing device for the caller's onActivityResult; for example a device of type 1
     * opens in mode 2 (modify) and a device of type 3 opens in mode 3 (look). A null face logo
     * becomes an empty string so afterViews skips loading it.
     */
    public static void start(Context context, AccountDevice device, int requestCode) {
        // device type 1 may be edited, any other type is read-only
        int viewType = device.getDeviceType() == 1 ? VIEW_TYPE_MODIFY : VIEW_TYPE_LOOK;
        String facelogo = device.getFaceLogo();
        if (facelogo == null) facelogo = "";
        DeviceEditActivity_.intent(context)
                .viewType(viewType)
                .deviceSN(device.getSn())
                .deviceName(device.getDeviceName())
                .deviceId(device.getDeviceId())
                .faceLogo(facelogo)
                .startForResult(requestCode);
    }

    @AfterViews
    protected void afterViews() {
        // The presenter reads the account and DAO once here, so it has to exist before any click
        // handler or callback runs.
        deviceEditPresenter = new DeviceEditPresenter(this, this);

        // Default title for modify and look modes; bind mode overrides it just below.
        tvTitle.setText(R.string.device_info);
        if (viewType == VIEW_TYPE_BIND) {
            tvUnbind.setVisibility(View.GONE);
            tvTitle.setText(R.string.device_bind);
        } else if (viewType == VIEW_TYPE_LOOK) {
            tvUnbind.setVisibility(View.GONE);
            btnSubmit.setVisibility(View.GONE);
            etDeviceName.setEnabled(false);
            ivOpenCameraOrPhotoAlbum.setVisibility(View.GONE);
            sdvFaceLogo.setEnabled(false);
        }
        // Only the editable modes create the image helper, logo selector and unbind popup; in look
        // mode these stay null, and the views that would open them are hidden or disabled above.
        if (viewType == VIEW_TYPE_BIND || viewType == VIEW_TYPE_MODIFY) {
            faceLogoHelper = new SystemCameraPhotoAlbumHelper(this,
                    (imagePath) -> {
                        File file = new File(imagePath);
                        sdvFaceLogo.setImageURI(Uri.fromFile(file));
                        Drawable d = Drawable.createFromPath(imagePath);
                        sdvFaceLogo.getHierarchy().setPlaceholderImage(d);
                        deviceEditPresenter.uploadFaceLogo(imagePath);
                    });
            faceLogoSelector = new FaceLogoSelector(this, faceLogoHelper);
            unbindConfirmPopup = new UnbindConfirmPopup(this, () -> deviceEditPresenter.unbind());
        }
        etDeviceName.setText(deviceName);
        tvDeviceSn.setText(deviceSN);

        // An empty string means no logo yet, so the default image is kept.
        if (!faceLogo.isEmpty()) {
            Uri uri = Uri.parse(faceLogo);
            sdvFaceLogo.setImageURI(uri);
        }

        cpvUploadFaceLogo.setTypeface(FontHelper.getCustomFont());
        // The progress bar hides itself when it reports its end; on failure onUploadFaceLogoFailed
        // hides it instead.
        cpvUploadFaceLogo.setOnEndListener(() -> cpvUploadFaceLogo.setVisibility(View.GONE));
    }

    @Click(R.id.iv_back)
    protected void onIvBackClick() {
        finish();
    }

    @Click(R.id.tv_unbind)
    protected void onTvUnBindClick() {
        unbindConfirmPopup.showAtBottom(rlContainer);
    }

    @Click(R.id.btn_submit)
    protected void onBtnSubmitClick() {
        // Look mode never reaches this handler because its submit button is hidden.
        if (viewType == VIEW_TYPE_BIND) {
            deviceEditPresenter.bind();
        } else if (viewType == VIEW_TYPE_MODIFY) {
            deviceEditPresenter.modify();
        }
    }

    @Click({R.id.iv_open_camera_or_photo_album, R.id.sdv_face_logo})
    protected void onIvOpenCameraOrPhotoAlbumClick() {
        faceLogoSelector.showAtBottom(rlContainer);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera and album results go to the helper, which in turn calls the image callback set in
        // afterViews.
        faceLogoHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setFaceLogo(String faceLogo) {
        // Storing the URL here is what makes bind and modify send the new logo through
        // getFaceLogo.
        this.faceLogo = faceLogo;
        Uri uri = Uri.parse(faceLogo);
        sdvFaceLogo.setImageURI(uri);
    }

    @Override
    public void onUploadFaceLogoFailed() {
        cpvUploadFaceLogo.setVisibility(View.GONE);
        Toast.makeText(this, R.string.device_edit_upload_face_logo_failed, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onUploadFaceLogoStart() {
        cpvUploadFaceLogo.setVisibility(View.VISIBLE);
        // Reset to zero for each new upload, since onUploadingFaceLogo adds to the current value
        // instead of setting it.
        cpvUploadFaceLogo.setProgress(0);
    }

    @Override
    public void onUploadingFaceLogo(int progress) {
        cpvUploadFaceLogo.addProgress(progress);
    }

    @Override
    public String getSN() {
        return deviceSN;
    }

    @Override
    public String getDeviceName() {
        // Reads the live text, so the presenter validates what the user typed at the moment of
        // submitting.
        return etDeviceName.getText().toString();
    }

    @Override
    public String getFaceLogo() {
        return faceLogo;
    }

    @Override
    public String getEditDeviceId() {
        return deviceId;
    }

    @Override
    public void onBindSuccess() {
        showMsg(R.string.device_bind_success);
        finish();
    }

    @Override
    public void onModifySuccess() {
        showMsg(R.string.device_modify_success);
        finish();
    }

    @Override
    public void onUnbindSuccess() {
        // This result code tells the opener, started through startForResult in start, that the
        // device was deleted.
        setResult(DeviceMapActivity.RESULT_CODE_DELETED);
        finish();
    }

    @Override
    public void showMsg(String msg) {

    }

    @Override
    public void showMsg(int msgResId) {
        Toast.makeText(this, msgResId, Toast.LENGTH_LONG).show();
    }
}
