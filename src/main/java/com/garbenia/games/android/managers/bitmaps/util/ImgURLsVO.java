/*
 * Describes up to four image variants that share one base URL and image index; each slot has its
 * own file prefix, extension and size string. Each getFileUrlN builds its address on its first
 * call from the base URL, prefix, index, extension and, for slots 1 to 3, an optional density
 * segment. Later calls return that cached string, so every setter must run before the first get.
 */
package com.garbenia.games.android.managers.bitmaps.util;

public class ImgURLsVO {

    private String url;
    private String fileUrl1;
    private String fileUrl2;
    private String fileUrl3;
    private String fileUrl4;
    private int imgIdx;
    private String filePrefix1;
    private String filePrefix2;
    private String filePrefix3;
    private String filePrefix4;
    /**
     * Size strings are only stored and returned; nothing in this class reads them.
     */
    private String fileSize1;
    private String fileSize2;
    private String fileSize3;
    private String fileSize4;
    /**
     * Extensions default to empty, so an unset one adds nothing to the URL.
     */
    private String fileExt1 = "";
    private String fileExt2 = "";
    private String fileExt3 = "";
    private String fileExt4 = "";
    /**
     * Null means no density segment is appended.
     */
    private String densityType = null;

    public void setDensityType(String densityType) {
        // Null or blank input is ignored and any earlier value is kept; a non-blank value is
        // stored untrimmed.
        if (densityType != null && !densityType.trim().isEmpty()) {
            this.densityType = densityType;
        }

    }

    public void setURL(String url) {
        this.url = url;
    }

    public String getFileUrl1() {
        // Built once: with url 'base', prefix 'car', index 3, extension '.png' and density 'hdpi'
        // the result is 'base/car3.png/hdpi', and later setter calls leave it unchanged. An unset
        // prefix is concatenated as the text 'null'.
        if (this.fileUrl1 == null) {
            if (densityType == null) {
                this.fileUrl1 = url + "/" + filePrefix1 + imgIdx + fileExt1;
            } else {
                this.fileUrl1 = url + "/" + filePrefix1 + imgIdx + fileExt1 + "/" + densityType;
            }
        }
        return fileUrl1;
    }

    public String getFileUrl2() {
        if (this.fileUrl2 == null) {
            if (densityType == null) {
                this.fileUrl2 = url + "/" + filePrefix2 + imgIdx + fileExt2;
            } else {
                this.fileUrl2 = url + "/" + filePrefix2 + imgIdx + fileExt2 + "/" + densityType;
            }
        }
        return fileUrl2;
    }

    public String getFileUrl3() {
        if (this.fileUrl3 == null) {
            if (densityType == null) {
                this.fileUrl3 = url + "/" + filePrefix3 + imgIdx + fileExt3;
            } else {
                this.fileUrl3 = url + "/" + filePrefix3 + imgIdx + fileExt3 + "/" + densityType;
            }
        }
        return fileUrl3;
    }

    public String getFileUrl4() {
        if (this.fileUrl4 == null) {
            // Unlike slots 1 to 3, this URL never gets the density segment.
            this.fileUrl4 = url + "/" + filePrefix4 + imgIdx + fileExt4;
        }
        return fileUrl4;
    }

    public int getImgIdx() {
        return imgIdx;
    }

    /**
     * Shared by all four slots; changing it after a URL was built does not alter that URL.
     */
    public void setImgIdx(int imgIdx) {
        this.imgIdx = imgIdx;
    }

    /**
     * Prefix and extension are always set together; slots 2 to 4 follow the same pattern.
     */
    public void setFilePrefixAndExt1(String filePrefix, String ext) {
        this.filePrefix1 = filePrefix;
        this.fileExt1 = ext;
    }

    public void setFilePrefixAndExt2(String filePrefix, String ext) {
        this.filePrefix2 = filePrefix;
        this.fileExt2 = ext;
    }

    public void setFilePrefixAndExt3(String filePrefix, String ext) {
        this.filePrefix3 = filePrefix;
        this.fileExt3 = ext;
    }

    public void setFilePrefixAndExt4(String filePrefix, String ext) {
        this.filePrefix4 = filePrefix;
        this.fileExt4 = ext;
    }

    public String getFilePrefix1() {
        return filePrefix1;
    }

    public String getFilePrefix2() {
        return filePrefix2;
    }

    public String getFilePrefix3() {
        return filePrefix3;
    }

    public String getFilePrefix4() {
        return filePrefix4;
    }

    public String getFileSize1() {
        return fileSize1;
    }

    public void setFileSize1(String fileSize1) {
        this.fileSize1 = fileSize1;
    }

    public String getFileSize2() {
        return fileSize2;
    }

    public void setFileSize2(String fileSize2) {
        this.fileSize2 = fileSize2;
    }

    public String getFileSize3() {
        return fileSize3;
    }

    public void setFileSize3(String fileSize3) {
        this.fileSize3 = fileSize3;
    }

    public String getFileSize4() {
        return fileSize4;
    }

    public void setFileSize4(String fileSize4) {
        this.fileSize4 = fileSize4;
    }

    public String getFileExt1() {
        return fileExt1;
    }

    public String getFileExt2() {
        return fileExt2;
    }

    public String getFileExt3() {
        return fileExt3;
    }

    public String getFileExt4() {
        return fileExt4;
    }

}
