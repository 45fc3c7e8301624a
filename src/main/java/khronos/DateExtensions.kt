package khronos

import java.text.SimpleDateFormat
import java.util.Date

/**
 * Uses the default locale, as String.toDate does.
 */
fun Date.toString(format: String): String = SimpleDateFormat(format).format(this)
