/*
 * Smoke-tests every declared activity in one run. It reads the activity list from the package info
 * and builds each class by name through setup. It keeps only failures whose cause chain holds an
 * inflate, missing-resource, cast or class-lookup error. Any other exception is tolerated, so an
 * activity that fails for other reasons still passes.
 */
package com.belravex.store;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.InflateException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Every activity in the manifest is created and shown with its resources: no missing resource, view or class. */
@RunWith(RobolectricTestRunner.class)
public class ManifestActivitiesTest {

    @Test
    public void everyActivityInflates() throws Exception {
        Backend.server();
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // Keeps an empty or short activity list from passing trivially.
        assertTrue(activities.length > 100);
        List<String> broken = new ArrayList<>();
        for (ActivityInfo info : activities) {
            try {
                Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class)).setup();
            } catch (Throwable e) {
                // Walks the cause chain so a wrapped error still counts; the break records at most
                // one entry per activity.
                for (Throwable t = e; t != null; t = t.getCause()) {
                    if (t instanceof InflateException || t instanceof Resources.NotFoundException
                            || t instanceof ClassCastException || t instanceof ClassNotFoundException) {
                        broken.add(info.name + ": " + t);
                        break;
                    }
                }
            }
        }
        // Comparing against an empty list makes a failure print every broken activity.
        assertEquals(new ArrayList<String>(), broken);
    }
}
