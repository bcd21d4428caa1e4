// Stand-in for the system handing the capture app a pairing link (a link opened elsewhere, or a QR code read by the
// camera app): on the desktop the link, `videodelay://pair?…` as the console's QR carries it, is given on the capture
// app's command line.
package evvirel.videodelay.stubs

import evvirel.videodelay.domain.PairingPayload

/** The pairing link among the command line's [args], or null. */
fun pairingLink(args: Array<String>): PairingPayload? = args.firstNotNullOfOrNull { PairingPayload(it) }
