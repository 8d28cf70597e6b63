/*
 * Static helpers that read and write whole text files as UTF-8, check whether a path exists, and
 * delete single files or whole directory trees. Failures are printed and swallowed instead of
 * thrown. A failed write does nothing, a failed read returns null, and the delete methods ignore
 * the boolean that File.delete returns.
 */
package com.evralix.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 文本文件读写、删除
 */
public class FileUtils {

    /**
     * 文件或文件夹是否存在
     */
    public static boolean isFileExist(String path) {
        // A null path returns false here instead of reaching the File constructor.
        return path != null && new File(path).exists();
    }

    /**
     * 把文本（UTF-8）写入文件（覆盖），没有上级目录时创建
     */
    public static void setRawDataToFile(String path, String data) {
        File file = new File(path);
        File parent = file.getParentFile();
        // Missing parent directories are created first so the stream below can open a file in a
        // new folder; if mkdirs fails, the error surfaces as the IOException from
        // FileOutputStream.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            // Without the append flag the stream truncates, so the file ends up holding exactly
            // data.
            out = new FileOutputStream(file);
            out.write(data.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 读取文本文件（UTF-8）的内容，文件不存在或读取失败时返回 null
     */
    public static String getFile(String path) {
        File file = new File(path);
        // isFile rejects both missing paths and directories, so a directory path also yields null.
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // All chunks are collected before decoding, so a multi-byte UTF-8 character split
            // across two 4096-byte reads still decodes correctly.
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return new String(bos.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 删除一个文件
     */
    public static void deleteFile(String path) {
        File file = new File(path);
        // Directories are skipped here; deleteDirectory handles them.
        if (file.isFile()) {
            file.delete();
        }
    }

    /**
     * 删除文件夹及里面的全部内容
     */
    public static void deleteDirectory(String path) {
        deleteRecursive(new File(path));
    }

    private static void deleteRecursive(File file) {
        if (!file.exists()) {
            return;
        }
        // Children go first because File.delete only removes an empty directory; if listFiles
        // returns null on an I/O error, the final delete of this directory simply fails.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        file.delete();
    }
}
