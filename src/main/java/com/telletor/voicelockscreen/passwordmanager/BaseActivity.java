/*
 * Gives the app's activities a shared AppCompatActivity base that adds nothing.
 */
package com.telletor.voicelockscreen.passwordmanager;

import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
