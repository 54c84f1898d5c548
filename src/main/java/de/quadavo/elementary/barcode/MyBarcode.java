/*
 * Reads barcodes from a request body as a Camel bean method. processBarcodes buffers the body and
 * passes the bytes to softek, which writes them to a temporary file and scans it with the Softek
 * reader for Code 39 codes. The results go into the "barcodes" header as a JSON array. The same
 * bytes come back as a new stream, so the body passes through unchanged.
 */
package de.quadavo.elementary.barcode;

import Softek.Barcode;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.camel.Body;
import org.apache.camel.Headers;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.tika.Tika;

public class MyBarcode
{

    private static final Logger log = Logger.getLogger(MyBarcode.class.getName());

    public InputStream processBarcodes(@Body InputStream inputStream, @Headers Map<String, Object> headers) throws Exception
    {
        log.log(Level.INFO, " processing barcodes");

        // The stream can be read only once, but the bytes are needed both for scanning and for the
        // returned body.
        byte[] b = IOUtils.toByteArray(inputStream);

        // Prints the byte count and the content type Tika detects from the bytes to stderr.
        System.err.println("array size 1: " + b.length + "   " + new Tika().detect(b));

        List<BarcodeResponse> barcodes = softek(b);
        
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic List<BarcodeResponse> type for Gson,
        // and an empty result serializes as [].
        Type type = new TypeToken<List<BarcodeResponse>>()
        {
        }.getType();

        log.log(Level.INFO, " Returning barcodes: " + gson.toJson(barcodes, type));

        // This is the exchange's header map, so the JSON stays visible to later steps of the
        // route.
        headers.put("barcodes", gson.toJson(barcodes, type));

        return new ByteArrayInputStream(b);
    }

    
    
    private List<BarcodeResponse> softek(byte[] input) throws IOException
    {

        Barcode barcode = new Barcode();
        // A value of 1 turns on Code 39 reading and reading several barcodes from one input.
        barcode.ReadCode39 = 1;
        barcode.MultipleRead = 1;
        barcode.LicenseKey = "YOUR_LICENSE_KEY";

        // The reader scans by path, so the bytes go to a temporary file, which the finally block
        // deletes even if writing or scanning throws.
        Path tmpFile = Files.createTempFile("tess4j", "suffix");

        File inputFile = tmpFile.toFile();

        int n;
        try
        {
            FileUtils.writeByteArrayToFile(inputFile, input);

            // n is the count of barcodes found, which bounds the loop below.
            n = barcode.ScanBarCode(inputFile.getCanonicalPath());
        }
        finally
        {
            Files.delete(tmpFile);
        }

        List<BarcodeResponse> barcodes = new ArrayList<>();

        // Softek numbers the found barcodes starting at 1
        for (int i = 0; i < n; i++)
        {
            // With n = 2 this reads entries 1 and 2, each with its value, type and page.
            barcodes.add(new BarcodeResponse(barcode.GetBarString(i + 1), barcode.GetBarStringType(i + 1),
                    barcode.GetBarStringPage(i + 1)));
        }

        return barcodes;
    }

    /**
     * Gson writes the fields by their names: barcodeValue, type and pageNumber.
     */
    private class BarcodeResponse
    {

        private String barcodeValue;
        private String type;
        private int pageNumber;

        public BarcodeResponse(String barcodeValue, String type, int pageNumber)
        {
            this.barcodeValue = barcodeValue;
            this.type = type;
            this.pageNumber = pageNumber;
        }

        public String getBarcodeValue()
        {
            return barcodeValue;
        }

        public void setBarcodeValue(String barcodeValue)
        {
            this.barcodeValue = barcodeValue;
        }

        public int getPageNumber()
        {
            return pageNumber;
        }

        public void setPageNumber(int pageNumber)
        {
            this.pageNumber = pageNumber;
        }

        public String getType()
        {
            return type;
        }

        public void setType(String type)
        {
            this.type = type;
        }

    }
}
