/*
 * Shows an upgrade prompt built from fields stored by setters before creation: title, version,
 * size, download hint, button label and a list of change notes. onCreate inflates the layout, and
 * initViews copies each non-null field into its view, leaving the layout's text for null ones,
 * then addUpdateItems appends one numbered TextView per note. The dialog handles its own clicks.
 * Close dismisses and calls onCancel. Download calls onDownload but leaves the dialog open. The
 * two detail controls swap the expanded notes panel with the view that opens it, and move the
 * download hint's top margin between 15 dp and 25 dp.
 */
package app.dialog;

import androidx.annotation.NonNull;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alnovel.android.pocketpro.R;

import app.util.DensityUtil;

import java.util.ArrayList;

public class UpgradeDialog extends LockedDialog implements View.OnClickListener {
	public TextView downloadHintView;
	public String upgradeTitle; // 升级提醒标题
	public String downloadHint; // 下载提示
	public String upgradeSize;
	public String upgradeVersion;
	public UpgradeListener listener;
	public ArrayList<String> updateItems = new ArrayList<>(); // 更新内容列表
	public Context context5;
	/**
	 * Captured once in initViews and changed in place on each detail toggle, then reassigned to
	 * the hint view so the new margin takes effect.
	 */
	public ConstraintLayout.LayoutParams hintLayoutParams;
	public String downloadButtonText;
	public LinearLayout detailLayout;
	public RelativeLayout detailView;

	public UpgradeDialog(@NonNull Context context) {
		super(context);
		context5 = context;
	}

	private void initViews() {
		detailView = findViewById(R.id.rl_detail_view);
		detailLayout = findViewById(R.id.ll_open_detail);
		downloadHintView = findViewById(R.id.tv_download_firm_hint);
		TextView titleTextView = findViewById(R.id.tv_title);
		TextView versionTextView = findViewById(R.id.tv_upgrade_version_content);
		TextView sizeTextView = findViewById(R.id.tv_upgrade_size_content);
		ImageView closeImageView = findViewById(R.id.img_close);
		Button downloadButton = findViewById(R.id.btn_download);
        ImageButton closeDetailImgBtn = findViewById(R.id.btn_close_detail_view);

		closeImageView.setOnClickListener(this);
		downloadButton.setOnClickListener(this);
        closeDetailImgBtn.setOnClickListener(this);

        detailLayout.setOnClickListener(this);
		// The cast requires the hint view's parent in the layout to be a ConstraintLayout.
		hintLayoutParams = (ConstraintLayout.LayoutParams) downloadHintView.getLayoutParams();

		// Each null field leaves that view with the text defined in the layout.
		if(upgradeTitle!=null) {
			titleTextView.setText(upgradeTitle);
		}

		if (upgradeVersion != null) {
			versionTextView.setText(upgradeVersion);
		}

		if (upgradeSize != null) {
			sizeTextView.setText(upgradeSize);
		}

		if (downloadHint != null) {
			downloadHintView.setText(downloadHint);
		}

		if (downloadButtonText != null) {
			downloadButton.setText(downloadButtonText);
		}

		// Runs after detailLayout is found, because an empty list hides it.
		addUpdateItems();
	}

	public void setUpgradeTitle(String title) {
		this.upgradeTitle = title;
	}

	public void setDownloadHint(String hint) {
		this.downloadHint = hint;
	}

	public void setUpgradeSize(String size) {
		this.upgradeSize = size;
	}
	public void setUpgradeVersion(String version) {
		this.upgradeVersion = version;
	}

	@Override
	public void onClick(View clickedView) {
		switch (clickedView.getId()) {
		case R.id.img_close :
			dismiss();
			// Called after dismiss, so the listener sees the dialog already closing.
			listener.onCancel();
			break;
		case R.id.btn_download:
			// The dialog is not dismissed here, so closing it after a download starts is left to
			// the listener or the close icon.
			listener.onDownload();
			break;
        case R.id.ll_open_detail:
			detailView.setVisibility(View.VISIBLE);
			detailLayout.setVisibility(View.GONE);
			// With the notes panel open the hint sits 15 dp below its anchor, and it goes back to
			// 25 dp when the panel closes.
			hintLayoutParams.topMargin = DensityUtil.dp2px(context5, 15);
			downloadHintView.setLayoutParams(hintLayoutParams);
            break;
        case R.id.btn_close_detail_view:
			detailView.setVisibility(View.GONE);
			detailLayout.setVisibility(View.VISIBLE);
			hintLayoutParams.topMargin = DensityUtil.dp2px(context5, 25);
			downloadHintView.setLayoutParams(hintLayoutParams);
			break;
		default:
			break;
		}
	}

	/**
	 * Empty default bodies let a caller override only the callback it needs.
	 */
	public static abstract class UpgradeListener {
		public void onCancel() {
		};
		public void onDownload() {
		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_upgrade_dialog);
		initViews();
	}

	private void addUpdateItems() {
        LinearLayout updateContentLayout = findViewById(R.id.ll_upgrade_content);
        // With no notes the opener is hidden, so the detail panel can never be expanded.
        if(updateItems.isEmpty()) {
            detailLayout.setVisibility(View.GONE);
            return;
        }
		int size = updateItems.size();
		int order = 0;
		for (int i = 0; i < size; i++) {
            TextView textView = new TextView(context5);
			// order always equals i + 1, so the items "Fix crash" and "Faster sync" render as
			// "1.Fix crash" and "2.Faster sync".
			order = order + 1;
			String content = order + "." + updateItems.get(i);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            // Each line gets 2 dp of top spacing. setTextSize(12) is in scaled pixels, and the 222
            // dp maximum width makes long notes wrap.
            params.topMargin = DensityUtil.dp2px(context5, 2);
			textView.setLayoutParams(params);
            textView.setText(content);
            textView.setTextSize(12);
            textView.setTextColor(context5.getResources().getColor(R.color.gray_858585));
			textView.setMaxWidth(DensityUtil.dp2px(context5,222));
            updateContentLayout.addView(textView);
		}
	}

	public void setUpdateItems(ArrayList<String> updateItems) {
		// A null argument is ignored and the previous list is kept, which starts empty. A non-null
		// list is stored as the same object, not copied.
		if(updateItems!=null) {
			this.updateItems = updateItems;
		}

	}

	public void setDownloadButtonText(String downloadButtonText) {
		this.downloadButtonText = downloadButtonText;
	}

	/**
	 * The click handler calls this listener without a null check, so it must be set before the
	 * user can tap close or download.
	 */
	public void setListener(UpgradeListener listener) {
		this.listener = listener;
	}
}
