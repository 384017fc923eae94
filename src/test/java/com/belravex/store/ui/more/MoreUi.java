package com.belravex.store.ui.more;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belravex.store.Backend;

import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helper for the "more" area jobs: finds list rows by text and answers the date-time picker. */
public final class MoreUi {
    private MoreUi() {
    }


    /** The shown list row under root whose texts contain text, or null. */
    public static View row(View root, String text) {
        if (root instanceof RecyclerView && root.isShown()) {
            RecyclerView list = (RecyclerView) root;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (Backend.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the button and answers its confirmation alert with OK. */
    public static void confirm(View button) {
        button.performClick();
        ((android.app.AlertDialog) Backend.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Taps the date field, picks the day in the date dialog and confirms the time dialog. */
    public static void pickDate(View field, Calendar day) {
        field.performClick();
        DatePickerDialog date = (DatePickerDialog) Backend.dialog();
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> Backend.dialog() instanceof TimePickerDialog);
        ((TimePickerDialog) Backend.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> !Backend.dialog().isShowing());
    }
}
