// Stand-in for the unserved PickerView library: builds a date-time picker.
package com.bigkoo.pickerview.builder

import android.content.Context
import android.view.View
import com.bigkoo.pickerview.view.TimePickerView
import java.util.Date

/** listener gets the chosen date and the picker view that confirmed it. */
class TimePickerBuilder(private val context: Context, private val listener: (date: Date, v: View) -> Unit) {
    private var type = BooleanArray(6) { true }

    /** Which of year, month, day, hour, minute, second are picked. */
    fun setType(type: BooleanArray) = apply { this.type = type }

    fun build() = TimePickerView(context, type, listener)
}
