/*
 * Shows the background-running guide as three texts whose trailing part is painted in the accent
 * color. Clicks are routed to BackgroundRunManager's settings jumps, to a battery-optimization
 * request, or to the course page.
 */
package cn.weldalia.www.runback;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import cn.weldalia.www.runback.utils.CommonUtils;
import cn.weldalia.www.shapeview.util.MtjTextUtils;

import com.weldalia.common.utils.HHTipUtils;

import java.util.Objects;

public class SettingBgRunActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        TextView bgTv = findViewById(R.id.tv_bg_tip);
        TextView powerTv = findViewById(R.id.tv_power_tip);
        TextView qxTv = findViewById(R.id.tv_qx_tip);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        // requireNonNull makes a missing action bar fail at once; setSupportActionBar just above
        // supplies one from the toolbar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.running_setting);

        // The "\n\n" belongs to the prefix, so its length marks where the device tip starts;
        // highlighting from bgStr.length() to bg.length() colors only the tip.
        String bgStr = getString(R.string.rt_background_settings_description)+"\n\n";
        String bg = bgStr + BackgroundRunManager.init().seatAutoStr(SettingBgRunActivity.this);
        MtjTextUtils.setTextColor(bgTv,bg, ContextCompat.getColor(this,R.color.colorAccent),bgStr.length(),bg.length());

        String powerStr = getString(R.string.D8_res_0x7f121780)+"\n\n";
        String power = powerStr + BackgroundRunManager.init().seatPowerStr(SettingBgRunActivity.this);
        MtjTextUtils.setTextColor(powerTv,power, ContextCompat.getColor(this,R.color.colorAccent),powerStr.length(),power.length());

        String qx = getString(R.string.location_permission_des);
        // Only the last seven characters are colored: for a 30-character text that is indices 23
        // to 30.
        MtjTextUtils.setTextColor(qxTv,qx, ContextCompat.getColor(this,R.color.colorAccent),qx.length()-7,qx.length());
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.tv_dc) {
            // The exemption is requested only while the app is not yet ignoring battery
            // optimizations; otherwise a toast says it is already on the whitelist.
            if (!CommonUtils.isIgnoringBatteryOptimizations(getBaseContext())) {
                CommonUtils.requestIgnoreBatteryOptimizations(this);
            } else {
                HHTipUtils.getInstance().showToast(getBaseContext(), "已加入到白名单");
            }
        } else if (vId == R.id.tv_bg) {
            BackgroundRunManager.init().jumpAutoActivity(this);
        } else if (vId == R.id.tv_power) {
            BackgroundRunManager.init().jumpPowerActivity(this);
        } else if (vId == R.id.tv_qx) {
            BackgroundRunManager.init().jumpPermissionActivity(this);
        } else if (vId == R.id.tv_course) {
            startActivity(new Intent(this, CourseWebActivity.class));
        }
    }

}
