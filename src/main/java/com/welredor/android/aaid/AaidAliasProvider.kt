/*
 * Looks up the device's advertising ID once, when the provider is built, on an RxJava IO thread,
 * and passes the result to the inherited alias methods. The ID becomes the alias unless the user
 * has limited ad tracking, in which case the alias is cleared.
 */
package com.welredor.android.aaid

import android.content.Context
import androidx.annotation.Keep
import androidx.annotation.RequiresPermission
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.welredor.android.identity.AliasProvider
import io.reactivex.Single
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.io.IOException

/**
 * An alias provider that supplies Google's Advertising Identifier (Android Advertising ID) as an alias.
 */
@Keep
class AaidAliasProvider @RequiresPermission constructor(
    private val context: Context
) : AliasProvider(TAG) {

    /**
     * The lookup blocks, so it runs off the calling thread, and the constructor returns before any
     * alias is set.
     */
    init {
        Single.fromCallable {
            AdvertisingIdClient.getAdvertisingIdInfo(context)
        }
            .subscribeOn(Schedulers.io())
            .subscribeBy(
                onSuccess = { info ->
                    if (info.isLimitAdTrackingEnabled) {
                        clearAlias()
                    } else {
                        // A null id leaves the current alias as it is rather than clearing it.
                        info.id?.let { setAlias(it) }
                    }
                },
                onError = {
                    when (it) {
                        is IOException, is GooglePlayServicesNotAvailableException, is GooglePlayServicesRepairableException -> Unit
                        else -> reportError(it)
                    }
                }
            )
    }

    /**
     * TAG sits in the companion so it can be passed to the superclass constructor before the
     * instance exists.
     */
    private companion object {
        private const val TAG = "aaid"
    }
}
