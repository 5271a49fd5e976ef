// Stand-in for the Sourcepoint consent library: a natively drawn consent message; none is shown here.
package com.sourcepoint.cmplibrary.core.nativemessage;

public class MessageStructure {
}
