package vn.galvevik.mailinhgrab;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

/**
 * Wraps the toolbar of view_toolbar (ll_toolbar) found under a root view; it is not a View itself.
 * The context may be the application context: it is cast to Activity only when back is tapped.
 */
public class ViewToolBar {
    String tag = "ViewToolBar";
    Context context;
    View vToolBar;
    View btnBack;
    View btnMenu;
    View btnCancel;
    TextView tvTitle;
    /**
     * True while the cancel button shows.
     */
    public boolean isShowBarCancel = false;

    public ViewToolBar(Context context, View root) {
        this.context = context;
        // findViewById also matches root itself, so root may be the toolbar.
        vToolBar = root.findViewById(R.id.ll_toolbar);
        btnBack = vToolBar.findViewById(R.id.btn_toolbar_back);
        btnMenu = vToolBar.findViewById(R.id.btn_toolbar_menu);
        btnCancel = vToolBar.findViewById(R.id.btn_toolbar_cancel);
        tvTitle = (TextView) vToolBar.findViewById(R.id.tv_toolbar_title);
    }

    public void showTextTitle(String title) {
        tvTitle.setText(title);
    }

    public String getTextTitle() {
        return tvTitle.getText().toString();
    }

    /**
     * The back button acts as the device back key of the host activity.
     */
    public void showButtonBack(boolean show) {
        btnBack.setVisibility(show ? View.VISIBLE : View.GONE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof Activity) {
                    ((Activity) context).onBackPressed();
                }
            }
        });
    }

    /**
     * Shows the drawer button (MainActivity) with its action.
     */
    public void showButtonMenu(View.OnClickListener onClickListener) {
        btnMenu.setVisibility(View.VISIBLE);
        btnMenu.setOnClickListener(onClickListener);
    }

    /**
     * While the cancel button shows, the drawer button is hidden; MainActivity.setNavigationDrawer
     * brings it back.
     */
    public void showButtonCancel(boolean show, View.OnClickListener onClickListener) {
        isShowBarCancel = show;
        btnCancel.setVisibility(show ? View.VISIBLE : View.GONE);
        btnCancel.setOnClickListener(onClickListener);
        if (show) {
            btnMenu.setVisibility(View.GONE);
        }
    }

    public void hideButtonCancel() {
        isShowBarCancel = false;
        btnCancel.setVisibility(View.GONE);
    }

    public void setVisible(int visibility) {
        vToolBar.setVisibility(visibility);
    }

    /**
     * Transparent over the home screen, blue elsewhere.
     */
    public void setFullTransParent(boolean isTransparent) {
        vToolBar.setBackgroundColor(isTransparent ? Color.TRANSPARENT
                : context.getResources().getColor(R.color.blue_mailinh));
    }
}
