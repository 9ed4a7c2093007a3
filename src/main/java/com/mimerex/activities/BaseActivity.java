package com.mimerex.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.mimerex.utils.DBManager;
import com.mimerex.utils.PrefManager;

/**
 * The base of every screen: gives it the preference and database managers.
 */
public class BaseActivity extends AppCompatActivity {
    protected PrefManager prefManager;
    protected DBManager dbManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefManager = new PrefManager(this);
        dbManager = new DBManager(this);
    }
}
