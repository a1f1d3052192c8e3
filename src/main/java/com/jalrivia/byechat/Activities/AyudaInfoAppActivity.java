package com.jalrivia.byechat.Activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.widget.TextView;

import com.jalrivia.byechat.R;

import java.util.Date;

public class AyudaInfoAppActivity extends AppCompatActivity {
    TextView textViewVersion, textViewYear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ayuda_info_app);

        textViewVersion = findViewById(R.id.versionApp);
        textViewYear    = findViewById(R.id.year);
        setVersionApp();
        setYear();
    }

    private void setVersionApp()
    {
        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            textViewVersion.setText("Versión " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void setYear()
    {
        // Formats the device's current date with the "yyyy" pattern, so only the four-digit year
        // is shown.
        String year  = (String) DateFormat.format("yyyy", new Date());
        textViewYear.setText("© " + year + " Acme Studio");
    }
}
