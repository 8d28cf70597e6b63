/*
 * Generates smallest-width dimens resources from a list of dimen entries. createAll loops over the
 * configured widths, and create writes one XML file per width, passing each value through scale.
 * Entries keep their list order.
 */
package com.evralix.test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes, for every screen width in Config.supportDevices, a values-sw&lt;width&gt;dp/dimens.xml
 * beside the given values folder, with each dimen scaled by width / Config.defaultValue
 * ("10dp" at 480 becomes "13.33dp"). A value without a number is copied as it is.
 */
public class DimensCreator {

    private static final Pattern NUMBER_AND_UNIT = Pattern.compile("^(-?\\d+(?:\\.\\d+)?)([a-zA-Z]*)$");

    private final String valuesPath;
    private final List<DimenValues> dimenValues;

    public DimensCreator(String valuesPath, List<DimenValues> dimenValues) {
        this.valuesPath = valuesPath;
        this.dimenValues = dimenValues;
    }

    public void createAll() throws IOException {
        for (int width : Config.supportDevices) {
            create(width);
        }
    }

    private void create(int width) throws IOException {
        // The folders are siblings of valuesPath: for "res/values" the parent is "res" and the
        // output goes to "res/values-sw600dp".
        File resDir = new File(valuesPath).getAbsoluteFile().getParentFile();
        File dir = new File(resDir, "values-sw" + width + "dp");
        // An existing folder is reused, and an existing dimens.xml in it is overwritten.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // Multiplying by 1f forces float division. If Config.defaultValue were 360, width 600
        // would give a scale of about 1.667.
        float scale = width * 1f / Config.defaultValue;
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (DimenValues dimen : dimenValues) {
            sb.append("    <dimen name=\"").append(dimen.name).append("\">")
                    .append(scale(dimen.value, scale)).append("</dimen>\n");
        }
        sb.append("</resources>\n");
        Writer writer = new OutputStreamWriter(new FileOutputStream(new File(dir, "dimens.xml")), "UTF-8");
        // The finally block closes the writer even when the write fails.
        try {
            writer.write(sb.toString());
        } finally {
            writer.close();
        }
    }

    private String scale(String value, float scale) {
        // A missing value produces an empty dimen element.
        if (value == null) {
            return "";
        }
        Matcher matcher = NUMBER_AND_UNIT.matcher(value.trim());
        if (!matcher.matches()) {
            // A value that does not match is returned untrimmed, exactly as it was read.
            return value;
        }
        float number = Float.parseFloat(matcher.group(1)) * scale;
        // Locale.US keeps a dot as the decimal mark. The result always has two decimals, so "8dp"
        // at scale 1 becomes "8.00dp", and the unit is kept as written.
        return String.format(Locale.US, "%.2f", number) + matcher.group(2);
    }
}
