/*
 * Displays a read-only profile passed as the "profile" extra, one SettingRowView per field. Text
 * fields go through setText, which shows the NO_INFO placeholder for empty values, while sex and
 * age are derived from numbers before display.
 */
package com.lorberen.client.app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.zaldetra.library.seedView.SettingRowView;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.BaseActivity;
import com.lorberen.client.app.bean.Profile;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.DateInfo;
import com.lorberen.client.app.util.StringUtil;

import java.text.ParseException;

public class UserInfoActivity extends BaseActivity {
    @BindView(R.id.name) SettingRowView srvName;//昵称
    @BindView(R.id.signature) SettingRowView srvSignature;//个性签名
    @BindView(R.id.sex) SettingRowView srvSex;//性别
    @BindView(R.id.age) SettingRowView srvAge;//年龄
    @BindView(R.id.address) SettingRowView srvAddress;//居住地
    @BindView(R.id.profession) SettingRowView srvProfession;//职业
    @BindView(R.id.email) SettingRowView srvEmail;//邮箱
    @BindView(R.id.planting) SettingRowView srvPlanting;//种植经历
    @BindView(R.id.expert) SettingRowView srvExpert;//擅长种什么

    /**
     * Placeholder shown for any text field left empty, and for age when no birth year is set.
     */
    public static final String NO_INFO = "未填写";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_info);
        ButterKnife.bind(this);

        // The extra must be present, because initView reads its fields at once.
        Profile profile = (Profile) getIntent().getSerializableExtra("profile");
        initView(profile);
    }

    private void initView(Profile profile) {
        setText(srvName, profile.name);
        srvSignature.setMinorText(ApiTools.getSignature(profile.signature));
        // Only the value 1 shows male; every other value, including 0, shows female.
        srvSex.setMinorText(profile.sex == 1 ? "男" : "女");

        // A birth year of 0 or less counts as unset. Otherwise the year is turned into a string
        // and handed to DateInfo to compute the age; if that parsing throws, the age row keeps
        // whatever text it had.
        if (profile.birthyear > 0) {
            try {
                String age = String.valueOf(DateInfo.useBirthdayGetAge(String.valueOf(profile.birthyear)));
                srvAge.setMinorText(age);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            srvAge.setMinorText(NO_INFO);
        }

        setText(srvAddress, profile.address);
        setText(srvProfession, profile.profession);
        setText(srvEmail, profile.email);
        setText(srvPlanting, profile.planting);
        setText(srvExpert, profile.expert);
    }

    /**
     * StringUtil.isEmpty decides between the placeholder and the value. The CharSequence parameter
     * accepts the String fields of the profile.
     */
    private void setText(SettingRowView target, CharSequence text) {
        if (StringUtil.isEmpty(text)) {
            target.setMinorText(NO_INFO);
        } else {
            target.setMinorText(text);
        }
    }
}
