/*
 * Shows two languages, Vietnamese and English, each with an icon, a name and a radio button marked
 * for the stored language. Rows are HashMaps read by a SimpleAdapter whose ViewBinder hides any
 * view whose value is null. Tapping an unchecked row moves the check to it and calls changeLang.
 * changeLang stores the code, sets the default locale and resource configuration, and marks the
 * application timed out. It then notifies the callback and restarts at LoginActivity in a fresh
 * task.
 */
package vn.galvevik.mailinhgrab;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import vn.galvevik.common.DataStoreApp;
import vn.galvevik.view.adapter.LanguageObj;

public class FragmentChangeLanguage extends BaseFragment {
    @BindView(R.id.lv_content)
    ListView lv;


    View v;
    DataStoreApp dataStore;
    CallbackChangeLang callback;

    /**
     * Map keys shared by the adapter's from-array and the click handler.
     */
    String kImgId = "imgId";
    String kSubText = "subtext";
    String kChecked = "checked";
    String kLang = "langCode";

    public static FragmentChangeLanguage newInstanceFragmentChangeLanguage() {
        return new FragmentChangeLanguage();
    }

    public void setObjectCallBack(CallbackChangeLang mCallbackChangeLang) {
        this.callback = mCallbackChangeLang;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_change_language, container, false);
        initView();
        return v;
    }

    private void initView() {
        ButterKnife.bind(this, v);
        dataStore = new DataStoreApp(context);
        String currLang = dataStore.getMyLanguage();

        ArrayList<LanguageObj> arrLang = new ArrayList<>();
        arrLang.add(new LanguageObj(R.drawable.icon_lang_vn, getString(R.string.txt_lang_vi), "vi"));
        arrLang.add(new LanguageObj(R.drawable.icon_lang_en, getString(R.string.txt_lang_en), "en"));
        final ArrayList<HashMap<String, Object>> m_data = new ArrayList<>();
        for (LanguageObj language : arrLang) {
            HashMap<String, Object> map = new HashMap<>();
            map.put(kImgId, language.imgId);
            map.put(kSubText, language.name);
            map.put(kLang, language.langCode);
            // getMyLanguage must return non-null here; only the matching row gets checked=true at
            // this point.
            if (!TextUtils.isEmpty(language.langCode) && currLang.equals(language.langCode)) {
                map.put(kChecked, true);
            }
            m_data.add(map);
        }

        final SimpleAdapter adapter = new SimpleAdapter(context, m_data, R.layout.item_list_language, new String[]{
                kImgId, kSubText, kChecked}, new int[]{R.id.imv_thumb, R.id.tv_title, R.id.rb_Choice});

        // Fills the missing checked entries with false after the adapter is built; the binder
        // would hide a radio button whose value is null.
        for (HashMap<String, Object> m : m_data) {
            if (m.get(kChecked) == null) {
                m.put(kChecked, false);
            }
        }
        adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                System.out.println("--setViewValue:" + textRepresentation);
                // Returning true tells SimpleAdapter the view is handled. False lets it bind
                // normally, e.g. a Boolean sets the RadioButton's checked state.
                if (data == null) {
                    view.setVisibility(View.GONE);
                    return true; // Must return true to tell SimpleAdapter, we
                    // finish job.
                } else {
                    view.setVisibility(View.VISIBLE);
                    return false;
                }
            }
        });

        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                                    int pos, long id) {
                RadioButton rb = (RadioButton) v.findViewById(R.id.rb_Choice);
                // A tap on the current language does nothing; otherwise every row is cleared
                // first, so exactly one stays checked.
                if (!rb.isChecked()) {
                    for (HashMap<String, Object> m : m_data) {
                        m.put(kChecked, false);
                    }
                    m_data.get(pos).put(kChecked, true);
                    changeLang(m_data.get(pos).get(kLang).toString());
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * An empty code returns early. Example: "en" is stored, Locale("en") becomes the default, and
     * resources reload with English strings.
     */
    public void changeLang(String lang) {
        System.out.println("--lang:" + lang);
        if (lang.equalsIgnoreCase(""))
            return;
        Locale myLocale = new Locale(lang);
        dataStore.createMyLanguage(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        context.getResources().updateConfiguration(config,
                context.getResources().getDisplayMetrics());
        ((MyApplication) ((Activity) context).getApplication()).setTimeOut(true);
        if (callback != null) {
            callback.changeLangSuccess();
        }

        // NEW_TASK with CLEAR_TASK drops the whole back stack, so every screen is rebuilt in the
        // new language; the host activity then finishes.
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        ((Activity) context).finish();
    }

    // callback khi thanh cong
    public interface CallbackChangeLang {
        /**
         * Called after the locale and stored setting are applied, before LoginActivity starts.
         */
        void changeLangSuccess();
    }
}
