// Stand-in for Apple's QuickTime for Java, which has no build for this platform: open() opens nothing.
package quicktime;

public class QTSession {
	public static void open() throws QTException {
	}
}
