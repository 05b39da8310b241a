// The start: Robolectric starts MainActivity as Android would; this plays Dart and the picker's user.
package com.gartanex.mobile_client_kitkat

import android.Manifest.permission.READ_PHONE_STATE
import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.telephony.TelephonyManager
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Grants READ_PHONE_STATE and sets the SIM line number on Robolectric's shadow TelephonyManager
 * before building; setup() runs onCreate, so configureFlutterEngine has set up the channel before
 * any send.
 */
fun start(simLineNumber: String?): MainActivity {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(READ_PHONE_STATE)
    shadowOf(app.getSystemService(TelephonyManager::class.java)).setLine1Number(simLineNumber)
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

/** Dart's answer as text; null until it comes. */
class Answer : MethodChannel.Result {
    var text: String? = null
    /**
     * A null result becomes the text "null", so a null answer can be told apart from no answer
     * yet.
     */
    override fun success(result: Any?) { text = "$result" }
    /**
     * Only the error code is kept, such as "busy".
     */
    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { text = errorCode }
    override fun notImplemented() { text = "notImplemented" }
}

fun MainActivity.send(method: String) = Answer().also {
    // The stub messenger calls the handler directly, so text is already set when send returns
    // unless the activity keeps the Result open, as a hint request does.
    flutterEngine.dartExecutor.binaryMessenger.send("com.gartanex.mobile_client_kitkat/phone", MethodCall(method), it)
}

/**
 * This is the extra that the stub's getPhoneNumberFromIntent reads.
 */
fun picked(number: String): Intent = Intent().putExtra("phone_number", number)

// No data: the user cancelled. Robolectric keeps only the intent sender's request code.
@Suppress("DEPRECATION")
fun MainActivity.pick(data: Intent?, code: Int = shadowOf(this).lastIntentSenderRequest.requestCode) =
    shadowOf(this).callOnActivityResult(code, if (data == null) RESULT_CANCELED else RESULT_OK, data)

@RunWith(RobolectricTestRunner::class)
class PhoneChannelExample {
    @Test
    fun run() {
        // The SIM and picked numbers come from the system properties "sim" and "picked"; if
        // "picked" is missing, pick gets null and reports a cancelled picker.
        val activity = start(System.getProperty("sim"))
        println("getSimPhoneNumber -> " + activity.send("getSimPhoneNumber").text)
        val hint = activity.send("requestPhoneHint")
        activity.pick(System.getProperty("picked")?.let(::picked))
        println("requestPhoneHint -> " + hint.text)
    }
}
