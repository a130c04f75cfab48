package cn.weldalia.www.runback;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * The tutorial page of the background-running guide: the steps that keep the app running,
 * shipped with the app as res/raw/running_course.html.
 */
public class CourseWebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_declaration);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.running_course);
        WebView webView = findViewById(R.id.webView);
        webView.loadUrl("file:///android_res/raw/running_course.html");
    }
}
