/*
 * Declares a plain Activity subclass with no behaviour beyond Activity's own.
 */
package com.sybevan.kamigami2.utils.support;

import android.app.Activity;

public class SupportActivity extends Activity {
}
