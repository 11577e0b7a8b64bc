package money.link.linkaccount.extensions

import android.net.Uri

/**
 * True for a properly-formatted https URL: the https scheme and a host.
 */
fun Uri.isValidClientUri(): Boolean = scheme.equals("https", ignoreCase = true) && !host.isNullOrEmpty()
