/*
 * Shows a list of ChooserItem entries in a RecyclerView, one row per item, with an icon, title and
 * description taken from resource ids. The RecyclerView calls onCreateViewHolder to inflate a row,
 * whose holder binds its views through ButterKnife. It then calls onBindViewHolder to fill that
 * row for a position, while getItemCount sets how many positions exist. The list is kept as passed
 * in, so later changes to it appear only after the RecyclerView is told to refresh.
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
import com.estimote.apps.main.demos.common.domain.ChooserItem;

import java.util.List;

public class ChooserListAdapter extends RecyclerView.Adapter<ChooserListAdapter.ItemViewHolder> {

  private List<ChooserItem> items;
  private Context context;

  public ChooserListAdapter(Context context, List<ChooserItem> items) {
    this.items = items;
    this.context = context;
  }

  @Override public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Passing parent with attachToRoot false gives the row layout params from the RecyclerView but
    // leaves adding it as a child to the RecyclerView itself.
    View view = LayoutInflater.from(context).inflate(R.layout.item_chooser, parent, false);
    return new ItemViewHolder(view);
  }

  @Override public void onBindViewHolder(ItemViewHolder holder, int position) {
    // The position lies below getItemCount, so get stays in range while the list is unchanged.
    ChooserItem item = items.get(position);
    // The icon id is resolved to a drawable through the context. Title and description are string
    // resource ids, so setText(int) looks the text up.
    holder.demoIconImage.setImageDrawable(ContextCompat.getDrawable(context, item.getIconResource()));
    holder.demoTitle.setText(item.getTitleStringResource());
    holder.demoDescription.setText(item.getDescriptionStringResource());
  }

  @Override public int getItemCount() {
    return items.size();
  }

  /**
   * The three fields are filled by ButterKnife.bind in the constructor, and onBindViewHolder
   * relies on them being set.
   */
  class ItemViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.item_image) ImageView demoIconImage;
    @BindView(R.id.item_title) TextView demoTitle;
    @BindView(R.id.item_description) TextView demoDescription;

    ItemViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }
  }
}
