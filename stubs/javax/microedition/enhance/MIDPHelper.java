// Stand-in for the porting layer's resource helper (outside code, not served): b(Class, path)
// opens a resource stream from the classpath.
package javax.microedition.enhance;

import java.io.InputStream;

public class MIDPHelper {

	public static InputStream b(Class owner, String path) {
		// as on the device, a platform class ("".getClass()) also reads the MIDlet's own resources
		return (owner.getClassLoader() == null ? MIDPHelper.class : owner).getResourceAsStream(path);
	}
}
