/*
 * Queues files and uploads them one at a time to a Miura accessory, reporting the overall outcome
 * to a single SuccessFailureListener. Each addFile call can compute an MD5 and adds the file's
 * size to totalBytes. start then sets the shared ProgressBar's maximum from that total and
 * installs a FileUploadHandler for the first file. Each success callback removes the finished
 * handler, advances currentIndex and installs the next handler; when the queue is used up,
 * onSuccess fires. The first failure ends the run with onFailure. Files must be added before
 * start, because the bar's maximum is read only there.
 */
package io.mpos.accessories.miura;

import io.mpos.accessories.miura.handlers.FileUploadHandler;
import io.mpos.accessories.miura.handlers.ChainHandler;
import io.mpos.accessories.miura.handlers.listener.UploadListener;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AccessoryFile;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.CacheHelper;
import io.mpos.shared.helper.Log;
import io.mpos.specs.helper.ByteHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MiuraFileUploader implements UploadListener {

    private MiuraPaymentAccessory accessory;
    /**
     * Files are uploaded in the order they were added, and currentIndex points into this list.
     */
    private List<AccessoryFile> files = Collections.synchronizedList(new ArrayList<AccessoryFile>());
    /**
     * Sum of payload lengths, or size estimates for cached files; start uses it as the progress
     * bar's maximum.
     */
    private int totalBytes = 0;
    private SuccessFailureListener listener;
    private String[] paths;
    private int currentIndex;
    /**
     * Its width comes from the accessory display's line width, and it is passed to every upload
     * handler.
     */
    private ProgressBar progressBar;

    public MiuraFileUploader(MiuraPaymentAccessory accessory, String[] paths, SuccessFailureListener listener) {
        this.accessory = accessory;
        this.listener = listener;
        this.paths = paths;
        progressBar = new ProgressBar(accessory.getDisplayModule().getLineWidth());
    }

    /**
     * When addHash is set and the payload is non-empty, the file gets a hex MD5 of its payload. A
     * missing cache file or an exception reports onFailure and leaves the file out of the queue,
     * but the method still returns normally.
     */
    private void addFileToQueue(AccessoryFile file, boolean addHash) {
        try {
            if (addHash) {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                if (file.getPayload() != null && file.getPayload().length > 0) {
                    String md5Data = ByteHelper.toHexShortString(md5.digest(file.getPayload()));
                    file.setMD5(md5Data);
                }
            }
            // A null payload means the content is looked up in the cache under the file's name.
            if (file.getPayload() == null) {
                File contentFile = CacheHelper.getInstance().getLocation(file.getFilename());
                if (contentFile != null) {
                    // estimate the payload size from the cached file's length
                    totalBytes += ((contentFile.length() * 3) / 4);
                } else {
                    Log.e("MiuraAccessoryFileUploader", "file does not exist in cache:" + file.getFilename());
                    listener.onFailure(new DefaultMposError(ErrorType.ACCESSORY_ERROR));
                    return;
                }
            } else {
                totalBytes += file.getPayload().length;
            }
            files.add(file);
        } catch (Exception e) {
            Log.e("MiuraAccessoryFileUploader", "can't add file: " + file.getFilename(), e);
            listener.onFailure(new DefaultMposError(ErrorType.ACCESSORY_ERROR));
        }
    }

    /**
     * Requires currentIndex < files.size(); calling start with an empty queue makes files.get(0)
     * throw IndexOutOfBoundsException.
     */
    private void uploadCurrentFile() {
        FileUploadHandler uploadHandler = new FileUploadHandler(accessory, paths, progressBar, this, files.get(currentIndex));
        accessory.addAndSetupChainHandler(uploadHandler);
    }

    public final void start() {
        progressBar.setMax(totalBytes);
        uploadCurrentFile();
    }

    @Override
    public final void onFileUploaded(ChainHandler chainHandler) {
        new StringBuilder("Uploading file was successful ").append(files.get(currentIndex).getFilename());
        // The finished handler is detached before the next one is added, so this uploader never
        // has two handlers on the accessory at once.
        accessory.removeChainHandler(chainHandler);
        currentIndex++;
        // With three queued files, the third success raises currentIndex to 3, which equals the
        // size, so onSuccess(null) fires and no further handler is created.
        if (currentIndex >= files.size()) {
            listener.onSuccess(null);
            return;
        }
        uploadCurrentFile();
    }

    @Override
    public final void onFileUploadFailed(ChainHandler chainHandler, MposError e) {
        new StringBuilder("Uploading file failed ").append(files.get(currentIndex).getFilename());
        // The first failure stops the queue; the remaining files are never uploaded and
        // currentIndex is left where it was.
        accessory.removeChainHandler(chainHandler);
        listener.onFailure(e);
    }

    public final void addFile(AccessoryFile file) {
        addFileToQueue(file, true);
    }

    /**
     * The string is encoded as UTF-8 bytes. A null string adds nothing and does not notify the
     * listener.
     */
    public final void addFile(String filename, String str, boolean singleFile) {
        if (str != null) {
            try {
                addFile(filename, str.getBytes("UTF-8"), true);
            } catch (UnsupportedEncodingException e) {
                Log.e("AccessoryFileUploader", "can't add file: " + filename, e);
                listener.onFailure(new DefaultMposError(ErrorType.ACCESSORY_ERROR));
            }
        }
    }

    /**
     * singleFile decides whether an MD5 is computed for this payload. A null payload is ignored
     * without notifying the listener.
     */
    public final void addFile(String filename, byte[] payload, boolean singleFile) {
        if (payload != null) {
            try {
                addFileToQueue(new AccessoryFile(filename, payload), singleFile);
            } catch (Exception e) {
                Log.e("AccessoryFileUploader", "can't add file: " + filename, e);
                listener.onFailure(new DefaultMposError(ErrorType.ACCESSORY_ERROR));
            }
        }
    }
}
