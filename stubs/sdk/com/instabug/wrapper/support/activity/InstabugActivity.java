package com.instabug.wrapper.support.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Stand-in for the Instabug SDK's activity base class (bug reporting), which no registry serves:
 * a plain AppCompatActivity that reports nothing.
 */
public class InstabugActivity extends AppCompatActivity {
}
