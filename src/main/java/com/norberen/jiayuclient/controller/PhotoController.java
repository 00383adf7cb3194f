/*
 * Keeps one shared photo-picking state: the device image list, the current selection with its size
 * limit, the path of the last camera shot and an optional result listener. startPicking resets the
 * selection and its limit, then opens ImagePickingActivity. Other code adds to or clears the
 * selection through addSelected and clearSelected, and onResult hands the selection to the
 * listener. startTaken creates an empty JPEG file and asks the camera to write into it;
 * getTakenFileName and notifySystemGalleryUpdate then use that stored path. Most fields are
 * static, so every instance sees the same lists and limit.
 */
package com.norberen.jiayuclient.controller;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.norberen.jiayuclient.persistence.SimplePhotoModel;
import com.norberen.jiayuclient.ui.activity.ImagePickingActivity;
import com.norberen.jiayuclient.ui.activity.ImagePreviewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 图片控制控制器
 */
public class PhotoController {
    public static final String JPEG_FILE_PREFIX = "IMG_";
    public static final String JPEG_FILE_SUFFIX = ".jpg";
    static PhotoController mInstance;
    /**
     * Cache of device images built by getPhotos. It is null until first loaded; after that
     * getPhotos returns it as is, and addSelected appends new models to it.
     */
    private static List<SimplePhotoModel> images;
    /**
     * The current selection, shared by all callers. getSelectedModel and onResult hand out this
     * same list object, not a copy.
     */
    private static List<SimplePhotoModel> selected = new ArrayList<>();
    /**
     * Limit checked only by the single-item addSelected. startPicking sets it, and 1 means single
     * choice.
     */
    private static int mMaxSelect = 1;
    /**
     * Absolute path of the file made by the last startTaken, or null if that file could not be
     * created or no photo has been started.
     */
    private static String mCurrentPhotoPath = null;
    /**
     * Receives the selection in onResult. Only the listener overload of startPicking sets it; the
     * other overload leaves it null.
     */
    private OnResultListener mResultListener;

    public static PhotoController getInstance() {
        if (mInstance == null) {
            mInstance = new PhotoController();
        }
        return mInstance;
    }

    public int getAllowMax() {
        return mMaxSelect;
    }

    public List<SimplePhotoModel> getSelectedModel() {
        return selected;
    }

    /**
     * 添加一个选择
     *
     * @param simplePhotoModel
     * @return 当前已选择的照片总数
     */
    public int addSelected(SimplePhotoModel simplePhotoModel) {
        // Adds only while below the limit and not already present; indexOf relies on the model's
        // equals. Example: with mMaxSelect 3 and two selected, a new photo makes the count 3, and
        // a fourth call leaves it at 3.
        if (selected.size() < mMaxSelect) {
            if (selected.indexOf(simplePhotoModel) == -1)
                selected.add(simplePhotoModel);
        }
        // Independent of the limit: once the image list is loaded, a new model is appended to it
        // even when the selection is full, so it then appears in what getPhotos returns.
        if (images != null) {
            if (images.indexOf(simplePhotoModel) == -1)
                images.add(simplePhotoModel);
        }
        return selected.size();
    }

    /**
     * Skips duplicates but, unlike the single-item overload, does not compare against mMaxSelect
     * and does not touch the image cache.
     */
    public int addSelected(List<SimplePhotoModel> simplePhotoModels) {
        for (int i = 0; i < simplePhotoModels.size(); i++) {
            if (selected.indexOf(simplePhotoModels.get(i)) == -1)
                selected.add(simplePhotoModels.get(i));
        }
        return selected.size();
    }

    /**
     * 清空一次选中的图片
     */
    public void clearSelected() {
        selected.clear();
    }

    /**
     * 开始图片选择流程
     *
     * @param context           context
     * @param preSelectedPhotos 之前已选择的图片集合，这些图片会优先选择
     * @param maxSelect         本次可选取的最大数量，1代表单选
     */
    public void startPicking(Activity context, List<SimplePhotoModel> preSelectedPhotos, int maxSelect) {
        // Drops any listener left from an earlier pick, so onResult will not call it for this
        // pick.
        if (mResultListener != null) mResultListener = null;
        selected.clear();
        if (preSelectedPhotos != null)
            selected.addAll(preSelectedPhotos);
        mMaxSelect = maxSelect;
        Intent intent = new Intent(context, ImagePickingActivity.class);
        context.startActivityForResult(intent, 2);
    }

    public void startPicking(Activity context, List<SimplePhotoModel> preSelectedPhotos, int maxSelect, OnResultListener listener) {
        if (mResultListener != null) mResultListener = null;
        selected.clear();
        if (preSelectedPhotos != null)
            selected.addAll(preSelectedPhotos);
        mMaxSelect = maxSelect;
        mResultListener = listener;
        Intent intent = new Intent(context, ImagePickingActivity.class);
        context.startActivityForResult(intent, 2);
    }

    /**
     * Loads once. Later calls return the cached list whatever resolver is passed.
     */
    public List<SimplePhotoModel> getPhotos(ContentResolver mContentResolver) {
        if (images != null) return images;
        images = new ArrayList<SimplePhotoModel>();
        final String[] project = new String[]{
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA
        };

        Uri sdUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Uri internalUri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
        // External images come first, newest first by DATE_ADDED, followed by internal images in
        // the same order; the combined list is not re-sorted.
        Cursor sdCursor = mContentResolver.query(sdUri, project, null, null, MediaStore.Images.Media.DATE_ADDED + " desc");
        Cursor innerCursor = mContentResolver.query(internalUri, project, null, null, MediaStore.Images.Media.DATE_ADDED + " desc");

        int displayNameIndex = sdCursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
        int dataIndex = sdCursor.getColumnIndex(MediaStore.Images.Media.DATA);
        int idIndex = sdCursor.getColumnIndex(MediaStore.Images.Media._ID);

        if (sdCursor.moveToFirst()) {
            do {
                SimplePhotoModel model = new SimplePhotoModel();
                model.id = sdCursor.getInt(idIndex);
                model.name = sdCursor.getString(displayNameIndex);
                model.path = sdCursor.getString(dataIndex);
                images.add(model);
            } while (sdCursor.moveToNext());
        }

        if (innerCursor.moveToFirst()) {
            do {
                SimplePhotoModel model = new SimplePhotoModel();
                model.id = innerCursor.getInt(idIndex);
                model.name = innerCursor.getString(displayNameIndex);
                model.path = innerCursor.getString(dataIndex);
                images.add(model);
            } while (innerCursor.moveToNext());
        }
        sdCursor.close();
        innerCursor.close();

        return images;
    }

    /**
     * Writes the bitmap as a PNG named after the current milliseconds in the external storage
     * root, then adds it to the selection. Returns null after closing the stream if writing fails,
     * and in that case the selection is not changed.
     */
    public File saveBitmapAsFile(Bitmap mBitmap) {
        File file;
        String path = Environment.getExternalStorageDirectory().toString();
        OutputStream fOut = null;
        String nowString = System.currentTimeMillis() + ".png";
        file = new File(path, nowString); // the File to save to
        // On a name clash the existing file is deleted and a new timestamp is read for the name.
        if (file.exists()) {
            file.delete();
            file = new File(path, System.currentTimeMillis() + ".png");
        }
        try {
            fOut = new FileOutputStream(file);
            // Quality 100 is ignored for PNG, which is lossless.
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close(); // do not forget to close the stream
        } catch (Exception e) {
            e.printStackTrace();
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException ignored) {
                }
            }
            return null;
        }
        SimplePhotoModel simplePhotoModel = new SimplePhotoModel();
        simplePhotoModel.name = file.getName();
        simplePhotoModel.path = file.getPath();
        // Subject to mMaxSelect like any other addSelected call, but it still joins the image
        // cache if that is loaded.
        addSelected(simplePhotoModel);
        return file;
    }


    /**
     * Returns a hidden folder under the public Pictures directory. Returns null when external
     * storage is not mounted or the folder cannot be made.
     */
    public File getAlbumDir() {
        File storageDir = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // getExternalStoragePublicDirectory exists from API 8, so older releases build the
            // path by hand.
            if (Build.VERSION.SDK_INT >= 8){
                storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ".Ruhoo");
            }else{
                storageDir = new File(Environment.getExternalStorageDirectory() + "/dcim/.Ruhoo");
            }
            if (storageDir != null) {
                // mkdirs returns false when the folder already exists, so only a folder that is
                // still missing afterwards counts as a failure.
                if (! storageDir.mkdirs()) {
                    if (! storageDir.exists()){
                        Log.d("CameraSample", "failed to create directory");
                        return null;
                    }
                }
            }
        }

        return storageDir;
    }

    /**
     * Creates an empty file whose name starts with IMG_, a yyyyMMdd_HHmmss timestamp and an
     * underscore. createTempFile inserts unique characters before .jpg, so two calls in the same
     * second do not collide. With a null album folder, the default temp directory is used.
     */
    public File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
        File albumF = getAlbumDir();
        File imageF = File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, albumF);
        return imageF;
    }

    /**
     * 开始拍照
     * @param activity
     */
    public void startTaken(Activity activity) {
        // If no file can be created, the intent is still sent without EXTRA_OUTPUT and
        // mCurrentPhotoPath stays null.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try{
            File file = createImageFile();
            mCurrentPhotoPath = file.getAbsolutePath();
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        } catch (IOException e) {
            e.printStackTrace();
            mCurrentPhotoPath = null;
        }
        activity.startActivityForResult(takePictureIntent, 1);
    }

    /**
     * 获取拍照的图片的文件名
     *
     * @return 拍照的文件名
     */
    public String getTakenFileName() {
        return mCurrentPhotoPath;
    }

    /**
     * 图片预览
     *
     * @param activity 需要返回的activity
     * @param photos   当前需要预览的图片集
     * @param index    指定从当前第几张开始
     */
    public void startPreview(Activity activity, List<SimplePhotoModel> photos, int index) {
        Intent intent = new Intent(activity, ImagePreviewActivity.class);
        // The list must be Serializable at runtime; otherwise this cast throws ClassCastException.
        intent.putExtra("BUNDLE_KEY_SELECT_IMAGES", (Serializable) photos);
        intent.putExtra("BUNDLE_KEY_SELECT_INDEX", index);
        activity.startActivity(intent);
    }

    /**
     * 通知系统图库更新,拍照用
     *
     * @param context
     */
    public void notifySystemGalleryUpdate(Context context) {

        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // Depends on startTaken having stored a path. With null, the File constructor throws
        // NullPointerException.
        File f = new File(mCurrentPhotoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * 挑完之后的回调
     */
    public interface OnResultListener {
        public void onResult(List<SimplePhotoModel> simplePhotoModels);
    }

    /**
     * Passes the live selection list to the listener set by startPicking, and does nothing if
     * there is no listener.
     */
    public void onResult() {
        if (mResultListener != null)
            mResultListener.onResult(selected);
    }
}
