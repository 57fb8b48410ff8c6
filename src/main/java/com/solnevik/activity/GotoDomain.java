package com.solnevik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solnevik.R;
import com.solnevik.entity.AppConfig;
import com.solnevik.entity.AppConfigManage;
import com.solnevik.util.GetAllUrls;

/**
 * 设置域名界面: the user types the school's domain and confirms. The domain is saved, the school's
 * tab bar config is fetched for it, then the main screen opens (as WelcomeActivity opens it).
 */
public class GotoDomain extends BaseActivity {
    private EditText domainEdit;
    private Button confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goto_domain);
        domainEdit = (EditText) findViewById(R.id.domain_edit);
        confirm = (Button) findViewById(R.id.domain_confirm);

        // Switching organization comes back here with the current domain filled in.
        AppConfig old = AppConfigManage.getAppConfig();
        if (old != null && old.getDomain() != null) {
            domainEdit.setText(old.getDomain());
            // Puts the cursor after the filled-in domain.
            domainEdit.setSelection(domainEdit.getText().length());
        }

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDomain();
            }
        });
    }

    private void saveDomain() {
        String domain = domainEdit.getText().toString().trim();
        // Trailing slashes are stripped, so "x/" and "x//" both become "x" and match a saved "x".
        while (domain.endsWith("/")) {
            domain = domain.substring(0, domain.length() - 1);
        }
        // Input of only spaces or slashes ends up empty: a toast is shown and nothing is saved.
        if ("".equals(domain)) {
            Toast.makeText(this, R.string.domain_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // The organization id belongs to the domain: keep it only when the domain is unchanged.
        AppConfig old = AppConfigManage.getAppConfig();
        String orgId = "";
        if (old != null && domain.equals(old.getDomain()) && old.getOrgId() != null) {
            orgId = old.getOrgId();
        }
        final AppConfig appConfig = new AppConfig(domain, orgId);
        AppConfigManage.saveAppConfig(appConfig);
        // Stops a second tap from saving and fetching again. It is not enabled again here, since
        // the callback finishes this screen.
        confirm.setEnabled(false);

        // 取新学校的底部菜单，取到或失败后进入首页
        new GetAllUrls(getApplicationContext()).getAllUrl(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(GotoDomain.this, FirstpageActivity.class);
                Bundle bundle = new Bundle();
                // Passes the manager's current config when it is set, else the one saved above.
                bundle.putSerializable("appconfig", AppConfigManage.appConfig != null ? AppConfigManage.appConfig : appConfig);
                intent.putExtras(bundle);
                // The main screen of another school must not come back from the old task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }
}
