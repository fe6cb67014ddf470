/*
 * A bottom popup offering the camera or the photo album as the source for a device face logo. Each
 * button dismisses the popup first and then hands off to the shared SystemCameraPhotoAlbumHelper,
 * whose result comes back through the owning activity's onActivityResult.
 */
package com.aldetec.gps.view.device.edit;

import android.content.Context;
import android.view.View;

import com.aldetec.gps.R;
import com.aldetec.gps.SystemCameraPhotoAlbumHelper;
import com.aldetec.gps.view.base.BasePopupWindow;

public class FaceLogoSelector extends BasePopupWindow {
    private static final String TAG = "FaceLogoSelector";

    private SystemCameraPhotoAlbumHelper cameraPhotoAlbumHelper;

    /**
     * The helper belongs to the activity, which also routes its results; this popup only triggers
     * it.
     */
    public FaceLogoSelector(Context context, SystemCameraPhotoAlbumHelper cameraPhotoAlbumHelper) {
        super(context);
        this.cameraPhotoAlbumHelper = cameraPhotoAlbumHelper;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_edit_popup_face_logo_selector;
    }

    @Override
    protected void initViews(View rootView) {
        rootView.findViewById(R.id.btn_face_logo_camera)
                .setOnClickListener(v -> {
                    dismiss();
                    cameraPhotoAlbumHelper.openCamera();
                });
        rootView.findViewById(R.id.btn_face_logo_photo_album)
                .setOnClickListener(v -> {
                    dismiss();
                    cameraPhotoAlbumHelper.openPhotoAlbum();
                });
    }


}
