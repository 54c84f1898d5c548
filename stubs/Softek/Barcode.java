/*
 * Stand-in for the Java class of the commercial Softek barcode SDK, which no registry serves. It
 * holds only the members that MyBarcode calls and hands the reading to ZXing. A page is each
 * image that javax.imageio reads from the file, or each page of a PDF rendered by PDFBox.
 */
package Softek;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

public class Barcode
{

    public int ReadCode39;
    public int MultipleRead;
    public String LicenseKey;

    private final List<Result> results = new ArrayList<>();
    private final List<Integer> pages = new ArrayList<>();

    /**
     * Returns how many barcodes the file holds; they are numbered from 1.
     */
    public int ScanBarCode(String path) throws IOException
    {
        results.clear();
        pages.clear();
        if (ReadCode39 != 1)
        {
            return 0;
        }
        Map<DecodeHintType, Object> hints = Map.of(DecodeHintType.POSSIBLE_FORMATS, List.of(BarcodeFormat.CODE_39));
        MultiFormatReader reader = new MultiFormatReader();
        List<BufferedImage> images = readPages(new File(path));
        for (int p = 0; p < images.size(); p++)
        {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(images.get(p))));
            try
            {
                Result[] found = MultipleRead == 1
                        ? new GenericMultipleBarcodeReader(reader).decodeMultiple(bitmap, hints)
                        : new Result[] { reader.decode(bitmap, hints) };
                for (Result r : found)
                {
                    results.add(r);
                    pages.add(p + 1);
                }
            }
            catch (NotFoundException e)
            {
                // no barcode on this page
            }
        }
        return results.size();
    }

    public String GetBarString(int index)
    {
        return results.get(index - 1).getText();
    }

    public String GetBarStringType(int index)
    {
        return results.get(index - 1).getBarcodeFormat().name();
    }

    public int GetBarStringPage(int index)
    {
        return pages.get(index - 1);
    }

    /**
     * Every image of a file that javax.imageio reads, else every page of a PDF; nothing for any
     * other file.
     */
    private static List<BufferedImage> readPages(File file) throws IOException
    {
        List<BufferedImage> images = new ArrayList<>();
        try (ImageInputStream in = ImageIO.createImageInputStream(file))
        {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (readers.hasNext())
            {
                ImageReader reader = readers.next();
                reader.setInput(in);
                for (int i = 0; i < reader.getNumImages(true); i++)
                {
                    images.add(reader.read(i));
                }
                reader.dispose();
                return images;
            }
        }
        try (PDDocument pdf = Loader.loadPDF(file))
        {
            PDFRenderer renderer = new PDFRenderer(pdf);
            for (int i = 0; i < pdf.getNumberOfPages(); i++)
            {
                images.add(renderer.renderImageWithDPI(i, 150));
            }
        }
        catch (IOException e)
        {
            // neither an image nor a PDF: no pages
        }
        return images;
    }
}
