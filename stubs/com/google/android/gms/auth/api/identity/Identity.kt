// Stand-in for Play services' phone-number hint. The picker is not rebuilt: it would hand the picked
// number back in the "phone_number" extra.
package com.google.android.gms.auth.api.identity

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent

class GetPhoneNumberHintIntentRequest {
    class Builder {
        fun build() = GetPhoneNumberHintIntentRequest()
    }

    companion object {
        fun builder() = Builder()
    }
}

object Identity {
    fun getSignInClient(activity: Activity) = SignInClient(activity)
}

class SignInClient(private val activity: Activity) {
    fun getPhoneNumberHintIntent(request: GetPhoneNumberHintIntentRequest) =
        Task(PendingIntent.getActivity(activity, 0, Intent("phone_number_hint"), PendingIntent.FLAG_IMMUTABLE))

    fun getPhoneNumberFromIntent(data: Intent) = data.getStringExtra("phone_number") ?: throw IllegalArgumentException()
}

/** The stand-in's tasks are done as they are made, and never fail. */
class Task<T>(private val result: T) {
    fun addOnSuccessListener(listener: (T) -> Unit) = apply { listener(result) }

    fun addOnFailureListener(listener: (Exception) -> Unit) = this
}
