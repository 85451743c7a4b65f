package com.obdarix.app.profile;

/**
 * Event from PictureUploadRequest; the path is the uploaded local file on success and null on
 * failure.
 */
class PictureUploadResult {

    private final boolean success;
    private final String picturePath;

    PictureUploadResult(boolean success, String picturePath) {
        this.success = success;
        this.picturePath = picturePath;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getPicturePath() {
        return picturePath;
    }
}
