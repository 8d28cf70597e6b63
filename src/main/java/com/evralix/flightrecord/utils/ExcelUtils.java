/*
 * Builds an Excel file in two passes. initExcel creates the workbook with a header row.
 * writeRecordLineToExcel then reopens it, copies it into a writable workbook at the same path,
 * adds the record rows and an optional picture, and writes it back. initExcel must run first for
 * the same path, since the second call reads the existing file. Both methods log failures instead
 * of throwing, so a caller cannot tell from the call whether the file was written.
 */
package com.evralix.flightrecord.utils;

import android.content.Context;

import com.evralix.util.logs.RonLog;

import java.io.File;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableImage;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Writes a flight record as an Excel workbook (jxl): the header row, one row per record point,
 * and the map snapshot placed in the sheet.
 */
public class ExcelUtils {

    /**
     * Creates (or replaces) the workbook and writes the header row.
     */
    public static void initExcel(String filePath, String[] title) {
        // Any existing file at filePath is overwritten; title[i] goes to column i of row 0.
        try {
            WritableWorkbook book = Workbook.createWorkbook(new File(filePath));
            WritableSheet sheet = book.createSheet("Sheet1", 0);
            for (int col = 0; col < title.length; col++) {
                sheet.addCell(new Label(col, 0, title[col]));
            }
            book.write();
            book.close();
        } catch (Exception e) {
            RonLog.LogE("ExcelUtils initExcel: " + e);
        }
    }

    /**
     * Appends one row per entry of recordList after the header.
     *
     * @param imgPath PNG snapshot of the flight on the map
     * @param imgCol  column where the snapshot's top left corner goes
     * @param imgRow  row where the snapshot's top left corner goes
     */
    public static void writeRecordLineToExcel(List<List<String>> recordList, String filePath, String imgPath,
                                              int imgCol, int imgRow, Context context) {
        if (recordList == null) return;
        try {
            // A workbook read from disk is read-only in jxl, so the file is opened and then copied
            // into a writable workbook that targets the same file.
            Workbook old = Workbook.getWorkbook(new File(filePath));
            WritableWorkbook book = Workbook.createWorkbook(new File(filePath), old);
            old.close();
            WritableSheet sheet = book.getSheet(0);
            for (int row = 0; row < recordList.size(); row++) {
                List<String> record = recordList.get(row);
                for (int col = 0; col < record.size(); col++) {
                    // The row index is shifted by one to keep row 0 for the header, so the first
                    // record lands in row 1.
                    sheet.addCell(new Label(col, row + 1, record.get(col)));
                }
            }
            if (new File(imgPath).isFile()) {
                // The picture is first anchored at (imgCol, imgRow) with a 1x1 cell span. If the
                // picture file is missing, the sheet is simply left without one.
                WritableImage image = new WritableImage(imgCol, imgRow, 1, 1, new File(imgPath));
                // its own size: a default column is 64 pixels wide, a default row 17 high
                image.setWidth(image.getImageWidth() / 64.0);
                // A 640x340 picture thus spans 640 / 64 = 10 columns and 340 / 17 = 20 rows.
                image.setHeight(image.getImageHeight() / 17.0);
                sheet.addImage(image);
            }
            book.write();
            book.close();
        } catch (Exception e) {
            RonLog.LogE("ExcelUtils write: " + e);
        }
    }
}
