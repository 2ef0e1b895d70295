// Stand-in for the image chooser library's ChosenImage: the paths of the written image and its
// two thumbnails.
package com.kbeanie.imagechooser.api;

public class ChosenImage {
    private final String filePathOriginal;
    private final String fileThumbnail;
    private final String fileThumbnailSmall;

    ChosenImage(String filePathOriginal, String fileThumbnail, String fileThumbnailSmall) {
        this.filePathOriginal = filePathOriginal;
        this.fileThumbnail = fileThumbnail;
        this.fileThumbnailSmall = fileThumbnailSmall;
    }

    public String getFilePathOriginal() {
        return filePathOriginal;
    }

    public String getFileThumbnail() {
        return fileThumbnail;
    }

    public String getFileThumbnailSmall() {
        return fileThumbnailSmall;
    }
}
