/*
 * Lets the user pick search filters (age range, height range, province and city) through
 * single-choice dialogs, then opens SearchResultActivity with them. initView reads the saved
 * choices back through UserUtils and onStop writes them out again, so they carry over between
 * visits. onCreate builds the pick lists. onMyClick opens one dialog per button and updates both
 * the chosen string and that button's label. Picking a lower bound rebuilds the matching
 * upper-bound list so it starts at that bound, and provinceFlag links the province dialog to the
 * city dialog by choosing which row of City.city is offered.
 */
package com.privatra.example.gonjay;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.privatra.example.gonjay.utils.UserUtils;
import com.privatra.mydatescripts.data.City;

import java.util.Arrays;

public class SearchFragmentActivity extends FragmentActivity {

    /**
     * Shared by every dialog; each case in onMyClick replaces both builder and alertDialog before
     * showing.
     */
    AlertDialog.Builder builder ;
    AlertDialog alertDialog;
    /**
     * Static, so all instances share these lists. onCreate rebuilds them each time and narrows the
     * upper-bound lists to the saved lower bounds.
     */
    private static String[] items;
    /**
     * ageBottoms holds the 33 strings "18" to "50". ageTops starts with the same values and is cut
     * down so it begins at the chosen lower bound.
     */
    private static String[] ageBottoms;
    private static String[] ageTops;
    /**
     * heightBottoms holds the 51 strings "150" to "200", and heightTops is narrowed the same way
     * as ageTops.
     */
    private static String[] heightBottoms;
    private static String[] heightTops;
    private Button button1;
    private Button button2;
    private Button button3;
    private Button button4;
    private Button button5;
    private Button button6;
    private Button button7;
    private ImageView back_btn;
    /**
     * Chosen values as plain strings, empty when nothing is picked. bindView shows 未选择 for empty
     * ones, and onStop saves all six.
     */
    private String ageBottom="";
    private String ageTop ="";
    private String heightBottom="" ;
    private String heightTop ="";
    private String provinceString="" ;
    private String cityString ="";
    /**
     * provinceFlag is taken from a position in R.array.select_province and then used as a row
     * index here, so the rows must follow the same province order as that resource.
     */
    CharSequence[][] city = City.city;
    /**
     * Row of city used by the city dialog. initView sets it from the saved province string and a
     * pick in the province dialog replaces it; 34 (不限) when no province is chosen.
     */
    int provinceFlag = 34;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_search);
        back_btn = (ImageView) findViewById(R.id.iv_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // initView copies saved strings into labels and the saved province's row into provinceFlag,
        // so it does not need the pick lists built below.
        initView();

        items = new String[20];
        for(int i = 0 ; i < 20 ; i++){
            items[i] = "第" + i + "项";
        }
        ageBottoms = new String[33];
        ageTops = new String[33];
        heightBottoms = new String[51];
        heightTops = new String[51];
        // The index i - 18 maps age 18 to slot 0 and age 50 to slot 32, filling both age arrays in
        // one pass.
        for(int i = 18 ; i <=50 ; i++){
            ageBottoms[i - 18] = i+"";
            ageTops[i - 18] = i + "";
        }
        for(int i = 150 ; i <=200 ; i++){
            heightBottoms[i - 150] = i+"";
            heightTops[i - 150] = i + "";
        }
        // Narrows the upper-bound lists to the saved lower bound. For a saved ageBottom of "25"
        // the copy starts at index 7, so ageTops becomes "25" to "50", 26 entries. The saved
        // string must parse as a number within the list's range.
        if (ageBottom.length() > 0)
            ageTops = Arrays.copyOfRange(ageBottoms, Integer.parseInt(ageBottom) - 18, 33);
        if (heightBottom.length() > 0)
            heightTops = Arrays.copyOfRange(heightBottoms, Integer.parseInt(heightBottom) - 150, 51);
    }


    /**
     * Finds the label buttons and loads the six saved strings from UserUtils. It then maps the
     * saved province name to its position in R.array.select_province; indexOf gives -1 for an
     * empty or unknown name, which leaves provinceFlag at 34. Finally it shows the values through
     * bindView.
     */
    private void initView() {
        button1 = (Button)findViewById(R.id.button1); button2 = (Button)findViewById(R.id.button2);
        button3 = (Button)findViewById(R.id.button3); button4 = (Button)findViewById(R.id.button4);
        button5 = (Button)findViewById(R.id.button5); button6 = (Button)findViewById(R.id.button6);
        this.ageBottom = UserUtils.getageBottom();
        this.ageTop = UserUtils.getageTop();
        this.heightBottom = UserUtils.getheightBottom();
        this.heightTop = UserUtils.getheightTop();
        this.provinceString = UserUtils.getprovinceString();
        this.cityString = UserUtils.getcityString();
        int saved = Arrays.asList(getResources().getStringArray(R.array.select_province)).indexOf(provinceString);
        if (saved >= 0)
            provinceFlag = saved;
        bindView();
    }

    /**
     * Sets each of the six labels from its string, adding 岁 to ages and cm to heights; an empty
     * string shows 未选择. The reset button calls this again after clearing everything.
     */
    private void bindView() {
        if (ageBottom.length() > 0 )
            button1.setText(ageBottom+"岁");
        else
            button1.setText("未选择");
        if (ageTop.length() > 0 )
            button2.setText(ageTop+"岁");
        else
            button2.setText("未选择");
        if (heightBottom.length() > 0 )
            button3.setText(heightBottom+"cm");
        else
            button3.setText("未选择");
        if (heightTop.length() > 0 )
            button4.setText(heightTop+"cm");
        else
            button4.setText("未选择");
        if (provinceString.length() > 0 )
            button5.setText(provinceString);
        else
            button5.setText("未选择");
        if (cityString.length() > 0 )
            button6.setText(cityString);
        else
            button6.setText("未选择");
    }

    @SuppressLint("NewApi")
    public void onMyClick(final View v) {
        // v is cast to Button, so any view routed here must be a Button. btn is captured so each
        // dialog can relabel the button that opened it.
        final Button btn = (Button) v ;
        switch (v.getId()){
            case R.id.button1:
                builder = new AlertDialog.Builder(SearchFragmentActivity.this,R.style.Theme_Sherlock_Light_Dialog);
                builder.setTitle("");
                // The checked item is always index 0, whatever was chosen before.
                builder.setSingleChoiceItems(ageBottoms, 0, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes ageBottoms, so the chosen age is which + 18.
                        ageBottom = ageBottoms[which];
                        btn.setText(ageBottom+"岁");
                        // 上限列表随所选下限实时调整
                        ageTops = new String[33 - (which)];
                        // Slot k of the new list holds age k + which + 18. Picking "25" (which 7)
                        // gives 26 slots, "25" to "50".
                        for(int i = which ; i < 33 ; i++){
                            ageTops[i - which] = (i + 18) + "";
                        }
                        // An upper bound below the new lower bound is cleared so the pair is never
                        // inverted. For example, ageTop 22 with a new ageBottom of 25 resets
                        // ageTop and its label.
                        if (ageTop.length() > 0 && Integer.parseInt(ageTop) < Integer.parseInt(ageBottom)) {
                            ageTop = "";
                            button2.setText("未选择");
                        }
                        dialog.dismiss();
                    }
                });
                alertDialog = builder.create();
                // The window exists only after create(). A transparent background lets the
                // themed content show without the default dialog background.
                alertDialog.getWindow()
                        .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.show();
                break;
            case R.id.button2:
                builder = new AlertDialog.Builder(SearchFragmentActivity.this,R.style.Theme_Sherlock_Light_Dialog);
                builder.setTitle("");
                // Uses ageTops as it stands when the dialog opens, so only ages at or above the
                // chosen lower bound are offered.
                builder.setSingleChoiceItems(ageTops, 0, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ageTop = ageTops[which];
                        btn.setText(ageTop+"岁");
                        dialog.dismiss();
                    }
                });
                alertDialog = builder.create();
                alertDialog.getWindow()
                        .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.show();
                break;
            case R.id.button3:
                builder = new AlertDialog.Builder(this,R.style.Theme_Sherlock_Light_Dialog);
                builder.setTitle("");
                builder.setSingleChoiceItems(heightBottoms, 0, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        heightBottom = heightBottoms[which];
                        btn.setText(heightBottom+"cm");
                        // 上限列表随所选下限实时调整
                        heightTops = new String[51 - (which)];
                        // Same rebuild as for ages: which 10 (160 cm) gives 41 entries, "160" to
                        // "200".
                        for(int i = which ; i < 51 ; i++){
                            heightTops[i - which] = (i + 150) + "";
                        }
                        if (heightTop.length() > 0 && Integer.parseInt(heightTop) < Integer.parseInt(heightBottom)) {
                            heightTop = "";
                            button4.setText("未选择");
                        }
                        dialog.dismiss();
                    }
                });
                alertDialog = builder.create();
                alertDialog.getWindow()
                        .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.show();
                break;
            case R.id.button4:
                builder = new AlertDialog.Builder(this,R.style.Theme_Sherlock_Light_Dialog);
                builder.setTitle("");
                // Offers only heights at or above the chosen lower height, because heightTops was
                // rebuilt when that bound was picked.
                builder.setSingleChoiceItems(heightTops, 0, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        heightTop = heightTops[which];
                        btn.setText(heightTop+"cm");
                        dialog.dismiss();
                    }
                });
                alertDialog = builder.create();
                alertDialog.getWindow()
                        .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.show();
                break;
            case R.id.button5:
                builder = new AlertDialog.Builder(this,R.style.Theme_Sherlock_Light_Dialog);
                builder.setTitle("");
                // Province names come straight from the string-array resource, and which is the
                // position in it.
                builder.setSingleChoiceItems(R.array.select_province, 0, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        provinceString = getResources().getStringArray(R.array.select_province)[which];
                        btn.setText(provinceString);
                        button6.setClickable(true);
                        // Choosing a different province clears the city, which belonged to another
                        // row of city; choosing the same province again keeps it. While
                        // provinceFlag is still 34, picking row 34 also keeps the city.
                        if (which != provinceFlag) {
                            cityString = "";
                            button6.setText("未选择");
                        }
                        provinceFlag = which;
                        dialog.dismiss();
                    }
                });
                alertDialog = builder.create();
                alertDialog.getWindow()
                        .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.show();
                break;
            case R.id.button6:
                builder = new AlertDialog.Builder(this,R.style.Theme_Sherlock_Light_Dialog);
                builder.setTitle("");
                // Offers the city row chosen by provinceFlag; with no province picked, that is row
                // 34.
                builder.setSingleChoiceItems(city[provinceFlag], 0, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Row entries are CharSequence and are cast to String to store the choice.
                        cityString = (String) city[provinceFlag][which];
                        btn.setText(cityString);
                        dialog.dismiss();
                    }
                });
                alertDialog = builder.create();
                alertDialog.getWindow()
                        .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.show();
                break;
            case R.id.button7:
                Intent i = new Intent(this,SearchResultActivity.class);
                // Each extra joins the lower and upper bound with a dash: ageBottom "25" and
                // ageTop "30" give "25-30". An unset bound leaves its side empty, so only a top of
                // 30 gives "-30". Any 不限 text is removed from each part first.
                i.putExtra("age", ageBottom.replace("不限", "")+"-"+ageTop.replace("不限", ""));
                i.putExtra("height", heightBottom.replace("不限", "")+"-"+ heightTop.replace("不限", ""));
                i.putExtra("residenceProvinceStr", provinceString.replace("不限", ""));
                i.putExtra("residenceCityStr", cityString.replace("不限", ""));
                startActivity(i);
                // finish still passes through onStop, so the filters just sent are saved for the
                // next visit.
                finish();
                break;
            case R.id.button8:
                // Clears every choice, restores the full upper-bound lists and the 不限 city row, and
                // refreshes the labels.
                ageTops = ageBottoms.clone();
                heightTops = heightBottoms.clone();
                provinceFlag = 34;
                ageBottom = "" ;
                ageTop = "";
                heightBottom = "";
                heightTop = "";
                provinceString = "";
                cityString = "";
                bindView();
                break;
            default:
                break;
        }
    }

    @Override
    public void onStop() {

        super.onStop();
        System.out.println("savedInstanceState");
        UserUtils.saveageBottom(this.ageBottom);
        UserUtils.saveageTop(ageTop);
        UserUtils.saveheightBottom(heightBottom);
        UserUtils.saveheightTop(heightTop);
        UserUtils.saveprovinceString(provinceString);
        UserUtils.savecityString(cityString);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with StatService.onPause below so the statistics library sees each visit to this
        // screen.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
