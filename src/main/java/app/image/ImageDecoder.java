/*
 * Decodes an image file, or a rectangle of one, into a bitmap. The result is subsampled to a size
 * limit and a 2047-pixel side limit, and turned to match the EXIF orientation. Each outcome is
 * reported as a DecodeResult status, where 1000 means success. decodeImage checks the rectangle,
 * reads the oriented size with getImageSize, picks a sample size with calculateSampleSize or
 * calculateSampleSizeForTarget, then hands off to decodeRegion or decodeFileSampled. Both decode
 * paths rotate, convert the config and make the bitmap mutable as asked, recycling intermediate
 * bitmaps they replace. loadAssetBitmap and validateImage are separate entry points built on
 * BitmapFactory alone.
 */
package app.image;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import memory.MemoryLimits;

final public class ImageDecoder
{

	/**
	 * Rotate rectangle to match image orientation.
	 * The passed rectangle is normalized and clamped to the image bounds after the rotated copy is made.
	 */
	static private Rect rotateRect(Rect rect, int orientation, int imageWidth, int imageHeight)
		{
		Rect retRect = new Rect(rect);
		// For 90 degrees, x comes from the source top and y is mirrored against imageWidth: with
		// imageWidth 1000 and rect (100,200,300,400) the copy is (200,700,400,900).
		if(orientation == 90)
			retRect = new Rect(rect.top, imageWidth - rect.right, rect.bottom, imageWidth - rect.left);
		// For 270 degrees, x is mirrored against imageHeight and y comes from the source left:
		// with imageHeight 800 and rect (100,200,300,400) the copy is (400,100,600,300).
		if(orientation == 270)
			retRect = new Rect(imageHeight - rect.bottom, rect.left, imageHeight - rect.top, rect.right);
		// 180 degrees mirrors both axes and keeps the size.
		if(orientation == 180)
			retRect = new Rect(imageWidth - rect.right, imageHeight - rect.bottom, imageWidth - rect.left, imageHeight - rect.top);
		
		int right = rect.right;
		int left = rect.left;
		if(right < left)
			{
			rect.left = right;
			rect.right = left;
			}
		int bottom = rect.bottom;
		int top = rect.top;
		if(bottom < top)
			{
			rect.bottom = top;
			rect.top = bottom;
			}
		if(rect.left < 0)
			rect.left = 0;
		if(rect.top < 0)
			rect.top = 0;
		// Bottom and right are clamped to the last pixel index, so with imageHeight 600 a bottom
		// of 600 becomes 599.
		if(rect.bottom >= imageHeight)
			rect.bottom = imageHeight - 1;
		if(rect.right >= imageWidth)
			rect.right = imageWidth - 1;

		// Any orientation other than 90, 180 or 270 returns an unrotated copy of the original
		// rect.
		return retRect;
		}


	// Copies the pixels through a memory-mapped temp file into a new mutable bitmap
	private static Bitmap makeMutableBitmap(Bitmap bitmap)
		{
		Bitmap.Config format = bitmap.getConfig();
		File temp;
		RandomAccessFile rfile;
		FileChannel fc;
		MappedByteBuffer byteBuffer;
		Bitmap mutableBitmap;

		try
			{
			// The temp file has a fixed name in the external storage root and is deleted only
			// after the pixels have been copied back.
			temp = new File(Environment.getExternalStorageDirectory() + File.separator + "vatemp2.tmp");

			rfile = new RandomAccessFile(temp, "rw");

			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			// The mapping must hold every row including padding: 1000 rows of 4000 bytes map
			// 4,000,000 bytes.
			int numbytes = height * bitmap.getRowBytes();

			fc = rfile.getChannel();
			byteBuffer = fc.map(FileChannel.MapMode.READ_WRITE, 0, numbytes);
			bitmap.copyPixelsToBuffer(byteBuffer);
			// The source is recycled and a collection requested before the new bitmap is
			// allocated, so both pixel buffers need not exist at once; meanwhile the pixels live
			// only in the mapped file.
			bitmap.recycle();
			System.gc();

			mutableBitmap = Bitmap.createBitmap(width, height, format);
			}
		catch (Exception e)
			{
			// If mapping or allocation fails, an in-memory mutable copy of the source is tried
			// instead.
			return bitmap.copy(format, true);
			}

		try
			{
			// The earlier write advanced the buffer position, so it is rewound before reading
			// back.
			byteBuffer.position(0);
			mutableBitmap.copyPixelsFromBuffer(byteBuffer);
			
			fc.close();
			rfile.close();

			temp.delete();
			return mutableBitmap;
			}
		catch (Exception e)
			{
			try
				{
				// If copying back or closing fails, a mutable copy of the new bitmap is tried, and
				// null is returned if that fails too.
				return mutableBitmap.copy(format, true);
				}
			catch (Exception copyError)
				{
				return null;
				}
			}
		}

	/**
	 * Null passes through as null, and a non-positive angle returns src itself. Otherwise a
	 * filtered rotated copy is made, and src is recycled only when a different bitmap came back.
	 */
	@SuppressLint("NewApi")
	private static Bitmap rotateBitmap(Bitmap src, int angle)
		{
		if(src == null)
			return null;
		if(angle <= 0)
			return src;

		if(src.getConfig() == Bitmap.Config.ARGB_8888)
			src.setHasAlpha(true);

		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		Bitmap retBitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
		if(retBitmap != src)
			src.recycle();

		return retBitmap;
		}


	/**
	 * Converts src to destConf and recycles it. If copy returns null, src is returned unchanged,
	 * so this returns null only for a null src.
	 */
	static private Bitmap copyBitmap(Bitmap src, Bitmap.Config destConf, boolean destMutable)
		{
		if(src == null)
			return null;

		Bitmap retBitmap = src.copy(destConf, destMutable);
		if(retBitmap == null)
			return src;

		src.recycle(); // free original bitmap memory
		return retBitmap;
		}


	static private boolean hasConfig(Bitmap bitmap, Bitmap.Config config)
		{
		return (bitmap != null)
				&& (bitmap.getConfig() == config);
		}


	/**
	 * Maps the EXIF orientation tag to 0, 90, 180 or 270 degrees. The transpose, flip-vertical and
	 * transverse tags map to a rotation only, with no mirroring. A null path, a read error or any
	 * other tag gives 0.
	 */
	private static int readExifOrientation(String filePath)
		{
		if(filePath == null)
			return 0;

		int orientation = 0;
		try
			{
			ExifInterface exif = new ExifInterface(filePath);
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			}
		catch (IOException e)
			{
			return 0;
			}

		if(orientation == ExifInterface.ORIENTATION_ROTATE_90)
			orientation = 90;
		else if(orientation == ExifInterface.ORIENTATION_ROTATE_180)
			orientation = 180;
		else if(orientation == ExifInterface.ORIENTATION_ROTATE_270)
			orientation = 270;

		else if(orientation == ExifInterface.ORIENTATION_TRANSPOSE)
			orientation = 90;
		else if(orientation == ExifInterface.ORIENTATION_FLIP_VERTICAL)
			orientation = 180;
		else if(orientation == ExifInterface.ORIENTATION_TRANSVERSE)
			orientation = 270;

		else
			orientation = 0;

		return orientation;
		}

	/**
	 * Decodes rect, given in orientation-corrected image coordinates, at sampleSize. If a region
	 * decoder exists, rect is mapped into stored-pixel coordinates, that region is decoded, and
	 * the result is rotated back. Otherwise, or when that yields null, the whole file is decoded
	 * and cropped. Fallback failures return decodeFileSampled's status plus 20000.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	static private DecodeResult decodeRegion(String filePath, Rect rect, int sampleSize, boolean mutable, Bitmap.Config config)
		{
		DecodeResult result = new DecodeResult();
		result.bitmap = null;
		result.status = 1000;

		// imageSize comes from getImageSize, so width and height are already swapped for 90 and
		// 270 degree images, which is the frame rotateRect expects.
		Point imageSize = getImageSize(filePath);
		if(imageSize == null || imageSize.x <= 0 || imageSize.y <= 0)
			{
			result.bitmap = null;
			result.status = 1009;
			return result;
			}
		int imageWidth = imageSize.x;
		int imageHeight = imageSize.y;

		Bitmap retBitmap = null;

		boolean regionDecoderAvailable = isRegionDecoderAvailable();

		boolean forceFullDecode = false;

		if(forceFullDecode == true || false == regionDecoderAvailable)
			retBitmap = null;
		else
			{
			BitmapRegionDecoder decoder = null;
			try
				{
				decoder = BitmapRegionDecoder.newInstance(filePath, false);
				} catch (IOException e)
				{
				}
			// A file the region decoder cannot open switches to the full-decode fallback instead
			// of failing.
			forceFullDecode = (decoder == null);

			if(!forceFullDecode)
				{
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inPreferredConfig = config;
				opts.inSampleSize = sampleSize;
				opts.inJustDecodeBounds = false;
				opts.inMutable = mutable;

				int orient = readExifOrientation(filePath);
				Rect decodeRect = rect;
				if(orient > 0)
					decodeRect = rotateRect(rect, orient, imageWidth, imageHeight);

				// Config and mutability are set in opts here, so this path skips the conversion
				// steps the fallback applies.
				retBitmap = decoder.decodeRegion(decodeRect, opts);
				decoder.recycle();

				if(orient > 0)
					retBitmap = rotateBitmap(retBitmap, orient);
				}
			}

		// region decoding not possible: decode the whole file and cut the region out of it
		if(forceFullDecode || !regionDecoderAvailable || retBitmap == null)
			{

			// The fallback is always decoded immutable; mutability is added afterwards if
			// requested.
			DecodeResult fallbackResult = decodeFileSampled(filePath, sampleSize, false, config);
			if(fallbackResult.bitmap == null || fallbackResult.status != 1000)
				{
				// Adding 20000 keeps the inner code readable: a 1002 from the file decode returns
				// as 21002.
				fallbackResult.status += 20000;
				return fallbackResult;
				}


			int decodedWidth = fallbackResult.bitmap.getWidth();
			int decodedHeight = fallbackResult.bitmap.getHeight();

			// ratioW folds in both the sample size and any extra halving inside decodeFileSampled.
			// A 4000-wide image decoded to 1000 gives ratioW 4, and rect (800,400,1600,1200)
			// becomes x 200, y 100, width 200, height 200.
			float ratioW = imageSize.x / (float) decodedWidth;

			int x = (int) (rect.left / ratioW);
			int y = (int) (rect.top / ratioW);
			int widthScaled = (int) (rect.right / ratioW) - x;
			int heightScaled = (int) (rect.bottom / ratioW) - y;

			// This keeps the cut region inside the decoded bitmap. With decodedWidth 1000, x 900 and
			// width 150, the width becomes 100.
			if(x + widthScaled > decodedWidth)
				widthScaled = decodedWidth - x;

			if(y + heightScaled > decodedHeight)
				heightScaled = decodedHeight - y;

			retBitmap = Bitmap.createBitmap(fallbackResult.bitmap, x, y, widthScaled, heightScaled);

			fallbackResult.bitmap.recycle();
			fallbackResult.bitmap = null;

			if(retBitmap == null)
				{
				result.bitmap = null;
				result.status = 1010;
				return result;
				}

			// Conversion and the mutable copy run only when the cropped bitmap does not already
			// match.
			if(!hasConfig(retBitmap, config))
				{
				retBitmap = copyBitmap(retBitmap, config, mutable);
				if(retBitmap == null)
					{
					result.bitmap = null;
					result.status = 1012;
					return result;
					}

				}

			if(mutable == true && !retBitmap.isMutable())
				{
				retBitmap = makeMutableBitmap(retBitmap);
				if(retBitmap == null)
					{
					result.bitmap = null;
					result.status = 1011;
					return result;
					}

				}
			}

		result.bitmap = retBitmap;
		result.status = 1000;
		return result;

		}

	/**
	 * Picks the factor from the shorter source side. A 4000 x 3000 source with a 1000 x 1000
	 * target gives round(3000/1000) = 3. A source already within the target, or a ratio that
	 * rounds to 0, gives 1.
	 */
	private static int calculateInSampleSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight)
		{
		int inSampleSize;
		if(srcHeight > dstHeight || srcWidth > dstWidth)
			{
			if(srcWidth > srcHeight)
				inSampleSize = Math.round((float) srcHeight / dstHeight);
			else
				inSampleSize = Math.round((float) srcWidth / dstWidth);
			}
		else
			{
			inSampleSize = 1;
			}

		if(inSampleSize <= 0)
			inSampleSize = 1;

		return inSampleSize;
		}

	/**
	 * Decodes an asset in two passes. A bounds-only pass reads the size, then the real decode uses
	 * calculateInSampleSize and the requested config. Any IOException returns null, including a
	 * failed close after the first pass.
	 */
	public static Bitmap loadAssetBitmap(Context context, String filename, int dstWidth, int dstHeight, Bitmap.Config config)
		{
		// First decode with inJustDecodeBounds=true to check dimensions
		InputStream inputStream = null;
		BitmapFactory.Options options = null;

		try
			{
			inputStream = context.getAssets().open(filename);
			options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(inputStream, null, options);
			} catch (IOException e)
			{
			return null;
			} finally
			{
			try
				{
				if(inputStream != null)
					inputStream.close();
				} catch (IOException e)
				{
				return null;
				}
			}

		try
			{
			// Reopened because the bounds pass consumed and closed the first stream.
			inputStream = context.getAssets().open(filename);
			options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, dstWidth, dstHeight);
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = config;

			Bitmap bitmap;
			bitmap = BitmapFactory.decodeStream(inputStream, null, options);
			inputStream.close();

			return bitmap;

			} catch (IOException e)
			{
			return null;
			}
		}

	/**
	 * Decodes the whole file at minSampleSize, raised to at least 1. It then rotates by the EXIF
	 * angle, converts to config and makes the result mutable if asked. Each failing step returns
	 * its own status. A null mutable fails while the options are set up and ends in the outer
	 * catch with 1007.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static DecodeResult decodeFileSampled(String filePath, int minSampleSize, Boolean mutable, Bitmap.Config config)
		{
		DecodeResult result = new DecodeResult();
		result.bitmap = null;
		result.status = 1000;

		Bitmap retBitmap = null;

		if(minSampleSize <= 0)
			minSampleSize = 1;

		int sampleSize = minSampleSize;

		try
			{
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = config;
			opts.inSampleSize = sampleSize;
			opts.inJustDecodeBounds = false;
			opts.inMutable = mutable;

			try
				{
				retBitmap = BitmapFactory.decodeFile(filePath, opts);

				if(retBitmap == null)
					{
					result.bitmap = null;
					result.status = 1002;
					return result;
					}

				// The side check runs once, so the retried decode is kept whatever its size; at
				// sample 1, a 6000-pixel side is retried at sample 2.
				if(retBitmap.getWidth() > 2047 || retBitmap.getHeight() > 2047)
					{
					retBitmap.recycle(); // delete obsolete bitmap
					retBitmap = null;
					// The first bitmap is released before the second decode so both are not held
					// at once.
					System.gc();

					sampleSize *= 2; // try larger sample size
					opts.inSampleSize = sampleSize;

					retBitmap = BitmapFactory.decodeFile(filePath, opts);

					if(retBitmap == null)
						{
						result.bitmap = null;
						result.status = 1004;
						return result;
						}
					}

				// Rotation comes before conversion, so the config and mutability steps work on the
				// final orientation.
				int orient = readExifRotation(filePath);

				if(orient > 0)
					{
					retBitmap = rotateBitmap(retBitmap, orient);
					if(retBitmap == null)
						{
						result.bitmap = null;
						result.status = 1005;
						return result;
						}
					}

				if(!hasConfig(retBitmap, config))
					{
					retBitmap = copyBitmap(retBitmap, config, mutable);
					if(retBitmap == null)
						{
						result.bitmap = null;
						result.status = 1003;
						return result;
						}
					}

				// Needed when the decoder or copy returned an immutable bitmap despite inMutable.
				if(mutable == true && !retBitmap.isMutable())
					{
					Bitmap mutableBitmap = makeMutableBitmap(retBitmap);
					if(mutableBitmap == null)
						{
						result.bitmap = null;
						result.status = 1008;
						return result;
						}
						
					result.bitmap = mutableBitmap;
					result.status = 1000;
					return result;
					}

				result.bitmap = retBitmap;
				result.status = 1000;
				return result;

				} catch (OutOfMemoryError e)
				{
				
				result.bitmap = null;
				result.status = 1021;
				return result;
				
				} catch (Exception e)
				{
				
				result.bitmap = null;
				result.status = 1020;
				return result;
				
				}

			} catch (Exception e)
			{
			result.bitmap = null;
			result.status = 1007;
			return result;
			}
		}

	// Validate image file - always return 1000 if OK, otherwise error code
	public static int validateImage(String filePath)
		{
		// Codes separate the failures: 4000 empty path, 4001 missing file, 4004 size lookup threw,
		// 4005 non-positive size, 4003 no bitmap, 4002 exception while decoding.
		if(filePath == null || filePath.length() <= 0) {
			return 4000;
		}

		File file = new File(filePath);
		if(!file.exists())
			return 4001;

		Point size = getImageSize(filePath);
		if(size == null)
			return 4004;

		if(size.x <= 0 || size.y <= 0)
			return 4005;

		try
			{
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Sample size 256 keeps the test decode tiny, so a 4096-pixel side decodes to about
			// 16.
			opts.inSampleSize = 256;
			opts.inJustDecodeBounds = false;

			Bitmap retBitmap = BitmapFactory.decodeFile(filePath, opts);

			if(retBitmap == null)
				return 4003;

			if(retBitmap.getWidth() <= 0 || retBitmap.getHeight() <= 0)
				return 4003;
			}
			catch (Exception e)
			{
			return 4002;
			}

		return 1000;
		}

	// --- RegionDecoder availability check ----------------------------------------------------------------------------------

	static private boolean isRegionDecoderAvailable()
		{
		// Looks the class up by name, so the check itself does not fail where the class is absent.
		try
			{
			Class<?> regionDecoder = Class.forName("android.graphics.BitmapRegionDecoder");
			if(null != regionDecoder)
				return true;
			} catch (ClassNotFoundException e)
			{
			}

		return false;
		}

	// --- Subsample size calculation ----------------------------------------------------------------------------------

	private static int calculateSampleSize(int width, int height,
			int outWidth, int outHeight, Bitmap.Config config)
		{
		// Doubles the factor, halving both sides, until w*h is at most outWidth, w*h*bytesPerPixel
		// is at most outHeight, and neither side exceeds 2047. So outWidth acts as a pixel count
		// and outHeight as a byte count. With both at Integer.MAX_VALUE, 4000 x 3000 gives 2,
		// because 2000 x 1500 meets the side limit.
		if(width <= 0 || height <= 0 || outWidth <= 0 || outHeight <= 0)
			return 1;

		// Every config except RGB_565 counts as 4 bytes per pixel.
		int bytesPerPixel = (config == Bitmap.Config.RGB_565) ? 2 : 4;
		if(config == Bitmap.Config.ARGB_8888)
			bytesPerPixel = 4;

		float w = width;
		float h = height;
		int calculatedSampleSize = 1;
		float size = w * h;

		while(size > outWidth || (size * bytesPerPixel) > outHeight
				|| w > 2047 || h > 2047)
			{
			calculatedSampleSize *= 2;
			w /= 2;
			h /= 2;

			size = w * h;
			}

		return calculatedSampleSize;
		}

	/**
	 * Starts from the truncated mean of the width and height ratios to dstSize. It then doubles
	 * until the sampled byte size fits MemoryLimits.getMemoryLimit() and each side is at most
	 * 2047. Invalid sizes give 1.
	 */
	private static int calculateSampleSizeForTarget(int width, int height, Point dstSize, Bitmap.Config config)
		{
		if(dstSize.x <= 0 || dstSize.y <= 0 || width <= 0 || height <= 0)
			return 1;

		int dstWidth = dstSize.x;
		int dstHeight =  dstSize.y;

		int inSampleSize = 1;

		// 4000 x 3000 into 1000 x 1000 gives (4 + 3) / 2 = 3.5, truncated to 3. With ARGB_8888
		// that is 1333 x 1000 x 4, about 5.3 MB, which the memory loop tests next.
		if(height > dstHeight || width > dstWidth)
			{
			// average of the width and height ratios
			inSampleSize = (int) (((float) width / dstWidth + (float) height / dstHeight) / 2.0);

			if(inSampleSize <= 0)
				inSampleSize = 1;

			}

		int bytesPerPixel = (config == Bitmap.Config.RGB_565) ? 2 : 4;
		if(config == Bitmap.Config.ARGB_8888)
			bytesPerPixel = 4;

		int dstSizeLimit = MemoryLimits.getMemoryLimit();

		while((width / inSampleSize) * (height / inSampleSize) * bytesPerPixel > dstSizeLimit
				|| (width / inSampleSize) > 2047 || (height / inSampleSize) > 2047
				)
			{
			inSampleSize *= 2 ;
			}

		return inSampleSize;
		}

	/**
	 * Reads only the header bounds and swaps them for 90 and 270 degree EXIF rotations, so a 4000
	 * x 3000 photo tagged 90 reports (3000, 4000). Returns null only when an exception is thrown;
	 * an undecodable file leaves non-positive bounds, which callers reject.
	 */
	public static Point getImageSize(String filePath)
		{
		try
			{
			Point result = new Point(0, 0);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);

			int orientation = readExifRotation(filePath);
			if(orientation == 90 || orientation == 270)
				{
				result.x = options.outHeight;
				result.y = options.outWidth;
				}
			else
				{
				result.x = options.outWidth;
				result.y = options.outHeight;
				}
			return result;

			} catch (Exception e)
			{
			return null;
			}
		}

	// Load and decode an image file or a single region of it, subsampled to fit the requested limits.
	// rect - region in original image coordinates in pixels; null decodes the whole image.
	// width, height - limits used for the subsample size calculation when dstSize is null; values <= 0 mean no limit.
	// dstSize - target size used for the subsample size calculation instead of width and height.
	// mutable - set true to decode to mutable bitmap.
	// config - desired bitmap format.
	// Status 1000 means success, any other value is an error code.

	public static DecodeResult decodeImage(String filePath, Rect rect, int width, int height, Point dstSize, Boolean mutable, Bitmap.Config config)
		{
		DecodeResult result;
		Point imageSize;

		if(null != rect)
			{
			// Each defect adds its own bit, so status 2000 + flags shows which checks failed. A
			// rect with left == right gives 2002; one with left > right gives 2000 + 1 + 2 + 16 =
			// 2019.
			int errorFlags = 0;

			if(rect.width() < 0) errorFlags += 1;
			if(rect.width() <= 0) errorFlags += 2;
			if(rect.height() < 0) errorFlags += 4;
			if(rect.height() <= 0) errorFlags += 8;
			if(rect.left > rect.right) errorFlags += 16;
			if(rect.top > rect.bottom) errorFlags += 32;
			if(rect.left < 0) errorFlags += 64;
			if(rect.top < 0) errorFlags += 128;
			if(rect.right < 0) errorFlags += 256;
			if(rect.bottom < 0) errorFlags += 512;

			result = new DecodeResult();
			result.bitmap = null;
			if(errorFlags > 0)
				{
				result.status = 2000 + errorFlags;
				}
			else
				{
				// Both sizing modes with a rect end in decodeRegion; they differ only in how the
				// sample size is computed.
				if(dstSize != null)
					{
					boolean mutableValue = mutable;

					result = new DecodeResult();
					result.bitmap = null;
					result.status = 1000;

					imageSize = getImageSize(filePath);
					if(imageSize == null || imageSize.x <= 0 || imageSize.y <= 0)
						{
						result.bitmap = null;
						result.status = 1009;
						return result;
						}

					int sampleSize;

					// With a region decoder only the region is decoded, so it is sized from the
					// region in stored-pixel coordinates; otherwise the fallback decodes the whole
					// image, so the full size is used.
					if(isRegionDecoderAvailable())
						{
						int orient = readExifRotation(filePath);
						Rect decodeRect = rect;
						if(orient > 0)
							decodeRect = rotateRectCopy(rect, orient, imageSize.x, imageSize.y);
					
						sampleSize = calculateSampleSizeForTarget(decodeRect.width(), decodeRect.height(), dstSize, config);
						}
					else
						{
						sampleSize = calculateSampleSizeForTarget(imageSize.x, imageSize.y, dstSize, config);
						}

					return decodeRegion(filePath, rect, sampleSize, mutableValue, config);
					}
				else
					{
					// Non-positive limits become Integer.MAX_VALUE, so only the 2047-pixel side
					// limit in calculateSampleSize applies.
					if(height <= 0) height = Integer.MAX_VALUE;
					if(width <= 0) width = Integer.MAX_VALUE;

					boolean mutableValue = mutable;

					result = new DecodeResult();
					result.bitmap = null;
					result.status = 1000;

					imageSize = getImageSize(filePath);
					if(imageSize == null || imageSize.x <= 0 || imageSize.y <= 0)
						{
						result.bitmap = null;
						result.status = 1009;
						return result;
						}

					int sampleSize;

					if(isRegionDecoderAvailable())
						{
						int orient = readExifRotation(filePath);
						Rect decodeRect = rect;
						if(orient > 0)
							decodeRect = rotateRectCopy(rect, orient, imageSize.x, imageSize.y);
					
						sampleSize = calculateSampleSize(decodeRect.width(), decodeRect.height(), width, height, config);
						}
					else
						{
						sampleSize = calculateSampleSize(imageSize.x, imageSize.y, width, height, config);
						}

					return decodeRegion(filePath, rect, sampleSize, mutableValue, config);
					}
				}

			// Reached only when the rect failed validation, carrying the 2000-range status.
			return result;
			}


		// rect is null
		if(dstSize != null)
			{
			imageSize = getImageSize(filePath);
			if(imageSize == null || imageSize.x <= 0 || imageSize.y <= 0)
				{
				result = new DecodeResult();
				result.bitmap = null;
				// Without a rect, an unknown size reports 1001, while the rect path reports 1009.
				result.status = 1001;
				return result;
				}

			int sampleSize = calculateSampleSizeForTarget(imageSize.x, imageSize.y, dstSize, config);
			if(sampleSize <= 0)
				sampleSize = 1;

			return decodeFileSampled(filePath, sampleSize, mutable, config);
			}

		if(height <= 0) height = Integer.MAX_VALUE;
		if(width <= 0) width = Integer.MAX_VALUE;

		imageSize = getImageSize(filePath);
		if(imageSize == null || imageSize.x <= 0 || imageSize.y <= 0)
			{
			result = new DecodeResult();
			result.bitmap = null;
			result.status = 1001;
			return result;
			}

		int sampleSize = calculateSampleSize(imageSize.x, imageSize.y, width, height, config);
		if(sampleSize <= 0)
			sampleSize = 1;

		return decodeFileSampled(filePath, sampleSize, mutable, config);

		}

	/**
	 * Same mapping as readExifOrientation. getImageSize, decodeFileSampled and decodeImage use
	 * this one, and decodeRegion uses the other.
	 */
	static private int readExifRotation(String filePath)
		{
		if(filePath == null)
			return 0;

		int orientation = 0;

		try
			{
			ExifInterface exif = new ExifInterface(filePath);
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			} catch (IOException e)
			{
			return 0;
			}

		if(orientation == ExifInterface.ORIENTATION_ROTATE_90)
			orientation = 90;
		else if(orientation == ExifInterface.ORIENTATION_ROTATE_180)
			orientation = 180;
		else if(orientation == ExifInterface.ORIENTATION_ROTATE_270)
			orientation = 270;
		else if(orientation == ExifInterface.ORIENTATION_TRANSPOSE)
			orientation = 90;
		else if(orientation == ExifInterface.ORIENTATION_FLIP_VERTICAL)
			orientation = 180;
		else if(orientation == ExifInterface.ORIENTATION_TRANSVERSE)
			orientation = 270;
		else
			orientation = 0;

		return orientation;
		}

	/**
	 * Rotate rectangle to match image orientation.
	 * The passed rectangle is normalized and clamped to the image bounds after the rotated copy is made.
	 */
	static private Rect rotateRectCopy(Rect rect, int orientation, int imageWidth, int imageHeight)
		{
		// Same mapping and side effects as rotateRect; decodeImage uses this one to size the
		// region before decoding.
		Rect retRect = new Rect(rect);

		if(orientation == 90)
			retRect = new Rect(rect.top, imageWidth - rect.right, rect.bottom, imageWidth - rect.left);
		if(orientation == 270)
			retRect = new Rect(imageHeight - rect.bottom, rect.left, imageHeight - rect.top, rect.right);
		if(orientation == 180)
			retRect = new Rect(imageWidth - rect.right, imageHeight - rect.bottom, imageWidth - rect.left, imageHeight - rect.top);

		int right = rect.right;
		int left = rect.left;
		if(right < left)
			{
			rect.left = right;
			rect.right = left;
			}
		int bottom = rect.bottom;
		int top = rect.top;
		if(bottom < top)
			{
			rect.bottom = top;
			rect.top = bottom;
			}
		if(rect.left < 0)
			rect.left = 0;
		if(rect.top < 0)
			rect.top = 0;
		if(rect.bottom >= imageHeight)
			rect.bottom = imageHeight - 1;
		if(rect.right >= imageWidth)
			rect.right = imageWidth - 1;

		return retRect;
    	}	

}
