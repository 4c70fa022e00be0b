/*
 * Displays DemoModel values, such as those DemoListConverter builds, as RecyclerView rows with an
 * icon, title and description. onCreateViewHolder inflates the item_demo layout and wraps it in a
 * holder whose views ButterKnife binds. onBindViewHolder then reads the model at the given
 * position and fills those views from its resource ids. getItemCount reports the list size, which
 * bounds the positions the RecyclerView asks for.
 */
package com.estimote.apps.main.demos.common.presentation.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.estimote.apps.main.R;
import com.estimote.apps.main.demos.common.presentation.DemoModel;

import java.util.List;

public class DemoListAdapter extends RecyclerView.Adapter<DemoListAdapter.DemoItemViewHolder> {

  private List<DemoModel> demoModelList;
  private Context context;

  public DemoListAdapter(Context context, List<DemoModel> demoModelList) {
    this.context = context;
    this.demoModelList = demoModelList;
  }

  @Override public DemoItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // With attachToRoot false the row only takes layout params from parent; the RecyclerView adds
    // it as a child itself.
    View view = LayoutInflater.from(context).inflate(R.layout.item_demo, parent, false);
    return new DemoItemViewHolder(view);
  }

  @Override public void onBindViewHolder(DemoItemViewHolder holder, int position) {
    // The position is below getItemCount, so get does not run past the end while the list is
    // unchanged.
    DemoModel model = demoModelList.get(position);
    // All three model values are resource ids: the icon becomes a drawable through the context,
    // and setText(int) resolves the strings.
    holder.demoIconImage.setImageDrawable(ContextCompat.getDrawable(context, model.getIconResource()));
    holder.demoTitle.setText(model.getTitleStringResource());
    holder.demoDescription.setText(model.getDescriptionStringResource());
  }

  @Override public int getItemCount() {
    return demoModelList.size();
  }

  class DemoItemViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.item_demo_image) ImageView demoIconImage;
    @BindView(R.id.item_demo_title) TextView demoTitle;
    @BindView(R.id.item_demo_description) TextView demoDescription;

    DemoItemViewHolder(View itemView) {
      super(itemView);
      // Fills the three @BindView fields from itemView; without this onBindViewHolder would meet
      // null views.
      ButterKnife.bind(this, itemView);
    }
  }
}
