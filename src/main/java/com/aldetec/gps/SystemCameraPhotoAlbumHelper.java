/*
 * Lets an activity take a photo or pick a gallery image and reports the result as a file path.
 * Both open methods first create a new file with newImageFile, remember it in imageFile and pass
 * it as the output. The host activity must forward its onActivityResult here. When the picker left
 * the file empty, it copies the returned gallery image into the file, and it then calls the
 * listener if the file has content.
 */
package com.aldetec.gps;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照或从相册选择图片: 图片写到事先选好的文件中; 相册没有写入该文件而在结果中返回图片地址时, 先把图片复制到该文件
 */
public class SystemCameraPhotoAlbumHelper {

    private static final String TAG = "SystemCameraPhotoAlbum";

    private static final int REQUEST_CODE_CAMERA = 2001;
    private static final int REQUEST_CODE_PHOTO_ALBUM = 2002;

    private Activity activity;
    private OnImageSelectedListener listener;
    /**
     * Set by each open call and read by onActivityResult; while it is still null, no result is
     * reported.
     */
    private File imageFile;

    public SystemCameraPhotoAlbumHelper(Activity activity, OnImageSelectedListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(newImageFile()));
        activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    public void openPhotoAlbum() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // 裁剪后写入指定文件
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(newImageFile()));
        activity.startActivityForResult(intent, REQUEST_CODE_PHOTO_ALBUM);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, String.format("%s,%s,%s", requestCode, resultCode, imageFile));
        // A gallery app may ignore EXTRA_OUTPUT and return the image as a content URI. An empty or
        // missing file marks that case, since File.length gives 0 for both, and the image is then
        // streamed into imageFile in 8 KB chunks.
        if (requestCode == REQUEST_CODE_PHOTO_ALBUM && resultCode == Activity.RESULT_OK
                && data != null && data.getData() != null && imageFile != null && imageFile.length() == 0) {
            try (InputStream in = activity.getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(imageFile)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                // A failed copy is only logged; if the file stays empty, the check below sends no
                // callback.
                Log.w(TAG, "album picture", e);
            }
        }
        // Only a successful camera or gallery result that left bytes in the file reaches the
        // listener; a cancelled pick or an empty file is dropped.
        if ((requestCode == REQUEST_CODE_CAMERA || requestCode == REQUEST_CODE_PHOTO_ALBUM)
                && resultCode == Activity.RESULT_OK
                && imageFile != null && imageFile.length() > 0) {
            listener.onImageSelected(imageFile.getAbsolutePath());
        }
    }

    private File newImageFile() {
        // Prefers the external cache and falls back to the internal one when it is unavailable;
        // the millisecond timestamp gives each call a new file name.
        File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        imageFile = new File(dir, String.format("face_logo_%s.jpg", System.currentTimeMillis()));
        return imageFile;
    }

    public interface OnImageSelectedListener {
        void onImageSelected(String imagePath);
    }
}
