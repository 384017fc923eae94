// Stand-in for the unserved PickerView library: a date-time picker made of the framework's date and time dialogs.
package com.bigkoo.pickerview.view

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.view.View
import java.util.Calendar
import java.util.Date

class TimePickerView(private val context: Context, private val type: BooleanArray, private val listener: (Date, View) -> Unit) {
    /** Asks for the date, then (when hours are picked) hour and minute, starting from now; seconds are 0. Cancelling either dialog gives nothing. */
    fun show() {
        val c = Calendar.getInstance()
        c.set(Calendar.SECOND, 0)
        c.set(Calendar.MILLISECOND, 0)
        DatePickerDialog(context, { datePicker, year, month, day ->
            c.set(year, month, day)
            if (!type[3]) listener(c.time, datePicker)
            else TimePickerDialog(context, { timePicker, hour, minute ->
                c.set(Calendar.HOUR_OF_DAY, hour)
                c.set(Calendar.MINUTE, minute)
                listener(c.time, timePicker)
            }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show()
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show()
    }
}
