/*
 * Shows a passenger's linked payment cards in a pull-to-refresh list, loaded by posting a
 * LIST_LINKCARD request with the stored passenger id. onCreateView reads the "type" argument,
 * initView binds the views and gives LinkCardAdapter the shared arrItem list, and getListLinkCard
 * fills that list from the reply. Reloads from swiping, from the add-card dialog callback and from
 * card actions all go through onRefresh, which empties the list and requests it again. Tapping a
 * row asks whether to toggle the card's active state, and the row's delete view asks whether to
 * remove the card; LinkCardController carries out the chosen action. The save button's current
 * text decides whether it opens the add-card dialog or returns an ACTIVE card to the calling
 * activity.
 */
package vn.galvevik.mailinhgrab;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;

import org.json.JSONObject;

import vn.galvevik.common.DataStoreApp;
import vn.galvevik.common.JsonParser;
import vn.galvevik.common.LinkCardController;
import vn.galvevik.common.MposRestClient;
import vn.galvevik.common.MyAsyncHttpResponseHandler;
import vn.galvevik.common.json.LinkCardJson;
import vn.galvevik.customview.DialogAddLinkCard;
import vn.galvevik.customview.MyDialog;
import vn.galvevik.utils.Config;
import vn.galvevik.utils.ToastUtil;
import vn.galvevik.utils.Util;

public class FragmentLinkCard extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        DialogAddLinkCard.CallBackLinkCard {
    /**
     * Value of the "type" argument that shows the toolbar with a back button and, once cards load,
     * switches the button to its select text; any other value hides the toolbar.
     */
    public static final int FROM_MAP = 0;
    String tag = "FragmentLinkCard";
    /**
     * Cards behind the list; the adapter is built on this same list object, so clearing or filling
     * it here changes the rows once notifyDataSetChanged runs.
     */
    private ArrayList<LinkCardJson> arrItem;
    private DataStoreApp dataStore;
    private LinkCardAdapter adapter;
    MyApplication myApplication;
    View v;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.lv_content)
    ListView lvContent;
    @BindView(R.id.btn_save)
    Button btnSave;
    @BindView(R.id.tv_warn_empty)
    TextView tvEmptyView;
    int typeFrom;

    ToastUtil toastUtil;
    ViewToolBar vToolBar;
    /**
     * Status string that marks a card active; it sets each row's radio button, picks the toggle
     * dialog's wording and selects the card returned to the caller.
     */
    public final String STATUS_ACTIVE = "ACTIVE";

    /**
     * Stores the type under "type", which onCreateView reads back through getArguments, so the
     * fragment is meant to be created here.
     */
    public static Fragment newInstance(int type) {
        FragmentLinkCard f = new FragmentLinkCard();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_link_card, container, false);
        // Casts the inherited context to Activity, so the host context has to be an Activity.
        myApplication = (MyApplication) ((Activity) context).getApplication();
        toastUtil = new ToastUtil(context);
        vToolBar = new ViewToolBar(context, v);
        typeFrom = getArguments().getInt("type");
        Util.LOGD(tag, "savedInstanceState.getInt(type):" + typeFrom);
        vToolBar.showTextTitle(getString(R.string.txt_menu_link_card));
        if (typeFrom == FROM_MAP) {
            vToolBar.showButtonBack(true);
            vToolBar.setVisible(View.VISIBLE);
        } else {
            vToolBar.setVisible(View.GONE);
        }
        // dataStore must exist before getListLinkCard, which reads the passenger id from it.
        dataStore = new DataStoreApp(context);
        // initView runs before the request because the response handler uses swipeRefreshLayout
        // and arrItem, which it binds and creates.
        initView();
        getListLinkCard();
        return v;
    }

    public void hideToolbar() {
        vToolBar.setVisible(View.GONE);
    }

    private void initView() {
        // Binding has to come first: every annotated view field stays null until it runs.
        ButterKnife.bind(this, v);
        // A failure while setting the spinner colours is only printed, and the refresh listener is
        // still attached.
        try {
            swipeRefreshLayout.setColorScheme(R.color.orange, R.color.green, R.color.blue, R.color.white);
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
        swipeRefreshLayout.setOnRefreshListener(this);
        arrItem = new ArrayList<>();
        adapter = new LinkCardAdapter(context, arrItem);
        lvContent.setAdapter(adapter);
        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Type 1 opens the activate/deactivate prompt rather than the delete prompt.
                showDialogConfirmByType(1, position);
            }
        });
    }

    /**
     * Clearing and notifying empties the list at once, so stale cards do not show while the new
     * request is pending; onSuccess and the controller callback both reuse this path.
     */
    @Override
    public void onRefresh() {
        arrItem.clear();
        adapter.notifyDataSetChanged();
        getListLinkCard();

    }

    /**
     * Draws each card as its pan text, an issuer image, a radio button checked for ACTIVE status
     * and a delete view.
     */
    private class LinkCardAdapter extends BaseAdapter {
        LayoutInflater inflater = null;
        ArrayList<LinkCardJson> arr;
        DisplayImageOptions defaultOptions;
        /**
         * Overwritten on every getView call; the delete listener captures the position, not this
         * field.
         */
        LinkCardJson item;

        public LinkCardAdapter(Context context, ArrayList<LinkCardJson> arr) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.arr = arr;
        }

        @Override
        public int getCount() {
            Util.LOGD("", "size:" + (arr != null ? arr.size() : 0));
            return arr != null ? arr.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return arr != null ? arr.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Replaces the list's contents with data. When arr is the shared arrItem, clearing it also
         * empties the fragment's list.
         */
        public void addData(ArrayList<LinkCardJson> data) {
            if (arr != null) {
                arr.clear();
            } else {
                arr = new ArrayList<LinkCardJson>();
            }
            arr.addAll(data);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Reuses recycled rows: the holder is kept in the view's tag, so findViewById runs
            // only when a row is first inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_list_link_card, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            item = arr.get(position);
            viewHolder.tvTitle.setText(item.pan);
            if (defaultOptions == null) {
                defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisc(false)
                        .showStubImage(R.drawable.ic_avatar_default)
                        .showImageForEmptyUri(R.drawable.ic_avatar_default)
                        .showImageOnFail(R.drawable.ic_avatar_default).build();
            }
            // The issuer code picks the image from assets: "0" gives visa.png, "1" gives
            // master.png, and any other value, including null, gives default.png.
            if ("0".equals(item.issuerCode) ) {
                ImageLoader.getInstance().displayImage("assets://visa.png", viewHolder.imvThumb);
            }else if( "1".equals(item.issuerCode) ) {
                ImageLoader.getInstance().displayImage("assets://master.png", viewHolder.imvThumb);
            }else {
                ImageLoader.getInstance().displayImage("assets://default.png", viewHolder.imvThumb);
            }
            // Both branches are needed because a recycled row keeps the previous card's checked
            // state.
            if (STATUS_ACTIVE.equals(item.status)) {
                viewHolder.rb.setChecked(true);
            } else {
                viewHolder.rb.setChecked(false);
            }
            // The listener is set again on every bind so that a recycled row deletes the card at
            // its current position.
            viewHolder.vDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showDialogConfirmByType(0, position);
                }
            });
            return convertView;
        }

        class ViewHolder {
            public TextView tvTitle;
            public ImageView imvThumb;
            public View vDelete;
            public RadioButton rb;

            public ViewHolder(View baseView) {
                tvTitle = (TextView) baseView.findViewById(R.id.tv_title);
                imvThumb = (ImageView) baseView.findViewById(R.id.imv_thumb);
                vDelete = baseView.findViewById(R.id.v_delete);
                rb = (RadioButton) baseView.findViewById(R.id.rb_Choice);
            }
        }
    }

    /**
     * The button's text works as its mode. If it equals the add text, the add-card dialog opens
     * with this fragment as callback. Otherwise an ACTIVE card is required, and it is returned
     * under "linkCardJson" with RESULT_OK before the activity finishes. For example, with cards
     * [INACTIVE, ACTIVE, ACTIVE], the second card is returned.
     */
    @OnClick({ R.id.btn_save })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                if (btnSave.getText().equals(getString(R.string.btn_add_linkcard))) {
                    DialogAddLinkCard dialogAddLinkCard = DialogAddLinkCard.newInstanceDialogAddLinkCard();
                    dialogAddLinkCard.setObjectCallBack(this);
                    dialogAddLinkCard.show(getFragmentManager(), DialogAddLinkCard.class.getName());
                    return;
                }
                LinkCardJson itemLinkCard = checkLinkCardActive();
                if (itemLinkCard == null) {
                    toastUtil.showToast(getString(R.string.error_not_active_linkcard));
                    return;
                }
                Intent i = new Intent();
                i.putExtra("linkCardJson", itemLinkCard);
                ((Activity) context).setResult(Activity.RESULT_OK, i);
                ((Activity) context).finish();
                break;

            default:
                break;
        }

    }

    /**
     * Posts a LIST_LINKCARD request. If building the JSON body throws, the exception is printed
     * and the post still goes out with a null entity.
     */
    private void getListLinkCard() {
        StringEntity entity = null;

        try {
            JSONObject mData = new JSONObject();
            mData.put("serviceName", "LIST_LINKCARD");
            mData.put("passengerId", dataStore.getPassengerId());

            Util.LOGD("Data: ", mData.toString());
            entity = new StringEntity(mData.toString(), "UTF-8");

        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
        MposRestClient.getInstance(context).post(context, Config.API_ML_2, entity,
                "application/json; charset=utf-8", new MyAsyncHttpResponseHandler(context) {

                    @Override
                    public void onStart() {
                        super.onStart();
                        swipeRefreshLayout.setRefreshing(true);
                    }

                    @Override
                    public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                        swipeRefreshLayout.setRefreshing(false);
                        showViewFail();
                    }

                    // A timeout only stops the spinner; the list keeps whatever it held.
                    @Override
                    public void onFailTimeout() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onSuccessOk(int arg0, Header[] arg1, byte[] arg2) {
                        swipeRefreshLayout.setRefreshing(false);
                        JsonParser jsonParser = new JsonParser();
                        // A null result goes to showViewFail, an empty list switches the button to
                        // add mode, and a non-empty list fills the rows.
                        ArrayList<LinkCardJson> arr = jsonParser.parseListLinkCard(new String(arg2));
                        if (arr != null) {
                            // Cleared again here because the first load in onCreateView does not
                            // go through onRefresh.
                            arrItem.clear();
                            if (arr.size() > 0) {
                                arrItem.addAll(arr);
                                // addData works on the same list object, so it clears the cards
                                // just added and adds them again; the list ends up holding the
                                // parsed cards once.
                                adapter.addData(arr);
                                if (typeFrom == FROM_MAP) {
                                    // Enables the button if an ACTIVE card exists; the returned
                                    // card is not needed here.
                                    checkLinkCardActive();
                                    showButtonByType(1);
                                } else {
                                    // Outside the map the button keeps adding cards; only the
                                    // empty warning goes.
                                    tvEmptyView.setVisibility(View.GONE);
                                }
                            } else {
                                // An empty reply shows the add button and the warning, whatever
                                // typeFrom is.
                                showButtonByType(0);
                            }
                            adapter.notifyDataSetChanged();
                            Util.LOGD(tag, "routeHistory.arrRoute:" + arr.size() + " adapter.size:"
                                    + adapter.getCount());
                        } else {
                            showViewFail();
                        }

                    }
                });
    }

    /**
     * Type 0 sets the add text, which onClick matches to open the add dialog, and shows the empty
     * warning; any other value sets the select text and hides the warning.
     */
    private void showButtonByType(int type) {
        // 0 : empty
        if (type == 0) {
            btnSave.setText(getString(R.string.btn_add_linkcard));
            tvEmptyView.setVisibility(View.VISIBLE);
        } else {
            btnSave.setText(getString(R.string.btn_select_linkcard));
            tvEmptyView.setVisibility(View.GONE);

        }
    }

    /**
     * Returns the first non-null card whose status is ACTIVE and enables the button as a side
     * effect. It returns null for an empty list or when no card is active, and never disables the
     * button.
     */
    private LinkCardJson checkLinkCardActive() {
        if (arrItem != null && arrItem.size() > 0) {
            for (LinkCardJson linkCardJson : arrItem) {
                if (linkCardJson != null && STATUS_ACTIVE.equals(linkCardJson.status)) {
                    btnSave.setEnabled(true);
                    return linkCardJson;
                }
            }
        }
        return null;
    }

    private void showViewFail() {

    }

    /**
     * Called by DialogAddLinkCard after a card is added; reloading shows the new card.
     */
    @Override
    public void onSuccess() {
        onRefresh();
    }

    // type 0: delete the card, otherwise toggle its active state
    private void showDialogConfirmByType(final int type, int position) {
        // Position comes from the list row. A null item or an empty cardId means no dialog is
        // shown, because each action needs the card id.
        final LinkCardJson item = arrItem.get(position);
        if (item == null || TextUtils.isEmpty(item.cardId)) {
            return;
        }
        final MyDialog dialog = new MyDialog(context);
        dialog.setTitle(getString(R.string.txt_notice));
        if (type == 0) {
            dialog.setBodyText(getString(R.string.alert_delete_link_card));
            dialog.setOnClickListenerOk(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    actionLinkCard(0, item.cardId);
                    dialog.dismiss();
                }
            });
        } else {
            // An ACTIVE card gets the deactivate prompt (action 1); any other status gets the
            // activate prompt (action 2).
            if (STATUS_ACTIVE.equals(item.status)) {
                dialog.setBodyText(getString(R.string.alert_unactive_link_card));
                dialog.setOnClickListenerOk(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        actionLinkCard(1, item.cardId);

                        dialog.dismiss();
                    }
                });
            } else {
                dialog.setBodyText(getString(R.string.alert_active_link_card));
                dialog.setOnClickListenerOk(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        actionLinkCard(2, item.cardId);

                        dialog.dismiss();
                    }
                });
            }
        }
        dialog.setOnClickListenerCancel(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        dialog.show();
    }

    /**
     * Maps the dialog's choice to a controller call: 0 removes the card with the stored user name,
     * 1 calls activeLinkCard with flag 1 and 2 calls it with flag 0. Any other type creates the
     * controller but makes no call. A successful call reloads the list through onRefresh.
     */
    private void actionLinkCard(int type, String cardId) {
        LinkCardController cardControler = new LinkCardController(context, new LinkCardController.CallBackLinkCard() {

            @Override
            public void onSuccess() {
                onRefresh();
            }
        });
        if (type == 0) {
            cardControler.removeLinkCard(dataStore.getPassengerId(), cardId, dataStore.getUserName());
        } else if (type == 1) {
            cardControler.activeLinkCard(dataStore.getPassengerId(), cardId, 1);
        } else if (type == 2) {
            cardControler.activeLinkCard(dataStore.getPassengerId(), cardId, 0);
        }

    }

}
