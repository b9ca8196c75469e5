/*
 * Formats numeric text with US rules but a space as the grouping separator, after converting it to
 * Double (non-numeric text throws) and applying round().
 */
package com.jalnero.wallet.extension

import com.jalnero.wallet.data.common.round
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

fun String.formatBigNumber() : String {
  val formatter = NumberFormat.getInstance(Locale.US) as DecimalFormat
  val symbols = formatter.decimalFormatSymbols
  symbols.groupingSeparator = ' '
  formatter.decimalFormatSymbols = symbols
  return formatter.format(this.toDouble().round())
}
