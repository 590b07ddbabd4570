package com.welvanor.valentine.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher screen, which back, option and the notification return to. It shows the app's
 * name in its action bar and nothing of its own yet.
 */
public class HomeActivity extends AppCompatActivity
{
}
