// Stand-in for the Sourcepoint consent library: the callbacks the app implements. The stand-in
// calls onConsentReady and onSpFinished.
package com.sourcepoint.cmplibrary;

import android.view.View;

import com.sourcepoint.cmplibrary.core.nativemessage.MessageStructure;
import com.sourcepoint.cmplibrary.model.ConsentAction;
import com.sourcepoint.cmplibrary.model.exposed.SPConsents;

import org.json.JSONObject;

public interface SpClient {
    void onUIReady(View view);

    void onUIFinished(View view);

    void onSpFinished(SPConsents consents);

    ConsentAction onAction(View view, ConsentAction consentAction);

    void onNoIntentActivitiesFound(String url);

    void onError(Throwable error);

    void onConsentReady(SPConsents consents);

    void onMessageReady(JSONObject message);

    void onNativeMessageReady(MessageStructure message, NativeMessageController messageController);
}
