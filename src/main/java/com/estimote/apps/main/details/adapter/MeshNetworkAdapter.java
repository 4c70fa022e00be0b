/*
 * Backs a RecyclerView of mesh networks. The adapter holds a list of MeshNetworkModel, inflates
 * item_mesh rows and binds each model's name, enabled check mark and progress spinner. Callers
 * replace the whole list with updateMeshNetworkList and may then mark the last entry as loading
 * with loadNewNetwork. Both trigger a full rebind through notifyDataSetChanged.
 */
package com.estimote.apps.main.details.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.estimote.apps.main.R;
import com.estimote.apps.main.details.model.MeshNetworkModel;

import java.util.ArrayList;
import java.util.List;

public class MeshNetworkAdapter extends RecyclerView.Adapter<MeshNetworkAdapter.MeshNetworkHolder>{

    private Context context;
    /**
     * Starts empty, so getItemCount returns 0 before any update. updateMeshNetworkList replaces it
     * with the caller's own list rather than a copy, so later changes to that list show on the
     * next rebind.
     */
    private List<MeshNetworkModel> meshNetworkModelList;

    public MeshNetworkAdapter(Context context) {
        this.context = context;
        meshNetworkModelList = new ArrayList<>();
    }

    public void updateMeshNetworkList(List<MeshNetworkModel> meshNetworkModelList) {
        this.meshNetworkModelList = meshNetworkModelList;
        notifyDataSetChanged();
    }

    public void loadNewNetwork() {
        // Flags only the final row. With an empty list, size()-1 is -1 and get throws
        // IndexOutOfBoundsException.
        meshNetworkModelList.get(meshNetworkModelList.size()-1).setInProgress(true);
        notifyDataSetChanged();
    }

    @Override
    public MeshNetworkHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =  LayoutInflater.from(context).inflate(R.layout.item_mesh, parent, false);
        return new MeshNetworkHolder(view);
    }

    @Override
    public void onBindViewHolder(MeshNetworkHolder holder, int position) {
        MeshNetworkModel networkModel = meshNetworkModelList.get(position);
        holder.name.setText(networkModel.getMesh().getName());
        // Row 0 is drawn in light gray and every other row in black.
        holder.name.setTextColor(ContextCompat.getColor(context,
                position==0?R.color.light_gray:R.color.text_black));
        // GONE rather than INVISIBLE, so hidden icons take no layout space.
        holder.checked.setVisibility(networkModel.isEnabled()? View.VISIBLE : View.GONE);
        holder.progressBar.setVisibility(networkModel.isInProgress()? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return meshNetworkModelList.size();
    }

    public class MeshNetworkHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private ImageView checked;
        private ProgressBar progressBar;

        public MeshNetworkHolder(View itemView) {
            super(itemView);
            this.name = itemView.findViewById(R.id.mesh_network_name);
            this.checked = itemView.findViewById(R.id.mesh_network_checked);
            this.progressBar = itemView.findViewById(R.id.progress);
        }
    }
}
