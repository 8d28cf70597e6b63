package com.evralix.flightrecord.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * The shared flight-record table: header, then one row per point, UTF-8 with a byte-order mark.
 */
public class ExcelUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void headerAndRowsAreWritten() throws Exception {
        File file = new File(tmp.getRoot(), "2026-12-14 10:00:00.xls");
        ExcelUtils.initExcel(file.getPath(), new String[]{"时间", "纬度", "经度"});
        List<List<String>> rows = Arrays.asList(
                Arrays.asList("2026-12-14 10:00:00", "22.5", "113.9"),
                Arrays.asList("2026-12-14 10:00:01", "22.50001", "113.90002"));
        ExcelUtils.writeRecordLineToExcel(rows, file.getPath(), new File(tmp.getRoot(), "temp.png").getPath(), 6, 18, null);

        byte[] bytes = Files.readAllBytes(file.toPath());
        assertEquals((byte) 0xEF, bytes[0]);
        assertEquals((byte) 0xBB, bytes[1]);
        assertEquals((byte) 0xBF, bytes[2]);
        String[] lines = new String(bytes, 3, bytes.length - 3, StandardCharsets.UTF_8).split("\r?\n");
        assertEquals(3, lines.length);
        assertEquals("时间,纬度,经度", lines[0]);
        assertEquals("2026-12-14 10:00:00,22.5,113.9", lines[1]);
        assertEquals("2026-12-14 10:00:01,22.50001,113.90002", lines[2]);
    }

    @Test
    public void exportingAgainReplacesTheOldTable() throws Exception {
        File file = new File(tmp.getRoot(), "t.xls");
        ExcelUtils.initExcel(file.getPath(), new String[]{"a"});
        ExcelUtils.writeRecordLineToExcel(Arrays.asList(Arrays.asList("1"), Arrays.asList("2")), file.getPath(), "", 6, 18, null);
        ExcelUtils.initExcel(file.getPath(), new String[]{"a"});
        ExcelUtils.writeRecordLineToExcel(Arrays.asList(Arrays.asList("3")), file.getPath(), "", 6, 18, null);
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).substring(1);
        assertEquals(2, text.split("\r?\n").length);
    }
}
