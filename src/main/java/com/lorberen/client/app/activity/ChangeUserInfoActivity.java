/*
 * Lets the user edit their profile: a cached Profile fills text fields and setting rows, pickers
 * set sex, birth date and province/city, and a camera-or-gallery path replaces the avatar through
 * a crop screen. isChanged reads every widget into the curr* fields and compares them with the
 * Profile. The title bar's save button and back navigation both depend on that result, and
 * saveUserInfo reads the curr* values, so isChanged must run just before it. On success,
 * saveUserInfo copies the sent fields into the Profile, stores it and posts an event. Avatar
 * changes take a separate route through onActivityResult and are not part of that request.
 */
package com.lorberen.client.app.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.zaldetra.library.seed.http.HttpSuccessCallback;
import com.github.zaldetra.library.seedView.SettingRowView;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.bean.Enum.ToastType;
import com.lorberen.client.app.bean.PostBody;
import com.lorberen.client.app.bean.Profile;
import com.lorberen.client.app.bean.Province;
import com.lorberen.client.app.event.UiEvent;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.DateInfo;
import com.lorberen.client.app.util.FrescoUtil;
import com.lorberen.client.app.util.ImagePicker;
import com.lorberen.client.app.util.Msgbox;
import com.lorberen.client.app.util.ProfileUtil;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.widget.TextsListDialog;
import com.lorberen.client.app.widget.TitleBarView;
import com.zhy.utils.L;
import com.zhy.utils.Tst;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.iwf.photopicker.utils.ImageCaptureManager;
import me.iwf.photopicker.utils.PhotoResize;

import retrofit2.Call;
import retrofit2.Response;

import rx.functions.Action1;

/**
 * 个人资料界面
 */
public class ChangeUserInfoActivity extends NetActivity implements View.OnClickListener, TextsListDialog.OnSelect {

    public final static String TAG = "ChangeUserInfoActivity";

    /**
     * Sex and avatar-source codes identify TextsListDialog choices in onTextsListSelect, while the
     * photo and crop codes are activity request codes in onActivityResult, so each value must stay
     * distinct within its own switch.
     */
    public final static int REQUEST_CODE_SELECT_SEX = 1;
    public final static int REQUEST_CODE_SELECT_AVATAR_WAY = 2;
    public final static int REQUEST_CODE_TAKE_PHOTO = 3;
    public final static int REQUEST_CODE_PICK_PHOTO = 4;
    public final static int REQUEST_CODE_CROP_AVATAR = 5;
    /**
     * Indexed directly by profile.sex and by the sex dialog's item index (0 is 女, 1 is 男), so a
     * stored sex outside 0..1 would throw in showUserInfo and isChanged.
     */
    private final static String[] SEX = new String[]{"女", "男"};
    /**
     * Asset read by setOptions and parsed as a JSON array of Province.
     */
    public final static String ADDRESS_DATA_FILE_NAME = "district.json";

    @BindView(R.id.titlebar)
    TitleBarView titleBar;
    @BindView(R.id.iv_change_head)
    ImageView ivCamera;
    @BindView(R.id.iv_user_head)
    SimpleDraweeView ivAvatar;
    @BindView(R.id.et_change_name)
    EditText etName;
    @BindView(R.id.et_change_signature)
    EditText etSignature;
    @BindView(R.id.change_sex)
    SettingRowView sexView;
    @BindView(R.id.change_birthyear)
    SettingRowView ageView;
    @BindView(R.id.et_change_profession)
    EditText etProfession;
    @BindView(R.id.change_address)
    SettingRowView addressView;
    @BindView(R.id.et_change_planting)
    EditText etPlanting;
    @BindView(R.id.et_change_expert)
    EditText etExpert;
    /**
     * Text shown in the age row; if age parsing fails it keeps its previous value.
     */
    private String age;

    private Profile profile;

    private TimePickerView pvTime;
    /**
     * Stays null until a date is picked, and isChanged and saveUserInfo read null as "birth date
     * untouched"; it is compared as text with String.valueOf(profile.birthyear) and later parsed
     * with Integer.parseInt.
     */
    private String birthday;

    /**
     * Snapshots of the widgets, written by isChanged and read by saveUserInfo; they are stale
     * unless isChanged ran first.
     */
    private String currName;
    private String currSignature;
    private String currSex;
    /**
     * Creates the capture file and remembers its path, so the take-photo result can locate the
     * image it wrote.
     */
    private ImageCaptureManager mCaptureManager;

    // 地址
    private ArrayList<String> optionsProvinceItems = new ArrayList<>();
    /**
     * Index-aligned with optionsProvinceItems: entry i holds the cities for province i, and the
     * picker's second wheel shows that list.
     */
    private ArrayList<ArrayList<String>> optionsCityItems = new ArrayList<>();
    private OptionsPickerView pvOptions;
    private String currAddress;

    private String currProfession;
    private String currPlanting;
    private String currExpert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_edit);
        // Must follow setContentView so the ids resolve; the bound view fields are null before
        // this call.
        ButterKnife.bind(this);

        // Raises the camera icon in its parent's drawing order so it stays visible over the
        // avatar.
        ivCamera.bringToFront();

        ivAvatar.setOnClickListener(this);
        sexView.setOnClickListener(this);
        ageView.setOnClickListener(this);
        addressView.setOnClickListener(this);

        initTitleBar();

        initAvatar();

        // Loads profile, which isChanged and saveUserInfo dereference, so it must run before
        // either can be triggered.
        showUserInfo();

        //时间选择器
        pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        int currYear = DateInfo.getCurrTime().year;
        // The latest selectable year is one before the current one; with current year Y the range
        // is 1945 to Y-1.
        pvTime.setRange(1945, currYear - 1);
        pvTime.setTime(new Date());
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // birthday is set even if age parsing then fails, so the change still counts in
                // isChanged.
                birthday = DateInfo.getDateFormat(date);
                try {
                    age = String.valueOf(DateInfo.useBirthdayGetAge(birthday));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                ageView.setMinorText(age);
            }
        });

        pvOptions = new OptionsPickerView(this);
        setOptions();

        mCaptureManager = new ImageCaptureManager(this);
    }

    private void initTitleBar() {
        titleBar.setLeftRightClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickBack();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isChanged also refreshes currName, which the username check below
                        // depends on; with nothing changed the screen simply closes.
                        if (isChanged()) {
                            if (!StringUtil.isValidUsername(currName)) {
                                Tst.showShort(ChangeUserInfoActivity.this, "用户名长度至少为2", ToastType.WARNING);
                                return;
                            }
                            saveUserInfo();
                        } else {
                            finish();
                        }
                    }
                });
    }

    // 设置地址
    private void setOptions() {
        //选项1
        String jsonStr = StringUtil.getStringFromAssets(this, ADDRESS_DATA_FILE_NAME);
        // A parse failure leaves the lists empty or partly filled, and the picker below is still
        // configured with whatever was added.
        try {
            List<Province> provinceList = JSON.parseArray(jsonStr, Province.class);
            for (Province province : provinceList) {
                optionsProvinceItems.add(province.name);
                optionsCityItems.add(province.citys);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //省市两级联动
        pvOptions.setPicker(optionsProvinceItems, optionsCityItems, null, true);
        //设置选择的三级单位
        pvOptions.setSelectOptions(0, 0, 0);
        //设置是否循环滚动
        pvOptions.setCyclic(false);
        //监听确定选择按钮
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                //返回的分别是三个级别的选中位置
                String addressCity = optionsProvinceItems.get(options1)
                        + optionsCityItems.get(options1).get(option2);
                // The picked province and city are joined with no separator, e.g. "A" + "B" gives
                // "AB"; a combined text of exactly "----" clears the row instead.
                if (addressCity.equals("----"))
                    addressCity = "";
                addressView.setMinorText(addressCity);
            }
        });
    }

    private void initAvatar() {
        // The avatar is loaded by the current user's uid, not from the Profile, so a newly cropped
        // image shows once it is reloaded the same way.
        FrescoUtil.setAvatarImage(ivAvatar, ApiTools.getInstance().getMe().uid);
    }

    private void showUserInfo() {
        profile = ProfileUtil.getProfile();
        etName.setText(profile.name);
        etSignature.setText(profile.signature);
        sexView.setMinorText(SEX[profile.sex]);
        try {
            // A birthyear of 0 means unset and shows an empty age; otherwise the integer is turned
            // into text for the age calculation.
            if (profile.birthyear == 0) {
                age = "";
            } else {
                age = String.valueOf(DateInfo.useBirthdayGetAge(String.valueOf(profile.birthyear)));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        ageView.setMinorText(age);
        addressView.setMinorText(profile.address);

        etProfession.setText(profile.profession);
        etPlanting.setText(profile.planting);
        etExpert.setText(profile.expert);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_user_head:
                // Item 0 opens the camera, item 1 the gallery; the choice arrives in
                // onTextsListSelect under REQUEST_CODE_SELECT_AVATAR_WAY.
                TextsListDialog.getInstance("拍照,从相册选取".split(","), REQUEST_CODE_SELECT_AVATAR_WAY)
                        .show(getSupportFragmentManager(), "avatar-from-dialog");
                break;
            case R.id.change_birthyear:
                pvTime.show();
                break;
            case R.id.change_sex:
                TextsListDialog.getInstance("女,男".split(","), REQUEST_CODE_SELECT_SEX)
                        .show(getSupportFragmentManager(), "tests-list-dialog");
                break;
            case R.id.change_address:
                pvOptions.show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.d(TAG, String.format(Locale.getDefault(), "onActivityResult, requestCode=%d, resultCode=%d, intent=%s", requestCode, resultCode, data));

        // Cancelled or failed results stop here, so no crop is started and the avatar is not
        // reloaded.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_TAKE_PHOTO: {
                String path = mCaptureManager.getCurrentPhotoPath();
                // The captured file is resized in place before its path is handed to the crop
                // screen.
                PhotoResize.resizeToPath(this, path, null, true);

                L.d(TAG, "captured image path = " + path);
                startActivityForResult(CropAvatarActivity.newIntent(this, path), REQUEST_CODE_CROP_AVATAR);
                break;
            }

            case REQUEST_CODE_PICK_PHOTO: {
                // The gallery result is a content Uri, resolved to a file path for the crop
                // screen.
                String path = ImagePicker.getAbsolutePathFromUri(this, data.getData());
                startActivityForResult(CropAvatarActivity.newIntent(this, path), REQUEST_CODE_CROP_AVATAR);
                break;
            }

            case REQUEST_CODE_CROP_AVATAR: {
                // Reloads the avatar by uid, flags the in-memory profile and notifies other
                // screens through the event bus.
                FrescoUtil.setAvatarImage(ivAvatar, ApiTools.getInstance().getMe().uid);
                profile.avatarUpdated = true;
                EventBus.getDefault().post(new UiEvent.UpdateAvatar());
                break;
            }
        }
    }

    // 按键返回时的操作
    private void clickBack() {
        // With unsaved edits, 放弃 closes the screen and 继续编辑 only dismisses the dialog; without
        // edits it closes at once.
        if (isChanged()) {
            Msgbox.showCustomizedBtn(this, "是否放弃对资料的修改", "放弃", "继续编辑", new Msgbox.OnOkListener() {
                @Override
                public void onOk() {
                    finish();
                }
            }, new Msgbox.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
        } else {
            finish();
        }
    }

    // 判断是否有改变
    public boolean isChanged() {
        // Every call overwrites all curr* fields from the current widget contents.
        currName = etName.getText().toString();
        currSignature = etSignature.getText().toString();
        currSex = sexView.getMinorText();
        currAddress = addressView.getMinorText();

        currProfession = etProfession.getText().toString();
        currPlanting = etPlanting.getText().toString();
        currExpert = etExpert.getText().toString();

        // checkNull makes a null profile field equal to empty text, e.g. a null signature with an
        // empty field counts as unchanged.
        boolean noChange = currName.equals(checkNull(profile.name))
                && currSignature.equals(checkNull(profile.signature))
                && currSex.equals(checkNull(SEX[profile.sex]))
                && currAddress.equals(checkNull(profile.address))

                && currProfession.equals(checkNull(profile.profession))
                && currPlanting.equals(checkNull(profile.planting))
                && currExpert.equals(checkNull(profile.expert))

                && (birthday == null || birthday.equals(checkNull(String.valueOf(profile.birthyear))));

        // true means at least one field differs, including a picked birthday whose text differs
        // from the stored year.
        return !noChange;
    }

    /**
     * 性别文字转为编号
     */
    private String getSexNum(String currSex) {
        // 0--> 女 1--> 男
        int sexNum = 0;
        // Any text other than 男, including empty, maps to "0".
        if ("男".equals(currSex))
            sexNum = 1;
        return String.valueOf(sexNum);
    }

    public void saveUserInfo() {
        // Holds only changed fields. Each is written into profile and persisted only in the
        // success callback.
        final Map<String, String> map = new HashMap<>();

        // The new name is saved through ApiTools right away, before the server answers.
        if (!currName.equals(checkNull(profile.name))) {
            map.put("name", currName);
            ApiTools.getInstance().saveUserName(currName);
        }
        if (!currSignature.equals(checkNull(profile.signature))) {
            map.put("signature", currSignature);
        }
        if (!currSex.equals(checkNull(SEX[profile.sex]))) {
            map.put("sex", getSexNum(currSex));
        }

        // 判断有没有修改,避免修改为""
        if (!currAddress.equals(checkNull(profile.address))) {
            // Clears the "----" text before sending, matching what the address picker shows.
            if (currAddress.equals("----")) {
                currAddress = "";
            }
            map.put("address", currAddress);
        }

        if (!currProfession.equals(checkNull(profile.profession))) {
            map.put("profession", currProfession);
        }
        if (!currPlanting.equals(checkNull(profile.planting))) {
            map.put("planting", currPlanting);
        }
        if (!currExpert.equals(checkNull(profile.expert))) {
            map.put("expert", currExpert);
        }
        // A null birthday means no date was picked, so birthyear is left out.
        if (birthday != null && !birthday.equals(checkNull(String.valueOf(profile.birthyear)))) {
            map.put("birthyear", birthday);
        }

        PostBody.UpdateProfile postBody = new PostBody.UpdateProfile(map);

        Call<String> call = Api.get().updateProfile(postBody);
        http.goWait(call, new HttpSuccessCallback<String>() {
            @Override
            public void onSuccess(Call<String> call, Response<String> response) {
                Tst.showShort(ChangeUserInfoActivity.this, "修改成功", ToastType.DONE);
                // Only keys present in the map overwrite the profile; sex and birthyear go back to
                // int with Integer.parseInt.
                if (map.containsKey("name")) profile.name = map.get("name");
                if (map.containsKey("signature")) profile.signature = map.get("signature");
                if (map.containsKey("sex")) profile.sex = Integer.parseInt(map.get("sex"));
                if (map.containsKey("address")) profile.address = map.get("address");
                if (map.containsKey("profession")) profile.profession = map.get("profession");
                if (map.containsKey("planting")) profile.planting = map.get("planting");
                if (map.containsKey("expert")) profile.expert = map.get("expert");
                if (map.containsKey("birthyear")) profile.birthyear = Integer.parseInt(map.get("birthyear"));
                // The profile is stored before the event, so listeners reading it get the new
                // values; the screen stays open.
                ProfileUtil.putProfile(profile);
                EventBus.getDefault().post(new UiEvent.UpdateUserInfo());
            }
        });

    }

    @Override
    public void onTextsListSelect(int index, String value, int requestCode, long userdata) {
        if (requestCode == REQUEST_CODE_SELECT_SEX) {
            // The dialog's items are listed in the same order as SEX, so the index maps straight
            // to the label.
            sexView.setMinorText(SEX[index]);
        } else if (requestCode == REQUEST_CODE_SELECT_AVATAR_WAY) {
            // Camera capture needs both CAMERA and WRITE_EXTERNAL_STORAGE; RxPermissions emits
            // true only when all requested permissions are granted, and a denial does nothing.
            if (index == 0) {
                //拍照
                final RxPermissions rxPermissions = new RxPermissions(this);
                rxPermissions
                        .request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean granted) {
                                if (granted) {
                                    try {
                                        // Creates the capture file and stores its path in
                                        // mCaptureManager for the take-photo result.
                                        Intent intent = mCaptureManager.dispatchTakePictureIntent("示例应用");
                                        startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
                                    } catch (IOException e) {
                                        // If the capture file cannot be created, no camera screen
                                        // is opened, and the user is told.
                                        e.printStackTrace();
                                        Tst.showShort(ChangeUserInfoActivity.this, "无法打开相机");
                                    }
                                }
                            }
                        });
            } else if (index == 1) {
                // 从相册选取
                final RxPermissions rxPermissions = new RxPermissions(this);
                rxPermissions
                        .request(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean granted) {
                                if (granted) {
                                    // Opens a chooser for any image content; the returned Uri is
                                    // resolved in onActivityResult.
                                    Intent intent = new Intent();
                                    intent.setType("image/*");
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    startActivityForResult(Intent.createChooser(intent, "选择图片"), REQUEST_CODE_PICK_PHOTO);
                                }
                            }
                        });
            }
        }

    }

    @Override
    public void onBackPressed() {
        // The hardware back key goes through the same discard prompt as the title bar's back
        // button.
        clickBack();
    }

    /**
     * Turns null into empty text so the comparisons in isChanged and saveUserInfo never call
     * equals on null.
     */
    public String checkNull(String str) {
        return str == null ? "" : str;
    }

}
