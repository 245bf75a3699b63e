package com.evbedor.abeamlite.result;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.evbedor.abeamlite.R;

/**
 * The house interstitial, shown when no interstitial ad loads: the house banner, closed by a tap or Back.
 */
public class InterstitialActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView banner = new ImageView(this);
        banner.setImageResource(R.drawable.banner320x50);
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(banner);
    }
}
