/*
 * Shows the VOV category groups in a vertical list and switches between a reporter layout and a
 * normal-user layout. When the view is created, ButterKnife binds the views, and the stored group
 * config string is parsed into the list that backs the adapter. The stored collaborator flag
 * chooses which layout is visible. The fragment is the adapter's click listener, so tapping a
 * group opens the detail screen for that group.
 */
package vn.galvevik.mailinhgrab;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import vn.galvevik.common.DataStoreApp;
import vn.galvevik.common.JsonParser;
import vn.galvevik.common.json.VovItemObjGroup;
import vn.galvevik.utils.Constants;
import vn.galvevik.view.adapter.VovGroupViewAdapter;

/**
 * Acts as the list adapter's click callback; the adapter gets this fragment at construction in
 * initView.
 */
public class FragmentVOV extends BaseFragment implements VovGroupViewAdapter.IClickItemGroupVov {

    private final String TAG = FragmentVOV.class.getName();


    @BindView(R.id.groupLayoutForUserNormal)
    LinearLayout groupLayoutForUser;
    @BindView(R.id.groupLayoutForReporter)
    RelativeLayout groupLayoutForReporter;
    @BindView(R.id.rcv_group_vov)
    RecyclerView recycleViewGroupVOV;

    /**
     * Root of the inflated layout, kept so initView can bind views against it.
     */
    private View view;

    private VovGroupViewAdapter vovGroupViewAdapter;

    private DataStoreApp dataApp;

    // mang cac nhom chuyen muc vov
    private ArrayList<VovItemObjGroup> vovItemObjGroupArrayList = new ArrayList<>();


    public static Fragment newInstance(){
        return new FragmentVOV();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_vov, container, false);
        initView();
        return view;
    }

    private void initView(){
        // Binding has to come first because every later line here touches the bound views; until
        // then those fields are null.
        ButterKnife.bind(this, view);
        // Uses the context field inherited from the base fragment.
        dataApp = new DataStoreApp(context);
        JsonParser jsonParser = new JsonParser();
        vovItemObjGroupArrayList = jsonParser.parseConfigVovGroup(dataApp.getContentGroupTypeVov());

        vovGroupViewAdapter = new VovGroupViewAdapter(this.context, vovItemObjGroupArrayList, this);
        recycleViewGroupVOV.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recycleViewGroupVOV.setAdapter(vovGroupViewAdapter);

        // Only the exact string "1" counts as a reporter; any other stored value shows the
        // normal-user layout.
        if (dataApp.getContentCollaboratorVov().equals("1")){
            // la phong vien vov
            groupLayoutForUser.setVisibility(View.GONE);
            // Exactly one of the two layouts is visible at a time, because each branch sets both
            // of them.
            groupLayoutForReporter.setVisibility(View.VISIBLE);
        } else {
            groupLayoutForUser.setVisibility(View.VISIBLE);
            groupLayoutForReporter.setVisibility(View.GONE);
        }



    }

    @Override
    public void clickItemGroupVov(VovItemObjGroup vovItemObjGroup) {
        Intent intent = new Intent(getActivity(), VOVDetailActivity.class);
        Bundle args = new Bundle();
        args.putSerializable(Constants.KEY_GROUP_VOV_ITEM, vovItemObjGroup);
        intent.putExtras(args);
        startActivity(intent);
    }
}
