/*
 * Shows the first-use agreement text with decline and accept buttons, and cannot be dismissed by
 * touching outside it. The text is HTML read from a locale-dependent asset file, and touching a
 * link in it opens either the user agreement or the privacy policy screen. Accept records in
 * AppSettings that first use is done. Decline hands AppGlobals' decline handling to the main
 * activity's background executor. Both buttons then dismiss the dialog.
 */
package app.dialog;

import androidx.annotation.NonNull;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.alnovel.android.pocketpro.R;
import com.alnovel.android.pocketpro.activity.MainActivity;
import com.alnovel.android.pocketpro.activity.PrivacyPolicyActivity;
import com.alnovel.android.pocketpro.activity.UserAgreementActivity;
import com.alnovel.android.pocketpro.utils.ClickUrlSpanUtil;

import app.common.AppGlobals;
import app.util.AppSettings;
import app.util.AppDirs;
import app.util.ClickableLinkTouchListener;
import app.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;

public class UserAgreementDialog extends LockedDialog implements View.OnClickListener {

	public static final String TAG = "UserAgreementDialog";
	public Context context4;

	public UserAgreementDialog(@NonNull Context context) {
		super(context);
		context4 = context;
	}

	private String readAgreementText() throws IOException {
		// The asset path is the localized directory from AppDirs followed by
		// "/appstartdialogtext.txt".
		InputStream agreementStream = context4.getAssets().open(AppDirs.getLocalizedDir(context4) + "/appstartdialogtext.txt");
		return StringUtils.readStreamToString(agreementStream);
	}

	@SuppressLint("ClickableViewAccessibility")
	private void setupViews() {
		TextView leftButton = findViewById(R.id.btn_left);
		TextView rightButton = findViewById(R.id.btn_right);
		TextView contentView = findViewById(R.id.tv_content_view);

		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);


		// Opens the agreement or privacy policy page when its link is touched
		contentView.setOnTouchListener(new ClickableLinkTouchListener() {
			@Override
			public void onLinkClick(String keyword) {
                // The link keyword is matched against the simple class names of the two
                // activities, and any other keyword does nothing.
                if(keyword.equals(UserAgreementActivity.class.getSimpleName())) {
                    UserAgreementActivity.start(getContext());
                }else if(keyword.equals(PrivacyPolicyActivity.class.getSimpleName())) {
                    PrivacyPolicyActivity.start(getContext());
                }
			}
		});

		// Starting from an empty string means a failed read shows blank content instead of
		// propagating the exception.
		String text = "";
		try {
			text = readAgreementText();
		} catch (IOException e) {
			e.printStackTrace();
		}

		contentView.setText(Html.fromHtml(text));
        ClickUrlSpanUtil.applyClickableLinks(context4,contentView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			// Decline handling runs off the UI thread, and the dialog is dismissed right away
			// without waiting for it.
			MainActivity.backgroundExecutor.execute(new Runnable() {
				@Override
				public void run() {
					AppGlobals.instance.onAgreementDeclined();
				}
			});
			dismiss();
			break;
		case R.id.btn_right:
			// Only accepting records first use as done. Declining leaves that setting unchanged.
			AppSettings.getInstance(context4).markFirstUseDone();
			dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_user_agreement_dialog);
		setCanceledOnTouchOutside(false);
		setupViews();
	}
}
