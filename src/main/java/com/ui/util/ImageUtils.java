/*
 * Builds and transforms MIDP images on the CPU. Most methods copy an Image into an ARGB int array
 * with getRGB, rewrite the pixels and wrap the result in a new image with createRGBImage, leaving
 * the source untouched. Transparent canvases come from createSolidImage, which createTextImage and
 * resizeImage reuse. The resize methods scale by drawing through a one-column clip, then a one-row
 * clip. Many methods catch every exception and return null, so callers must check the result.
 * Pixel helpers convert between images, flat row-major arrays and two-dimensional arrays.
 */
package com.ui.util;

import com.game.core.GameConfig;
import com.game.core.ScreenConfig;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import java.io.IOException;

import me.gall.verdandi.APIBridge;
import me.gall.verdandi.APINotAvailableException;

public class ImageUtils {

	/**
	 * Packs alpha into the top byte of color, so color should carry only RGB bits and alpha should
	 * be 0 to 255; alpha 0 gives a fully transparent canvas. If the bridge call throws
	 * APINotAvailableException or yields null, the pixels are built locally instead.
	 */
	public static Image createSolidImage(int width, int height, int color, int alpha) {
		Image image = null;
		try {
			// Stores the bridge object in the shared GameConfig.graphics field on every call
			// before using it.
			GameConfig.graphics = APIBridge.mO();
			image = GameConfig.graphics.p(width, height, (color | (alpha << 24)));
			if (image == null) {
				image = createSolidImageFallback(width, height, color, alpha);
			}
		} catch (APINotAvailableException e) {
			image = createSolidImageFallback(width, height, color, alpha);
		}
		return image;
	}

	public static Image createTextImage(Graphics g, String str, int color) {
		// Width comes from measuring the characters, and height from the current font of g; the
		// canvas starts fully transparent.
		int imgW = TextRenderer.getCharsWidth(g, str.toCharArray(), color);
		int imgH = g.getFont().getHeight();
		Image retImg = ImageUtils.createSolidImage(imgW, imgH, 0x000000, 0);
		TextRenderer.drawText(retImg.getGraphics(), str, 0, 0, color, 20);
		try {
			// Enlarges to three halves, so 40 by 12 becomes 60 by 18; if scaling throws, the
			// unscaled image is returned.
			retImg = ImageUtils.scaleImage(retImg, 3, 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retImg;
	}

	/**
	 * Only the degree values listed below change the image; any other value returns img itself,
	 * and any exception returns null.
	 */
	public static Image rotateImage(Image img, int degree) {
		Image img2 = img;
		try {
			int w = img.getWidth();
			int h = img.getHeight();
			int[] rawInput = new int[w * h];
			int[] rawOutput = new int[rawInput.length];
			img.getRGB(rawInput, 0, w, 0, 0, w, h);
			// pure white pixels become fully transparent
			for (int i = 0; i < rawInput.length; i++) {
				if ((rawInput[i] & 0x00FFFFFF) == 0x00FFFFFF) {
					rawInput[i] = 0x00FFFFFF;
				}
			}
			// Only cases 0 and 1800 build their result from rawInput, so only they get the
			// white-to-transparent change; the other cases pass the untouched img and a transform
			// code to Image.createImage.
			switch (degree) {
			case 0:
				for (int y = 0; y < h; y++) {
					for (int x = 0; x < w; x++) {
						// Reverses each row for a left-right mirror: with w 4, output column 0
						// takes input column 3.
						rawOutput[w * y + x] = rawInput[w * y + (w - 1 - x)];
					}
				}
				img2 = Image.createRGBImage(rawOutput, img.getWidth(), img.getHeight(), true);
				break;
			case 90:
				img2 = Image.createImage(img, 0, 0, w, h, 5);
				break;
			case 180:
				img2 = Image.createImage(img, 0, 0, w, h, 3);
				break;
			case 270:
				img2 = Image.createImage(img, 0, 0, w, h, 6);
				break;
			case 900:
				img2 = Image.createImage(img, 0, 0, w, h, 7);
				break;
			case 1800:
				for (int x = 0; x < w; x++) {
					for (int y = 0; y < h; y++) {
						// Reverses the row order for an upside-down mirror: output row y takes
						// input row h - 1 - y.
						rawOutput[w * y + x] = rawInput[w * (h - y - 1) + x];
					}
				}
				img2 = Image.createRGBImage(rawOutput, img.getWidth(), img.getHeight(), true);
				break;
			case 2700:
				img2 = Image.createImage(img, 0, 0, w, h, 4);
				break;
			default:
				break;
			}
		} catch (Exception err) {
			System.out.println("err" + err.toString());
			img2 = null;
		}
		return img2;
	}

	public static Image scaleImage(Image img, int numerator, int denominator) {
		// Multiplies before dividing, so no fraction is lost early: width 45 at 3/2 gives 135 / 2
		// = 67.
		int toWidth = img.getWidth() * numerator / denominator;
		int toHeight = img.getHeight() * numerator / denominator;
		return resizeImage(img, toWidth, toHeight);
	}

	public static Image createImageFromPixels(int[] rawData, int width, int height) {
		Image img = null;
		try {
			// processAlpha is true, so the top byte of each int is used as alpha; if creation
			// throws, null is returned.
			img = Image.createRGBImage(rawData, width, height, true);
		} catch (Exception e) {
		}
		return img;
	}

	/**
	 * Steps every alpha by alphaStep toward 255 or 0, clamped, then draws. Returns false once
	 * nothing changed, so callers can repeat until the fade is done.
	 */
	public static boolean applyAlphaFade(Graphics g, int[] rawData, int dx, int dy, int alphaStep, boolean isFadeIn) {
		boolean changed = false;
		// The drawing covers a 2 by 2 grid of half-screen blocks starting at dx, dy.
		int regionW = ScreenConfig.screenWidth / 2;
		int regionH = ScreenConfig.screenHeight / 2;
		if (rawData != null) {
			for (int i = 0; i < rawData.length; i++) {
				// The unsigned shift keeps alpha in 0 to 255 even when its top bit is set.
				int a = (rawData[i] & 0xFF000000) >>> 24;
				if (isFadeIn) {
					if (a < 0xFF) {
						// With alphaStep 40, alpha 200 goes to 240 and then to 255, after which
						// that pixel no longer counts as changed.
						a = Math.min(0xFF, a + alphaStep);
						rawData[i] = (a << 24) | (0x00FFFFFF & rawData[i]);
						changed = true;
					}
				} else if (a > 0) {
					a = Math.max(0x00, a - alphaStep);
					rawData[i] = (a << 24) | (0x00FFFFFF & rawData[i]);
					changed = true;
				}
			}
			for (int i = 0; i < 2; i++) {
				// Each draw reads from offset 0 with scanlength regionW, so all four blocks show
				// the first regionW by regionH pixels of rawData.
				g.drawRGB(rawData, 0, regionW, dx + i * regionW, dy, regionW, regionH, true);
				g.drawRGB(rawData, 0, regionW, dx + i * regionW, dy + regionH, regionW, regionH, true);
			}
		}
		return changed;
	}

	public static int[] createPixelArray(int width, int height, int color, boolean hasAlpha) {
		int[] raw = new int[width * height];
		for (int i = 0; i < raw.length; i++) {
			if (hasAlpha) {
				raw[i] = color;
			} else {
				// Adds full alpha, so color is expected to carry only RGB bits here; with hasAlpha
				// true, the caller's own alpha byte is kept.
				raw[i] = (0xFF << 24) + color;
			}
		}
		return raw;
	}

	public static int[] getPixels(Image img) {
		int[] raw = new int[img.getWidth() * img.getHeight()];
		img.getRGB(raw, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
		return raw;
	}

	public static int[] flatten(int[][] a) {
		// Width is taken from row 0, so every row must be at least that long; an empty outer array
		// throws.
		int w = a[0].length;
		int h = a.length;
		int[] b = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				b[w * y + x] = a[y][x];
			}
		}
		return b;
	}

	private static Image createSolidImageFallback(int w, int h, int color, int alpha) {
		Image img = null;
		try {
			int[] imgRawData = new int[w * h];
			for (int i = 0; i < imgRawData.length; i++) {
				// alpha << 24 and color are ORed, so any alpha bits in color merge with alpha.
				imgRawData[i] |= alpha << 24;
				imgRawData[i] |= color;
			}
			// Any exception, such as from a non-positive size, makes the method return null.
			img = Image.createRGBImage(imgRawData, w, h, true);
		} catch (Exception e) {
		}
		return img;
	}

	public static Image changeAlpha(Image source, int alpha) {
		Image newImg = null;
		try {
			int[] rawData = new int[source.getWidth() * source.getHeight()];
			source.getRGB(rawData, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
			for (int i = 0; i < rawData.length; i++) {
				// Fully transparent pixels are skipped; the others get alpha added to their own
				// alpha byte, so 0x40 plus 0x20 gives 0x60.
				if ((rawData[i] & 0xFF000000) != 0x00) {
					rawData[i] = rawData[i] + ((alpha << 24) & 0xFF000000);
				}
			}
			newImg = Image.createRGBImage(rawData, source.getWidth(), source.getHeight(), true);
		} catch (Exception err) {
		}
		return newImg;
	}

	public static Image resizeImage(Image original, int toWidth, int toHeight) {
		// 20 is the Graphics TOP | LEFT anchor.
		int anchor = 20;
		int width = original.getWidth();
		int height = original.getHeight();
		// An unchanged size returns original itself, not a copy.
		if (width == toWidth && height == toHeight) {
			return original;
		}
		Image widthScaledImage = ImageUtils.createSolidImage(toWidth, height, 0x000000, 0);
		Graphics g = widthScaledImage.getGraphics();
		// sw is the source step per output column in 16.16 fixed point, and starting at sw / 2
		// samples the center of each column. Scaling 100 to 150 gives sw 43690, so output columns
		// 0, 1 and 2 read source columns 0, 0 and 1.
		int sw = (width << 16) / toWidth;
		int widthRemainder = sw / 2;
		for (int i = 0; i < toWidth; i++) {
			g.setClip(i, 0, 1, height);
			// The clip admits only column i, and shifting the image left by the source column puts
			// that column's pixels under it.
			g.drawImage(original, i - (widthRemainder >> 16), 0, anchor);
			widthRemainder += sw;
		}
		// The second pass repeats the same scheme row by row on the width-scaled image; original
		// is reused as the result variable.
		original = ImageUtils.createSolidImage(toWidth, toHeight, 0x000000, 0);
		Graphics gh = original.getGraphics();
		int sh = (height << 16) / toHeight;
		int heightRemainder = sh / 2;
		for (int i = 0; i < toHeight; i++) {
			gh.setClip(0, i, toWidth, 1);
			gh.drawImage(widthScaledImage, 0, i - (heightRemainder >> 16), anchor);
			heightRemainder += sh;
		}
		return original;
	}

	public static Image cropImage(Image img, int x, int y, int tg_width, int tg_height) {
		int[] raw_src = new int[img.getWidth() * img.getHeight()];
		Image newImg = null;
		try {
			img.getRGB(raw_src, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
			int[] raw_dest = new int[tg_width * tg_height];
			for (int i = 0; i < raw_dest.length; i++) {
				// Maps index i to column x + i % tg_width and row y + i / tg_width: with tg_width
				// 10, i 23 reads source (x + 3, y + 2). A region past the image edge throws, and
				// null is returned.
				raw_dest[i] = raw_src[x + i % tg_width + (y + i / tg_width) * img.getWidth()];
			}
			newImg = Image.createRGBImage(raw_dest, tg_width, tg_height, true);
		} catch (Exception err) {
		}
		return newImg;
	}

	public static Image replaceColor(Image img, int color) {
		Image newImg = null;
		try {
			int[] rawData = new int[img.getWidth() * img.getHeight()];
			img.getRGB(rawData, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
			for (int i = 0; i < rawData.length; i++) {
				// Only exact ARGB matches change, and they become a pixel whose alpha byte is
				// zero, so they turn fully transparent.
				if (rawData[i] == color) {
					rawData[i] = 0x0000FF00;
				}
			}
			newImg = Image.createRGBImage(rawData, img.getWidth(), img.getHeight(), true);
		} catch (Exception err) {
		}
		return newImg;
	}

	/**
	 * Scales original into a toWidth by toHeight box, centers it on a canvas the size of the
	 * original and makes the margin transparent.
	 */
	public static Image resizeWithMarker(Image original, int toWidth, int toHeight) {
		int anchor = 20;
		int width = original.getWidth();
		int height = original.getHeight();
		Image widthScaledImage = ImageUtils.createBlankImage(toWidth, height);
		Graphics g = widthScaledImage.getGraphics();
		int sw = (width << 16) / toWidth;
		int widthRemainder = sw / 2;
		for (int i = 0; i < toWidth; i++) {
			g.setClip(i, 0, 1, height);
			g.drawImage(original, i - (widthRemainder >> 16), 0, anchor);
			widthRemainder += sw;
		}
		Image scaledImage = ImageUtils.createBlankImage(toWidth, toHeight);
		Graphics gh = scaledImage.getGraphics();
		int sh = (height << 16) / toHeight;
		int heightRemainder = sh / 2;
		for (int i = 0; i < toHeight; i++) {
			gh.setClip(0, i, toWidth, 1);
			gh.drawImage(widthScaledImage, 0, i - (heightRemainder >> 16), anchor);
			heightRemainder += sh;
		}
		// the scaled image is centered on a canvas of the original size
		Image outImg = ImageUtils.createBlankImage(original.getWidth(), original.getHeight());
		Graphics go = outImg.getGraphics();
		// Fills the margin with the marker color that replaceColor removes at the end; pixels of
		// the scaled image with exactly that color also turn transparent.
		go.setColor(0xFFFF00FF);
		go.fillRect(0, 0, outImg.getWidth(), outImg.getHeight());
		// Anchor 3 is HCENTER | VCENTER, so the center of scaledImage lands on the center of the
		// canvas.
		go.drawImage(scaledImage, original.getWidth() >> 1, original.getHeight() >> 1, 3);
		return replaceColor(outImg, 0xFFFF00FF);
	}

	public static Image resizeWithWatermark(Image original, int toWidth, int toHeight) {
		int anchor = 20;
		int width = original.getWidth();
		int height = original.getHeight();
		Image widthScaledImage = ImageUtils.createBlankImage(toWidth, height);
		Graphics g = widthScaledImage.getGraphics();
		int sw = (width << 16) / toWidth;
		int widthRemainder = sw / 2;
		for (int i = 0; i < toWidth; i++) {
			g.setClip(i, 0, 1, height);
			g.drawImage(original, i - (widthRemainder >> 16), 0, anchor);
			widthRemainder += sw;
		}
		Image scaledImage = ImageUtils.createBlankImage(toWidth, toHeight);
		Graphics gh = scaledImage.getGraphics();
		int sh = (height << 16) / toHeight;
		int heightRemainder = sh / 2;
		for (int i = 0; i < toHeight; i++) {
			gh.setClip(0, i, toWidth, 1);
			gh.drawImage(widthScaledImage, 0, i - (heightRemainder >> 16), anchor);
			heightRemainder += sh;
		}
		Image outImg = ImageUtils.createBlankImage(original.getWidth(), original.getHeight());
		Graphics go = outImg.getGraphics();
		// There is no marker fill here, so the margin keeps the blank image's initial content, and
		// only pixels that are exactly 0xFFFF00FF become transparent.
		go.drawImage(scaledImage, original.getWidth() >> 1, original.getHeight() >> 1, 3);
		return replaceColor(outImg, 0xFFFF00FF);
	}

	public static Image[] createAlphaLevels(Image originImg, int levels) {
		// levels 4 gives a step of 64, so entry i adds i * 64 to alpha and entry 0 keeps the
		// source alpha; levels 0 throws ArithmeticException.
		int alphaStep = 256 / levels;
		Image[] alphaImages = new Image[levels];

		for (int i = levels - 1; i >= 0; i--) {
			alphaImages[i] = ImageUtils.changeAlpha(originImg, i * alphaStep);
		}
		return alphaImages;
	}

	public static Image recolorKeepAlpha(Image img, int toColor) {
		Image newImg = null;
		try {
			int[] rgb = new int[img.getWidth() * img.getHeight()];
			img.getRGB(rgb, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
			for (int i = 0; i < rgb.length; i++) {
				int alpha = (rgb[i] & 0xFF000000);
				if (alpha != 0) {
					// The OR keeps the old alpha only if toColor has no alpha bits; fully
					// transparent pixels are left as they are.
					rgb[i] = toColor | alpha;
				}
			}
			newImg = Image.createRGBImage(rgb, img.getWidth(), img.getHeight(), true);
		} catch (Exception err) {
		}
		return newImg;
	}

	public static Image tintImage(Image img, int toColor, int alpha) {
		Image destImg = null;
		try {
			int[] rgb = new int[img.getWidth() * img.getHeight()];
			img.getRGB(rgb, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
			for (int i = 0; i < rgb.length; i++) {
				int oldAlpha = (rgb[i] & 0xFF000000);
				if (oldAlpha != 0) {
					// Unlike recolorKeepAlpha, every visible pixel gets the same new alpha; on
					// failure the stack trace is printed and null is returned.
					rgb[i] = toColor | (alpha << 24);
				}
			}
			destImg = Image.createRGBImage(rgb, img.getWidth(), img.getHeight(), true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return destImg;
	}

	public static Image blendColor(Image img, int color) {
		int imgWidth = img.getWidth();
		int imgHeight = img.getHeight();
		int[] rgb = new int[imgWidth * imgHeight];
		img.getRGB(rgb, 0, imgWidth, 0, 0, imgWidth, imgHeight);
		int pixel = 0x00000000;
		for (int i = 0; i < rgb.length; i++) {
			pixel = rgb[i];
			int r2 = ((color & 0x00FF0000) >> 16);
			int g2 = ((color & 0x0000FF00) >> 8);
			int b2 = (color & 0x000000FF);
			int alpha2 = ((color & 0xFF000000) >> 24);
			int alpha1 = ((pixel & 0xFF000000) >> 24);
			int r1 = ((pixel & 0x00FF0000) >> 16);
			int g1 = ((pixel & 0x0000FF00) >> 8);
			int b1 = (pixel & 0x000000FF);
			// grey is the product of the three channels scaled back to 0 to 255: white gives 255,
			// and (255, 128, 255) gives 128.
			int grey = b1 * (r1 * g1) / 255 / 255;
			// Each channel of color is scaled by grey, so grey 128 with red 0x80 gives 64.
			r1 = grey * r2 / 255;
			g1 = grey * g2 / 255;
			b1 = grey * b2 / 255;
			r1 = r1 & 0xff;
			g1 = g1 & 0xff;
			b1 = b1 & 0xff;
			// The >> 24 sign-extends when the top alpha bit is set, so masking restores 0 to 255
			// before repacking; the pixel's own alpha is kept.
			alpha1 = alpha1 & 0xff;
			rgb[i] = (alpha1 << 24) | (r1 << 16) | (g1 << 8) | b1;
		}
		return createImageFromPixels(rgb, imgWidth, imgHeight);
	}

	public static Image[] splitImage(Image img, int tw, int th) {
		int w = img.getWidth();
		// The strip is cut left to right into w / tw frames of height th; w 96 with tw 32 gives
		// three frames.
		int count = w / tw;
		int h = img.getHeight();
		Image[] imgs = new Image[count];
		// A width that is not a multiple of tw prints a message and returns null.
		if (w % tw != 0) {
			System.out.println("图片组出错");
			imgs = null;
		} else {
			for (int i = 0; i < imgs.length; i++) {
				imgs[i] = ImageUtils.cropImage(img, i * tw, 0, tw, th);
			}
		}
		return imgs;

	}

	public static Image createBlankImage(int width, int height) {
		// Image.createImage with a size gives a mutable image that MIDP fills with white, unlike
		// the transparent canvas from createSolidImage.
		return Image.createImage(width, height);
	}

	public static Image loadImageFromBytes(byte[] data) {
		Image image = null;
		try {
			// Data that cannot be decoded returns null.
			image = Image.createImage(data, 0, data.length);
		} catch (Exception e) {
		}
		return image;
	}

	public static Image loadImage(String fileName) {
		Image image = null;
		try {
			image = Image.createImage(fileName);
		} catch (Exception e) {
			try {
				// Retries with everything after the first dot replaced, so "ui/bg.png" becomes
				// "ui/bg.jpg"; if that also fails, a message is printed and null is returned.
				image = Image.createImage(fileName.substring(0, fileName.indexOf(".")) + ".jpg");
			} catch (IOException e1) {
				System.out.println("创建图片失败" + e.toString() + fileName);
				e1.printStackTrace();
			}

		}
		return image;
	}

	public static int[] loadPixels(String fileName) {
		Image image = loadImage(fileName);
		// The image must load, since its size sets the length of the array.
		int[] pixels = new int[image.getWidth() * image.getHeight()];
		image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		return pixels;

	}

	public static int[][] to2DArray(int[] pixels, int width, int height) {
		// Inverse of flatten: pixels is read row-major and must hold at least width * height
		// values.
		int[][] array = new int[height][width];
		int i = 0;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				array[y][x] = pixels[i++];
			}
		}
		return array;
	}

}
