/*
 * Dialog fragment with a title, a description, one text field and OK/Cancel buttons. It opens
 * without a title bar, with a custom window animation and the soft keyboard shown. Callers must
 * register the click listeners before the view is created, because they are attached only while it
 * inflates. getEditName then reads the trimmed input.
 */
package vn.galvevik.customview;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import vn.galvevik.mailinhgrab.R;

public class DialogActiveCode extends DialogFragment {
	Button 				buttonCancel;
	Button 				buttonOk;
	TextView 			tvTitle, tvDesc;
	EditText edtName;

	View.OnClickListener 	onClickListenerOk;
	View.OnClickListener 	onClickListenerCancel;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		
		// A window feature must be requested before any content is added, so it is set here rather
		// than in onCreateView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		dialog.getWindow().getAttributes().windowAnimations  = R.style.updownDialog;
		
		return dialog;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_active_code, container);
		
		setContentCustom(v);
		return v;
	}
	
	private void setContentCustom(View v) {
		buttonCancel 	= (Button) v.findViewById(R.id.btnDialogCancel);
		buttonOk	 	= (Button) v.findViewById(R.id.btnDialogOk);
		tvTitle			= (TextView) v.findViewById(R.id.txtTitleDialog);
		tvDesc			= (TextView) v.findViewById(R.id.txtDesDialog);
		edtName		= (EditText) v.findViewById(R.id.edtxt_set_name);

		// Asks for the keyboard to show when the window appears, ready for typing into edtName.
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		
		// A listener set after this point is never attached; with none set, that button gets no
		// click handler from this class.
		if(onClickListenerOk != null) 
			buttonOk.setOnClickListener(onClickListenerOk);
		
		if(onClickListenerCancel != null) {
			buttonCancel.setOnClickListener(onClickListenerCancel);
		}
	}
	
	public void setOnClickListenerOk(View.OnClickListener onClickListener) {
		this.onClickListenerOk = onClickListener;
	}
	 
	public void setOnClickListenerCancel(View.OnClickListener onClickListener) {
		this.onClickListenerCancel = onClickListener;
	}
	
	/**
	 * Valid only after onCreateView; before that edtName is null and this throws
	 * NullPointerException.
	 */
	public String getEditName(){
		return edtName.getText().toString().trim();
	}

}
