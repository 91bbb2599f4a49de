/*
 * Shows the logged-in user's login name and lets them open email management or change their
 * password. The back image finishes the activity. onClick is dispatched by view id, so the layout
 * must bind it to the ll_email and ll_password rows. The password branch builds a dialog from
 * dialog_account and compares the two trimmed entries. Only when they match and have at least six
 * characters does it post the new password with the stored user id, then toast the raw server
 * reply.
 */
package com.privatra.example.gonjay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privatra.example.gonjay.data.model.User;
import com.privatra.example.gonjay.utils.ApiUtils;
import com.privatra.example.gonjay.utils.UserUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class AccountManagementActivity extends Activity {

    /**
     * Read once when the activity is constructed; onCreate copies its loginName into the email
     * label.
     */
    User user = new User().getInstance();

    public ImageView slideButton;
    private TextView email;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_management);
        slideButton = (ImageView) findViewById(R.id.iv_back_btn);
        slideButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        email = (TextView) findViewById(R.id.tv_email);
        email.setText(user.loginName);
    }

    /**
     * Wired from the layout rather than in code; ids other than the two rows fall through the
     * switch and do nothing.
     */
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.ll_email:
                startActivity(new Intent(AccountManagementActivity.this, EmailManagementActivity.class));
                break;
            case R.id.ll_password:
                // The dialog view is inflated fresh on each tap, so both password fields start
                // empty every time.
                final View vPassword = this.getLayoutInflater().inflate(R.layout.dialog_account, null);
                final EditText password1 = (EditText) vPassword.findViewById(R.id.et_password1);
                final EditText password2 = (EditText) vPassword.findViewById(R.id.et_password2);

                new AlertDialog.Builder(AccountManagementActivity.this)
                        .setTitle("请输入新的密码")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setView(vPassword)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Both entries are trimmed before comparing, so surrounding spaces
                                // are ignored. length() > 5 means at least six characters:
                                // "abc123" passes and "abc12" is rejected.
                                if (password2.getText().toString().trim().equals(password1.getText().toString().trim())
                                        && password2.getText().toString().trim().length() > 5) {

                                    ApiUtils.post(ApiUtils.URL_MODIFY_PASSWORD,
                                            new ApiUtils.ApiParams()
                                                    .with("plainPassword", password2.getText().toString().trim())
                                                    .with("userID", UserUtils.getUserId()),
                                            new AsyncHttpResponseHandler() {
                                                @Override
                                                public void onSuccess(String s) {
                                                    // The server response body is shown as is, without
                                                    // parsing.
                                                    Toast.makeText(AccountManagementActivity.this, s, Toast.LENGTH_LONG).show();
                                                }
                                            }

                                    );


                                } else {
                                    Toast.makeText(AccountManagementActivity.this, "前后密码不一致，或者密码位数没有达到6位，请重新输入", Toast.LENGTH_LONG).show();
                                    // Clears both fields after a rejected entry; the dialog itself
                                    // closes when its button is pressed.
                                    password1.setText("");
                                    password2.setText("");
                                }
                            }
                        })
                        .setNegativeButton("取消", null).show();
                break;
        }

    }


}
