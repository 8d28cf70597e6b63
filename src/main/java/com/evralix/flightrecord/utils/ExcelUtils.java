package com.evralix.flightrecord.utils;

import android.content.Context;

import com.csvreader.CsvWriter;
import com.evralix.util.logs.RonLog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

/**
 * Writes a flight record as a table that spreadsheet programs open: comma-separated values in
 * UTF-8 with a byte-order mark (so Excel reads the Chinese headers), one row per record point.
 * The table is plain text, so the map snapshot cannot be placed in it; the snapshot stays beside
 * the table as its own file.
 */
public class ExcelUtils {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final byte[] BOM = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};

    /**
     * Creates (or empties) the file and writes the header row.
     */
    public static void initExcel(String filePath, String[] title) {
        CsvWriter writer = null;
        try {
            FileOutputStream out = new FileOutputStream(filePath, false);
            out.write(BOM);
            writer = new CsvWriter(out, ',', UTF8);
            writer.writeRecord(title);
        } catch (IOException e) {
            RonLog.LogE("ExcelUtils initExcel: " + e);
        } finally {
            if (writer != null) writer.close();
        }
    }

    /**
     * Appends one row per entry of recordList after the header.
     *
     * @param imgPath snapshot of the flight on the map; a text table cannot hold it
     * @param imgCol  column where a spreadsheet with pictures would put the snapshot
     * @param imgRow  row where a spreadsheet with pictures would put the snapshot
     */
    public static void writeRecordLineToExcel(List<List<String>> recordList, String filePath, String imgPath,
                                              int imgCol, int imgRow, Context context) {
        if (recordList == null) return;
        CsvWriter writer = null;
        try {
            writer = new CsvWriter(new FileOutputStream(filePath, true), ',', UTF8);
            for (List<String> row : recordList) {
                writer.writeRecord(row.toArray(new String[0]));
            }
        } catch (IOException e) {
            RonLog.LogE("ExcelUtils write: " + e);
        } finally {
            if (writer != null) writer.close();
        }
    }
}
