// Stand-in for Apple's QuickTime for Java exception.
package quicktime;

public class QTException extends Exception {
}
