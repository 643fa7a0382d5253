package vn.galvevik.mailinhgrab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.ImageLoader;

import vn.galvevik.common.json.OccInfo;
import vn.galvevik.utils.Util;

/**
 * Shows the prepaid/credit card found by FragmentOccInputCode; its button opens the PIN change.
 */
public class FragmentOccInfo extends BaseFragment {
    String tag = "FragmentOccInfo";
    @BindView(R.id.imgQRCode)
    ImageView imvQrCode;
    @BindView(R.id.tv_number_car)
    TextView tvCard;
    @BindView(R.id.tv_time_use)
    TextView tvTime;
    @BindView(R.id.tv_card_type)
    TextView tvCardType;
    @BindView(R.id.tv_status)
    TextView tvStatus;
    @BindView(R.id.tv_amount_use)
    TextView tvAmoutUse;
    @BindView(R.id.tv_amount_limit)
    TextView tvAmountLimit;
    @BindView(R.id.tv_amount_remaining)
    TextView tvAmountRemaining;
    @BindView(R.id.tv_title_balance)
    TextView tvTitleAmount;
    View v;
    OccInfo occInfo;

    /**
     * The card is stored under "o99.occ_info", the key FragmentOccChangePass reads too.
     */
    public static FragmentOccInfo newInstance(OccInfo occInfo) {
        FragmentOccInfo fragment = new FragmentOccInfo();
        Bundle args = new Bundle();
        args.putSerializable("o99.occ_info", occInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_occ_info, container, false);
        occInfo = (OccInfo) getArguments().getSerializable("o99.occ_info");
        ViewToolBar vToolBar = new ViewToolBar(context, v);
        vToolBar.showTextTitle(getString(R.string.occ_info_title));
        vToolBar.showButtonBack(true);
        ButterKnife.bind(this, v);
        // ActivityOcc passes null when its extra is missing; the fields then stay empty.
        if (occInfo != null && occInfo.getOcc() != null) {
            showOcc(occInfo.getOcc());
        }
        return v;
    }

    private void showOcc(OccInfo.Occ occ) {
        Util.LOGD(tag, "showOcc: type=" + occ.getCardType() + " status=" + occ.getStatus());
        tvCard.setText(occ.getPan());
        tvTime.setText(Util.convertTimestamp(occ.getIssuedDate()) + " - " + Util.convertTimestamp(occ.getExpiryDate()));
        tvCardType.setText(occ.getCardType());
        tvStatus.setText(occ.getStatus());
        // A card with a credit limit shows its balance as the amount used; a prepaid card's limit is 0.
        tvTitleAmount.setText(occ.getCreditLimit() != null && occ.getCreditLimit() > 0 ? R.string.occ_amount_use : R.string.occ_balance);
        tvAmoutUse.setText(formatAmount(occ.getBalance()));
        tvAmountLimit.setText(formatAmount(occ.getCreditLimit()));
        tvAmountRemaining.setText(formatAmount(occ.getCreditRemaining()));
        // Only a web address can be shown; any other QR content leaves the image as it is.
        String qrCode = occ.getQrCode();
        if (qrCode != null && (qrCode.startsWith("http://") || qrCode.startsWith("https://"))) {
            ImageLoader.getInstance().displayImage(qrCode, imvQrCode);
        }
    }

    private String formatAmount(Integer amount) {
        return amount == null ? "" : Util.zenMoney("" + amount) + " VND";
    }

    @OnClick(R.id.btn_action)
    void onClickView(View view) {
        getFragmentManager().beginTransaction()
                .replace(R.id.container, FragmentOccChangePass.newInstance(occInfo))
                .addToBackStack(null)
                .commit();
    }
}
