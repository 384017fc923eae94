// Stand-in for the unserved com.zhusx core library: base activity.
package com.zhusx.core.app;

import androidx.appcompat.app.AppCompatActivity;

public abstract class _BaseAppCompatActivity extends AppCompatActivity {
}
