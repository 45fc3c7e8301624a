/*
 * Lets the user pick a gender with a switch, shows the choice by bolding the matching label, and
 * moves on to the home screen when Next is tapped.
 */
package net.ralnovio.viefit.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.suke.widget.SwitchButton;

import net.ralnovio.viefit.R;

public class SelectGenderActivity extends AppCompatActivity implements SwitchButton.OnCheckedChangeListener, View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_gender);

        ((SwitchButton)findViewById(R.id.switchButton)).setOnCheckedChangeListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);

    }

    @Override
    public void onCheckedChanged(SwitchButton button, boolean isChecked) {
        TextView menTv = findViewById(R.id.tv_men);
        TextView womanTv = findViewById(R.id.tv_woman);
        // Bold marks the currently selected gender
        if(isChecked){
            // Passing null as the typeface keeps the view's default font family and changes only
            // the style.
            menTv.setTypeface(null, Typeface.NORMAL);
            womanTv.setTypeface(null, Typeface.BOLD);
        }else{
            womanTv.setTypeface(null, Typeface.NORMAL);
            menTv.setTypeface(null, Typeface.BOLD);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_next){
            // The switch state is neither stored nor put in the Intent, so the chosen gender is
            // not passed to HomeActivity.
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
        }
    }
}
