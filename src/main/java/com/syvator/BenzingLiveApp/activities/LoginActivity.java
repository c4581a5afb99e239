package com.syvator.BenzingLiveApp.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.syvator.BenzingLiveApp.fragments.LoginFragment;

/**
 * Hosts the LoginFragment, which finishes this activity with RESULT_OK after a login.
 */
public class LoginActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().replace(android.R.id.content, new LoginFragment()).commit();
    }
}
