/*
 * Runs the settings screen, with rows for language, about, clearing the cache and the download
 * path. BaseFragment inflates the layout from getLayoutId and calls initViews, which binds the
 * rows, shows the current cache size and makes this fragment the click listener for all four rows.
 * onClick then dispatches on the view id. Clearing asks for confirmation first and recomputes the
 * size afterwards, while the path row opens a centered popup whose choice is saved in AppSettings
 * as 0 or 1.
 */
package app.fragment;

import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnovel.android.pocketpro.R;
import com.alnovel.android.pocketpro.activity.LanguageActivity;
import com.alnovel.android.pocketpro.activity.VersionActivity;

import app.dialog.DoubleButtonDialog;
import app.util.AppSettings;
import app.util.AppDirs;
import app.util.CacheUtils;
import app.util.DensityUtil;
import app.util.ToastUtil;

import java.util.Objects;

/**
 * 类名：设置界面
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener {

    public RelativeLayout languageRow;
    public RelativeLayout aboutRow;
    public RelativeLayout clearRow;
    public TextView cacheSizeText;
    public RelativeLayout pathRow;

    /**
     * Directories are set up again on every resume, not just once.
     */
    @Override
    public void onResume() {
        super.onResume();
        // requireNonNull throws NullPointerException if getContext() returns null, instead of passing null
        // to initDirs.
        AppDirs.initDirs(Objects.requireNonNull(getContext()));
    }

    @Override
    public void initViews() {
        languageRow = findView(R.id.ll_language);
        aboutRow = findView(R.id.ll_about);
        clearRow = findView(R.id.ll_clear);
        cacheSizeText = findView(R.id.tv_cache);
        pathRow = findView(R.id.rl_path);
        // If reading the cache size throws, a toast reports it and the text keeps its layout
        // value; the rows still get their listeners below.
        try {
            cacheSizeText.setText(CacheUtils.getCacheSize(getActivity().getCacheDir()));
        } catch (Exception e) {
            ToastUtil.showMessage(getActivity(), getActivity().getString(R.string.cache_fail));
            e.printStackTrace();
        }
        languageRow.setOnClickListener(this);
        aboutRow.setOnClickListener(this);
        clearRow.setOnClickListener(this);
        pathRow.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_language:
                getActivity().startActivity(new Intent(getActivity(), LanguageActivity.class));
                break;
            case R.id.ll_about:
                getActivity().startActivity(new Intent(getActivity(), VersionActivity.class));
                break;
            case R.id.ll_clear:
                // The cache is cleared only after the user confirms; onCancel does nothing here.
                DoubleButtonDialog dialog = new DoubleButtonDialog(getActivity());
                dialog.setTitleRes(R.string.clear_cache);
                dialog.setContentRes(R.string.dialog_clear_cache);
                dialog.setListener(new DoubleButtonDialog.DoubleButtonListener() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm() {
                        // After clearing, the size is recomputed so the row shows the new value; a
                        // failure there gets the same toast as in initViews.
                        CacheUtils.clearAllCache(getActivity());
                        ToastUtil.showMessage(getActivity(), getActivity().getString(R.string.cache_clear));
                        try {
                            cacheSizeText.setText(CacheUtils.getCacheSize(getActivity().getCacheDir()));
                        } catch (Exception e) {
                            ToastUtil.showMessage(getActivity(), getActivity().getString(R.string.cache_fail));
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                });
                dialog.setDismissible(true);
                dialog.show();
                break;
            case R.id.rl_path:
                PopupWindow popupWindow = new PopupWindow();
                // Inflating with a null root drops the layout params of the layout's root, so the
                // popup's size is set explicitly below.
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_downlod_path, null);
                TextView tvEnsure = view.findViewById(R.id.tv_ensure);
                TextView tvDefaultPath = view.findViewById(R.id.tv_default_path);
                TextView tvSystemPath = view.findViewById(R.id.tv_system_path);
                RadioButton btnDefaultPath = view.findViewById(R.id.rb_default);
                RadioButton btnSystemPath = view.findViewById(R.id.rb_system);
                // The two listeners make the buttons exclusive: when one becomes checked, it
                // unchecks the other. Unchecking fires the other listener with false, which does
                // nothing, so the calls don't loop.
                btnDefaultPath.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            btnSystemPath.setChecked(false);
                        }
                    }
                });
                btnSystemPath.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            btnDefaultPath.setChecked(false);
                        }
                    }
                });
                // 0: default path, 1: system path
                int path = AppSettings.getInstance(getActivity()).getDownloadPath();
                // A stored value other than 0 or 1 leaves both buttons unchecked.
                switch (path) {
                    case 0:
                        btnDefaultPath.setChecked(true);
                        break;
                    case 1:
                        btnSystemPath.setChecked(true);
                        break;
                    default:
                        break;
                }
                popupWindow.setContentView(view);
                tvEnsure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saves 0 only when the default button is checked; otherwise it saves 1,
                        // including when neither button is checked.
                        AppSettings.getInstance(getActivity()).setDownloadPath(!btnDefaultPath.isChecked() ? 1 : 0);
                        popupWindow.dismiss();
                    }
                });
                // Both sizes are in dp: the 340 width is converted through DensityUtil and the 210
                // height through TypedValue with the display metrics.
                popupWindow.setWidth(DensityUtil.dp2px(getActivity(), 340));
                popupWindow.setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 210, getResources().getDisplayMetrics()));
                // Shown centered over the activity's decor view, with no offset.
                popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            default:
                break;
        }
    }

    @Override
    public int getLayoutId() {
        // BaseFragment.onCreateView inflates this layout.
        return R.layout.fragment_setting;
    }
}
