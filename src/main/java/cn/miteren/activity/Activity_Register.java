package cn.miteren.activity;

import android.app.Activity;

/** Stand-in for the register screen, whose code is not part of this project: it opens empty. */
public class Activity_Register extends Activity {
}
