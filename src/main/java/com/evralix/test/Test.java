/*
 * Parses a dimens.xml resource file into a list of DimenValues with DimensParser, then hands that
 * list and an output directory to DimensCreator, whose createAll call produces the output.
 */
package com.evralix.test;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class Test {
    public static void main(String[] args) {
        String inputFilePath = "D:\\gdu\\project\\GDUPro2\\app\\src\\main\\res\\values" + File.separator + "dimens.xml";
        // The output directory is the same values folder that holds the input file.
        String outPutFilePath = "D:\\gdu\\project\\GDUPro2\\app\\src\\main\\res\\values";
        DimensParser parser = new DimensParser();
        try {
            List<DimenValues> dimenValues = parser.parse(new FileInputStream(inputFilePath));
            DimensCreator creator = new DimensCreator(outPutFilePath, dimenValues);
            creator.createAll();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
