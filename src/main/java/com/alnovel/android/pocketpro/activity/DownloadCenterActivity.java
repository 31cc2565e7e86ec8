/*
 * Lists the download tasks handed in by the caller, lets the user enter an edit mode to select and
 * delete entries, and on leaving returns the progress of the last tracked entry as the activity
 * result. start() wraps the task list in a Bundle inside the intent, and onCreate unpacks it,
 * builds the views and then creates a DownloadPresenter. The presenter pushes data back through
 * the DownloadView callbacks such as setDownloads, onCurrentBeanChanged and removeItemAt. The
 * adapter reports user actions through DownloadActionListener, and the activity forwards them to
 * the presenter. initViews runs before the presenter is built, so the adapter and views already
 * exist when any presenter callback reaches them.
 */
package com.alnovel.android.pocketpro.activity;

import androidx.annotation.NonNull;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnovel.android.pocketpro.R;
import com.alnovel.android.pocketpro.bean.DownloadBean;
import com.alnovel.android.pocketpro.bean.DownloadTaskBean;
import com.alnovel.android.pocketpro.view.TitleBarView;

import app.ui.adapter.DownloadCenterAdapter;
import app.device.presenter.DownloadPresenter;
import app.device.presenter.view.DownloadView;

import java.util.ArrayList;

public class DownloadCenterActivity extends BaseActivity implements View.OnClickListener, DownloadCenterAdapter.DownloadActionListener, DownloadView {


    /**
     * Key of the result extra that carries currentBean's percent progress back to the caller.
     */
    public static final String EXTRA_DOWNLOAD_KEY = "download_center_key";

    /**
     * start() uses REQUEST_CODE to launch for a result; RESULT_CODE is set only when a progress
     * value is returned.
     */
    public static final int REQUEST_CODE = 1;
    public static final int RESULT_CODE = 2;

    public TitleBarView titleBar;//标题栏
    public RecyclerView fileList;//文件列表
    public Button selectAllButton;//全选按钮
    public Button deleteButton;//删除按钮
    public LinearLayout bottomButtons; //按钮区
    public LinearLayout emptyView; //空视图

    public DownloadCenterAdapter adapter;
    /**
     * Starts as an empty list, so the first setupRecyclerView call shows the empty view;
     * setDownloads later replaces the reference with the presenter's list.
     */
    public ArrayList<DownloadBean> downloads = new ArrayList<>();
    public DownloadPresenter presenter;

    // Last bean reported by the presenter; its progress is sent back as the activity result.
    public DownloadBean currentBean;

    /**
     * The tasks sit under "PATH" inside a Bundle stored as the "path" extra, and onCreate reads
     * the same two keys, so both sides must change together. CLEAR_TOP removes any activities
     * above an existing instance in the task.
     */
    public static void start(Activity context, ArrayList<DownloadTaskBean> taskBeans) {
        Intent intent = new Intent(context, DownloadCenterActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("PATH",taskBeans);
        intent.putExtra("path",bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivityForResult(intent,REQUEST_CODE);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export_center);
        // Without the bundle, beans stays null and the presenter receives null.
        Bundle bundle = getIntent().getBundleExtra("path");
        ArrayList<DownloadTaskBean> beans = null;
        if (bundle != null){
            beans = bundle.getParcelableArrayList("PATH");
        }
        initViews();
        presenter = new DownloadPresenter(this,beans,this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is only created in onCreate, so it is detached here after the framework
        // teardown.
        presenter.detachView();
    }

    private void initViews(){
        titleBar = findViewById(R.id.download_title_bar);
        fileList = findViewById(R.id.rv_file_download);
        selectAllButton = findViewById(R.id.btn_choice_all);
        deleteButton = findViewById(R.id.btn_delete);
        bottomButtons = findViewById(R.id.ll_bottom_btn);
        emptyView = findViewById(R.id.ll_none_download);

        // Must run before adaptScreenSize, because the adapter that adaptScreenSize gives a
        // listener is only created in setupRecyclerView.
        setupRecyclerView();
        adaptScreenSize();
    }

    /**
     * 注册按钮和标题栏的监听
     */
    private void adaptScreenSize(){
        selectAllButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        adapter.setListener(this);
        titleBar.setOnTitleViewListener(new TitleBarView.TitleListener() {
            @Override
            public void onLeftClick() {
                // With no tracked bean no result is set, and the caller receives the default
                // cancelled result.
                if (currentBean != null) {
                    Intent intent = new Intent();
                    intent.putExtra(DownloadCenterActivity.EXTRA_DOWNLOAD_KEY, currentBean.getPercentProgress());
                    setResult(DownloadCenterActivity.RESULT_CODE, intent);
                }
                finish();
            }

            @Override
            public void onRightClick() {
                // Same logic as toggleEditMode: entering edit mode shows the bottom buttons,
                // relabels the action as cancel and calls startAll; leaving hides them, relabels
                // it as select and calls pauseAll.
                if (!adapter.isInEditMode()){
                    bottomButtons.setVisibility(View.VISIBLE);
                    titleBar.setRightText(getResources().getString(R.string.cancel));
                    adapter.setEditMode(true);
                    presenter.startAll();
                }else {
                    bottomButtons.setVisibility(View.GONE);
                    titleBar.setRightText(getResources().getString(R.string.select));
                    adapter.setEditMode(false);
                    presenter.pauseAll();
                }
            }
        });
    }

    private void setupRecyclerView(){
        // On first creation the list is still the initial empty one, so the empty view shows and
        // the title's right action stays hidden until setDownloads brings items.
        if (downloads.isEmpty()){
            emptyView.setVisibility(View.VISIBLE);
            fileList.setVisibility(View.GONE);
            titleBar.setRightTvVisibility(false);
        }else {
            emptyView.setVisibility(View.GONE);
            fileList.setVisibility(View.VISIBLE);
            titleBar.setRightTvVisibility(true);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        fileList.setLayoutManager(layoutManager);
        adapter = new DownloadCenterAdapter();
        fileList.setAdapter(adapter);
    }

    @Override
    public void setDownloads(ArrayList<DownloadBean> downloads) {
        this.downloads = downloads;
        // Only a non-empty list switches the screen to the list view; an empty list leaves the
        // current visibility unchanged.
        if (!this.downloads.isEmpty()){
            emptyView.setVisibility(View.GONE);
            fileList.setVisibility(View.VISIBLE);
            titleBar.setRightTvVisibility(true);
        }
        // The adapter is handed the same list reference the activity now holds.
        adapter.setData(this.downloads);
    }

    @Override
    public void onCurrentBeanChanged(DownloadBean bean, int position) {
        this.currentBean = bean;
        adapter.updateItem(bean, position);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_choice_all:
                toggleSelectAll();
                break;
            case R.id.btn_delete:
                deleteSelected();
                break;
        }
    }

    @Override
    public void scrollToItem(int position) {
        if (adapter != null){
            // Re-binds only the row at position, passing payload 0 so the adapter can apply a
            // partial update.
            adapter.notifyItemChanged(position,0);
        }
    }

    /**
     * Deletes the checked rows, then flips edit mode; when this runs while editing, the screen
     * leaves edit mode and the presenter pauses all.
     */
    private void deleteSelected() {
        adapter.deleteChecked();
        toggleEditMode();
    }

    private void toggleEditMode() {
        if (!adapter.isInEditMode()){
            bottomButtons.setVisibility(View.VISIBLE);
            titleBar.setRightText(getResources().getString(R.string.cancel));
            adapter.setEditMode(true);
            presenter.startAll();
        }else {
            bottomButtons.setVisibility(View.GONE);
            titleBar.setRightText(getResources().getString(R.string.select));
            adapter.setEditMode(false);
            presenter.pauseAll();
        }
    }

    private void toggleSelectAll() {
        // Inverts the current all-selected state.
        adapter.setAllSelected(!adapter.isAllSelected());
        // The button label shows what the next press will do; with nothing selectable, Select all.
        selectAllButton.setText(adapter.isAllSelected() ? R.string.cancel_all_selection : R.string.select_all);
        adapter.updateSelectionState();
    }

    @Override
    public void onBackPressed() {
        // Same result handling as the title bar's back action, before the default back behaviour
        // finishes the activity.
        if (currentBean != null) {
            Intent intent = new Intent();
            intent.putExtra(DownloadCenterActivity.EXTRA_DOWNLOAD_KEY, currentBean.getPercentProgress());
            setResult(DownloadCenterActivity.RESULT_CODE, intent);
        }
        super.onBackPressed();
    }



    @Override
    public void onSelectAllChanged(boolean isAllSelected) {
        // Appends the checked count to the label, so 3 checked rows show the download_delete text
        // followed by "(3)", and the button becomes clickable in the darker colour.
        if (isAllSelected){
            String fmt = getString(R.string.download_delete);
            String tip = fmt + "(" + adapter.getCheckedCount() + ")";
            deleteButton.setText(tip);
            deleteButton.setClickable(true);
            deleteButton.setTextColor(getResources().getColor(R.color.gray_3f4245));
        }else {
            deleteButton.setText(R.string.download_delete);
            deleteButton.setTextColor(getResources().getColor(R.color.gray_c4c4c4));
            deleteButton.setClickable(false);
        }
    }

    @Override
    public void onItemToggled(int position, boolean toggled) {
        presenter.toggleDownload(position,toggled);
    }

    @Override
    public void selectAllRange(int size) {
        // The size argument is ignored; the refreshed range always covers every row from 0 to
        // downloads.size().
        adapter.notifyItemRangeChanged(0,downloads.size());
    }

    @Override
    public void removeItemAt(int position) {
        adapter.refreshItem(position);
    }

    @Override
    public void onSelectionDeleted(ArrayList<DownloadBean> downloads) {
        // Hands the list left after deletion to the presenter, and closes the screen once the
        // activity's own list is empty.
        presenter.startDownloads(downloads);
        if (this.downloads.isEmpty()){
            finish();
        }
    }
}
