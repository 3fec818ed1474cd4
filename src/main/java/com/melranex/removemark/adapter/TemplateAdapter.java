/*
 * Shows a list of drawable resource ids as images and reports the tapped row's position to the
 * listener.
 */
package com.melranex.removemark.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.watermark.photoeraser.R;

import java.util.List;

// 水印模板列表，点击回调模板位置
public class TemplateAdapter extends RecyclerView.Adapter<TemplateAdapter.TemplateHolder> {

    public interface TemplateClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    /**
     * Drawable resource ids, each passed to setImageResource.
     */
    private final List<Integer> templates;
    private final TemplateClickListener listener;

    public TemplateAdapter(Context context, List<Integer> templates, TemplateClickListener listener) {
        this.context = context;
        this.templates = templates;
        this.listener = listener;
    }

    @Override
    public TemplateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TemplateHolder(LayoutInflater.from(context).inflate(R.layout.item_template, parent, false));
    }

    @Override
    public void onBindViewHolder(final TemplateHolder holder, int position) {
        holder.templateImage.setImageResource(templates.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at click time. It can be RecyclerView.NO_POSITION (-1)
                    // if the item was removed before the click was handled.
                    listener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    static class TemplateHolder extends RecyclerView.ViewHolder {
        final ImageView templateImage;

        TemplateHolder(View itemView) {
            super(itemView);
            templateImage = itemView.findViewById(R.id.templateImage);
        }
    }
}
