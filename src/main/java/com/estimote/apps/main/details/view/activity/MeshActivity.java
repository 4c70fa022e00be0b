/*
 * Lists the mesh networks of one configurable device and serves as the MeshView that the presenter
 * drives. onCreate builds the recycler list, then creates the presenter from the device in the
 * intent extras, finishing if it is absent. Row taps go to the presenter by position. Creating a
 * network calls the adapter's loadNewNetwork, then asks the presenter to create it. onDestroy
 * releases the presenter's connection callbacks.
 */
package com.estimote.apps.main.details.view.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.estimote.apps.main.R;
import com.estimote.apps.main.activities.ToolbarBaseActivity;
import com.estimote.apps.main.details.adapter.MeshNetworkAdapter;
import com.estimote.apps.main.details.model.MeshNetworkModel;
import com.estimote.apps.main.details.presenter.MeshPresenter;
import com.estimote.apps.main.details.presenter.MeshPresenterImpl;
import com.estimote.apps.main.details.view.MeshView;
import com.estimote.apps.main.details.view.fragment.CreateMeshAlertDialog;
import com.estimote.apps.main.utils.RecyclerItemClickListener;
import com.estimote.coresdk.common.internal.utils.Preconditions;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;

import java.util.List;

public class MeshActivity extends ToolbarBaseActivity implements MeshView {

  private RecyclerView meshNetworkList;
  private MeshNetworkAdapter meshNetworkListAdapter;
  private MeshPresenter meshPresenter;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_mesh);
    setTitle(R.string.mesh_activity);

    meshNetworkList = findViewById(R.id.mesh_networks_list);

    setupMeshNetworkList();
    setupMeshPresenter();
  }

  @Override
  protected void onDestroy() {
    if (meshPresenter != null) {
      meshPresenter.destroyConnectionCallbacks();
    }
    super.onDestroy();
  }

  /**
   * runOnUiThread lets this be called from any thread; on the UI thread it runs at once, otherwise
   * it is posted.
   */
  @Override
  public void updateMeshNetworkList(List<MeshNetworkModel> meshNetworkModelList) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        meshNetworkListAdapter.updateMeshNetworkList(meshNetworkModelList);
      }
    });
  }

  @Override
  public void showDeviceConnectionError(String deviceId) {
    // The toast text is the deviceId string itself, shown for the long duration.
    Toast.makeText(this, deviceId, Toast.LENGTH_LONG).show();
  }

  @Override
  public void showNewMeshNetworkDialog() {
    CreateMeshAlertDialog.newInstance().show(getSupportFragmentManager(), "createNewMeshNetworkDialog");
  }

  @Override
  public void triggerNewMeshNetworkRequest(String networkName) {
    meshNetworkListAdapter.loadNewNetwork();
    meshPresenter.createNewMeshNetwork(networkName);
  }

  @Override
  public void finishViewLifecycle() {
    finish();
  }

  private void setupMeshNetworkList() {
    meshNetworkListAdapter = new MeshNetworkAdapter(this);
    meshNetworkList.setLayoutManager(new LinearLayoutManager(this));
    meshNetworkList.setAdapter(meshNetworkListAdapter);

    meshNetworkList.addOnItemTouchListener(
        new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
          @Override public void onItemClick(View view, int position) {
            // Skips taps whose position lies outside the adapter, such as -1 or an index left over
            // after the list shrank.
            if (position < 0 || position >= meshNetworkListAdapter.getItemCount()) return;
            meshPresenter.onMeshNetworkSelected(position);
          }
        })
    );
  }

  /**
   * On missing extras or a null device, meshPresenter stays null and the activity finishes;
   * onDestroy checks for that null.
   */
  private void setupMeshPresenter() {
    try {
      ConfigurableDevice configurableDevice = getIntent().getExtras().getParcelable("configurable_device");
      Preconditions.checkNotNull(configurableDevice);
      meshPresenter = new MeshPresenterImpl(configurableDevice, this);
    } catch (Exception ex) {
      finish();
    }
  }
}
