/* Stand-in for the unserved PictureSelector (com.github.LuckSiege.PictureSelector): only the members this project calls. */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.webkit.MimeTypeMap;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片/视频选择入口。选择交给系统的相册或相机（startActivityForResult），
 * 结果回到调用方的 onActivityResult，再用 obtainMultipleResult 取出。
 */
public final class PictureSelector {
    /** 压缩时长边不超过这个像素 */
    private static final int COMPRESS_MAX_SIDE = 2048;
    private static final int COMPRESS_QUALITY = 80;

    /** 最近一次 forResult 的选择参数，obtainMultipleResult 按它合并已选、限制数量、压缩 */
    static PictureSelectionModel sPending;

    private final Activity mActivity;
    private final Fragment mFragment;

    private PictureSelector(Activity activity, Fragment fragment) {
        mActivity = activity;
        mFragment = fragment;
    }

    /** 结果回到这个 Activity 的 onActivityResult */
    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity, null);
    }

    /** 结果回到这个 Fragment 的 onActivityResult */
    public static PictureSelector create(Fragment fragment) {
        return new PictureSelector(null, fragment);
    }

    /** 打开相册 */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(this, mimeType, false);
    }

    /** 打开相机（ofVideo 为录像，其余为拍照） */
    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(this, mimeType, true);
    }

    /**
     * 用外部播放器播放视频
     */
    public void externalPictureVideo(String path) {
        // The video goes to whichever app handles ACTION_VIEW for video, unlike the library, which
        // plays it in its own video screen.
        Uri uri = path.contains("://") ? Uri.parse(path) : Uri.fromFile(new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        getActivity().startActivity(intent);
    }

    Activity getActivity() {
        return mActivity != null ? mActivity : mFragment.getActivity();
    }

    void startActivityForResult(Intent intent, int requestCode) {
        if (mFragment != null) {
            mFragment.startActivityForResult(intent, requestCode);
        } else {
            mActivity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 从结果 Intent 取出选中的媒体：先是 selectionMedia 传入的已选项，再是 Intent 里
     * PictureConfig.EXTRA_RESULT_SELECTION 的列表，再是 clip data / data 里的每个 Uri
     * （拍照时相机不回 Uri，就用拍照前给它的输出 Uri）。总数不超过 maxSelectNum。
     * 内容 Uri 会复制成缓存目录里的文件，path 就是这个文件。
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        // In the library this only reads the list its picker put in the Intent. Here the result is
        // rebuilt from sPending, the model of the most recent forResult call, which decides the
        // prepended prior selection, the count limit and compression. Copying content Uris into
        // the cache directory, decoding image bounds, reading video metadata and compressing all
        // run inside this call, on the calling thread.
        PictureSelectionModel model = sPending;
        ArrayList<LocalMedia> result = new ArrayList<>();
        if (model != null && model.selectionMedia != null) {
            result.addAll(model.selectionMedia);
        }
        List<Uri> uris = new ArrayList<>();
        if (data != null) {
            ArrayList<LocalMedia> extra = data.getParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION);
            if (extra != null) {
                result.addAll(extra);
            }
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    if (clip.getItemAt(i).getUri() != null) {
                        uris.add(clip.getItemAt(i).getUri());
                    }
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        if (uris.isEmpty() && model != null && model.cameraUri != null) {
            uris.add(model.cameraUri);
        }
        for (int i = 0; i < uris.size(); i++) {
            LocalMedia media = toLocalMedia(model, uris.get(i), i);
            if (media != null) {
                result.add(media);
            }
        }
        if (model != null && model.maxSelectNum > 0) {
            while (result.size() > model.maxSelectNum) {
                result.remove(result.size() - 1);
            }
        }
        return result;
    }

    private static LocalMedia toLocalMedia(PictureSelectionModel model, Uri uri, int index) {
        Context context = model != null ? model.appContext : null;
        String mime = context != null ? context.getContentResolver().getType(uri) : null;
        if (mime == null) {
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    MimeTypeMap.getFileExtensionFromUrl(uri.toString()).toLowerCase());
        }
        if (mime == null) {
            mime = model != null && model.mimeType == PictureMimeType.ofVideo() ? "video/mp4" : "image/jpeg";
        }
        String path;
        if ("file".equals(uri.getScheme())) {
            path = uri.getPath();
        } else if (context != null) {
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
            File file = new File(context.getCacheDir(), "picture_" + System.currentTimeMillis() + "_" + index
                    + (ext != null ? "." + ext : ""));
            try (InputStream in = context.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            path = file.getAbsolutePath();
        } else {
            path = uri.toString();
        }

        LocalMedia media = new LocalMedia();
        media.setPath(path);
        // 这里不做裁剪：裁剪结果就是选中的原图
        media.setCutPath(path);
        media.setPictureType(mime);
        if (mime.startsWith("video") || mime.startsWith("audio")) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                media.setDuration(parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
                media.setWidth((int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
                media.setHeight((int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                release(retriever);
            }
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            media.setWidth(Math.max(0, options.outWidth));
            media.setHeight(Math.max(0, options.outHeight));
            if (context != null && model.compress) {
                compress(context, model, media, index);
            }
        }
        return media;
    }

    private static long parse(String value) {
        return value == null ? 0 : Long.parseLong(value);
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 大于 minimumCompressSize（KB）的图片缩到长边不超过 2048 像素、按 JPEG 重新编码；
     * 不大于的直接用原图。
     */
    private static void compress(Context context, PictureSelectionModel model, LocalMedia media, int index) {
        File source = new File(media.getPath());
        if (source.length() / 1024 <= model.minimumCompressSize) {
            media.setCompressPath(media.getPath());
            media.setCompressed(true);
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(media.getWidth(), media.getHeight()) / options.inSampleSize > COMPRESS_MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(media.getPath(), options);
        if (bitmap == null) {
            return;
        }
        File out = new File(context.getCacheDir(), "compress_" + System.currentTimeMillis() + "_" + index + ".jpg");
        try (OutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESS_QUALITY, stream);
            media.setCompressPath(out.getAbsolutePath());
            media.setCompressed(true);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            bitmap.recycle();
        }
    }
}
