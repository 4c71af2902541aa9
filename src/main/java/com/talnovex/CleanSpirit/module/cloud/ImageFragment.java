/*
 * Lists the user's backed-up images from the cloud, fetched through the presenter in pages of 45.
 * The first reply creates the adapter, and later replies append to it. Load-more asks for the next
 * batch at an offset equal to the items already shown, and is turned off once a short or empty
 * page arrives. Tapping an image opens FullScreenImageActivity with the adapter's three
 * index-aligned path lists; the empty-state button leads to the backup screen.
 */
package com.talnovex.CleanSpirit.module.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.etiennelawlor.imagegallery.library.enums.PaletteColorType;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.umeng.analytics.MobclickAgent;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.cloud.bean.BackupFileRet;
import com.talnovex.CleanSpirit.module.cloud.presenter.CloudImageGalleryAdapter;
import com.talnovex.CleanSpirit.module.cloud.presenter.CloudPresenter;
import com.talnovex.CleanSpirit.module.cloud.view.CloudView;
import com.talnovex.CleanSpirit.module.image.NewImageActivity;
import com.talnovex.CleanSpirit.widget.WrapContentLinearLayoutManager;

/**
 * A simple {@link Fragment} subclass.
 */
public class ImageFragment extends Fragment implements CloudView, View.OnClickListener, CloudImageGalleryAdapter.OnImageClickListener, CloudImageGalleryAdapter.OnImageLongClickListener {

    /**
     * Batch size per request; a reply with fewer items than this is taken as the last page.
     */
    private static final int PAGE_SIZE = 45;

    private RecyclerView mRecyclerView;

    private CloudPresenter cloudPresenter;

    private View mLoadingLayout;

    private View emptyLayout;

    private TwinklingRefreshLayout refreshLayout;

    private CloudImageGalleryAdapter cloudImageGalleryAdapter;


    public ImageFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_image, container, false);
        // The loading layout shows until the first reply arrives; the empty layout shows only when
        // nothing has been backed up.
        mLoadingLayout = view.findViewById(R.id.loading_layout);
        emptyLayout = view.findViewById(R.id.empty_layout);
        view.findViewById(R.id.go_to_backup).setOnClickListener(this);
        cloudPresenter = new CloudPresenter(this);
        // a new view lists from the first page again, in an adapter of its own
        cloudImageGalleryAdapter = null;
        // backup file type 1: images
        cloudPresenter.getBackupFile(1, PAGE_SIZE, 0);
        mRecyclerView = view.findViewById(R.id.rv);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        // Only pull-up load-more is used; pull-down refresh is disabled.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The offset is the count already loaded: after one full page of 45, the next
                // request starts at 45. Before any adapter exists it is 0.
                cloudPresenter.getBackupFile(1, PAGE_SIZE, cloudImageGalleryAdapter == null ? 0 : cloudImageGalleryAdapter.getItemCount());
            }
        });
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is only created in onCreateView, so it can be null if no view was ever
        // built.
        if (cloudPresenter != null) {
            cloudPresenter.onDestroy();
        }
    }

    /**
     * Presenter callback, called once per requested page.
     */
    @Override
    public void onGetBackupFile(BackupFileRet backupFileRet) {
        mLoadingLayout.setVisibility(View.GONE);
        if (backupFileRet.getData() != null && backupFileRet.getData().size() > 0) {

            // For example, a reply of 30 items means there is no further page, so load-more is
            // switched off.
            if (backupFileRet.getData().size() < PAGE_SIZE) {
                refreshLayout.setEnableLoadmore(false);
            }
            if (cloudImageGalleryAdapter == null) {
                mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), 3));
                cloudImageGalleryAdapter = new CloudImageGalleryAdapter(backupFileRet.getData());
                cloudImageGalleryAdapter.setOnImageClickListener(this);
                cloudImageGalleryAdapter.setOnImageLongClickListener(this);
                mRecyclerView.setAdapter(cloudImageGalleryAdapter);
            } else {
                cloudImageGalleryAdapter.addData(backupFileRet.getData());
                cloudImageGalleryAdapter.notifyDataSetChanged();
            }

        } else {
            // An empty reply with nothing loaded at all shows the empty state; after earlier pages
            // it only marks the end of the list.
            if (cloudImageGalleryAdapter == null || cloudImageGalleryAdapter.getItemCount() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                refreshLayout.setEnableLoadmore(false);
            }
        }

        // Always stops the load-more indicator, whether or not data came back.
        refreshLayout.finishLoadmore();
    }


    @Override
    public void onImageClick(int position, CloudImageGalleryAdapter.ImageViewHolder holder) {
        // These keys must match the ones FullScreenImageActivity reads. All three lists come from
        // the same adapter, so their indexes line up with position.
        Intent intent = new Intent(getContext(), FullScreenImageActivity.class);
        intent.putStringArrayListExtra("images", cloudImageGalleryAdapter.getPaths());
        intent.putStringArrayListExtra("localPaths", cloudImageGalleryAdapter.getLocalPath());
        intent.putStringArrayListExtra("cloudPaths", cloudImageGalleryAdapter.getCloudPath());
        intent.putExtra("position", position);
        intent.putExtra("palette_color_type", PaletteColorType.VIBRANT);
        startActivity(intent);
        MobclickAgent.onEvent(getContext(), "OpenImageInGallery");
    }

    @Override
    public void onImageLongClick(int position, CloudImageGalleryAdapter.ImageViewHolder holder) {


    }

    /**
     * Only the go-to-backup button is registered here; it opens NewImageActivity.
     */
    @Override
    public void onClick(View view) {
        Intent intent = new Intent(getContext(), NewImageActivity.class);
        startActivity(intent);

    }
}
