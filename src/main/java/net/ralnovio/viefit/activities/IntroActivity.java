/*
 * Shows a swipeable intro carousel with sign-up and login buttons, and starts the matching screen
 * for whichever button is tapped. onCreate must call setContentView before setupViewPager and the
 * button lookups, because findViewById searches that layout. The activity itself is the click
 * listener for both buttons and tells them apart by view id.
 */
package net.ralnovio.viefit.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import net.ralnovio.viefit.R;
import net.ralnovio.viefit.adapters.IntroPagerAdapter;

public class IntroActivity extends AppCompatActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        setupViewPager();

        findViewById(R.id.signUpBtn).setOnClickListener(this);
        findViewById(R.id.loginBtn).setOnClickListener(this);
    }

    private void setupViewPager(){
        ViewPager viewPager = findViewById(R.id.viewPager);
        IntroPagerAdapter adapter = new IntroPagerAdapter(this);
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.signUpBtn){
            startRegisterScreen();
        }else if(v.getId() == R.id.loginBtn){
            startLoginScreen();
        }
    }

    private void startRegisterScreen(){
        // Sign-up starts at the ValidateEmailId screen rather than a registration form.
        Intent intent = new Intent(this, ValidateEmailId.class);
        startActivity(intent);
    }

    private void startLoginScreen(){
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }
}
