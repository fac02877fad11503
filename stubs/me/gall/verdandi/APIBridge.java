// Stand-in for the publisher SDK's service locator (outside code, not served). mS gives a logger
// that prints each analytics call, mO an image factory over lcdui, mQ the about screen stand-in.
package me.gall.verdandi;

import javax.microedition.lcdui.Image;

public class APIBridge {

	public static ILogger mS() {
		return new ILogger() {
			public void d(String appId, String channelId, String channelName) {
				System.out.println("[analytics] start " + appId + " " + channelId + " " + channelName);
			}

			public void a(String event, String[] keys, String[] values) {
				StringBuffer sb = new StringBuffer("[analytics] ").append(event);
				for (int i = 0; keys != null && i < keys.length; i++) {
					sb.append(' ').append(keys[i]).append('=').append(values[i]);
				}
				System.out.println(sb.toString());
			}

			public void e(String event, String key, String value) {
				System.out.println("[analytics] " + event + " " + key + "=" + value);
			}

			public void bs(String event) {
				System.out.println("[analytics] " + event);
			}
		};
	}

	public static IGraphics mO() throws APINotAvailableException {
		return new IGraphics() {
			public Image p(int w, int h, int argb) {
				int[] pixels = new int[w * h];
				for (int i = 0; i < pixels.length; i++) {
					pixels[i] = argb;
				}
				// mutable like the SDK's image, and keeps its alpha: MicroEmulator's mutable image over an ARGB buffer
				Image image = Image.createImage(w, h);
				try {
					java.awt.image.BufferedImage buffer = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_ARGB);
					buffer.setRGB(0, 0, w, h, pixels, 0, w);
					java.lang.reflect.Field field = image.getClass().getDeclaredField("img");
					field.setAccessible(true);
					field.set(image, buffer);
					return image;
				} catch (Exception e) {
					return Image.createRGBImage(pixels, w, h, true);
				}
			}
		};
	}

	public static IMoreScreen mQ() throws APINotAvailableException {
		return new IMoreScreen();
	}
}
