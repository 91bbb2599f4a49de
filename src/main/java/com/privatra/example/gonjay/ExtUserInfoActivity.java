/*
 * Edits a user's extended profile: two free-text fields and twelve pick-list fields, each shown as
 * a TextView. On start it fills the form from the locally stored extension JSON, if there is any,
 * and parses the stored user JSON. Tapping a row opens a cached single-choice dialog through
 * showDialog and onCreateDialog, and the confirmed item is written into that row's TextView.
 * Submit copies every field into info and posts them all. Only a reply that reaches onSuccess
 * stores info locally as JSON, while the back button re-saves the user JSON.
 */
package com.privatra.example.gonjay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.privatra.example.gonjay.data.model.ExtUserInfo;
import com.privatra.example.gonjay.data.model.User;
import com.privatra.example.gonjay.utils.ApiUtils;
import com.privatra.example.gonjay.utils.UserUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class ExtUserInfoActivity extends FragmentActivity {

    EditText selfIntroEditText, idealDateEditText;
    RelativeLayout dataSiteRelativeLayout, personalityRelativeLayout;

    Button submitButton;
    User user;
    ImageView backBtnImageView;

    RelativeLayout drinkRelativeLayout, smokeRelativeLayout,
            consumViewRelativeLayout, shoppingRelativeLayout, petRelativeLayout,
            workRestRelativeLayout, dressStyleRelativeLayout, personTypeRelativeLayout,
            houseTagRelativeLayout, carTagRelativeLayout;

    TextView dataSiteTextView, personalityTextView,
            drinkTextView, smokeTextView, consumViewTextView,
            shoppingTextView, petTextView, workRestTextView,
            dressStyleTextView, personTypeTextView, houseTagTextView,
            carTagTextView;
    /**
     * Holds the profile values: filled from storage at start, overwritten on submit, then sent to
     * the server and saved.
     */
    ExtUserInfo info;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_ext);
        // Keeps the soft keyboard from popping up for the EditTexts when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        initView();
    }

    private void initView() {
        backBtnImageView = (ImageView) findViewById(R.id.iv_btn);
        backBtnImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Gson gson = new Gson();
                // Writes back the user parsed at start, unchanged by this screen, then closes.
                UserUtils.saveUserInfo(gson.toJson(user));
                finish();
            }
        });
        selfIntroEditText = (EditText) findViewById(R.id.et_self_intro);
        idealDateEditText = (EditText) findViewById(R.id.et_data_ideal);

        dataSiteRelativeLayout = (RelativeLayout) findViewById(R.id.rl_dateSiteStr);
        personalityRelativeLayout = (RelativeLayout) findViewById(R.id.rl_personalityStr);
        drinkRelativeLayout = (RelativeLayout) findViewById(R.id.rl_drinkStr);
        smokeRelativeLayout = (RelativeLayout) findViewById(R.id.rl_smokeStr);
        consumViewRelativeLayout = (RelativeLayout) findViewById(R.id.rl_consumViewStr);
        shoppingRelativeLayout = (RelativeLayout) findViewById(R.id.rl_shoppingStr);
        petRelativeLayout = (RelativeLayout) findViewById(R.id.rl_petStr);
        workRestRelativeLayout = (RelativeLayout) findViewById(R.id.rl_workRestStr);
        dressStyleRelativeLayout = (RelativeLayout) findViewById(R.id.rl_dressStyleStr);
        personTypeRelativeLayout = (RelativeLayout) findViewById(R.id.rl_personTypeStr);
        houseTagRelativeLayout = (RelativeLayout) findViewById(R.id.rl_houseTagStr);
        carTagRelativeLayout = (RelativeLayout) findViewById(R.id.rl_carTagStr);

        dataSiteTextView = (TextView) findViewById(R.id.tv_dateSiteStr);
        personalityTextView = (TextView) findViewById(R.id.tv_personalityStr);
        drinkTextView = (TextView) findViewById(R.id.tv_drinkStr);
        smokeTextView = (TextView) findViewById(R.id.tv_smokeStr);
        consumViewTextView = (TextView) findViewById(R.id.tv_consumViewStr);
        shoppingTextView = (TextView) findViewById(R.id.tv_shoppingStr);
        petTextView = (TextView) findViewById(R.id.tv_petStr);
        workRestTextView = (TextView) findViewById(R.id.tv_workRestStr);
        dressStyleTextView = (TextView) findViewById(R.id.tv_dressStyleStr);
        personTypeTextView = (TextView) findViewById(R.id.tv_personTypeStr);
        houseTagTextView = (TextView) findViewById(R.id.tv_houseTagStr);
        carTagTextView = (TextView) findViewById(R.id.tv_carTagStr);

        Gson gson = new Gson();
        // An empty stored string means no profile yet, so a blank ExtUserInfo is used and the form
        // keeps its layout defaults.
        if (UserUtils.getUserExtInfo().length() > 0) {
            info = gson.fromJson(UserUtils.getUserExtInfo(),ExtUserInfo.class);
            fillFrom();
        } else {
            info = new ExtUserInfo();
        }
        // Must happen before any row click, because onCreateDialog reads the gender from user.
        user = gson.fromJson(UserUtils.getUserInfo(), User.class);



        RelativeLayout[] relativeLayout = {dataSiteRelativeLayout,
                personalityRelativeLayout,
                drinkRelativeLayout,
                smokeRelativeLayout,
                consumViewRelativeLayout,
                shoppingRelativeLayout,
                petRelativeLayout,
                workRestRelativeLayout,
                dressStyleRelativeLayout,
                personTypeRelativeLayout,
                houseTagRelativeLayout,
                carTagRelativeLayout};

        // Every row shares one handler that forwards its own view id as the dialog id, which
        // onCreateDialog maps to a string array and a target TextView.
        for (RelativeLayout rl : relativeLayout) {
            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View rl) {
                    // Activity-managed dialogs are created once per id and then reused, so a row's
                    // dialog keeps its listener and last selection across openings.
                    showDialog(rl.getId());
                }
            });
        }

        submitButton = (Button) findViewById(R.id.button_next);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The self-intro text is stored in the credential field, and each pick-list value
                // is the TextView's current label.
                info.credential = selfIntroEditText.getText().toString();
                info.dateIdeal = idealDateEditText.getText().toString();
                info.dateSiteStr = dataSiteTextView.getText().toString();
                info.personalityStr = personalityTextView.getText().toString();
                info.drinkStr = drinkTextView.getText().toString();
                info.smokeStr = smokeTextView.getText().toString();
                info.consumViewStr = consumViewTextView.getText().toString();
                info.shoppingStr = shoppingTextView.getText().toString();
                info.petStr = petTextView.getText().toString();
                info.workRestStr = workRestTextView.getText().toString();
                info.dressStyleStr = dressStyleTextView.getText().toString();
                info.personTypeStr = personTypeTextView.getText().toString();
                info.houseTagStr = houseTagTextView.getText().toString();
                info.carTagStr = carTagTextView.getText().toString();
                postExtInfo();

            }
        });
    }

    private void fillFrom() {
        selfIntroEditText.setText(info.credential);
        idealDateEditText.setText(info.dateIdeal);
        dataSiteTextView.setText(info.dateSiteStr);
        personalityTextView.setText(info.personalityStr);
        drinkTextView.setText(info.drinkStr);
        smokeTextView.setText(info.smokeStr);
        consumViewTextView.setText(info.consumViewStr);
        shoppingTextView.setText(info.shoppingStr);
        petTextView.setText(info.petStr);
        workRestTextView.setText(info.workRestStr);
        dressStyleTextView.setText(info.dressStyleStr);
        personTypeTextView.setText(info.personTypeStr);
        houseTagTextView.setText(info.houseTagStr);
        carTagTextView.setText(info.carTagStr);
    }

    protected void postExtInfo() {
        String url = ApiUtils.URL_USER_EDIT_EXT;
        // The userID here comes from UserUtils.getUserId rather than from the parsed user object.
        ApiUtils.post(url,new ApiUtils.ApiParams().with("userID",UserUtils.getUserId()).
                with("credential", info.credential).
                with("dateIdeal", info.dateIdeal).
                with("dateSiteStr", info.dateSiteStr).
                with("personalityStr", info.personalityStr).
                with("drinkStr", info.drinkStr).
                with("smokeStr", info.smokeStr).
                with("consumViewStr", info.consumViewStr).
                with("shoppingStr", info.shoppingStr).
                with("petStr", info.petStr).
                with("workRestStr", info.workRestStr).
                with("dressStyleStr", info.dressStyleStr).
                with("personTypeStr", info.personTypeStr).
                with("houseTagStr", info.houseTagStr).
                with("carTagStr", info.carTagStr)

                ,new AsyncHttpResponseHandler(){
                    @Override
                    public void onSuccess(String response) {

                        // The reply is only printed; any response that reaches onSuccess counts as
                        // success.
                        System.out.println(response);
                        Toast.makeText(ExtUserInfoActivity.this, "更新扩展资料成功", Toast.LENGTH_SHORT).show();

                        Gson g = new Gson();
                        // The local copy is updated only after the server call returns, so a
                        // failed post leaves the stored profile as it was.
                        UserUtils.saveUserExtInfo(g.toJson(info));
                    }
                });
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this); // 先得到构造器

        Dialog dialog = null;
        MyChoiceOnClickListener listener = new MyChoiceOnClickListener();

        switch (id) {
            case R.id.rl_dateSiteStr:
                dialog = buildMyDialog(builder, listener, R.array.dateSiteStr, dataSiteTextView);
                break;
            case R.id.rl_personalityStr:
                dialog = buildMyDialog(builder, listener, R.array.personalityStr, personalityTextView);
                break;
            case R.id.rl_drinkStr:
                dialog = buildMyDialog(builder, listener, R.array.drinkStr, drinkTextView);
                break;
            case R.id.rl_smokeStr:
                dialog = buildMyDialog(builder, listener, R.array.smokeStr, smokeTextView);
                break;
            case R.id.rl_consumViewStr:
                dialog = buildMyDialog(builder, listener, R.array.consumViewStr, consumViewTextView);
                break;
            case R.id.rl_shoppingStr:
                dialog = buildMyDialog(builder, listener, R.array.shoppingStr, shoppingTextView);
                break;
            case R.id.rl_petStr:
                dialog = buildMyDialog(builder, listener, R.array.petStr, petTextView);
                break;
            case R.id.rl_workRestStr:
                dialog = buildMyDialog(builder, listener, R.array.workRestStr, workRestTextView);
                break;
            case R.id.rl_dressStyleStr:
                dialog = buildMyDialog(builder, listener, R.array.dressStyleStr, dressStyleTextView);
                break;
            case R.id.rl_personTypeStr:
                // The person-type list depends on gender: "男" picks personTypeStr, and any other
                // value picks female_personTypeStr.
                if (user.getGenderStr().equals("男")) {
                    dialog = buildMyDialog(builder, listener, R.array.personTypeStr, personTypeTextView);
                } else {
                    dialog = buildMyDialog(builder, listener, R.array.female_personTypeStr, personTypeTextView);
                }
                break;
            case R.id.rl_houseTagStr:
                dialog = buildMyDialog(builder, listener, R.array.houseTagStr, houseTagTextView);
                break;
            case R.id.rl_carTagStr:
                dialog = buildMyDialog(builder, listener, R.array.carTagStr, carTagTextView);
                break;

            default:
                break;
        }
        return dialog;
    }

    /**
     * The OK handler indexes the same array resource the list was built from, so the shown item
     * and the written text always match.
     */
    private Dialog buildMyDialog(AlertDialog.Builder builder, MyChoiceOnClickListener listener, final int array, final TextView tv) {
        builder.setTitle("请选择"); // 设置标题
        builder.setSingleChoiceItems(array, 0, listener);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { // 显示选中的文本的按钮点击事件
                int choiceWhich = listener.getWhich();
                // Index 0 is used if the user confirms without tapping, matching the preselected
                // first item.
                String type = getResources().getStringArray(array)[choiceWhich];
                tv.setText(type);
            }
        });
        return builder.create();
    }

    /**
     * Records the most recently tapped list position, starting at 0, for the OK handler to read.
     */
    private class MyChoiceOnClickListener implements DialogInterface.OnClickListener {
        private int which = 0;

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            this.which = which;

        }

        public int getWhich() {
            return which;
        }
    }
    @Override
    public void onResume(){
        super.onResume();
        // Paired with StatService.onPause below so Baidu Mobile Stats can track page visits; the
        // two calls must stay matched.
        StatService.onResume(this);
    }
    @Override
    public void onPause(){
        super.onPause();
        StatService.onPause(this);
    }
}
