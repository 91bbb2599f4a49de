/*
 * Settings screen with a button that toggles a sliding menu. Six rows share one click listener
 * that switches on the row's view id: two rows open other activities, one runs an update check
 * through Updater, and three open web pages with ACTION_VIEW. Signing out removes the stored
 * login, resets the push alias to "0", starts the login screen and finishes the host activity. The
 * slide button toggles the SlidingMenu given to the constructor.
 */
package com.privatra.example.gonjay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.mobstat.StatService;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.privatra.example.gonjay.data.model.User;
import com.privatra.example.gonjay.utils.Updater;
import com.privatra.example.gonjay.utils.UserUtils;

import java.util.Set;

public class SettingFragment extends Fragment {

    private Activity activity;
    private LinearLayout accountManageLayout;
    private LinearLayout checkNewLayout;
    private LinearLayout feedBackLayout;
    private LinearLayout userHelpLayout;
    private LinearLayout privatePolicyLayout;
    private LinearLayout aboutUsLayout;
    private Button signOutButton;
    private ImageView slideButton;
    private SlidingMenu slideMenu;
    User user;

    /**
     * Only this constructor sets slideMenu, which the slide button's listener toggles.
     */
    public SettingFragment(SlidingMenu menu) {
        this.slideMenu = menu;
    }

    public SettingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_setting, container, false);

        accountManageLayout = (LinearLayout) v.findViewById(R.id.ll_account_management);
        checkNewLayout = (LinearLayout) v.findViewById(R.id.ll_check_new);
        feedBackLayout = (LinearLayout) v.findViewById(R.id.ll_feedback);
        userHelpLayout = (LinearLayout) v.findViewById(R.id.ll_user_help);
        privatePolicyLayout = (LinearLayout) v.findViewById(R.id.ll_private_policy);
        aboutUsLayout = (LinearLayout)v.findViewById(R.id.ll_about_us);
        // Gathering the rows in an array lets one loop attach the same kind of listener to all
        // six.
        LinearLayout[] ll ={accountManageLayout,checkNewLayout,feedBackLayout,userHelpLayout,privatePolicyLayout,aboutUsLayout};
        for (LinearLayout l :ll){
            l.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    // Each case must match the id of one of the rows above; any other id falls
                    // through and does nothing.
                    switch (v.getId()){
                        case R.id.ll_account_management:
                            startActivity(new Intent(getActivity(),AccountManagementActivity.class));
                            break;
                        case R.id.ll_check_new:
                            // A new Updater is created on each tap, bound to the host activity.
                            Updater u = new Updater(getActivity());
                            u.checkUpdate();
                            break;
                        case R.id.ll_feedback:
                            startActivity(new Intent(getActivity(),FeedBackManagementActivity.class));
                            break;
                        case R.id.ll_user_help:
                            // The help, policy and about pages open with ACTION_VIEW, so whichever
                            // app handles web links shows them.
                            Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.matchsite.example/m_Help.html"));
                            startActivity(i);
                            break;
                        case R.id.ll_private_policy:
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.matchsite.example/m_Service.html")));
                            break;
                        case R.id.ll_about_us:
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.matchsite.example/m_aboutUs.html")));
                            break;
                    }
                }
            });
        }

        signOutButton = (Button) v.findViewById(R.id.btn_sign_out);
        signOutButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The stored login is removed first; after that the push alias is changed and the
                // login screen replaces the host activity.
                UserUtils.removeLoginUser();
                // Setting the alias to "0" replaces the one tied to the signed-out account. The
                // callback only prints the result code and alias.
                JPushInterface.setAlias(getActivity(), "0", new TagAliasCallback() {

                    @Override
                    public void gotResult(int arg0, String arg1, Set<String> arg2) {
                        System.out.println("arg0: "+arg0+"\narg1: "+arg1);

                    }
                });
                Intent i = new Intent(getActivity(),LoginFragmentActivity.class);

                getActivity().startActivity(i);
                // finish closes the activity hosting this fragment, so Back from the login screen
                // does not return to it.
                getActivity().finish();
            }
        });
        slideButton = (ImageView) v.findViewById(R.id.iv_sliding_btn);
        slideButton.setOnClickListener(new View.OnClickListener(){
                              @Override
                              public void onClick(View view) {
                                  slideMenu.toggle();
                              }
                          }
        );
        return v;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Paired with StatService.onPause below so the statistics library records each time this
        // fragment is shown.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
