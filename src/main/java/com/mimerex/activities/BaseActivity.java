package com.mimerex.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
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

    /** A new request queue for one request; its threads stop once that request has finished. */
    protected RequestQueue newRequestQueue() {
        final RequestQueue queue = Volley.newRequestQueue(this);
        queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                queue.stop();
            }
        });
        return queue;
    }
}
