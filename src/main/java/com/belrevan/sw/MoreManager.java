/*
 * Fills the 更多 tab's profile labels from a server lookup of the logged-in user's id. It also makes
 * the two about rows open their screens. The lookup is started from the constructor and fills the
 * labels when the answer arrives. A failed lookup leaves the labels as the layout defines them.
 */
package com.belrevan.sw;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belrevan.sw.model.JSONMsg;
import com.belrevan.sw.model.Sysuser;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The 更多 tab: the user's details from the server, and the rows that open the about screens.
 */
public class MoreManager implements View.OnClickListener {

    private View view;

    public MoreManager(View view, LayoutInflater inflater, String token, Sysuser user) {
        this.view = view;
        view.findViewById(R.id.about_us).setOnClickListener(this);
        view.findViewById(R.id.about_soft).setOnClickListener(this);
        // With no user there is no request, so the labels keep their layout text.
        if (user != null) {
            selectSysuserDetail(token, user.getId());
        }
    }

    private void selectSysuserDetail(String token, int id) {
        InfClient infClient = ServiceGenerator.createService(InfClient.class);
        infClient.selectSysuserDetail(token, id).enqueue(new Callback<JSONMsg>() {
            @Override
            public void onResponse(Call<JSONMsg> call, Response<JSONMsg> response) {
                // A missing body, a false status or a failed call (onFailure is empty) all leave
                // the labels unchanged.
                if (response.body() != null && response.body().isStatus()) {
                    Gson gson = new Gson();
                    // getMsg comes back as a generic Gson structure. Turning it into JSON and
                    // parsing it again maps it onto Sysuser.
                    Sysuser detail = gson.fromJson(gson.toJson(response.body().getMsg()), Sysuser.class);
                    ((TextView) view.findViewById(R.id.nickName)).setText(detail.getNickName());
                    ((TextView) view.findViewById(R.id.loginName)).setText("账号：" + detail.getLoginName());
                    ((TextView) view.findViewById(R.id.department)).setText("部门：" + detail.getDepartment());
                    ((TextView) view.findViewById(R.id.phone)).setText("电话：" + detail.getPhone());
                }
            }

            @Override
            public void onFailure(Call<JSONMsg> call, Throwable t) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only about_us and about_soft have this listener, so any id other than about_us opens
        // AboutSoftActivity.
        Class<?> screen = v.getId() == R.id.about_us ? AboutUsActivity.class : AboutSoftActivity.class;
        view.getContext().startActivity(new Intent(view.getContext(), screen));
    }
}
