// Stand-in for the Sourcepoint consent library: controls a natively drawn consent message; none
// is shown here.
package com.sourcepoint.cmplibrary;

/**
 * Empty here; the real interface has methods to act on the message.
 */
public interface NativeMessageController {
}
