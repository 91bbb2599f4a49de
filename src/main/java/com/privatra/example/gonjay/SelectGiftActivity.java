/*
 * Offers four gifts as images to send to another user, whose ID, login name and nickname arrive in
 * the Intent. Each image's tag holds its gift number. A tap opens a confirmation dialog naming the
 * recipient and the gift, and confirming passes the tag string with the recipient's ID and login
 * name to Interact.sendGift.
 */
package com.privatra.example.gonjay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.privatra.example.gonjay.helper.Interact;

public class SelectGiftActivity extends Activity {
    private ImageView backImageView;
    private TextView title;
    private String recvUserID;
    private String recvLoginName;
    private String nickName;
    private ImageView gift1;
    private ImageView gift2;
    private ImageView gift3;
    private ImageView gift4;
    /**
     * Indexed by gift number with slot 0 left empty, so the numbers 1 to 4 index it directly; tag
     * "2" shows 巧克力.
     */
    private String[] giftName = {"","玫瑰花","巧克力","小熊","一个吻"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift);
        Intent it = getIntent();
        this.recvUserID = it.getStringExtra("userID");
        this.nickName = it.getStringExtra("nickName");
        this.recvLoginName = it.getStringExtra("loginName");
        this.backImageView = (ImageView)findViewById(R.id.iv_btn);
        this.backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        this.title = (TextView)findViewById(R.id.nav_title);
        this.title.setText("选择礼物");

        gift1 = (ImageView)findViewById(R.id.gift1);
        gift2 = (ImageView)findViewById(R.id.gift2);
        gift3 = (ImageView)findViewById(R.id.gift3);
        gift4 = (ImageView)findViewById(R.id.gift4);
        // All four images get the same kind of listener; they differ only in the tag each carries.
        ImageView[] iv = {gift1,gift2,gift3,gift4};
        for ( ImageView i : iv){
            i.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // The tag must be a numeric string from 1 to 4 for the parse and the giftName
                    // lookup to succeed. The original string, not the parsed number, is what gets
                    // sent.
                    final String giftID = view.getTag().toString();
                    int id = Integer.parseInt(giftID);
                    Dialog dialog = new AlertDialog.Builder(SelectGiftActivity.this)
                            .setTitle("确定赠送给"+nickName+"一个"+giftName[id]+"吗？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    new Interact().sendGift(recvUserID, recvLoginName, giftID);
                                }
                            }
                            )
                            .setNegativeButton("取消", null)
                            .create();
                    dialog.show();
                    }
                    });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
