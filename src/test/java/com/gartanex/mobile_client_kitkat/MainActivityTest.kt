/*
 * Checks how MainActivity answers the phone channel. Both the SIM number and a picked hint come
 * back as bare digits (for example "+82 10-1234-5678" gives "01012345678"), and other inputs
 * answer success(null), which Answer shows as "null". A hint request stays open, with text null,
 * until pick delivers a result, and a second request made meanwhile gets "busy".
 */
package com.gartanex.mobile_client_kitkat

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Lazy, so only tests that use activity start one, and that one has no SIM line number.
     */
    private val activity by lazy { start(null) }

    /**
     * Each line needs a fresh activity because the SIM number is set only in start; text is read
     * at once, so these answers must arrive synchronously.
     */
    private fun simNumbers(vararg lines: String?) = lines.map { start(it).send("getSimPhoneNumber").text }

    @Test
    fun simNumber() = assertEquals(listOf("01012345678"), simNumbers("+82 10-1234-5678"))

    @Test
    fun hintNumber() {
        val hint = activity.send("requestPhoneHint")
        activity.pick(picked("10-9876-5432"))
        assertEquals("01098765432", hint.text)
    }

    @Test
    fun onlyTenOrElevenDigits() = assertEquals(
        listOf("01055551234", "null", "null", "null"),
        simNumbers("010-5555-1234", "123456789", "123456789012", null),
    )

    @Test
    fun oneHintAtATime() {
        val first = activity.send("requestPhoneHint")
        assertEquals("busy", activity.send("requestPhoneHint").text)
        activity.pick(picked("01011112222"))
        // Once the pick frees the slot, a new request is accepted and stays open, so its text is
        // null rather than "busy".
        assertEquals(listOf("01011112222", null), listOf(first.text, activity.send("requestPhoneHint").text))
    }

    @Test
    fun resultsWithoutANumber() {
        val hint = activity.send("requestPhoneHint")
        // A result under a request code other than the hint's leaves the request open, so open
        // stays null.
        activity.pick(picked("01011112222"), code = 1)
        val open = hint.text
        activity.pick(null)
        val empty = activity.send("requestPhoneHint")
        // An Intent with no phone_number extra makes the stub's getPhoneNumberFromIntent throw,
        // yet the request is still answered with null.
        activity.pick(Intent())
        assertEquals(listOf(null, "null", "null"), listOf(open, hint.text, empty.text))
    }

    @Test
    fun unknownMethod() = assertEquals("notImplemented", activity.send("getImei").text)
}
