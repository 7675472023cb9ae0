/*
 * Decodes generated pictures to pin down ImageDecoder's status codes, its sampling under pixel,
 * byte, size and side limits, EXIF rotation, and regions cut from a whole decode. Each picture is
 * written into the app's files directory: a JPEG from TestSupport, or a hand-built BMP.
 */
package app.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.ExifInterface;

import com.cyrolia.faceswapeditor.TestSupport;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ImageDecoder's status codes, sample sizes and EXIF rotation. */
@RunWith(RobolectricTestRunner.class)
public class ImageDecoderTest {
    private final File dir = RuntimeEnvironment.getApplication().getFilesDir();

    private File picture(String name, int width, int height) throws Exception {
        // Each test picture is a JPEG of the given size in two colours.
        return TestSupport.writeJpeg(new File(dir, name), width, height, Color.BLUE, Color.YELLOW, 0.5f, 0.5f);
    }

    /**
     * A success is checked as status 1000 plus the bitmap's exact size.
     */
    private static void assertSize(int width, int height, DecodeResult result) {
        assertEquals(1000, result.status);
        assertEquals(width, result.bitmap.getWidth());
        assertEquals(height, result.bitmap.getHeight());
    }

    @Test
    public void badRectanglesAndMissingFilesGiveStatusCodes() throws Exception {
        String path = picture("a.jpg", 600, 400).getPath();
        // Each fault of the rectangle adds its flag to 2000.
        DecodeResult result = ImageDecoder.decodeImage(path, new Rect(10, 10, 5, 20), -1, -1, null, false, Bitmap.Config.RGB_565);
        // The rectangle (10,10,5,20) has its right edge left of its left edge; it gives 2019 and
        // no bitmap.
        assertEquals(2019, result.status);
        assertNull(result.bitmap);
        // An empty Rect gives 2010, and a rectangle starting at -5,-5 gives 2192.
        assertEquals(2010, ImageDecoder.decodeImage(path, new Rect(), -1, -1, null, false, Bitmap.Config.RGB_565).status);
        assertEquals(2192, ImageDecoder.decodeImage(path, new Rect(-5, -5, 10, 10), -1, -1, null, false, Bitmap.Config.RGB_565).status);

        String missing = new File(dir, "none.jpg").getPath();
        File text = new File(dir, "text.jpg");
        Files.write(text.toPath(), "not a picture".getBytes());
        // validateImage returns 4000 for a null path, 4001 for a missing file, 4005 for text
        // content, and 1000 for a real JPEG.
        assertEquals(4000, ImageDecoder.validateImage(null));
        assertEquals(4001, ImageDecoder.validateImage(missing));
        assertEquals(4005, ImageDecoder.validateImage(text.getPath()));
        assertEquals(1000, ImageDecoder.validateImage(path));
        // (Robolectric's decodeFile leaves an empty file behind, so these come last.)
        assertEquals(1001, ImageDecoder.decodeImage(missing, null, -1, -1, null, false, Bitmap.Config.RGB_565).status);
        // A missing file gives 1001 without a region, but 1009 when a region is asked for.
        assertEquals(1009, ImageDecoder.decodeImage(missing, new Rect(0, 0, 10, 10), -1, -1, null, false, Bitmap.Config.RGB_565).status);
    }

    @Test
    public void samplingKeepsWithinTheLimits() throws Exception {
        String path = picture("b.jpg", 600, 400).getPath();
        // A pixel limit, a byte limit, a target size and a region.
        assertSize(300, 200, ImageDecoder.decodeImage(path, null, 60000, -1, null, false, Bitmap.Config.RGB_565));
        // At 4 bytes per ARGB_8888 pixel, 300×200 needs 240000 bytes, over 120000. A sample of 4
        // gives 150×100, which needs 60000 bytes.
        assertSize(150, 100, ImageDecoder.decodeImage(path, null, -1, 120000, null, false, Bitmap.Config.ARGB_8888));
        assertSize(150, 100, ImageDecoder.decodeImage(path, null, -1, -1, new Point(150, 100), false, Bitmap.Config.RGB_565));
        // A 200×100 region under no limits is decoded at full resolution.
        assertSize(200, 100, ImageDecoder.decodeImage(path, new Rect(100, 100, 300, 200), -1, -1, null, false, Bitmap.Config.RGB_565));
        // No side may pass 2047 pixels.
        String wide = picture("c.jpg", 4200, 60).getPath();
        // 4200 halved is 2100, still over 2047, so the width is quartered to 1050 and 60 becomes
        // 15.
        assertSize(1050, 15, ImageDecoder.decodeImage(wide, null, -1, -1, null, false, Bitmap.Config.RGB_565));
    }

    @Test
    public void exifRotationTurnsTheSizes() throws Exception {
        File file = picture("d.jpg", 600, 400);
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // ROTATE_90 swaps width and height, both for the size query and for the decoded bitmap.
        assertEquals(new Point(400, 600), ImageDecoder.getImageSize(file.getPath()));
        assertSize(400, 600, ImageDecoder.decodeImage(file.getPath(), null, -1, -1, null, false, Bitmap.Config.RGB_565));
    }

    // A BMP, which the region decoder can't open, so a region is cut from the whole picture.
    @Test
    public void regionAtTheLastColumnOrRowOfAWholeDecode() throws Exception {
        // Rows of 24-bit BMP pixels are padded to a multiple of 4 bytes. Here 40×3 = 120 needs no
        // padding.
        int width = 40, height = 30, row = (width * 3 + 3) & ~3;
        ByteBuffer bmp = ByteBuffer.allocate(54 + row * height).order(ByteOrder.LITTLE_ENDIAN);
        // The 14-byte file header (pixel data at offset 54) is followed by a 40-byte info header
        // with a positive height, one plane and 24 bits per pixel. The pixel bytes stay zero.
        bmp.put((byte) 'B').put((byte) 'M').putInt(bmp.capacity()).putInt(0).putInt(54)
                .putInt(40).putInt(width).putInt(height).putShort((short) 1).putShort((short) 24);
        File file = new File(dir, "e.bmp");
        Files.write(file.toPath(), bmp.array());
        // The last column (39 to 40) and the last row (29 to 30) each give a one-pixel strip, so
        // the cut reaches the picture's edge.
        assertSize(1, 10, ImageDecoder.decodeImage(file.getPath(), new Rect(39, 0, 40, 10), -1, -1, null, false, Bitmap.Config.RGB_565));
        assertSize(10, 1, ImageDecoder.decodeImage(file.getPath(), new Rect(0, 29, 10, 30), -1, -1, null, false, Bitmap.Config.RGB_565));
    }
}
