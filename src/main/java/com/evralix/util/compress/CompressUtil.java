/*
 * Gzips a file by streaming it in 1024-byte chunks into a GZIP output stream. The result is
 * reported as a boolean instead of throwing checked I/O errors.
 */
package com.evralix.util.compress;

import com.evralix.util.logs.RonLog;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPOutputStream;

public class CompressUtil {


    private final String GZIP_UTF_8 = "UTF-8";

    /**
     * 压缩文件
     * @param srcPath 要压缩的文件
     * @param outPath 压缩完成后存放的文件路径 (.gz)
     * @return true:压缩成功 false:压缩失败
     */
    public boolean compress2Gzip(String srcPath, String outPath) {

        try {
            FileInputStream inputStream = new FileInputStream(srcPath);
            // With no outPath the extension is replaced, so /data/log.txt becomes /data/log.gz.
            // The source is opened first, so a missing source fails before any output file is
            // created.
            if (outPath == null) outPath = srcPath.substring(0, srcPath.lastIndexOf(".")) + ".gz";

            RonLog.LogE("outPath：" + outPath);

            BufferedOutputStream outputStream =
                    new BufferedOutputStream(new GZIPOutputStream(new FileOutputStream(outPath)));
            byte[] buf = new byte[1024];
            int readLen;


            while ((readLen = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, readLen);
            }

            outputStream.flush();
            // Closing the outer stream also closes the GZIP stream, which writes the gzip trailer.
            // The output is not a complete archive until this runs.
            outputStream.close();
            inputStream.close();

            return true;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
