package com.garbenia.protocolo.pmpr.common;

/**
 * A pack file: its name, date and owner node. toString() is the form sent by the
 * protocol, "name;date;owner".
 */
public class FileDataVO {

    private final String fileName;

    private final long fileDate;

    private String fileOwner;

    public FileDataVO(String fileName, long fileDate, String fileOwner) {
        this.fileName = fileName;
        this.fileDate = fileDate;
        this.fileOwner = fileOwner;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileDate() {
        return fileDate;
    }

    public String getFileOwner() {
        return fileOwner;
    }

    public void setFileOwner(String fileOwner) {
        this.fileOwner = fileOwner;
    }

    @Override
    public String toString() {
        return fileName + ";" + fileDate + ";" + fileOwner;
    }
}
