/*
 * Bridges a Flutter method channel to two ways of getting the device's phone number: a direct read
 * of the SIM line number, and a Google Identity phone-number hint picker. The hint flow is
 * asynchronous. The channel handler stores the pending Result, launchPhoneNumberHint opens the
 * picker, and onActivityResult or any failure ends it through finishHint, which answers and clears
 * that stored Result. Both paths pass numbers through normalizePhone, so Dart receives either a 10
 * or 11 digit string or null.
 */
package com.gartanex.mobile_client_kitkat

import android.app.Activity
import android.content.Intent
import android.telephony.TelephonyManager
import com.google.android.gms.auth.api.identity.GetPhoneNumberHintIntentRequest
import com.google.android.gms.auth.api.identity.Identity
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

class MainActivity : FlutterFragmentActivity() {
    private val channelName = "com.gartanex.mobile_client_kitkat/phone"
    private val phoneHintRequestCode = 9101
    /**
     * Holds the channel Result of the one hint request in flight; non-null means a picker is still
     * open.
     */
    private var pendingHintResult: MethodChannel.Result? = null

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, channelName)
            .setMethodCallHandler { call, result ->
                when (call.method) {
                    "getSimPhoneNumber" -> result.success(readSimPhoneNumber())
                    "requestPhoneHint" -> {
                        // Only one hint may run at a time, because a second stored Result would
                        // overwrite the first and leave it unanswered.
                        if (pendingHintResult != null) {
                            result.error("busy", "Phone hint already in progress", null)
                            return@setMethodCallHandler
                        }
                        pendingHintResult = result
                        launchPhoneNumberHint()
                    }
                    else -> result.notImplemented()
                }
            }
    }

    @Suppress("DEPRECATION")
    private fun readSimPhoneNumber(): String? {
        // Any exception thrown while reading the line number is turned into null rather than a
        // channel error.
        return try {
            val manager = getSystemService(TELEPHONY_SERVICE) as TelephonyManager
            normalizePhone(manager.line1Number)
        } catch (_: Exception) {
            null
        }
    }

    private fun launchPhoneNumberHint() {
        try {
            val request = GetPhoneNumberHintIntentRequest.builder().build()
            Identity.getSignInClient(this)
                .getPhoneNumberHintIntent(request)
                .addOnSuccessListener { pendingIntent ->
                    try {
                        // This request code is how onActivityResult recognises the picker's
                        // outcome.
                        startIntentSenderForResult(pendingIntent.intentSender, phoneHintRequestCode, null, 0, 0, 0, null)
                    } catch (_: Exception) {
                        // Every failure path ends the hint with null, so the Dart call always
                        // completes and the busy flag clears.
                        finishHint(null)
                    }
                }
                .addOnFailureListener { finishHint(null) }
        } catch (_: Exception) {
            finishHint(null)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Other request codes fall through to super so other result handlers keep working.
        if (requestCode == phoneHintRequestCode) {
            if (resultCode == RESULT_OK && data != null) {
                try {
                    val number = Identity.getSignInClient(this).getPhoneNumberFromIntent(data)
                    finishHint(normalizePhone(number))
                } catch (_: Exception) {
                    finishHint(null)
                }
            } else {
                finishHint(null)
            }
            return
        }
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Clearing after answering lets the next requestPhoneHint proceed; with nothing pending this
     * does nothing.
     */
    private fun finishHint(phone: String?) {
        pendingHintResult?.success(phone)
        pendingHintResult = null
    }

    // Keeps digits only, turns a leading "82" country code into a domestic leading zero,
    // and accepts only 10 or 11 digit results.
    private fun normalizePhone(raw: String?): String? {
        if (raw.isNullOrBlank()) return null
        var digits = raw.replace(Regex("[^0-9]"), "")
        // Example: "+82 10-1234-5678" becomes "821012345678" (12 digits), then "01012345678".
        if (digits.startsWith("82") && digits.length >= 11) {
            digits = "0" + digits.substring(2)
        }
        // Example: "10-1234-5678" becomes "1012345678", then "01012345678".
        if (digits.length == 10 && digits.startsWith("10")) {
            digits = "0$digits"
        }
        // Any other length, such as 9 or 12 digits, gives null.
        if (digits.length in 10..11) return digits
        return null
    }
}
