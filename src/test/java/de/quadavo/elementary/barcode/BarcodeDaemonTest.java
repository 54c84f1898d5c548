/*
 * Exercises BarcodeDaemon through its lifecycle calls by sending HTTP PUT requests to port 55556
 * on localhost and checking each reply. The helpers build a DaemonContext from given arguments,
 * send a raw body, count temp files whose names start with tess4j, and encode a two-page Code 39
 * TIFF with ZXing. The tests expect the reply body to equal the request body. They expect a
 * barcodes header holding a JSON array of value, type and page counted from 1. They also expect
 * the tess4j temp-file count to stay the same, and refused connections once the daemon is stopped.
 */
package de.quadavo.elementary.barcode;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.client.j2se.MatrixToImageWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ConnectException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.apache.commons.daemon.DaemonContext;
import org.apache.commons.daemon.DaemonController;
import org.junit.jupiter.api.Test;

class BarcodeDaemonTest
{

    /**
     * Supplies only the given arguments; init receives a null controller.
     */
    static DaemonContext context(String... args)
    {
        return new DaemonContext()
        {
            @Override
            public DaemonController getController()
            {
                return null;
            }

            @Override
            public String[] getArguments()
            {
                return args;
            }
        };
    }

    /**
     * Builds a new client on each call and reads the reply as bytes; when nothing listens, send
     * throws ConnectException, which the tests use to prove the daemon has stopped.
     */
    static HttpResponse<byte[]> put(byte[] body) throws Exception
    {
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:55556/barcode"))
                .PUT(HttpRequest.BodyPublishers.ofByteArray(body)).build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofByteArray());
    }

    static int tempFiles()
    {
        // Counts the entries in the JVM temp directory whose names start with tess4j, so a test
        // can compare the count before and after its requests.
        return new File(System.getProperty("java.io.tmpdir")).list((dir, name) -> name.startsWith("tess4j")).length;
    }

    /**
     * PUTs a two-page TIFF with one Code 39 barcode a page and checks the body and the header.
     */
    static void putTwoPageTiff() throws Exception
    {
        ByteArrayOutputStream tiff = new ByteArrayOutputStream();
        // Uses the first TIFF writer that ImageIO offers; writing a sequence lets one stream hold
        // several pages.
        ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(tiff))
        {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            for (String value : new String[] { "PAGE-ONE", "PAGE-TWO" })
            {
                // Each value becomes a 400 by 100 pixel Code 39 image on its own page, so page 1
                // holds PAGE-ONE and page 2 holds PAGE-TWO.
                writer.writeToSequence(new IIOImage(MatrixToImageWriter.toBufferedImage(
                        new MultiFormatWriter().encode(value, BarcodeFormat.CODE_39, 400, 100)), null, null), null);
            }
            writer.endWriteSequence();
        }
        HttpResponse<byte[]> response = put(tiff.toByteArray());
        assertEquals(200, response.statusCode());
        assertArrayEquals(tiff.toByteArray(), response.body());
        // One JSON object per barcode in page order, with pageNumber counted from 1.
        assertEquals("[{\"barcodeValue\":\"PAGE-ONE\",\"type\":\"CODE_39\",\"pageNumber\":1},"
                + "{\"barcodeValue\":\"PAGE-TWO\",\"type\":\"CODE_39\",\"pageNumber\":2}]",
                response.headers().firstValue("barcodes").orElseThrow());
    }

    @Test
    void servesBarcodesThroughTheJsvcLifecycle() throws Exception
    {
        // Calls init, start, stop and destroy in that order; the temp-file count is taken after
        // start and must be unchanged after both requests.
        BarcodeDaemon daemon = new BarcodeDaemon();
        daemon.init(context("localhost"));
        daemon.start();
        int before = tempFiles();
        putTwoPageTiff();
        // A body that is not an image still gets a reply, with an empty JSON array in the barcodes
        // header.
        assertEquals("[]", put("no barcode".getBytes()).headers().firstValue("barcodes").orElseThrow());
        assertEquals(before, tempFiles());
        daemon.stop();
        daemon.destroy();
        // After destroy nothing listens on the port, so the connection itself fails.
        assertThrows(ConnectException.class, () -> put(new byte[0]));
    }

    @Test
    void initWithoutArgumentsListensOnLocalhost() throws Exception
    {
        new BarcodeDaemon().init(context());
        // hostname is static, so this reads the value that the last init stored.
        assertEquals("localhost", BarcodeDaemon.hostname);
    }
}
