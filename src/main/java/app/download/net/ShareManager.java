/*
 * Builds Android share intents for album files: one process-wide instance turns a local path into
 * a FileProvider content URI for ACTION_SEND, or forwards ready URIs for ACTION_SEND_MULTIPLE,
 * both through the system chooser. setFileProviderName must run before shareFile.
 */
package app.download.net;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

public class ShareManager {

    /**
     * The holder class is initialized on the first getInstance call, which creates the single
     * instance lazily.
     */
    private static class InstanceHolder {
        private static final ShareManager INSTANCE = new ShareManager();
    }

    public static ShareManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 分享文件需通过FileProvider获取Uri
     */
    private String fileProviderName;

    private ShareManager() {
    }

    /**
     * @param fileProviderName 须在AlbumFragment设置
     */
    public void setFileProviderName(String fileProviderName) {
        this.fileProviderName = fileProviderName;
    }

    public void shareFile(Context context, String filePath) {
        if (TextUtils.isEmpty(fileProviderName)) {
            // Fails fast when no authority was set, before FileProvider is used.
            throw new NullPointerException("请在 albumfragment 设置fileProviderName");
        }
        Uri fileUri = FileProvider.getUriForFile(context, fileProviderName, new File(filePath));
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        shareIntent.setType(filePath.toLowerCase().endsWith(".mp4") ? "video/*" : "image/*");
        context.startActivity(Intent.createChooser(shareIntent, ""));
    }

    public void shareMultiple(Context context, ArrayList<Uri> fileUris) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
        shareIntent.setType("image/*");
        context.startActivity(Intent.createChooser(shareIntent, ""));
    }

}
