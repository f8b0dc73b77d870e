/*
 * Decodes a Base64 string with default flags and reads the bytes as UTF-8 text.
 */
package fr.fenroren.ocs.core.commons.helpers

import android.util.Base64

import kotlin.text.Charsets

class CryptoHelper {
  fun decodeBase64(entry: String): String {
    val decodedByte = Base64.decode(entry, 0)
    return String(decodedByte, Charsets.UTF_8)
  }
}
