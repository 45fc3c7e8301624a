/*
 * Parses the receiver string into a Date using the given SimpleDateFormat pattern.
 */
package khronos

import java.text.SimpleDateFormat
import java.util.Date

fun String.toDate(format: String) : Date {
    return SimpleDateFormat(format).parse(this)
}
