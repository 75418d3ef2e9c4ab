/*
 * Holds one restore-list entry, filled by the constructor and read through getters. Each setter
 * replaces one field, and nothing is checked or derived.
 */
package com.soltarex.jombudget.model;

import java.io.File;

/**
 * One backup in the restore list: its local file (null for the Drive backup), its name, the
 * label of its source, and its date and time.
 */
public class BackupFile {

    private File file;
    private String fileName;
    private String source;
    /**
     * Date and time are stored as ready-made strings. Nothing here parses or orders them.
     */
    private String date;
    private String time;

    public BackupFile(File file, String fileName, String source, String date, String time) {
        this.file = file;
        this.fileName = fileName;
        this.source = source;
        this.date = date;
        this.time = time;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Returns the source label, the same value as getSource. There is no separate type field.
     */
    public String getType() {
        return source;
    }
}
