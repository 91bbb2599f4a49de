/*
 * Shows the users that match the search filters passed in the Intent, loading them one page at a
 * time. onCreate reads the age, height, province and city extras, hands the users list to a
 * ContactLIstAdapter and requests page 1. The scroll listener requests the next page when
 * scrolling stops with the last row visible and page is below totalPage. searchUser posts the
 * filters together with the current user's ID and gender, appends the decoded users and refreshes
 * the adapter. totalPage and page are shared between the scroll listener and the response handler.
 */
package com.privatra.example.gonjay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privatra.example.gonjay.data.model.User;
import com.privatra.example.gonjay.helper.ContactLIstAdapter;
import com.privatra.example.gonjay.utils.ApiUtils;
import com.privatra.example.gonjay.utils.JsonUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultActivity extends FragmentActivity {
    List<User> users =new ArrayList<User>();
    private ListView mListView;
    private ContactLIstAdapter adapter;
    String age;
    String height;

    private ImageView back_btn;

    String residenceProvinceStr;
    String residenceCityStr;
    /**
     * Page count from the latest response; page is the last page requested.
     */
    int totalPage;
    int page=1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        mListView = (ListView)findViewById(R.id.me_list);
        this.back_btn = (ImageView)findViewById(R.id.iv_btn);
        this.back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Fires only when the list comes to rest with its last row on screen, not on
                    // every scroll movement.
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {

                        // totalPage stays 0 until the first response arrives, so reaching the end
                        // before then shows the no-more toast. page is advanced before the request
                        // completes and put back if the request fails or its reply is malformed.
                        if (page<totalPage){
                            page+=1;
                            searchUser(age,height,residenceProvinceStr,residenceCityStr,page);
                        }else{
                            Toast.makeText(SearchResultActivity.this,"没有更多用户",Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }


        });

        adapter = new ContactLIstAdapter(this,users);
        mListView.setAdapter(adapter);

        Intent i = getIntent();
        age= i.getStringExtra("age");
        height = i.getStringExtra("height");
        residenceProvinceStr = i.getStringExtra("residenceProvinceStr");
        residenceCityStr = i.getStringExtra("residenceCityStr");

        searchUser(age,height,residenceProvinceStr,residenceCityStr,1);


    }
    /**
     * The page parameter shadows the field, so the handler's page - 1 uses the page this request
     * asked for. A failed request for page 3 sets the field back to 2, so the next scroll to the
     * end asks for page 3 again.
     */
    private void searchUser(String age,String height, String provinceStr,String cityStr,int page){
        User user = new User().getInstance();
        // Every request carries the four filters, the page number as a string, and the current
        // user's ID and gender.
        ApiUtils.post(ApiUtils.URL_SEARCH
                ,new ApiUtils.ApiParams().with("age", age).with("height", height).with("residenceProvinceStr", provinceStr).with("residenceCityStr", cityStr).with("currentPage", page+"").with("userID",user.getUserID()).with("gender",user.gender)
                , new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String myjsonString = jsonObject.getJSONArray("items").toString();
                    // The response must hold an "items" array of users and a "totalPage" count. A
                    // missing "items" throws JSONException; that page adds nothing and is put back.
                    totalPage = JsonUtils.getInt(new JSONObject(response),"totalPage");
                    System.out.println("totalPage: "+totalPage);
                    Gson gson = new Gson();
                    // TypeToken keeps the generic List<User> type so Gson builds User objects
                    // instead of plain maps.
                    Type listType = new TypeToken<List<User>>(){}.getType();
                    List<User> mUsers = gson.fromJson(myjsonString, listType);

                    // New users go after those already in the list, so pages build up in the order
                    // their replies arrive, followed by notifyDataSetChanged to redraw.
                    for( User u: mUsers){
                        users.add(u);
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    SearchResultActivity.this.page = page - 1;
                }
            }

            @Override
            public void onFailure(Throwable e, String response) {
                SearchResultActivity.this.page = page - 1;
            }

        }
        );
    }
}
