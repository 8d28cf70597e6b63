/*
 * Static file helpers over java.io: recursive delete and size, saving a stream to a file, and
 * copying a file into another directory. Both writers share copy, which streams through an 8 KB
 * buffer, and closeQuietly, which closes streams in finally without throwing. Failures are printed
 * and returned as null or negative codes instead of being thrown.
 */
package com.evralix.util.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件操作：删除、计算大小、保存输入流、复制到相册目录
 */
public class FileUtil {

    /** 大小单位：B */
    public static final int SIZETYPE_B = 1;
    /** 大小单位：KB */
    public static final int SIZETYPE_KB = 2;
    /** 大小单位：MB */
    public static final int SIZETYPE_MB = 3;
    /** 大小单位：GB */
    public static final int SIZETYPE_GB = 4;

    /**
     * 删除文件；是文件夹时连同里面的内容一起删除
     */
    public static void deleteFile(String path) {
        deleteRecursive(new File(path));
    }

    private static void deleteRecursive(File file) {
        if (!file.exists()) {
            return;
        }
        // A folder is emptied depth-first before its own delete, because File.delete removes only
        // empty directories.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // listFiles returns null when the folder cannot be listed; only the delete of the
            // folder itself is then tried.
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        // The result of delete is ignored, so a failed delete makes no sound.
        file.delete();
    }

    /**
     * 文件或文件夹（包含子文件夹）的大小
     *
     * @param sizeType 1 B，2 KB，3 MB，4 GB
     */
    public static double getFileOrFilesSize(String path, int sizeType) {
        long size = getSize(new File(path));
        switch (sizeType) {
            case SIZETYPE_KB:
                // 1536 bytes with SIZETYPE_KB gives 1.5. Any other sizeType, SIZETYPE_B or an
                // unknown value, returns plain bytes.
                return size / 1024.0;
            case SIZETYPE_MB:
                return size / 1048576.0;
            case SIZETYPE_GB:
                return size / 1073741824.0;
            default:
                return size;
        }
    }

    private static long getSize(File file) {
        // A missing path counts as 0 bytes, not as an error.
        if (!file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        // Anything that exists and is not a plain file is summed over its children, recursively.
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }

    /**
     * 把输入流保存到 dir 目录下的 fileName 文件（覆盖）
     *
     * @return 保存的文件，失败时为 null
     */
    public static File write2SDFromInput(String dir, String fileName, InputStream input) {
        File directory = new File(dir);
        if (!directory.exists()) {
            // The result of mkdirs is not checked. If the folder cannot be made, the
            // FileOutputStream below throws and the method returns null.
            directory.mkdirs();
        }
        File file = new File(directory, fileName);
        OutputStream output = null;
        try {
            // FileOutputStream truncates an existing file with the same name.
            output = new FileOutputStream(file);
            copy(input, output);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            // Deletes the partly written file so no cut-off file is left behind. The input stream
            // is never closed here, so the caller still owns it.
            file.delete();
            return null;
        } finally {
            closeQuietly(output);
        }
    }

    /**
     * 把文件复制到 destDir 目录下（文件名不变，原文件保留），用于保存到相册
     *
     * @return 0 成功，-1 源文件不存在，-2 复制失败
     */
    public int moveFile(String srcPath, String destDir) {
        File src = new File(srcPath);
        // isFile is false both for a missing path and for a directory, so a folder given as the
        // source also returns -1.
        if (!src.isFile()) {
            return -1;
        }
        File directory = new File(destDir);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        InputStream input = null;
        OutputStream output = null;
        try {
            input = new FileInputStream(src);
            // The copy keeps the source's name in destDir, and an existing file there is
            // overwritten.
            output = new FileOutputStream(new File(directory, src.getName()));
            copy(input, output);
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return -2;
        } finally {
            // Both streams are closed even when opening the output failed after the input had
            // opened.
            closeQuietly(input);
            closeQuietly(output);
        }
    }

    private static void copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        // read returns -1 only at end of stream. Each write uses len because the last read may
        // fill the buffer only partly.
        while ((len = input.read(buffer)) != -1) {
            output.write(buffer, 0, len);
        }
        output.flush();
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
